/*
 * Builds a share panel and sends either a web link or a single image to a social platform through
 * com.umeng.socialize ShareAction, or to the copy-link and system share actions. The abstract base
 * inflates seven buttons, themes them for night mode and holds the share content that callers set.
 * WebShareMenu maps button clicks to link sharing and ImageShareMenu maps them to image sharing.
 * Before a platform share, the target app is checked, the host is dismissed and a thumbnail is
 * chosen. That choice sometimes happens on a worker thread, which posts the final share back to
 * the host activity's UI thread.
 */
package com.veltetor.menu;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TableRow;

import com.veltetor.R;
import com.veltetor.utils.ClipboardUtils;
import com.veltetor.utils.PackageUtil;
import com.veltetor.utils.ImageLoadUtil;
import com.veltetor.utils.PreferenceHelper;
import com.veltetor.widget.CustomToast;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;

/**
 * Subclasses supply onClick. Callers set the URL, title, description, bitmap or image URL before a
 * click, and those values stay in place for later shares.
 */
public abstract class ShareMenu implements View.OnClickListener {
    private static String logoUrl = "http://app.vendor.example/images/small_logo.png";
    private static String shareLogoUrl = "http://app.vendor.example/images/share_logo_daohang.png";

    protected final Context context;
    /**
     * Supplies the Activity used for UI-thread posting and is dismissed before sharing. It may be
     * null, and each use checks for that.
     */
    ShareHost host;
    private View rootView;
    private Button wechatButton;
    private Button wechatCircleButton;
    private Button qqButton;
    private Button qqZoneButton;
    private Button sinaButton;
    private Button copyLinkButton;
    private Button systemShareButton;
    /**
     * Read once in the constructor, so a later change to the night-mode setting only shows in a
     * newly built menu.
     */
    private final boolean nightMode;
    private Bitmap defaultIcon;

    /**
     * The thumbnail for link shares. It is rewritten on each share and replaced by the remote logo
     * for SHARE_MEDIA.SINA.
     */
    private UMImage shareImage;

    /**
     * Holds a caller-supplied, downloaded or captured bitmap. Later shares reuse it as long as it
     * is not recycled.
     */
    private Bitmap shareBitmap;
    String shareDescription;
    String shareUrl = "http://app.vendor.example/";
    private String shareTitle = "来自@Example手机浏览器";
    /**
     * Time of the last click that was not treated as rapid; it stays 0 until the first click.
     */
    private long lastClickTime;
    private String shareImageUrl;
    private WebView webView;

    /**
     * Only the nested subclasses can call this private constructor. The view is built here, so the
     * root view is ready as soon as either menu exists.
     */
    private ShareMenu(Context context, ShareHost host) {
        this.context = context;
        this.host = host;
        defaultIcon = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.share_icon_show);
        nightMode = PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean("reader_mode_night_53", false);
        initViews();
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    void setDescription(String shareDescription) {
        this.shareDescription = shareDescription;
    }

    void setBitmap(Bitmap shareBitmap) {
        this.shareBitmap = shareBitmap;
    }

    void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setTitle(String pageTitle) {
        this.shareTitle = pageTitle;
    }

    /**
     * Every button is wired to this object, so the subclass onClick receives all seven clicks and
     * tells them apart by view id.
     */
    private void initViews() {
        rootView = LayoutInflater.from(context).inflate(R.layout.share_layout, null);
        TableRow tableRow1 = (TableRow) rootView.findViewById(R.id.menutableRowOne);
        TableRow tableRow2 = (TableRow) rootView.findViewById(R.id.menutableRowTwo);
        wechatButton = (Button) tableRow1.findViewById(R.id.share_wechat);
        wechatCircleButton = (Button) tableRow1.findViewById(R.id.share_wechat_circle);
        qqButton = (Button) tableRow1.findViewById(R.id.share_qq);
        qqZoneButton = (Button) tableRow1.findViewById(R.id.share_qq_zone);
        sinaButton = (Button) tableRow2.findViewById(R.id.share_sina);
        copyLinkButton = (Button) tableRow2.findViewById(R.id.share_copy_link);
        systemShareButton = (Button) tableRow2.findViewById(R.id.share_system);

        wechatButton.setOnClickListener(this);
        wechatCircleButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        qqZoneButton.setOnClickListener(this);
        sinaButton.setOnClickListener(this);
        copyLinkButton.setOnClickListener(this);
        systemShareButton.setOnClickListener(this);

        applyTheme();
    }

