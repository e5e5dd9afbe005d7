package com.melrevik;

public final class R {

  public static final class string {
    public static final int app_name = 2131623986;
    public static final int is_patch = 2131624189;
  }
}
