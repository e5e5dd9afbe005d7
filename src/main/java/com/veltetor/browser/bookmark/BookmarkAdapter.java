/*
 * Backs a drag-sortable list of bookmarks and folders. It keeps its own copy of the entries and
 * binds each one to a recycled row through ViewHolder. It also tracks checked rows in two parallel
 * sets, one of ids and one of urls. Edit mode shows checkboxes and drag handles. When the
 * drag-sort list reports a drop, drop reorders the list, reassigns sort values to the rows that
 * shifted and saves them through BookmarkSyncOrSave. showModifyDialog opens an edit form whose
 * ModifyClickListener checks the entered name and url before saving asynchronously. Both drop and
 * the edit dialog read folderId, which stays null until setFolderId is called.
 */
package com.veltetor.browser.bookmark;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.veltetor.R;
import com.veltetor.stats.StatsReporter;
import com.veltetor.browser.bookmark.syncbookmark.BookmarkSyncOrSave;
import com.veltetor.browser.bookmark.syncbookmark.DialogModifyView;
import com.veltetor.browser.bookmark.syncbookmark.model.BookmarkJsonItem;
import com.veltetor.utils.Logger;
import com.veltetor.webframe.UrlUtils;
import com.veltetor.widget.CustomToast;
import com.veltetor.widget.MyEditText;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class BookmarkAdapter extends BaseAdapter implements DragSortListView.DropListener {

    /**
     * When true, link rows show the delete checkbox and drag handle. bindItem reads it on each
     * bind, and setEditMode does not call notifyDataSetChanged, so callers must refresh the list
     * after changing it.
     */
    private boolean editMode = false;
    /**
     * When true, bindItem gives link rows the night background, text colors and control drawables.
     */
    private boolean nightMode = false;

    private List<BookmarkEntity> bookmarks;
    private LayoutInflater inflater;

    /**
     * Kept in step by addSelection, removeSelection and clearSelection. The getters return these
     * live sets, not copies, and bindItem checks a row's box when its id is in selectedIds.
     */
    private HashSet<String> selectedIds;
    private HashSet<String> selectedUrls;

    private ListView listView;
    /**
     * When 1, getView shows the top split bar on the first row only.
     */
    private int mode = 0;
    private Context context;

    /**
     * Right padding for a link row's content outside edit mode. It is read once from a dimension
     * resource in the constructor.
     */
    private int linkPadding;
    /**
     * Parent folder id passed to the sort saves in drop and to the duplicate-url check in
     * ModifyClickListener.
     */
    private String folderId;

    public BookmarkAdapter(final Context context, ListView listView) {
        this.bookmarks = new ArrayList<BookmarkEntity>();
        this.context = context;
        this.listView = listView;
        this.inflater = LayoutInflater.from(context);

        selectedIds = new HashSet<String>();
        selectedUrls = new HashSet<String>();
        linkPadding = (int) context.getResources().getDimension(R.dimen.bookmark_link_small_pad);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list don't
     * reach the adapter. Passing null just empties the list.
     */
    public void setBookmarks(List<BookmarkEntity> list) {
        bookmarks.clear();
        if (list != null) {
            bookmarks.addAll(list);
        }
        notifyDataSetChanged();
    }

    public List<BookmarkEntity> getBookmarks() {
        return bookmarks;
    }

    /**
     * Asks the ListView rather than the bookmark list, so any header or footer views the ListView
     * holds also count as items.
     */
    @Override
    public boolean isEmpty() {
        return listView.getCount() == 0;
    }

    public HashSet<String> getSelectedIds() {
        return selectedIds;
    }

    public HashSet<String> getSelectedUrls() {
        return selectedUrls;
    }

    public void clearSelection() {
        selectedIds.clear();
        selectedUrls.clear();
    }

    public void removeSelection(String id, String url) {
        selectedIds.remove(id);
        selectedUrls.remove(url);
    }

    public void addSelection(String id, String url) {
        selectedIds.add(id);
        selectedUrls.add(url);
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * A null holder or bookmark does nothing. isFolder "1" makes a folder row and "0" makes a link
     * row. Any other value leaves the recycled row showing whatever it was last bound to.
     */
    public void bindItem(ViewHolder holder, BookmarkEntity bookmark) {
        if (holder == null || bookmark == null) {
            return;
        }
        if ("1".equals(bookmark.getIsFolder())) {
            holder.linkLayout.setVisibility(View.GONE);
            holder.folderLayout.setVisibility(View.VISIBLE);
            holder.folderNameView.setText(bookmark.getTitle());
            holder.bookmarkKey = bookmark.getId();
        } else if ("0".equals(bookmark.getIsFolder())) {
            holder.linkLayout.setVisibility(View.VISIBLE);
            holder.folderLayout.setVisibility(View.GONE);
            holder.title = bookmark.getTitle();
            holder.url = bookmark.getUrl();
            holder.titleView.setText(holder.title);
            holder.urlView.setText(holder.url);
            if (nightMode) {
                holder.linkLayout.setBackgroundResource(R.drawable.bookmard_select_item_bg_night);
                holder.titleView.setTextColor(context.getResources().getColor(R.color.list_title_color_night));
                holder.urlView.setTextColor(context.getResources().getColor(R.color.list_url_color_night));

                // 排序相关
                holder.deleteCheckBox.setBackgroundResource(R.drawable.public_check_button);
                holder.dragImageView.setBackgroundResource(R.drawable.bt_drag_handle_n);
            }
            holder.bookmarkKey = bookmark.getId();
            byte[] favIcon = bookmark.getFavIcon();
            if (favIcon != null) {
                // decodeByteArray returns null for bytes it can't decode, which leaves the icon
                // empty instead of falling back to the earth image.
                Bitmap map = BitmapFactory.decodeByteArray(favIcon, 0, favIcon.length);
                holder.iconView.setImageBitmap(map);
            } else {
                holder.iconView.setImageResource(R.drawable.urlbar_earth);
            }

            // Every visibility and padding is set on both branches because a recycled row keeps
            // the state of the item it last showed.
            if ( !editMode){
                holder.linkLayout.findViewById(R.id.bookmark_content).setPadding(0, 0, linkPadding, 0);
                holder.deleteCheckBox.setVisibility(View.GONE);
                holder.dragHandle.setVisibility(View.GONE);
                holder.dragHandle.getChildAt(0).setVisibility(View.GONE);
            } else {
                holder.deleteCheckBox.setVisibility(View.VISIBLE);
                holder.dragHandle.setVisibility(View.VISIBLE);
                holder.dragHandle.getChildAt(0).setVisibility(View.VISIBLE);
                holder.linkLayout.findViewById(R.id.bookmark_content).setPadding(0, 0, 0, 0);
            }
            // Reset on every bind so a recycled row doesn't carry over the previous item's check.
            holder.deleteCheckBox.setChecked(selectedIds.contains(holder.bookmarkKey));
        }
    }

    /**
     * Returns without showing anything if either argument is null. Folder items ("1") hide the url
     * field. Back can cancel the dialog but a touch outside it can't. Both buttons share one
     * listener, which branches on the clicked view's id.
     */
    public void showModifyDialog(Context context, final BookmarkJsonItem parent) {
        if (context == null || parent == null) {
            return;
        }
        Dialog dialog = new Dialog(context, R.style.dialog);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        DialogModifyView view = new DialogModifyView(context);
        if (TextUtils.equals(parent.isFolder, "1")) {
            view.toFolderMode();
        }
        view.setUrlText(parent.url);
        view.setTitleText(parent.title);

        dialog.setContentView(view);

        ModifyClickListener modifyClickListener = new ModifyClickListener(context, dialog,
                view.getNameEditText(), view.getUrlEditText(), parent);
        view.setDoneButton(R.string.bah_ok, modifyClickListener);
        view.setCancelButton(R.string.bah_cancel, modifyClickListener);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        StatsReporter.onEvent(new String[]{"fav_edit"});
    }

    /**
     * Handles a drag that ended at a new index. For example, with A(sort 0), B(1), C(2), drop(0,2)
     * produces B, C, A. Each index whose id changed takes the sort value first held at that index,
     * which gives the map {B:0, C:1, A:2}.
     */
    @Override
    public void drop(int from, int to) {
        if (from == to) {
            return;
        }
        // Reported only for real moves, since from == to returned above.
        StatsReporter.onEvent(new String[]{"favmove"});

        if (from != to) {
            Logger.debug("Bookmark", "drop from : " + from + "  to : " + to);

            // Snapshot taken before the move, so index i still gives the original id and sort. The
            // loop below needs these after setSort has changed the live entries.
            List<BookmarkEntity> copy = new ArrayList<BookmarkEntity>();
            Iterator<BookmarkEntity> iterator = bookmarks.iterator();
            while (iterator.hasNext()) {
                BookmarkEntity b = iterator.next();
                copy.add(b.copy());
            }

            // 得到目标位被替位BookmarkEntity
            BookmarkEntity targetBE = copy.get(from);

            // Describes the moved entry with the destination index as its sort string. It is sent
            // through insertBookmarkAsync after the map of shifted rows is saved.
            BookmarkJsonItem targetJi = new BookmarkJsonItem();
            targetJi.id = targetBE.getId();
            targetJi.parent = targetBE.getParent();
            targetJi.title = targetBE.getTitle();
            targetJi.url = targetBE.getUrl();
            targetJi.sort = "" + to;

            // 移动
            BookmarkEntity remove = bookmarks.get(from);
            bookmarks.remove(remove);
            bookmarks.add(to, remove);
            HashMap<String, String> map = new HashMap<String, String>();
            int len = bookmarks.size();

            // 遍历，获取被影响的BookmarkEntity
            for (int i = 0; i < len; i++) {
                // Rows whose id is unchanged at an index keep their sort and are left out of the
                // map.
                if (TextUtils.equals(bookmarks.get(i).getId(), copy.get(i).getId())) {
                    continue;
                }
                bookmarks.get(i).setSort(copy.get(i).getSort());
                map.put(bookmarks.get(i).getId(), copy.get(i).getSort());
            }
            // 保存改变了的BookmarkEntity
            saveMap(map, folderId);

            // 直接更新
            BookmarkSyncOrSave.insertBookmarkAsync(context, targetJi, folderId);
            notifyDataSetChanged();
        }
    }

    /**
     * Passes the id-to-sort map and the parent id on to BookmarkSyncOrSave.
     */
    public void saveMap(HashMap<String, String> map, String parentId) {
        BookmarkSyncOrSave.saveBookmarkMap(context, map, parentId);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return super.getDropDownView(position, convertView, parent);
    }

    @Override
    public int getCount() {
        return bookmarks.size();
    }

    /**
     * Returns null for an out-of-range position instead of throwing.
     */
    @Override
    public Object getItem(int position) {
        if (position >= 0 && bookmarks.size() > 0 && position < bookmarks.size()) {
            return bookmarks.get(position);
        } else {
            return null;
        }
    }

    /**
     * The position serves as the id, so ids aren't stable across reorders.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses the ViewHolder stored in a recycled row's tag, so findViewById runs only when a row
     * is first inflated.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View localView;
        ViewHolder holder;

        if (convertView == null) {
            localView = inflater.inflate(R.layout.bookmarkitem, parent, false);
            holder = new ViewHolder(localView);
            localView.setTag(holder);
        } else {
            localView = convertView;
            holder = (ViewHolder) localView.getTag();
        }

        if (mode == 1 && position == 0) {
            holder.splitBar.setVisibility(View.VISIBLE);
        } else {
            holder.splitBar.setVisibility(View.GONE);
        }

        // Only the last row shows the bottom split bar. Both branches set it because rows are
        // recycled.
        if (position == getCount() - 1) {
            holder.bottomSplitBar.setVisibility(View.VISIBLE);
        } else {
            holder.bottomSplitBar.setVisibility(View.GONE);
        }

        bindItem(holder, bookmarks.get(position));
        return localView;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    /**
     * Caches one row's child views. bindItem fills bookmarkKey, url and title from the bound
     * entry.
     */
    class ViewHolder {
        private View splitBar;
        private View linkLayout;
        private View folderLayout;
        private TextView titleView;
        private TextView urlView;
        private CheckBox deleteCheckBox;
        private ImageView iconView;
        private TextView folderNameView;

        private LinearLayout dragHandle;
        private ImageView dragImageView;
        private View bottomSplitBar;

        private String bookmarkKey;
        private String url;
        private String title;

        public ViewHolder(View itemView) {
            splitBar = itemView.findViewById(R.id.split_bar);
            linkLayout = itemView.findViewById(R.id.bookmarklink_layout);
            folderLayout = itemView.findViewById(R.id.bookmarkfolder_layout);
            titleView = (TextView) itemView.findViewById(R.id.urlname);
            urlView = (TextView) itemView.findViewById(R.id.urllink);
            deleteCheckBox = (CheckBox) itemView.findViewById(R.id.delcheckbox);
            iconView = (ImageView) itemView.findViewById(R.id.icon);

            dragHandle = (LinearLayout) itemView.findViewById(R.id.drag_handle);
            folderNameView = (TextView) itemView.findViewById(R.id.foldername);
            dragImageView = (ImageView) itemView.findViewById(R.id.bookmark_drag_imageview);
            bottomSplitBar = itemView.findViewById(R.id.bottom_split_bar);
        }
    }

    /**
     * Handles the done and cancel buttons of the edit dialog for one bookmark. On a valid save it
     * writes the new title and url into that same BookmarkJsonItem.
     */
    private class ModifyClickListener implements View.OnClickListener {
        private final MyEditText nameEditText;
        private final MyEditText urlEditText;
        private final Dialog dialog;
        private final BookmarkJsonItem bookmark;
        private final Context context;

        public ModifyClickListener(Context context, Dialog dialog, MyEditText nameEditText,
                                   MyEditText urlEditText, BookmarkJsonItem bookmark) {
            this.context = context;
            this.dialog = dialog;
            this.nameEditText = nameEditText;
            this.urlEditText = urlEditText;
            this.bookmark = bookmark;
        }

        @Override
        public void onClick(final View v) {
            if (dialog == null) {
                return;
            }
            String name = nameEditText.getText().toString().trim();
            String url = urlEditText.getText().toString().trim();
            // The first matching check wins. An unchanged, non-empty title and url just close the
            // dialog. Every toast branch leaves the dialog open for another try. For example, an
            // unchanged url with an empty stored title skips the first branch and goes on to the
            // later checks.
            if (v.getId() == R.id.donebutton) {
                // 保持不变
                if (TextUtils.equals(name, bookmark.title) && TextUtils.equals(url, bookmark.url)
                        && !TextUtils.isEmpty(bookmark.url) && !TextUtils.isEmpty(bookmark.title)) {
                    dialog.dismiss();
                    // 已有该条目
                } else if (!TextUtils.equals(url, bookmark.url) && BookmarkSyncOrSave.hasTitleInFolder(context, url, "10000", folderId)) {
                    CustomToast.showResource(context, R.string.bah_has_add);
                    // 名字为空
                } else if (TextUtils.isEmpty(name)) {
                    CustomToast.showResource(context, R.string.bah_title_empty);
                    // url为空
                } else if (!"1".equals(bookmark.isFolder) && TextUtils.isEmpty(url)) {
                    CustomToast.showResource(context, R.string.bah_url_empty);
                    // url不合法
                } else if (!"1".equals(bookmark.isFolder) && !UrlUtils.isValidUrl(url)) {
                    CustomToast.showResource(context, R.string.bah_url_wrong);
                } else {
                    // 保存原来
                    bookmark.oldTitle = "" + bookmark.title;
                    bookmark.oldUrl = "" + bookmark.url;
                    // 得到新的
                    bookmark.url = url;
                    bookmark.title = name;

                    // 更新修改时间
                    bookmark.updateTime = "" + System.currentTimeMillis();


                    // Casts the dialog's context to HistoryAndFavoriteActivity, which throws
                    // ClassCastException if showModifyDialog got any other context and the url
                    // changed.
                    if (!TextUtils.equals(bookmark.url, bookmark.oldUrl)) {
                        ((HistoryAndFavoriteActivity) context).refreshUrl(bookmark.oldUrl, bookmark.url);
                    }
                    BookmarkSyncOrSave.updateBookmarkAsync(context, bookmark);
                    dialog.dismiss();
                }
            } else if (v.getId() == R.id.cancelbutton) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Ignores out-of-range indexes. It doesn't call notifyDataSetChanged, so the caller must
     * refresh the list.
     */
    public void removeItem(int index) {
        if (index >= 0 && index < bookmarks.size()) {
            bookmarks.remove(index);
        }
    }
}
