/*
 * Plain identity record; when logged out, only loggedIn is filled in.
 */
package com.veltetor.account.model;

/**
 * 用户身份信息。
 */
public class UserInfo {
  public boolean loggedIn;
  public String uid;
  public String nickname;
  public String user;
  public String passId;
  public String avatarUrl;
}
