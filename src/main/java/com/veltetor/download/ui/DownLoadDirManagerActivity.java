/*
 * Browses folders starting from the one in the launching intent: showDir fills the shared item
 * list and title for one folder and refreshes the adapter, item taps either go into a folder or
 * open the file, and onBackPressed walks back up. currentDir is the folder on screen and startDir
 * the highest folder back can reach before the screen closes.
 */
package com.veltetor.download.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.veltetor.R;
import com.veltetor.downloadprovider.downloads.DownloadTask;
import com.veltetor.setting.SlidingActivity;
import com.veltetor.view.TitleBarLayout;
import com.veltetor.webframe.BrowserSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the folder of a downloaded file (extraPath): a tap opens a folder or file. Back goes up a
 * level and closes at the starting folder.
 */
public class DownLoadDirManagerActivity extends SlidingActivity {

    private TitleBarLayout titleBar;
    private FileListAdapter adapter;
    /**
     * The adapter is built over this list, which showDir clears and refills in place.
     */
    private final List<DirectoryItem> items = new ArrayList<DirectoryItem>();
    private File startDir;
    private File currentDir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_dir_manager);
        setSystemBarTint(this);

        titleBar = (TitleBarLayout) findViewById(R.id.titlebar);
        titleBar.setNightMode(mIsModeNight);
        titleBar.setTitleClickListener(new TitleBarLayout.TitleClickListener() {
            @Override
            public void onBack() {
                onBackPressed();
            }
        });

        String path = getIntent().getStringExtra("extraPath");
        File file = TextUtils.isEmpty(path) ? null : new File(path);
        // An empty path closes the screen, as does a plain file with no parent folder; a path to a
        // file that does not exist is not a directory, so its parent folder is shown.
        if (file == null || (!file.isDirectory() && file.getParentFile() == null)) {
            finish();
            return;
        }
        startDir = file.isDirectory() ? file : file.getParentFile();

        ListView listView = (ListView) findViewById(R.id.dir_list);
        adapter = new FileListAdapter(this, items, BrowserSettings.getInstance().isNewLayoutEnabled());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File clicked = items.get(position).getFile();
                if (clicked.isDirectory()) {
                    showDir(clicked);
                } else {
                    // Only the file path is set on the task before it goes to
                    // DownloadUtils.openFile.
                    DownloadTask task = DownloadTask.create(0);
                    task.dataPath = clicked.getAbsolutePath();
                    DownloadUtils.openFile(DownLoadDirManagerActivity.this, task);
                }
            }
        });
        showDir(startDir);
        createMask();
    }

    private void showDir(File dir) {
        currentDir = dir;
        titleBar.setTitle(dir.getName());
        items.clear();
        // listFiles gives null when the folder cannot be read, leaving the list empty.
        File[] files = dir.listFiles();
        if (files != null) {
            List<File> list = new ArrayList<File>(Arrays.asList(files));
            // Folders first, then by name.
            Collections.sort(list, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    if (a.isDirectory() != b.isDirectory()) {
                        return a.isDirectory() ? -1 : 1;
                    }
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
            for (File f : list) {
                DirectoryItem item = new DirectoryItem();
                item.setFile(f);
                // The count is the number of entries inside a folder, and 0 for plain files or
                // unreadable folders.
                String[] children = f.isDirectory() ? f.list() : null;
                item.setCount(children != null ? children.length : 0);
                items.add(item);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Back goes to the parent until the start folder or the file system root is reached; only
        // then does the screen close.
        if (currentDir != null && !currentDir.equals(startDir) && currentDir.getParentFile() != null) {
            showDir(currentDir.getParentFile());
        } else {
            super.onBackPressed();
        }
    }
}
