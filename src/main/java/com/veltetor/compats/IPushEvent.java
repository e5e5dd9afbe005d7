package com.veltetor.compats;

/**
 * Passed in by the host with initPush.
 */
public interface IPushEvent {
}