    /**
     * Night mode uses the night text and background colours and marks every button selected. Day
     * mode uses C010 and B010 and clears the selection.
     */
    private void applyTheme() {
        int normalTextColor;
        if (nightMode) {
            normalTextColor = context.getResources().getColor(R.color.share_dialog_text_night);
            rootView.setBackgroundColor(context.getResources().getColor(R.color.share_dialog_bg_night));
            wechatButton.setTextColor(normalTextColor);
            wechatCircleButton.setTextColor(normalTextColor);
            qqButton.setTextColor(normalTextColor);
            qqZoneButton.setTextColor(normalTextColor);
            sinaButton.setTextColor(normalTextColor);
            copyLinkButton.setTextColor(normalTextColor);
            systemShareButton.setTextColor(normalTextColor);

            wechatButton.setSelected(true);
            wechatCircleButton.setSelected(true);
            qqButton.setSelected(true);
            qqZoneButton.setSelected(true);
            sinaButton.setSelected(true);
            copyLinkButton.setSelected(true);
            systemShareButton.setSelected(true);
        } else {
            normalTextColor = context.getResources().getColor(R.color.C010);
            rootView.setBackgroundColor(context.getResources().getColor(R.color.B010));
            wechatButton.setTextColor(normalTextColor);
            wechatCircleButton.setTextColor(normalTextColor);
            qqButton.setTextColor(normalTextColor);
            qqZoneButton.setTextColor(normalTextColor);
            sinaButton.setTextColor(normalTextColor);
            copyLinkButton.setTextColor(normalTextColor);
            systemShareButton.setTextColor(normalTextColor);

            wechatButton.setSelected(false);
            wechatCircleButton.setSelected(false);
            qqButton.setSelected(false);
            qqZoneButton.setSelected(false);
            sinaButton.setSelected(false);
            copyLinkButton.setSelected(false);
            systemShareButton.setSelected(false);
        }
    }

    void showCopySuccessToast() {
        CustomToast.showResource(context, R.string.share_copy_success);
    }

    /**
     * Only these three platforms get a success or failure toast; all others show none.
     */
    private boolean isResultToastMedia(SHARE_MEDIA share_media) {
        return SHARE_MEDIA.WEIXIN_CIRCLE == share_media ||
                SHARE_MEDIA.QZONE == share_media ||
                SHARE_MEDIA.SINA == share_media;
    }

    private void showShareSuccess(SHARE_MEDIA share_media) {
        if (isResultToastMedia(share_media)) {
            CustomToast.showResource(context, R.string.share_share_success);
        }
    }

    private void showShareFail(SHARE_MEDIA share_media) {
        if (isResultToastMedia(share_media)) {
            CustomToast.showResource(context, R.string.share_share_fail);
        }
    }

    void dismissHost() {
        if (host != null) {
            host.dismiss();
        }
    }

    /**
     * SHARE_MEDIA.SINA passes without any check. The two pairs of platforms are checked by looking
     * up their app package, and a toast is shown when it is missing. Any other platform reaches
     * the lookup with a null package name.
     */
    private boolean checkAppInstalled(SHARE_MEDIA platform) {
        String pkgName = null;
        boolean ret = false;
        if (SHARE_MEDIA.WEIXIN == platform || SHARE_MEDIA.WEIXIN_CIRCLE == platform) {
            pkgName = "com.tencent.mm";
        } else if (SHARE_MEDIA.QQ == platform || SHARE_MEDIA.QZONE == platform) {
            pkgName = "com.tencent.mobileqq";
        } else if (SHARE_MEDIA.SINA == platform) {
            pkgName = null;
            ret = true;
        }

        if (ret) {

        } else {
            ret = PackageUtil.getPackageInfo(context, pkgName) != null;
            if (!ret) {
                CustomToast.showResource(context, R.string.share_uninstall_app);
            }
        }

        return ret;
    }

