/*
 * Feeds a RecyclerView from one list that starts with a header model, then the comments, then a
 * footer model that is appended with the first page. Each model's viewHolderType picks the layout,
 * and onBindViewHolder dispatches on the holder class. Pages arrive through addComments, which
 * keeps the footer last and sets its load state from the page size; a newly posted comment goes in
 * through addComment just below the header. Each holder remembers the theme it last applied and
 * restyles itself on bind only when the adapter's nightMode has changed. Taps on the like count,
 * taps on the footer and footer binds are passed to the OnCommentActionListener.
 */
package com.veltetor.module.news.detailpage.comment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veltetor.R;
import com.veltetor.account.view.CircleImageView;
import com.veltetor.module.news.detailpage.comment.model.NewsCommentModel;
import com.veltetor.utils.ImageLoadUtil;
import com.veltetor.utils.TimeFormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Comment list adapter: a header, the comments and a load-more footer.
 */
public class CommentAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;

    /**
     * Theme requested by the owner; holders compare it with their own applied flag when they are
     * bound.
     */
    private boolean nightMode;
    /**
     * Created on the first footer view request and handed back for every later one.
     */
    private FootViewHolder footHolder; // single shared footer holder
    private OnCommentActionListener listener;
    /**
     * Backing list: index 0 is headModel, comments follow, and footModel is last once any page has
     * been added, so indexes here are adapter positions.
     */
    private List<NewsCommentModel> comments = new ArrayList<>();
    /**
     * Built with 1 and 2, the same numbers onCreateViewHolder maps to the header and footer
     * layouts; footModel also carries the footer's load state.
     */
    private NewsCommentModel headModel = new NewsCommentModel(1);
    private NewsCommentModel footModel = new NewsCommentModel(2);

    public CommentAdapter(Context context, boolean nightMode, OnCommentActionListener listener) {
        this.context = context;
        this.nightMode = nightMode;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
        // The header goes in first so that it sits at index 0 and addComment can insert at index
        // 1.
        comments.add(headModel);
    }

    /**
     * Appends a page of comments before the footer.
     */
    public void addComments(List<NewsCommentModel> models) {
        // A null or empty page changes nothing, and the footer keeps its current state.
        if (models == null || models.isEmpty()) {
            return;
        }
        // This is -1 before the first page, when the footer is not yet in the list; because the
        // header holds index 0, a footer that is present always has an index above 0.
        int footIndex = comments.indexOf(footModel);
        // A page of 20 or more counts as full, so more may follow and the footer shows its normal
        // state; a smaller page ends the list. Example: 25 models are inserted before the footer
        // with state NOR, while 12 models are inserted with state END.
        if (models.size() >= 20) {
            if (footIndex > 0) {
                comments.addAll(footIndex, models);
            } else {
                comments.addAll(models);
                comments.add(footModel);
            }
            footModel.footViewHolderState = FootViewHolder.FOOT_STATE_NOR;
        } else {
            footModel.footViewHolderState = FootViewHolder.FOOT_STATE_END;
            if (footIndex > 0) {
                comments.addAll(footIndex, models);
            } else {
                comments.addAll(models);
                comments.add(footModel);
            }
        }
        // Full refresh, because items can be inserted in the middle and the footer state may have
        // changed.
        notifyDataSetChanged();
    }

    /**
     * Inserts a single comment right below the header.
     */
    public void addComment(NewsCommentModel model) {
        // Index 1 is just below the header, so the new comment shows first among the comments;
        // with only the header present this appends.
        comments.add(1, model);
        notifyDataSetChanged();
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The number stored on the model is the view type, which lets the header, the footer and
        // the comments share one list.
        NewsCommentModel model = comments.get(position);
        return model.viewHolderType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Types: 0 is a comment row, 1 the header and 2 the footer; any other number returns null.
        switch (viewType) {
            case 0:
                holder = new CommentViewHolder(inflater.inflate(R.layout.news_comment_item_layout, parent, false));
                break;
            case 1:
                holder = new HeadViewHolder(inflater.inflate(R.layout.news_comment_head_layout, parent, false));
                break;
            case 2:
                // Only one footer view is ever built, so every request for type 2 gets the same
                // holder and setFootState always drives that one view.
                if (footHolder == null) {
                    footHolder = new FootViewHolder(inflater.inflate(R.layout.news_comment_foot_layout, parent, false));
                }
                holder = footHolder;
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NewsCommentModel model = comments.get(position);
        if (holder instanceof HeadViewHolder) {
            HeadViewHolder headViewHolder = (HeadViewHolder) holder;
            headViewHolder.refresh();
        } else if (holder instanceof CommentViewHolder) {
            CommentViewHolder normalViewHolder = (CommentViewHolder) holder;
            normalViewHolder.bind(model);
        } else if (holder instanceof FootViewHolder) {
            FootViewHolder footViewHolder = (FootViewHolder) holder;
            footViewHolder.bindModel(model);
            // Each bind of the footer in the normal state tells the listener that it has been
            // bound; the other states skip this call.
            if (model.footViewHolderState == FootViewHolder.FOOT_STATE_NOR) {
                listener.onFootBound(footViewHolder);
            }
        }

    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private CircleImageView userImage;
        private TextView userName;
        private TextView timeText;
        private TextView contentText;
        private TextView dingText;
        private View splitLine;

        private NewsCommentModel comment;
        private boolean nightMode = false; // theme currently applied to this holder

        public CommentViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
            // Styles the fresh view with the adapter's current theme and records that theme in
            // nightMode.
            applyTheme(CommentAdapter.this.nightMode);
        }

        private void bindViews(View view) {
            userImage = (CircleImageView) view.findViewById(R.id.userimg);
            userName = (TextView) view.findViewById(R.id.username);
            timeText = (TextView) view.findViewById(R.id.time);
            contentText = (TextView) view.findViewById(R.id.comment);
            dingText = (TextView) view.findViewById(R.id.dingnum);
            dingText.setOnClickListener(this);
            splitLine = view.findViewById(R.id.split_line);
        }


        public void bind(NewsCommentModel model) {
            comment = model;
            // Restyles only on a change, so a recycled holder keeps its colours until the
            // adapter's theme flips.
            if (nightMode != CommentAdapter.this.nightMode) {
                applyTheme(CommentAdapter.this.nightMode);
            }
            // An empty name falls back to "User_" plus the id; for example, userid 42 shows as
            // "User_42".
            userName.setText(TextUtils.isEmpty(model.username) ? "User_" + model.userid : model.username);
            timeText.setText(TimeFormatUtils.getRelativeTimeOrDate(model.cts));
            // Counts up to 999 are shown as they are, and 1000 or more collapse to "999+".
            if (model.ding < 1000) {
                dingText.setText("" + model.ding);
            } else {
                dingText.setText("999+");
            }

            // A liked comment uses the selected icon in both themes; otherwise the icon follows
            // the theme that was just applied above.
            Drawable drawable = dingText.getResources().getDrawable(model.hasUserDing ? R.drawable.news_detail_comment_like_selected : nightMode ? R.drawable.news_detail_comment_like_night : R.drawable.news_detail_comment_like);
            // setCompoundDrawables draws with the drawable's own bounds, so they are first set to
            // its minimum size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            dingText.setCompoundDrawables(null, null, drawable, null);
            // Overrides the like-count colour that applyTheme set, because this colour also
            // depends on whether the user liked the comment.
            if (model.hasUserDing) {
                dingText.setTextColor(context.getResources().getColor(R.color.A02));
            } else {
                if (CommentAdapter.this.nightMode) {
                    dingText.setTextColor(context.getResources().getColor(R.color.news_comment_report_cancle_night));
                } else {
                    dingText.setTextColor(context.getResources().getColor(R.color.C030));
                }

            }

            contentText.setText(TextUtils.isEmpty(model.content) ? "" : model.content);
            // Without a picture URL the image is cleared and the default head drawable shows as
            // the background instead.
            if (!TextUtils.isEmpty(model.userpic)) {
                ImageLoadUtil.getInstance(context).displayWithPlaceholder(model.userpic, userImage, R.drawable.news_detail_comment_head);
            } else {
                userImage.setImageDrawable(null);
                userImage.setBackgroundResource(R.drawable.news_detail_comment_head);
            }
            // Position 1 is the first comment directly under the header; only that row hides its
            // split line.
            if (getLayoutPosition() == 1) {
                splitLine.setVisibility(View.GONE);
            } else {
                splitLine.setVisibility(View.VISIBLE);
            }
        }


        /**
         * Sets every text colour and the split line for the chosen theme, and stores the flag so
         * that bind can skip repeat work.
         */
        private void applyTheme(boolean nightMode) {
            this.nightMode = nightMode;
            Resources resources = context.getResources();
            if (nightMode) {
                userName.setTextColor(resources.getColor(R.color.news_list_loading_color_n));
                timeText.setTextColor(resources.getColor(R.color.news_list_loading_color_n));
                dingText.setTextColor(resources.getColor(R.color.news_comment_report_cancle_night));
                contentText.setTextColor(resources.getColor(R.color.news_detail_special_recommend_text_night));
                splitLine.setBackgroundResource(R.color.color_474963);
            } else {
                userName.setTextColor(resources.getColor(R.color.C030));
                timeText.setTextColor(resources.getColor(R.color.C030));
                dingText.setTextColor(resources.getColor(R.color.C030));
                contentText.setTextColor(resources.getColor(R.color.C010));
                splitLine.setBackgroundResource(R.color.B050);
            }
        }

        @Override
        public void onClick(View v) {
            // Only the like count has this holder as its click listener, and a null listener drops
            // the tap.
            if (v.getId() == R.id.dingnum && listener != null) {
                comment.poisionInList = getAdapterPosition(); // hand the list position to the listener
                listener.onDingClicked(comment);
            }
        }
    }

    class HeadViewHolder extends RecyclerView.ViewHolder {
        private TextView headText;
        private View splitLine;

        private boolean nightMode = false;

        public HeadViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
            applyTheme(CommentAdapter.this.nightMode);
        }

        private void bindViews(View view) {
            headText = (TextView) view.findViewById(R.id.head_text);
            splitLine = view.findViewById(R.id.split_line);
        }

        /**
         * The header has no per-item data, so binding only brings its theme up to date.
         */
        public void refresh() {
            if (nightMode != CommentAdapter.this.nightMode) {
                applyTheme(CommentAdapter.this.nightMode);
            }
        }

        private void applyTheme(boolean nightMode) {
            this.nightMode = nightMode;
            if (nightMode) {
                headText.setTextColor(headText.getResources().getColor(R.color.news_detail_special_recommend_text_night));
                splitLine.setBackgroundResource(R.color.color_474963);
            } else {
                headText.setTextColor(headText.getResources().getColor(R.color.C010));
                splitLine.setBackgroundResource(R.color.B050);
            }
        }
    }

    /**
     * Footer showing the load-more state.
     */
    class FootViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Footer states: NOR offers more, ING shows progress, END shows that everything is loaded
         * and ERR shows a failed load, each with the matching string in setFootState.
         */
        public static final int FOOT_STATE_NOR = 0;
        public static final int FOOT_STATE_ING = 1;
        public static final int FOOT_STATE_END = 2;
        public static final int FOOT_STATE_ERR = 3;

        private TextView footText;
        private ProgressBar footProgress;
        private ImageView footArrow;

        private boolean nightMode = false;


        public FootViewHolder(View view) {
            super(view);
            bindViews(view);
            applyTheme(CommentAdapter.this.nightMode);
        }

        private void bindViews(View view) {
            footText = (TextView) view.findViewById(R.id.foot_text);
            footProgress = (ProgressBar) view.findViewById(R.id.foot_pregross);
            footArrow = (ImageView) view.findViewById(R.id.foot_to);
            // The whole footer view is clickable, and onClick decides whether a tap counts.
            view.setOnClickListener(this);
        }

        public void bindModel(NewsCommentModel model) {
            // Sets the state first and then the theme; the model here is the adapter's footModel.
            setFootState(model.footViewHolderState);
            if (nightMode != CommentAdapter.this.nightMode) {
                applyTheme(CommentAdapter.this.nightMode);
            }
        }

        private void applyTheme(boolean nightMode) {
            this.nightMode = nightMode;
            if (nightMode) {
                footText.setTextColor(footText.getResources().getColor(R.color.news_list_loading_color_n));
            } else {
                footText.setTextColor(footText.getResources().getColor(R.color.C030));
            }
        }

        public void setFootState(int footViewHolderState) {
            // Writes the state back to footModel, so later binds and onClick see any state the
            // listener sets directly on the holder.
            footModel.footViewHolderState = footViewHolderState;
            switch (footViewHolderState) {
                case FOOT_STATE_NOR:
                    footText.setText(R.string.news_comment_state_show_more);
                    footProgress.setVisibility(View.GONE);
                    footArrow.setVisibility(View.VISIBLE);
                    break;
                case FOOT_STATE_ING:
                    footText.setText(R.string.news_comment_state_loading);
                    footProgress.setVisibility(View.VISIBLE);
                    footArrow.setVisibility(View.GONE);
                    break;
                case FOOT_STATE_END:
                    footText.setText(R.string.news_comment_state_show_all);
                    footProgress.setVisibility(View.GONE);
                    footArrow.setVisibility(View.GONE);
                    break;
                case FOOT_STATE_ERR:
                    footText.setText(R.string.news_comment_state_load_fail);
                    footProgress.setVisibility(View.GONE);
                    footArrow.setVisibility(View.GONE);
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            // Only the normal and error states react to taps, so a tap while loading or after the
            // end does nothing.
            if (listener != null && (footModel.footViewHolderState == FOOT_STATE_ERR
                    || footModel.footViewHolderState == FOOT_STATE_NOR)) {
                listener.onFootClicked(this);
            }
        }
    }

    /**
     * Callbacks from the list: a like tap carrying the comment with its position in poisionInList,
     * a footer tap, and each footer bind in the normal state.
     */
    interface OnCommentActionListener {
        void onDingClicked(NewsCommentModel model);

        void onFootClicked(FootViewHolder holder);

        void onFootBound(FootViewHolder holder);
    }
}
