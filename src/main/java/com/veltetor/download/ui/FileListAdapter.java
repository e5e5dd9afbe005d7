/*
 * Adapts DirectoryItem entries into file-manager rows that show an icon, a name and a size line,
 * using one of two row layouts chosen at construction. Directories get a folder icon and a count
 * of their direct children, read from disk on every bind. Files get an icon picked from their
 * extension by getFileIconType and a size formatted from File.length(). Rows are recycled through
 * a holder kept in the view tag.
 */
package com.veltetor.download.ui;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltetor.R;

import java.io.File;
import java.util.List;

public class FileListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<DirectoryItem> items;
    private Context context;
    /**
     * Chosen once for the adapter's lifetime. Both layouts must expose the same three view ids,
     * because the holder looks them up the same way for either.
     */
    private boolean useNewLayout;

    public FileListAdapter(Context context, List<DirectoryItem> items, boolean useNewLayout) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.items = items;
        this.useNewLayout = useNewLayout;
    }
    
    @Override
    public int getCount() {
        return items.size();
    }


    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FileViewHolder holder;

        if (convertView == null) {
            // The layout flag matters only when inflating. Recycled rows keep the layout they were
            // built with, which never changes for a given adapter.
            if (useNewLayout) {
                convertView = inflater.inflate(R.layout.item_downloaddirmanager_n, null);
            } else {
                convertView = inflater.inflate(R.layout.item_downloaddirmanager, null);
            }
            
            holder = new FileViewHolder();
            holder.iconView = (ImageView)convertView
                    .findViewById(R.id.imageview_dirmanager);
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.item_downloadchoosedir_tvname);
            holder.sizeView = (TextView) convertView
                    .findViewById(R.id.item_downloadchoosedir_tvcount);
            convertView.setTag(holder);
        } else {
            holder = (FileViewHolder) convertView.getTag();
        }

        DirectoryItem item = items.get(position);

        if (item != null && item.getFile() !=null) {
            File mFile = item.getFile();
            
            holder.nameView.setText(mFile.getName());
            // 如果是目录
            if (mFile.isDirectory()) {
                // listFiles returns null when the directory cannot be read. The count is then left
                // blank.
                File[] files = mFile.listFiles();
                holder.iconView.setBackgroundResource(R.drawable.download_file_ico);
                if (files != null) {
                    holder.sizeView.setText("共"+files.length+"项");
                } else {
                    holder.sizeView.setText("");
                }
                
            } else {
                // Codes 1 to 5 map to the five type icons. Any other code, which in practice is 6,
                // gets the generic icon.
                if (getFileIconType(mFile) == 1) {
                    holder.iconView.setBackgroundResource(R.drawable.apk_icon_01);
                } else if (getFileIconType(mFile) == 2) {
                    holder.iconView.setBackgroundResource(R.drawable.apk_icon_02);
                } else if (getFileIconType(mFile) == 3) {
                    holder.iconView.setBackgroundResource(R.drawable.apk_icon_03);
                } else if (getFileIconType(mFile) == 4) {
                    holder.iconView.setBackgroundResource(R.drawable.apk_icon_04);
                } else if (getFileIconType(mFile) == 5) {
                    holder.iconView.setBackgroundResource(R.drawable.apk_icon_05);
                } else {
                    holder.iconView.setBackgroundResource(R.drawable.apk_icon_06);
                }
                
                // Files show their length on disk, formatted by the platform into a unit string. A
                // file that does not exist reports 0 bytes.
                holder.sizeView.setText(Formatter.formatFileSize(context, mFile.length()));
            }
            
        }
        return convertView;
    }
    /**
     * 得到文件类型
     * @param f
     * @return
     */
    private int getFileIconType(File f) {
        // Returns 1 for an apk, 2 for a picture, 3 for a movie, 4 for audio, 5 for a document, and
        // 6 when nothing matches or f is null.
        int type=6;

        if (f != null) {
            // common
            String PIC = ".bmp/.jpg/.jpeg/.png/.gif/.tif/.tiff/.psd";
            String MOVIE = ".avi/.rmvb/.rm/.asf/.divx/.mpg/.mpeg/.mpe/.wmv/.mp4/.mkv/.vob/.mov";
            String AUDIO = ".mp3/.wma/.aac/.ac3/.ogg/.flac/.ape/.m4a/.amr/.wav/.pcm/.midi/.mid/.mka/.mpc/.cda/.voc/.aif/.svx/.snd/.vqf";
            String DOC = ".txt/.doc/.docx/.ppt/.pptx/.xls/.xlsx/.csv/.pdf";

            // Names are lower-cased before matching, so "Setup.APK" gives 1 and "Photo.JPG" gives
            // 2. The checks run in order (apk, pictures, movies, audio, documents), and the first
            // match returns.
            if(f.getName().toLowerCase().endsWith(".apk")){
                return 1;
            }

            // picture
            for (String e : PIC.split("/")) {

                // Each suffix keeps its leading dot, so "clip.mp4" matches but "clipmp4" does not.
                if (f.getName().toLowerCase().endsWith(e)) {
                    return 2;
                }
            }

            // movie
            for (String e : MOVIE.split("/")) {
                if (f.getName().toLowerCase().endsWith(e)) {
                    return 3;
                }
            }

            // audio
            for (String e : AUDIO.split("/")) {
                if (f.getName().toLowerCase().endsWith(e)) {
                    return 4;
                }
            }

            // document
            for (String e : DOC.split("/")) {
                if (f.getName().toLowerCase().endsWith(e)) {
                    return 5;
                }
            }
        }
        return type;
    }
    /**
     * Holds the row's three views, so recycled rows are rebound without new lookups.
     */
    private class FileViewHolder {
        ImageView iconView;
        TextView nameView;
        TextView sizeView;
    }
}
