/*
 * A bottom navigation bar for a news detail page, inflated from news_nav_bar into a vertical
 * LinearLayout. Construction inflates and binds the views, applies the day or night look from
 * BrowserSettings and hides the comment areas. The page then updates it through setHasComment,
 * setCommentCount and setBackResource. Each click handler forwards to the NewsUi it holds, to open
 * or close the comment view, share or show the more menu, and reports statistics events through
 * StatsReporter.
 */
package com.veltetor.module.news.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltetor.R;
import com.veltetor.statistics.StatsReporter;
import com.veltetor.module.news.detailpage.NewsUi;
import com.veltetor.utils.AppUtils;
import com.veltetor.webframe.BrowserSettings;

/**
 * 导航栏
 */
public class NewsNavBar extends LinearLayout {

    @Bind(R.id.btn_back)
    public ImageButton mBackBtn;
    @Bind(R.id.comment_des_parent)
    public RelativeLayout mCommentDescParent;
    @Bind(R.id.comment_desc_tv)
    public TextView mCommentDescTv;
    @Bind(R.id.comment_pic_parent)
    public FrameLayout mCommentPicParent;
    @Bind(R.id.comment_pic_img)
    public ImageView mCommentPicImg;
    @Bind(R.id.comment_pic_tv)
    public TextView mCommentCount;
    @Bind(R.id.btn_share)
    public ImageButton mShareBtn;
    @Bind(R.id.btn_more)
    public ImageButton mNavMore;
    @Bind(R.id.bottom_nav_bar_container)
    public View mContainer;
    @Bind(R.id.bottom_nav_bar_divider)
    public View mDivider;

    /**
     * Receiver of every click action; the Context and NewsUi constructor sets it, while the layout
     * constructor leaves it null until setNewsUi is called.
     */
    private NewsUi newsUi;
    private Context context;


    public NewsNavBar(Context context, NewsUi ui) {
        super(context);
        this.context = context;
        this.newsUi = ui;
        initView();
    }

    /**
     * Layout-inflation constructor; newsUi stays null here, so setNewsUi must run before any click
     * handler except the comment icon's, which checks for null.
     */
    public NewsNavBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        setOrientation(LinearLayout.VERTICAL);

        LayoutInflater.from(context).inflate(R.layout.news_nav_bar, this);
        // Binding must follow inflation, and setNightMode must follow binding, because it writes
        // to the bound fields and would otherwise reach null views.
        ButterKnife.bind(this);
        setNightMode(BrowserSettings.getInstance().isNightMode());