    /**
     * The thumbnail is chosen in this order. First comes the default icon when the description
     * equals the home-page text, then the supplied bitmap if it is still usable. Next is the
     * default icon when there is no host activity, then the image at shareImageUrl loaded on a
     * worker thread, and otherwise a capture of the WebView.
     */
    void shareToPlatform(final SHARE_MEDIA media) {
        if (!checkAppInstalled(media)) {
            return;
        }
        // The host is dismissed before the share starts, even when the thumbnail still has to
        // load.
        dismissHost();

        if (TextUtils.equals(shareDescription, context.getString(R.string.share_home))) {
            shareImage = new UMImage(context, toIconBitmap(defaultIcon));
            shareWebLink(media);
        } else if (shareBitmap != null && !shareBitmap.isRecycled()) {
            shareImage = new UMImage(context, shareBitmap);
            shareWebLink(media);
        } else {
            // The worker-thread path needs the host activity to post back to the UI thread, so
            // without one the default icon is used at once.
            if (host == null || host.getActivity() == null) {
                shareImage = new UMImage(context, toIconBitmap(defaultIcon));
                shareWebLink(media);
                return;
            }
            final String url = shareImageUrl;
            if (url != null) {
                // Image loading runs off the UI thread. shareBitmap and shareImage are written
                // here and read by shareWebLink after the post.
                new Thread() {
                    public void run() {
                        try {
                            shareBitmap = ImageLoadUtil.getInstance(context).getBitmap(url);
                            shareImage = new UMImage(context, shareBitmap);
                            shareImage.compressStyle = UMImage.CompressStyle.SCALE;
                        } catch (Exception e) {
                            // Any failure while loading falls back to capturing the WebView
                            // instead.
                            captureWebViewImage();
                        }
                        final Runnable shareWebPageRunnable = new Runnable() {
                            public void run() {
                                shareWebLink(media);
                            }
                        };
                        // The share itself always runs on the UI thread, whether the image came
                        // from the URL or from the capture.
                        host.getActivity().runOnUiThread(shareWebPageRunnable);
                    }
                }.start();
            } else {
                captureWebViewImage();
                shareWebLink(media);
            }
        }
    }

    /**
     * Destroying the cache first drops any earlier snapshot before getDrawingCache is read. Any
     * exception, including a null webView, leaves the default icon as the thumbnail.
     */
    private void captureWebViewImage() {
        try {
            webView.destroyDrawingCache();
            shareBitmap = webView.getDrawingCache();
            shareImage = new UMImage(context, shareBitmap);
            shareImage.compressStyle = UMImage.CompressStyle.SCALE;
        } catch (Exception err) {
            shareImage = new UMImage(context, toIconBitmap(defaultIcon));
        }
    }

