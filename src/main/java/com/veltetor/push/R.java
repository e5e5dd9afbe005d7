package com.veltetor.push;

public final class R {
  public static final class color {
    public static final int A01 = 0x7f0b0000;
    public static final int A01_80 = 0x7f0b0001;
    public static final int A01_99 = 0x7f0b0002;
    public static final int A01_b3 = 0x7f0b0003;
    public static final int A02 = 0x7f0b0004;
    public static final int B010 = 0x7f0b0005;
    public static final int B010_23 = 0x7f0b0006;
    public static final int B010_4c = 0x7f0b0007;
    public static final int B010_66 = 0x7f0b0008;
    public static final int B010_80 = 0x7f0b0009;
    public static final int B010_b3 = 0x7f0b000a;
    public static final int B010_cc = 0x7f0b000b;
    public static final int B010_d8 = 0x7f0b000c;
    public static final int B010_e6 = 0x7f0b000d;
    public static final int B020 = 0x7f0b000e;
    public static final int B030 = 0x7f0b000f;
    public static final int B040 = 0x7f0b0010;
    public static final int B050 = 0x7f0b0011;
    public static final int B060 = 0x7f0b0012;
    public static final int B070 = 0x7f0b0013;
    public static final int B080 = 0x7f0b0014;
    public static final int B080_00 = 0x7f0b0015;
    public static final int B080_1a = 0x7f0b0016;
    public static final int B080_33 = 0x7f0b0017;
    public static final int B080_80 = 0x7f0b0018;
    public static final int B080_B3 = 0x7f0b0019;
    public static final int B080_cc = 0x7f0b001a;
    public static final int B090 = 0x7f0b001b;
    public static final int B090_80 = 0x7f0b001c;
    public static final int C010 = 0x7f0b001d;
    public static final int C010_80 = 0x7f0b001e;
    public static final int C020 = 0x7f0b001f;
    public static final int C020_80 = 0x7f0b0020;
    public static final int C030 = 0x7f0b0021;
    public static final int C040 = 0x7f0b0022;
    public static final int C040_70 = 0x7f0b0023;
    public static final int C040_80 = 0x7f0b0024;
    public static final int C050 = 0x7f0b0025;
    public static final int C060 = 0x7f0b0026;
    public static final int C070 = 0x7f0b0027;
    public static final int D01 = 0x7f0b0028;
    public static final int D02 = 0x7f0b0029;
    public static final int D03 = 0x7f0b002a;
    public static final int E01 = 0x7f0b002b;
    public static final int E02 = 0x7f0b002c;
    public static final int E03 = 0x7f0b002d;
    public static final int tc_btn_01 = 0x7f0b01b0;
  }
  public static final class dimen {
    public static final int F01 = 0x7f070015;
    public static final int F010 = 0x7f070016;
    public static final int F011 = 0x7f070017;
    public static final int F012 = 0x7f070018;
    public static final int F013 = 0x7f070019;
    public static final int F02 = 0x7f07001a;
    public static final int F03 = 0x7f07001b;
    public static final int F04 = 0x7f07001c;
    public static final int F05 = 0x7f07001d;
    public static final int F06 = 0x7f07001e;
    public static final int F07 = 0x7f07001f;
    public static final int F08 = 0x7f070020;
    public static final int F09 = 0x7f070021;
  }
  public static final class drawable {
    public static final int bg_btn_01 = 0x7f020020;
    public static final int bg_btn_02 = 0x7f020021;
    public static final int bg_btn_03 = 0x7f020022;
    public static final int mipush_notification = 0x7f020140;
    public static final int mipush_small_notification = 0x7f020141;
    public static final int progressbar_small = 0x7f0201db;
    public static final int public_loading = 0x7f0201de;
  }
  public static final class id {
    public static final int hot_custom_notification_root_view = 0x7f0c02b5;
    public static final int hot_push_img = 0x7f0c02b6;
    public static final int hot_push_text = 0x7f0c02b9;
    public static final int hot_push_title = 0x7f0c02b8;
    public static final int notification_msg_layout = 0x7f0c02b7;
  }
  public static final class layout {
    public static final int hot_custom_notify_view_below_jelly_bean = 0x7f04007b;
    public static final int hot_custom_notify_view_dark_bg = 0x7f04007c;
    public static final int hot_custom_notify_view_white_bg = 0x7f04007d;
  }
  public static final class string {
    public static final int arrive_notification_message = 0x7f0e003b;
    public static final int click_notification_message = 0x7f0e0075;
    public static final int recv_passthrough_message = 0x7f0e01fe;
    public static final int register_fail = 0x7f0e0204;
    public static final int register_success = 0x7f0e0205;
    public static final int sendText = 0x7f0e020f;
    public static final int set_accept_time_fail = 0x7f0e0210;
    public static final int set_accept_time_success = 0x7f0e0211;
    public static final int set_account_fail = 0x7f0e0212;
    public static final int set_account_success = 0x7f0e0213;
    public static final int set_alias_fail = 0x7f0e0214;
    public static final int set_alias_success = 0x7f0e0215;
    public static final int subscribe_topic_fail = 0x7f0e024f;
    public static final int subscribe_topic_success = 0x7f0e0250;
    public static final int unset_account_fail = 0x7f0e029e;
    public static final int unset_account_success = 0x7f0e029f;
    public static final int unset_alias_fail = 0x7f0e02a0;
    public static final int unset_alias_success = 0x7f0e02a1;
    public static final int unsubscribe_topic_fail = 0x7f0e02a4;
    public static final int unsubscribe_topic_success = 0x7f0e02a5;
  }
  public static final class style {
    public static final int AppBaseTheme = 0x7f080000;
    public static final int AppTheme = 0x7f08000d;
    public static final int BTN_01 = 0x7f08000e;
    public static final int BTN_02 = 0x7f08000f;
    public static final int BTN_03 = 0x7f080010;
    public static final int LINE_010 = 0x7f080020;
    public static final int LINE_020 = 0x7f080021;
    public static final int LINE_030 = 0x7f080022;
    public static final int LINE_040 = 0x7f080023;
    public static final int MainActivityTheme = 0x7f080024;
    public static final int ProgressBar = 0x7f080035;
  }
}
