/*
 * Lists the children of one bookmark folder, whose source id arrives as an intent extra. onCreate
 * reads the title and source extras, builds the list and adapter, takes the account from
 * LoginSession and then starts loader 1. That loader queries non-deleted rows whose parent is the
 * source id for the current account and hands the results to the adapter. Tapping a folder opens
 * another instance of this activity one level deeper, while tapping a bookmark opens its URL in
 * BrowserActivity. Night mode is read once at creation and applied to the title bar, the list and
 * each row.
 */
package com.veltetor.browser.bookmark;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veltetor.BrowserActivity;
import com.veltetor.R;
import com.veltetor.account.session.LoginSession;
import com.veltetor.setting.SlidingActivity;
import com.veltetor.utils.AppUtils;
import com.veltetor.view.TitleBarLayout;
import com.veltetor.webframe.BrowserSettings;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/*
 * 书签文件夹界面
 */
public class BookmarkFolderActivity extends SlidingActivity implements LoaderManager.LoaderCallbacks<List<BookmarkEntity>>, AdapterView.OnItemClickListener {

    private LoaderManager loaderManager;
    private BookmarkFolderAdapter folderAdapter;
    private ListView folderList;
    private String title = "";
    private String sourceId = "";
    private TitleBarLayout titleBar;
    /**
     * Captured once in onCreate, so changing the setting while the screen is open does not restyle
     * it.
     */
    private boolean nightMode=false;

    // 账号名称
    private static String accountName;
    // 账号Id
    private static String accountId = "account.example";

    /*Intent传参数*/
    public static final String INTENT_EXTRA_TITLE = "title";
    /**
     * Carries the source id of the folder whose children are listed; it becomes the parent
     * selection argument. If the extra is missing, sourceId + "" in onCreateLoader yields the
     * string "null".
     */
    public static final String INTENT_EXTRA_SOURCE = "source";