    /**
     * Builds the web-link payload from shareUrl, shareTitle and shareDescription, with shareImage
     * as the thumbnail, and shares it. The context must be a FragmentActivity, or the cast fails.
     */
    private void shareWebLink(SHARE_MEDIA media) {
        UMWeb web = new UMWeb(shareUrl);
        web.setTitle(shareTitle);
        web.setDescription(shareDescription);

        if (SHARE_MEDIA.SINA == media) {
            // For this platform the thumbnail becomes the remote logo URL, overriding whatever was
            // chosen before.
            shareImage = new UMImage(context, logoUrl);
        }

        web.setThumb(shareImage);

        ShareAction umShareAction = new ShareAction((FragmentActivity) context).setPlatform(media)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        showShareSuccess(share_media);
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        showShareFail(share_media);
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                    }
                });

        // 朋友圈分享且标题为应用名时，改用朋友圈专用标题
        if (media == SHARE_MEDIA.WEIXIN_CIRCLE && TextUtils.equals(shareTitle, context.getString(R.string.app_name))) {
            web.setTitle(context.getString(R.string.share_weixin_circle_title));
        }

        umShareAction.withMedia(web);
        umShareAction.share();
    }

    /**
     * Shares only an image: the supplied bitmap if it is still usable, otherwise the default icon.
     * No link, title or description is sent.
     */
    void shareImageToPlatform(final SHARE_MEDIA media) {
        if (!checkAppInstalled(media)) {
            return;
        }
        dismissHost();
        UMImage imagemedia;
        if (shareBitmap != null && !shareBitmap.isRecycled()) {
            imagemedia = new UMImage(context, shareBitmap);
        } else {
            imagemedia = new UMImage(context, toIconBitmap(defaultIcon));
        }

        new ShareAction((FragmentActivity) context).setPlatform(media).withMedia(imagemedia)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        showShareSuccess(share_media);
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        showShareFail(share_media);
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {

                    }
                }).share();
    }

    View getRootView() {
        return rootView;
    }

    public void setShareImageUrl(String shareImageUrl) {
        this.shareImageUrl = shareImageUrl;
    }

    //     默认的分享内容
    public static class WebShareMenu extends ShareMenu {

        public WebShareMenu(Context context, ShareHost host) {
            super(context, host);
            shareUrl  = "http://app.vendor.example/";
        }

        @Override
        public void onClick(View v) {
            // Clicks that come within a second of the last accepted one are ignored.
            if (isRapidClick()) return;
            switch (v.getId()) {
                case R.id.share_wechat:
                    shareToPlatform(SHARE_MEDIA.WEIXIN);
                    break;
                case R.id.share_wechat_circle:
                    shareToPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
                    break;
                case R.id.share_qq:
                    shareToPlatform(SHARE_MEDIA.QQ);
                    break;
                case R.id.share_qq_zone:
                    shareToPlatform(SHARE_MEDIA.QZONE);
                    break;
                case R.id.share_sina:
                    shareToPlatform(SHARE_MEDIA.SINA);
                    break;
                case R.id.share_copy_link:
                    ClipboardUtils.copyText(context, shareUrl);
                    // Records the copied URL under CLIPBOARD_URL_INTERNAL alongside the clipboard
                    // copy.
                    PreferenceHelper.putString2("CLIPBOARD_URL_INTERNAL", shareUrl);
                    dismissHost();
                    showCopySuccessToast();
                    break;
                case R.id.share_system:
                    final Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share));
                    // The shared text is the description immediately followed by the URL.
                    intent.putExtra(Intent.EXTRA_TEXT, shareDescription + shareUrl);
                    // NEW_TASK lets the chooser start from a context that is not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
                    dismissHost();
                    break;
            }
        }
    }

    /**
     * Image-only variant. Platform buttons share the bitmap through shareImageToPlatform, and
     * system share sends the file at imagePath, which has to be set beforehand.
     */
    public static class ImageShareMenu extends ShareMenu {
        private String imagePath;

        public ImageShareMenu(Context context, ShareHost host) {
            super(context, host);
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        @Override
        public void onClick(View v) {
            if (isRapidClick()) return;

            switch (v.getId()) {
                case R.id.share_wechat:
                    shareImageToPlatform(SHARE_MEDIA.WEIXIN);
                    break;
                case R.id.share_wechat_circle:
                    shareImageToPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
                    break;
                case R.id.share_qq:
                    shareImageToPlatform(SHARE_MEDIA.QQ);
                    break;
                case R.id.share_qq_zone:
                    shareImageToPlatform(SHARE_MEDIA.QZONE);
                    break;
                case R.id.share_sina:
                    shareImageToPlatform(SHARE_MEDIA.SINA);
                    break;
                case R.id.share_copy_link:
                    // Copies the page URL, not the image.
                    ClipboardUtils.copyText(context, shareUrl);
                    PreferenceHelper.putString2("CLIPBOARD_URL_INTERNAL", shareUrl);
                    showCopySuccessToast();
                    break;
                case R.id.share_system:
                    // Sends the file at imagePath as an image stream. If no app can handle it, the
                    // exception is swallowed.
                    final File file = new File(imagePath);
                    String message = context.getString(R.string.share);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    intent.putExtra(Intent.EXTRA_TEXT, message);
                    intent.putExtra(Intent.EXTRA_SUBJECT, message);
                    intent.setType("image/*");
                    try {
                        context.startActivity(Intent.createChooser(intent, message));
                    } catch (ActivityNotFoundException ex) {
                    }
                    break;
            }
            // The host is dismissed after every accepted click, including the copy-link case.
            if (host != null) {
                host.dismiss();
            }
        }
    }

    /**
     * Returns a 144 by 144 ARGB bitmap filled with colour B010, with the source drawn at its own
     * size at the top-left. A larger source is cropped at the edges, and a smaller one leaves
     * background showing on the right and bottom.
     */
    private Bitmap toIconBitmap(Bitmap origin) {
        Bitmap newBitmap = Bitmap.createBitmap(144, 144, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawColor(context.getResources().getColor(R.color.B010));
        Paint paint = new Paint();
        canvas.drawBitmap(origin, 0, 0, paint);
        return newBitmap;

    }

    /**
     * A click is rapid when it comes more than 0 and less than 1000 ms after the last accepted
     * click, and only accepted clicks move that time. For example, after a click accepted at 5000,
     * clicks at 5400 and 5800 are rapid (gaps of 400 and 800). A click at 6200 is accepted (gap of
     * 1200) and becomes the new reference. The first click is compared with 0, and a gap of zero
     * or less counts as accepted.
     */
    public boolean isRapidClick() {
        long current = System.currentTimeMillis();
        long timeD = current - lastClickTime;
        boolean rapid = 0 < timeD && timeD < 1000;
        if (!rapid) {
            // if it's not rapid click, reset time
            lastClickTime = current;
        }
        return rapid;
    }
}
