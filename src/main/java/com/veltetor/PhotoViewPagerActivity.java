/*
 * Shows a full-screen pager of images whose URLs or file paths come in the launching Intent,
 * starting at a given index. A PagerAdapter builds one zoomable PhotoView per page, and tapping a
 * photo toggles the title bar. The bar's buttons close the screen, share the current image through
 * a ShareTask if the image cache holds a file for it, or queue it for download. onPause,
 * onBackPressed and onActivityResult pass events on to the share task, its popup and the share
 * SDK, and onDestroy releases the WebView created for sharing.
 */
package com.veltetor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.veltetor.stats.StatsReporter;
import com.veltetor.utils.ImageLoadUtil;
import com.veltetor.utils.Logger;
import com.veltetor.utils.ShareTask;
import com.veltetor.downloadprovider.downloads.DownloadHelpers;
import com.veltetor.webframe.UrlUtils;
import com.veltetor.webframe.WebViewRegistry;
import com.veltetor.webview_checkmode.BrowserWebViewFactory;
import com.veltetor.widget.CustomToast;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 *  类名 : com.veltetor.PhotoViewPagerActivity
 *  描述 : 图片长按保存，左右滚动控件
 */
public class PhotoViewPagerActivity extends BaseActivity implements View.OnClickListener {
    private ViewPager viewPager;                 //imgview pager

    private int position;                        //imgview位置
    private boolean showDownload;                //是否显示下载按钮
    /**
     * Never null after onCreate, because a missing extra becomes an empty list.
     */
    public ArrayList<String> urls;        //显示图片的网址

    private ShareTask shareTask;
    private WebView webView;

    private RelativeLayout titleBar;