    /**
     * The account fields must be set before initLoader, because onCreateLoader reads them when the
     * loader is built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nightMode=BrowserSettings.getInstance().isNightMode();
        title = getIntent().getStringExtra(INTENT_EXTRA_TITLE);
        setContentView(R.layout.bookmark_folder_activity);

        titleBar= (TitleBarLayout) findViewById(R.id.titlebar);
        titleBar.setNightMode(nightMode);
        titleBar.setTitle(TextUtils.isEmpty(title) ? "" : title);
        titleBar.setTitleClickListener(new TitleBarLayout.TitleClickListener() {
            @Override
            public void onBack() {
        finish();
            }
        });
        if (nightMode){
            View  v= new View(BookmarkFolderActivity.this);
            AppUtils.handleDeprecatedClick(BookmarkFolderActivity.this,true,v);
            findViewById(R.id.bookmark_folder_content).setBackgroundResource(R.drawable.pager_slidingtab_bg_night);
        }
        setSystemBarTint(BookmarkFolderActivity.this);
        folderList = (ListView) findViewById(R.id.folder_list);
        folderList.setOnItemClickListener(this);
        folderAdapter = new BookmarkFolderAdapter(this);
        folderList.setAdapter(folderAdapter);
        folderList.setEmptyView(findViewById(R.id.bookmark_folder_empty));
        if (nightMode){
            folderList.setSelector(R.drawable.bookmard_select_item_bg_night);
            folderList.setBackgroundResource(R.color.bg_night);
            folderList.setDivider(getResources().getDrawable(R.drawable.bookmark_list_divider_night));
            folderList.setDividerHeight(2);
        }
        createMask();
        // The two account fields are static, so every instance of this screen shares them; each
        // onCreate overwrites them with the current session before its loader is created.
        accountId = LoginSession.getAccountDomain();
        accountName = LoginSession.getInstance().getUid();

        sourceId = getIntent().getStringExtra(INTENT_EXTRA_SOURCE);
        loaderManager = getSupportLoaderManager();
        // BookmarkLoader2 does not override onStartLoading, so without forceLoad the query would
        // never run.
        loaderManager.initLoader(1, null, this).forceLoad();

    }

    /**
     * Only id 1 produces a loader; any other id returns null. setSelection replaces the
     * constructor's default selection, so the category and sourceid filters do not apply here. For
     * source id "42" and account "u1" the query becomes "parent=? and deleted=? and account_name
     * IN ('u1')" with args ["42", "0"].
     */
    @Override
    public Loader<List<BookmarkEntity>> onCreateLoader(int id, Bundle args) {
        BookmarkLoader2 loader = null;
        if (id == 1) {
            loader = new BookmarkLoader2(this, accountId, accountName);
            String[] newArgs = new String[]{sourceId + "", "0"};
            loader.setSelection("parent=? and deleted=?");
            loader.setSelectionArgs(newArgs);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<List<BookmarkEntity>> loader, List<BookmarkEntity> data) {
        // Replaces every row with the new result.
        folderAdapter.setData(data) ;
    }

    @Override
    public void onLoaderReset(Loader<List<BookmarkEntity>> loader) {
        // Passing null empties the list, so no rows refer to the old data.
        folderAdapter.setData(null);
    }

    /**
     * A row whose folder flag is "1" opens a new level, and its source id becomes that level's
     * parent filter. Any other row is logged as a click event and opened only if its URL is
     * non-empty. FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing BrowserActivity
     * in the task, including these folder screens.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        BookmarkEntity bookmark = (BookmarkEntity) folderAdapter.getItem(position);
        if ("1".equals(bookmark.getIsFolder())) {
            Intent intent = new Intent(this, BookmarkFolderActivity.class);
            intent.putExtra(INTENT_EXTRA_TITLE, bookmark.getTitle());
            intent.putExtra(INTENT_EXTRA_SOURCE, bookmark.getSourceId());
            startActivity(intent);
            overridePendingTransition(R.anim.hot_bookmark_folder_in, R.anim.hot_bookmark_folder_out);
        } else {
            MobclickAgent.onEvent(this, "pc_web_click");
            String url = bookmark.getUrl();
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setClass(this, BrowserActivity.class);
                intent.putExtra(Browser.EXTRA_APPLICATION_ID, getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
    }

    /**
     * Keeps its own list and copies rows into it, so it does not hold on to the loader's list.
     */
    class BookmarkFolderAdapter extends BaseAdapter {

        private List<BookmarkEntity> items = new ArrayList<BookmarkEntity>();
        private LayoutInflater inflater;

        public BookmarkFolderAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void setData(List<BookmarkEntity> data){
            items.clear();
            if (data != null){
                items.addAll(data);
            }
            notifyDataSetChanged();
        }

        /**
         * Folder rows show the computer icon and the arrow and hide the URL. Bookmark rows show
         * the URL and a favicon decoded from bytes, or the earth icon when there are no bytes.
         * BitmapFactory returns null for bytes it cannot decode, which leaves the icon empty.
         */
        public void bindView(FolderViewHolder viewHolder, BookmarkEntity bookmark){
            if ("1".equals(bookmark.getIsFolder())) {
                viewHolder.iconView.setImageResource(R.drawable.img_list_computer);
                viewHolder.arrowView.setVisibility(View.VISIBLE);
                viewHolder.titleView.setText(bookmark.getTitle());
                viewHolder.urlView.setVisibility(View.GONE);
            } else {
                viewHolder.arrowView.setVisibility(View.GONE);
                viewHolder.titleView.setText(bookmark.getTitle());

                viewHolder.urlView.setText(bookmark.getUrl());
                viewHolder.urlView.setVisibility(View.VISIBLE);

                byte[] bytes = bookmark.getFavIcon();
                if (bytes != null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    Bitmap bt = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                    viewHolder.iconView.setImageBitmap(bt);
                } else {
                    viewHolder.iconView.setImageResource(R.drawable.urlbar_earth);
                }
            }
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int i) {
            return this.items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Uses the row position as the id, so ids change when the data changes.
            return i;
        }

        /**
         * Recycled views keep the state of the earlier row, so every visibility is set on each
         * call rather than only when it differs.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            FolderViewHolder vh;
            if(view == null){
                view = inflater.inflate(R.layout.bookmark_folder, viewGroup, false);
                vh = new FolderViewHolder(view);
                view.setTag(vh);
            } else {
                vh = (FolderViewHolder) view.getTag();
            }

            BookmarkEntity folderEntity = items.get(i);
            bindView(vh, folderEntity) ;
            // In day mode nothing is set, so rows keep the background from the inflated layout.
            if (nightMode){
                view.setBackgroundResource(R.drawable.history_list_item_selector_night);
            }

            // With three rows, row 0 shows the top bar, row 2 shows the bottom bar and row 1 shows
            // neither; a single row shows both.
            if(i == 0)
                vh.topSplitBar.setVisibility(View.VISIBLE);
            else
                vh.topSplitBar.setVisibility(View.GONE);
            if(i == getCount() - 1)
                vh.bottomSplitBar.setVisibility(View.VISIBLE);
            else
                vh.bottomSplitBar.setVisibility(View.GONE);

            return view;
        }

        /**
         * Caches the child views once per inflated row; night text colors are applied here and not
         * again when the row is rebound.
         */
        class FolderViewHolder{

            private ImageView iconView;
            private ImageView arrowView;
            private TextView titleView;
            private TextView urlView;
            private View topSplitBar;
            private View bottomSplitBar;
            public FolderViewHolder(View view){
                topSplitBar = view.findViewById(R.id.top_split_bar);
                bottomSplitBar = view.findViewById(R.id.bottom_split_bar);
                titleView = (TextView) view.findViewById(R.id.folder_urlname);
                urlView = (TextView) view.findViewById(R.id.folder_urllink);
                iconView = (ImageView) view.findViewById(R.id.folder_icon);
                arrowView = (ImageView) view.findViewById(R.id.folder_arrow);
                if (nightMode){
                    titleView.setTextColor(getResources().getColor(R.color.list_title_color_night));
                    urlView.setTextColor(getResources().getColor(R.color.list_url_color_night));
                }
            }
        }
    }


    /**
     * Delegates to the base class's tint logic.
     */
    @Override
    public void setSystemBarTint(Activity mActivity) {
        changeSystemBarTint(mActivity);
    }
}
