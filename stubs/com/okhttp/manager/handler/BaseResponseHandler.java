package com.okhttp.manager.handler;

/**
 * Stand-in for the app's HTTP wrapper: the base class of response handlers (no members are used).
 */
public class BaseResponseHandler {
}
