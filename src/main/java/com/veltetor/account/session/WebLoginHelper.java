/*
 * Tries to sign a WebView tab in with an Android AccountManager auth token, falling back to a web
 * login UI shown by the TabController. Registering itself on the Tab marks the fallback as active.
 * A returned token is loaded as a URL, unregisters the helper and hides the UI when the tab is in
 * the foreground. On a failed token request, the fallback starts if no helper is registered;
 * otherwise completion is reported through the LoginCallback, when one is set.
 */
package com.veltetor.account.session;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.veltetor.webframe.Tab;
import com.veltetor.webframe.controller.TabController;

/**
 * 网页登录向导。
 */
public class WebLoginHelper implements AccountManagerCallback<Bundle> {
  private final AccountManager accountManager;
  private final TabController tabController;
  private final Tab tab;
  private final WebView webView;
  private final Activity activity;
  Account[] accounts;
  private String authTokenType;
  private int loginFailed = 0;//自动登录是否失败
  private LoginCallback callback;
  
  public WebLoginHelper(Activity activity, WebView webView, Tab tab, TabController tabController){
      this.activity = activity;
      this.webView = webView;
      this.tab = tab;
      this.tabController = tabController;
      accountManager = AccountManager.get(activity);
  }

  /**
   * 登录账户。
   */
  public void loginWithAccount(String accType, String account, String authTokenStr) {
    accounts = accountManager.getAccountsByType(accType);
    authTokenType = "weblogin:" + authTokenStr;
    // When no account of this type exists nothing happens; when accounts exist but none matches
    // the name, the web login is shown directly.
    if (accounts.length != 0) {
      for (Account acc : accounts) {
        if (TextUtils.equals(acc.name, account)) {
          // The request runs asynchronously and delivers its outcome to run().
          accountManager.getAuthToken(acc, authTokenType, null, activity, this, null);
          return;
        }
      }

      startWebLogin();
    }
  }

  @Override
  public void run(final AccountManagerFuture<Bundle> future) {
    if(future != null) {
      try {
        String authToken = future.getResult().getString(AccountManager.KEY_AUTHTOKEN);
        if (authToken == null) {
          onLoginFailed();
        } else {
          // The returned token is used directly as the URL to load.
          webView.loadUrl(authToken);
          tab.setWebLoginHelper((WebLoginHelper) null);
          if (tab.isInForeground()) {
            tabController.hideWebLogin(tab);
          }
        }
      } catch (Exception e) {
        onLoginFailed();
      }
    }
  }

  private void onLoginFailed() {
    loginFailed = 1;
    // With no helper on the tab, the failure starts the web login; with one registered, the UI is
    // already up and only the callback is told.
    if (tab.getWebLoginHelper() == null) {
      startWebLogin();
    } else {
      if (callback != null) {
        callback.onFinished();
      }
    }
  }

  private void startWebLogin() {
    tab.setWebLoginHelper(this);
    if (tab.isInForeground()) {
      tabController.showWebLogin(tab);
    }
  }

  public void clearCallback() {
    // This unregisters the helper from the tab; the callback field itself is left unchanged.
    tab.setWebLoginHelper((WebLoginHelper) null);
  }
  
  public interface LoginCallback {
    void onFinished();
  }
}