    private boolean isReady = false;
    private boolean fromNews = false;            //是否从资讯页面进来

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_viewpager);

        Intent it = getIntent();
        // Defaults to the first image when the extra is absent.
        position = it.getIntExtra("position", 0);
        showDownload = it.getBooleanExtra("isShowDownload", false);
        urls = it.getStringArrayListExtra("urls");
        fromNews = it.getBooleanExtra("from_news", false);
        if (urls == null) {
            urls = new ArrayList<String>();
        }

        // Hidden unless the caller asks for it; the button still gets the click listener set
        // below.
        if (!showDownload) {
            findViewById(R.id.downlaodbtn).setVisibility(View.GONE);
        }

        findViewById(R.id.backhomebtn).setOnClickListener(this);
        findViewById(R.id.sharebtn).setOnClickListener(this);
        findViewById(R.id.downlaodbtn).setOnClickListener(this);


        setSystemBarTint(this);
        titleBar = (RelativeLayout) findViewById(R.id.toptitlebar);

        viewPager = (ViewPager) findViewById(R.id.imgviewpage);
        PhotoViewPagerActivity.PhotoPagerAdapter adapter = new PhotoViewPagerActivity.PhotoPagerAdapter(PhotoViewPagerActivity.this);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);

        ViewStub viewStub = (ViewStub) findViewById(R.id.share_menu_container_stub);
        // A ViewStub loses its parent once inflated, so the share menu container is inflated only
        // while the stub is still in the layout.
        if (viewStub != null && viewStub.getParent() != null) {
            viewStub.inflate();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backhomebtn://back btn
                finish();
                break;
            case R.id.sharebtn://share btn
                // Shares the page shown now, read from the pager, not the starting position.
                int pos = viewPager.getCurrentItem();
                String imgUrlString = urls.get(pos);
                if (imgUrlString != null) {
                    Log.d("PhotoViewPagerActivity", "imgUrlString:" + imgUrlString);
                    if (!TextUtils.isEmpty(imgUrlString)) {
                        // Sharing goes ahead only when the image loader already has a cached file
                        // for this URL; otherwise a "file does not exist" toast appears.
                        String cachePath = ImageLoadUtil.getInstance(PhotoViewPagerActivity.this).getCachePath(imgUrlString);
                        if (!TextUtils.isEmpty(cachePath)) {
                            shareTask = new ShareTask(PhotoViewPagerActivity.this);
                            // A new WebView is created and registered with the registry, and the
                            // field keeps it so that onDestroy can destroy it.
                            webView = new BrowserWebViewFactory(AppContext.getApplication()).createWebView(false);
                            WebViewRegistry.getInstance().register(webView);
                            shareTask.execute(imgUrlString);

                        } else {
                            CustomToast.showShort(this, "文件不存在");
                        }
                    }
                } else {
                    Logger.warn("PhotoViewPagerActivity", "报空了");
                }

                //分享数据统计
                if(fromNews) {
                    StatsReporter.reportEvents(new String[]{"longpress_pic_view_share","news_page"});
                }else{
                    StatsReporter.reportEvents(new String[]{"longpress_pic_view_share","web_page"});
                }
                
                break;
            case R.id.downlaodbtn://download btn
                // The file name is guessed from the current URL, with no content disposition and
                // image/jpeg as the MIME type.
                DownloadHelpers.addImageDownload(this, urls.get(viewPager.getCurrentItem()), UrlUtils.guessFileName(urls.get(viewPager.getCurrentItem()), null, "image/jpeg"));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the share task's progress indicator when the activity leaves the foreground.
        if (shareTask != null)
            shareTask.dismissProgress();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void setSystemBarTint(Activity activity) {
        changeSystemBarTint(activity);
    }

    @Override
    public void onBackPressed() {
        // An open share popup is closed first, so a second press is needed to leave the screen.
        if (shareTask != null && shareTask.sharePop != null && shareTask.sharePop.isShowing()) {
            shareTask.sharePop.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Pages are created on demand and removed from the container when destroyed. saveState returns
     * null and restoreState does nothing, so no pager state is kept. The constructor's context is
     * ignored.
     */
    class PhotoPagerAdapter extends PagerAdapter {

        public PhotoPagerAdapter(Context context) {

        }

        public View createPage(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            photoView.setOnPhotoTapListener(tapListener);
            String imgUrl = urls.get(position);
            if (URLUtil.isValidUrl(imgUrl)) {
                ImageLoadUtil.getInstance(PhotoViewPagerActivity.this).display(imgUrl, photoView);
            } else if (UrlUtils.isUrlLike("http" + imgUrl)) {
                ImageLoadUtil.getInstance(PhotoViewPagerActivity.this).display("http" + imgUrl, photoView);
            } else {
                ImageLoadUtil.getInstance(PhotoViewPagerActivity.this).displayFile(new File(imgUrl), photoView);

            }

            // -1 and -1 are MATCH_PARENT for width and height, so each photo fills its page.
            container.addView(photoView, -1, -1);
            return photoView;
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        /**
         * These overrides use the older View-based PagerAdapter callbacks, which the default
         * ViewGroup versions pass on to.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewGroup) container).removeView((View) object);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public Object instantiateItem(View container, int position) {
            return createPage((ViewGroup) container, position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // createPage returns the view itself as the page key, so a page matches its object
            // only by identity.
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }

    /**
     * Switches only between GONE and VISIBLE; a bar that is INVISIBLE is left unchanged.
     */
    PhotoViewAttacher.OnPhotoTapListener tapListener = new PhotoViewAttacher.OnPhotoTapListener() {
        @Override
        public void onPhotoTap(View view, float x, float y) {

            int visibility = PhotoViewPagerActivity.this.titleBar.getVisibility();
            switch (visibility) {
                case View.GONE:
                    PhotoViewPagerActivity.this.titleBar.setVisibility(View.VISIBLE);
                    break;
                case View.VISIBLE:
                    PhotoViewPagerActivity.this.titleBar.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the share SDK, so share flows that return through an
        // activity result reach it.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

}
