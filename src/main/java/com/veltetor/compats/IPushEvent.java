package com.veltetor.compats;

/**
 * 推送事件的接收方，由宿主在 initPush 时传入
 */
public interface IPushEvent {
}
