/*
 * Lazily created process-wide holder for one account-state listener; getListener returns whatever
 * is held, or null when nothing is.
 */
package com.veltetor.account.listener;

/**
 * 监听器保持器。
 */
public class ListenerHolder {
  private static ListenerHolder instance;
  private OnAccountStateListener listener;
  
  public static ListenerHolder getInstance() {
    if (instance == null) {
      instance = new ListenerHolder();
    }
    return instance;
  }
  
  public OnAccountStateListener getListener() {
    return listener;
  }
}
