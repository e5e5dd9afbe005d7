package com.common.core.helper;

/**
 * Plain stand-in for the app-switch SDK's helper base class (the app's BaseAppHelper adds nothing
 * to it).
 */
public class BaseHelper {
}
