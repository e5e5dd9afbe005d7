package com.norlabex;

public final class R {
    public static final class color {
        public static final int share_listviewbg = 0x7f0b012a;
        public static final int umeng_socialize_color_group = 0x7f0b0161;
        /**
         * 评论框背景色
         */
        public static final int umeng_socialize_comments_bg = 0x7f0b0162;
        /**
         * 分割线颜色
         */
        public static final int umeng_socialize_divider = 0x7f0b0163;
        /**
         * 文本框背景色
         */
        public static final int umeng_socialize_edit_bg = 0x7f0b0164;
        public static final int umeng_socialize_grid_divider_line = 0x7f0b0165;
        /**
         * 列表背景色
         */
        public static final int umeng_socialize_list_item_bgcolor = 0x7f0b0166;
        /**
         * 列表内容字体色
         */
        public static final int umeng_socialize_list_item_textcolor = 0x7f0b0167;
        public static final int umeng_socialize_shareactivity = 0x7f0b0168;
        public static final int umeng_socialize_shareactivitydefault = 0x7f0b0169;
        public static final int umeng_socialize_text_friends_list = 0x7f0b016a;
        public static final int umeng_socialize_text_share_content = 0x7f0b016b;
        public static final int umeng_socialize_text_time = 0x7f0b016c;
        public static final int umeng_socialize_text_title = 0x7f0b016d;
        public static final int umeng_socialize_text_ucenter = 0x7f0b016e;
        public static final int umeng_socialize_ucenter_bg = 0x7f0b016f;
        public static final int umeng_socialize_web_bg = 0x7f0b0170;
    }

    public static final class drawable {
        public static final int share_close_btn_normal = 0x7f020212;
        public static final int share_close_btn_pressed = 0x7f020213;
        public static final int share_pyq = 0x7f020219;
        public static final int share_qq = 0x7f02021a;
        public static final int share_qqkj = 0x7f02021b;
        public static final int share_show_icon = 0x7f02021c;
        public static final int share_show_pic = 0x7f02021d;
        public static final int share_weixin = 0x7f02021e;
        public static final int share_xlwb = 0x7f02021f;
        public static final int shareico_dx = 0x7f020220;
        public static final int shareico_more = 0x7f020221;
        public static final int shareicon_link = 0x7f020222;
        /**
         * 返回按键背景
         */
        public static final int umeng_socialize_back_icon = 0x7f020267;
        public static final int umeng_socialize_btn_bg = 0x7f020268;
        /**
         * 删除按键背景图
         */
        public static final int umeng_socialize_delete = 0x7f020269;
        public static final int umeng_socialize_edit_bg = 0x7f02026a;
        /**
         * 收藏列表类型item图片
         */
        public static final int umeng_socialize_fav = 0x7f02026b;
        /**
         * 复制类型item图片
         */
        public static final int umeng_socialize_file_copy = 0x7f02026c;
        public static final int umeng_socialize_menu_default = 0x7f02026d;
        /**
         * 更多类型item图片
         */
        public static final int umeng_socialize_more = 0x7f02026e;
        /**
         * qq类型item图片
         */
        public static final int umeng_socialize_qq = 0x7f02026f;
        /**
         * qq空间item图片
         */
        public static final int umeng_socialize_qzone = 0x7f020270;
        /**
         * 音乐类型分享样式图片
         */
        public static final int umeng_socialize_share_music = 0x7f020271;
        /**
         * 视频类型分享样式图片
         */
        public static final int umeng_socialize_share_video = 0x7f020272;
        /**
         * 网页类型分享样式图片
         */
        public static final int umeng_socialize_share_web = 0x7f020273;
        /**
         * 新浪图标
         */
        public static final int umeng_socialize_sina = 0x7f020274;
        /**
         * 微信图标
         */
        public static final int umeng_socialize_wechat = 0x7f020275;
        /**
         * 微信朋友圈图标
         */
        public static final int umeng_socialize_wxcircle = 0x7f020276;
    }

    public static final class id {
        public static final int progress_bar_parent = 0x7f0c0429;
        public static final int root = 0x7f0c042a;
        public static final int umeng_back = 0x7f0c0424;
        public static final int umeng_del = 0x7f0c0431;
        public static final int umeng_image_edge = 0x7f0c042f;
        public static final int umeng_share_btn = 0x7f0c0425;
        public static final int umeng_share_icon = 0x7f0c0430;
        public static final int umeng_socialize_follow = 0x7f0c0426;
        public static final int umeng_socialize_follow_check = 0x7f0c0427;
        public static final int umeng_socialize_share_bottom_area = 0x7f0c042e;
        public static final int umeng_socialize_share_edittext = 0x7f0c042c;
        public static final int umeng_socialize_share_titlebar = 0x7f0c042b;
        public static final int umeng_socialize_share_word_num = 0x7f0c042d;
        public static final int umeng_socialize_titlebar = 0x7f0c0422;
        public static final int umeng_title = 0x7f0c0423;
        public static final int webView = 0x7f0c0428;
    }

    public static final class layout {
        public static final int umeng_socialize_oauth_dialog = 0x7f0400e0;
        public static final int umeng_socialize_share = 0x7f0400e1;
    }

    public static final class string {
        /**
         * The name of an application
         */
        public static final int app_name = 0x7f0e0032;
        public static final int umeng_share_copy_link = 0x7f0e0296;
        public static final int umeng_share_qq = 0x7f0e0297;
        public static final int umeng_share_qq_zone = 0x7f0e0298;
        public static final int umeng_share_sina = 0x7f0e0299;
        public static final int umeng_share_system = 0x7f0e029a;
        public static final int umeng_share_wechat = 0x7f0e029b;
        public static final int umeng_share_wechat_circle = 0x7f0e029c;
    }

    public static final class style {
        public static final int ACPLDialog = 0x7f080001;
        public static final int StyleShareItem = 0x7f080041;
        public static final int Theme_UMDefault = 0x7f08004d;
        public static final int Theme_UMDialog = 0x7f08004e;
        public static final int umeng_socialize_action_bar_item_im = 0x7f08008a;
        public static final int umeng_socialize_action_bar_item_tv = 0x7f08008b;
        public static final int umeng_socialize_action_bar_itemlayout = 0x7f08008c;
        public static final int umeng_socialize_divider = 0x7f08008d;
        public static final int umeng_socialize_edit_padding = 0x7f08008e;
        public static final int umeng_socialize_list_item = 0x7f08008f;
        public static final int umeng_socialize_popup_dialog = 0x7f080090;
    }
}