        // 初始时不显示
        mCommentDescParent.setVisibility(INVISIBLE);
        // INVISIBLE, like the line above, keeps the space the comment areas take, so the bar's
        // layout does not shift when setHasComment later shows them.
        mCommentPicParent.setVisibility(INVISIBLE);

    }

    /**
     * Both branches set the same fourteen properties, so switching modes leaves nothing from the
     * previous one; it also replaces any back icon set through setBackResource.
     */
    public void setNightMode(boolean nightMode) {

        if (nightMode) {
            mContainer.setBackgroundColor(getResources().getColor(R.color.transparent));
            mDivider.setBackgroundColor(getResources().getColor(R.color.transparent));
            mBackBtn.setBackgroundResource(R.drawable.btn_bottom_nav_bar_night);
            mCommentDescParent.setBackgroundResource(R.color.transparent);
            mCommentDescTv.setBackgroundResource(R.drawable.selector_news_detail_comment_bg_night);

            mCommentPicParent.setBackgroundResource(R.drawable.btn_bottom_nav_bar_night);
            mShareBtn.setBackgroundResource(R.drawable.btn_bottom_nav_bar_night);
            mNavMore.setBackgroundResource(R.drawable.btn_bottom_nav_bar_night);
            mCommentDescTv.setTextColor(getResources().getColor(R.color.news_sign_text1_n));
            mCommentPicImg.setImageResource(R.drawable.navbar_comment_normal_night);
            mCommentCount.setBackgroundResource(R.drawable.news_detail_comment_tag_bg_night);
            mBackBtn.setImageResource(R.drawable.navbar_btn_back_night);
            mShareBtn.setImageResource(R.drawable.navbar_share_normal_night);
            mNavMore.setImageResource(R.drawable.navbar_more_normal_night);

        } else {
            mContainer.setBackgroundColor(getResources().getColor(R.color.B010));
            mDivider.setBackgroundColor(getResources().getColor(R.color.B070));

            mBackBtn.setBackgroundResource(R.drawable.btn_bottom_nav_bar);
            mCommentDescParent.setBackgroundResource(R.color.B010);
            mCommentPicParent.setBackgroundResource(R.drawable.btn_bottom_nav_bar);
            mShareBtn.setBackgroundResource(R.drawable.btn_bottom_nav_bar);
            mNavMore.setBackgroundResource(R.drawable.btn_bottom_nav_bar);
            mCommentDescTv.setBackgroundResource(R.drawable.selector_news_detail_comment_bg_day);
            mCommentDescTv.setTextColor(getResources().getColor(R.color.C020));
            mCommentPicImg.setImageResource(R.drawable.navbar_comment_normal);
            mCommentCount.setBackgroundResource(R.drawable.news_detail_comment_tag_bg);
            mBackBtn.setImageResource(R.drawable.navbar_btn_back);
            mShareBtn.setImageResource(R.drawable.navbar_share_normal);
            mNavMore.setImageResource(R.drawable.navbar_more_normal);
        }
    }

    @OnClick(R.id.btn_back)
    public void onGoBackClick(){
        // While the comment view is showing, back closes it and stays on the article; otherwise it
        // hands back to the page through resumePage. newsUi must be non-null here.
        if (newsUi.isFragmentVisible()) {
            newsUi.pauseFragment();
            newsUi.startTopAnimation(false);
            newsUi.updateBackIcon(false);
            StatsReporter.reportEvents(new String[]{"news_comment_returncomment_all", "news_comment_returncomment_all_navbarback"});
        } else {
            newsUi.resumePage();
            // The exit events are skipped when AppUtils.isFastRepeatClick() returns true, while
            // resumePage still runs.
            if (!AppUtils.isFastRepeatClick()) {
                StatsReporter.reportEvents(new String[]{"news_detailpage_back", "news_pages_exit_navbarback"});
            }
        }
    }

    public void setNewsUi(NewsUi ui){
        newsUi = ui;
    }

    @OnClick(R.id.comment_des_parent)
    public void clickCommentDescParent() {
        //跳转到评论界面
        newsUi.openComments();
        // Reported after openComments; like the share and more handlers, this one requires newsUi
        // to be set.
        StatsReporter.reportEvents(new String[]{"news_detailpage_comment"});
    }

    @OnClick(R.id.comment_pic_parent)
    public void clickCommentPicParent() {
        // Ignored when no NewsUi is set or the page is showing its error state. Otherwise the icon
        // toggles the comment view: the visible branch matches the back button's close path, and
        // the hidden branch refreshes the view and calls startTopAnimation and updateBackIcon with
        // true.
        if(newsUi!=null && !newsUi.isErrorShown()){
            if (newsUi.isFragmentVisible()) {
                newsUi.pauseFragment();
                newsUi.startTopAnimation(false);
                newsUi.updateBackIcon(false);
                StatsReporter.reportEvents(new String[]{"news_detailpage_readcomment", "news_detailpage_readcomment_comment"});
                StatsReporter.reportEvents(new String[]{"news_comment_returncomment_all", "news_comment_returncomment_all_commentbutton"});
            } else {
                newsUi.refreshFragment();
                newsUi.startTopAnimation(true);
                newsUi.updateBackIcon(true);
                StatsReporter.reportEvents(new String[]{"news_detailpage_readcomment", "news_detailpage_readcomment_news"});
            }
        }

    }

    @OnClick(R.id.btn_share)
    public void showSharePopup() {
        newsUi.shareCurrentPage();
        StatsReporter.reportEvents(new String[]{"news_detailpage_share"});
    }

    @OnClick(R.id.btn_more)
    public void clickNavMore(){
        newsUi.showMoreWindow();
        StatsReporter.reportEvents(new String[]{"news_detailpage_menubar"});
    }


    /**
     * 设置返回键图标
     */
    public void setBackResource(int resource){
        // Does nothing if mBackBtn is null; a later setNightMode call replaces this image.
        if(mBackBtn!=null){
            mBackBtn.setImageResource(resource);
        }
    }

    /**
     * 设置是否有评论
     *
     * @param hasComment ： 是否有评论
     */
    public void setHasComment(boolean hasComment) {
        // Shows or hides both comment areas together; hiding uses INVISIBLE, the same state
        // initView leaves them in.
        if (hasComment) {
            mCommentDescParent.setVisibility(VISIBLE);
            mCommentPicParent.setVisibility(VISIBLE);
        } else {
            mCommentDescParent.setVisibility(INVISIBLE);
            mCommentPicParent.setVisibility(INVISIBLE);

        }
    }


    public void setCommentCount(int count) {
        // Counts of zero or below change nothing, so an earlier count stays shown. Above 999 the
        // text becomes the comment_max string, so 1500 shows that string while 42 shows "42".
        if (mCommentCount != null && count > 0) {
            mCommentCount.setVisibility(VISIBLE);
            String commentCount = count > 999 ? context.getString(R.string.comment_max) : String.valueOf(count);
            mCommentCount.setText(commentCount);
        }
    }


}
