/*
 * Keeps an ordered list of VideoEntry items and drives one StandardGSYVideoPlayer through it.
 * currentIndex marks the entry being played. startPlay loads that entry's URL and title into the
 * player, applies the playlist's seek offset and full-screen lock flag, and then starts playback.
 * playNext advances the cursor and startPlayAtIndex jumps to startIndex, so setSeekOnStart,
 * setStartIndex and setNeedLockFull must be called before these to take effect.
 */
package com.norrario.player.model;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.shuyu.gsyvideoplayer.utils.Log2345;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoPlaylist {

    /**
     * Filled once, at class load, with a fixed user-agent entry.
     */
    private static Map<String, String> HEADERS = new HashMap<String, String>();

    static {
        HEADERS.put("user-agent",
                "Mozilla/5.0 (Linux; U; Android 4.3; en-us; SM-N900T Build/JSS15J) AppleWebKit/534.30 " +
                        "(KHTML, like Gecko) " +
                        "Version/4.0 Mobile Safari/534.30");
    }

    private List<VideoEntry> videos;
    private int currentIndex = 0;
    private int seekOnStart = 0;
    private int startIndex = 0;
    /**
     * Kept apart from the entries: startPlay shows the entry's own title, not this value, and
     * reset leaves it untouched.
     */
    private String currentTitle = "";
    private boolean needLockFull = false;

    private StandardGSYVideoPlayer player;

    public VideoPlaylist(StandardGSYVideoPlayer player) {
        videos = new ArrayList<>();
        this.setPlayer(player);
        currentIndex = 0;
        videos.clear();
    }

    public void setPlayer(StandardGSYVideoPlayer player) {
        this.player = player;
    }

    public void addVideo(VideoEntry e) {
        // The index equals the list size before appending, so it matches the entry's position;
        // there is no removal here, so these indexes stay in step with the list.
        e.setIndex(videos.size());
        videos.add(e);
    }

    public int getCount() {
        return videos.size();
    }

    /**
     * Parts that have a URL.
     */
    public int getLoadedCount() {
        int count = 0;
        for (VideoEntry e : videos) {
            if (!TextUtils.isEmpty(e.getUrl())) {
                count++;
            }
        }
        return count;
    }

    /**
     * Parts still without a URL.
     */
    public int getPartialCount() {
        return videos.size() - getLoadedCount();
    }

    public boolean hasNext() {
        // Example: with 3 entries, currentIndex 0 or 1 gives true and 2 gives false; an empty list
        // always gives false.
        return (videos.size() > 0 && currentIndex < (videos.size() - 1));
    }

    public boolean hasPrevious() {
        return (videos.size() > 0 && currentIndex > 0);
    }

    public boolean playNext() {
        if (hasNext()) {
            currentIndex++;
            Log.d("MediaList %s", "playNext :" + currentIndex);
            startPlay();
            return true;
        }
        return false;
    }

    public void startPlay() {
        Log2345.printfLog("startPlay");
        if (videos == null || videos.size() <= 0)
            return;
        // seekOnStart is not cleared after use, so every later start, including each playNext,
        // begins at the same offset until it is changed.
        this.player.setUp(videos.get(currentIndex).getUrl(), true, "");
        this.player.getTitleTextView().setVisibility(View.VISIBLE);
        this.player.getTitleTextView().setText(this.getCurrentVideo().getTitle());
        this.player.getTitleTextView().setMaxLines(1);
        this.player.setSeekOnStart(seekOnStart);
        this.player.setNeedLockFull(needLockFull);
        this.player.setRotateViewAuto(true);
        this.player.startPlayLogic();
    }

    public void startPlayAtIndex() {
        Log2345.printfLog("startPlayIndex");
        // An out-of-range startIndex, such as 3 for 3 entries, makes this do nothing and leaves
        // currentIndex unchanged.
        if (videos == null || videos.size() <= 0 || videos.size() <= startIndex)
            return;
        currentIndex = startIndex;
        startPlay();
    }

    public void reset() {
        currentIndex = 0;
        seekOnStart = 0;
        startIndex = 0;
        needLockFull = false;
        // The player reference and currentTitle survive a reset; only the list and the playback
        // settings return to their defaults.
        videos.clear();
    }

    public VideoEntry getCurrentVideo() {
        if (videos.size() > 0 && currentIndex < videos.size())
            return videos.get(currentIndex);
        else
            return null;
    }

    public boolean isLocalFile() {
        // An empty list, a null entry or an empty URL counts as local, and so does any URL without
        // a scheme.
        if (videos.size() <= 0 || videos.get(currentIndex) == null || TextUtils.isEmpty(videos.get(currentIndex).getUrl())) {
            return true;
        }
        Uri uri = Uri.parse(videos.get(currentIndex).getUrl());
        if (uri != null && uri.getScheme() != null) {
            return uri.getScheme().startsWith("file");
        }
        return true;
    }

    public int getSeekOnStart() {
        return seekOnStart;
    }

    public void setSeekOnStart(int seekOnStart) {
        this.seekOnStart = seekOnStart;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public void setNeedLockFull(boolean needLockFull) {
        this.needLockFull = needLockFull;
    }

    public String getCurrentTitle() {
        return currentTitle;
    }

    public void setCurrentTitle(String currentTitle) {
        this.currentTitle = currentTitle;
    }

    public String getCurrentUrl() {
        VideoEntry currentEntry = getCurrentVideo();
        if (getCurrentVideo() == null)
            return null;
        else
            return currentEntry.getUrl();
    }
}
