/*
 * Callbacks for account login and logout, each given a Context and an index.
 */
package com.veltetor.account.listener;

import android.content.Context;

/**
 * 账号状态监听器。
 */
public interface OnAccountStateListener {
  void onLogin(Context context, int index);
  
  void onLogout(Context context, int index);
}
