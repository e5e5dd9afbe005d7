/*
 * Static helpers that the news feed uses for ads. They start or reopen an ad's download, place ad
 * placeholders into news and video lists, and route ad clicks and impressions to each ad source. A
 * download click looks up any earlier record for the URL and checks that its file still exists. It
 * then reports the download as queued, opens it, or passes it through the network check, which on
 * mobile data asks for confirmation before executeDownload enqueues, resumes or restarts it. Both
 * list inserters share calcAdPositions, which returns ascending indexes into the list as it grows.
 */
package com.veltetor.adhome;

import android.app.Activity;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.veltetor.AppContext;
import com.veltetor.BrowserActivity;
import com.veltetor.R;
import com.veltetor.statistics.StatsReporter;
import com.veltetor.adhome.feed.AdClickTracker;
import com.veltetor.adhome.feed.slot.AdItem;
import com.veltetor.adhome.toutiao.AdClickHelper;
import com.veltetor.adhome.toutiao.item.ToutiaoAdItem;
import com.veltetor.adhome.guess2345.model.GuessAdModel;
import com.veltetor.adhome.snsad.SnsAdRequest;
import com.veltetor.adhome.snsad.model.SnsAdModel;
import com.veltetor.database.DownloadDatabase;
import com.veltetor.download.ui.DownloadUtils;
import com.veltetor.downloadprovider.downloads.DownloadHelpers;
import com.veltetor.downloadprovider.downloads.DownloadManager;
import com.veltetor.downloadprovider.downloads.DownloadReceiver;
import com.veltetor.downloadprovider.downloads.Downloads;
import com.veltetor.homepages.dftoutiao.model.DfToutiaoNewsItem;
import com.veltetor.module.news.customvideo.mdoel.VideoResBean;
import com.veltetor.utils.NetworkUtils2;
import com.veltetor.utils.StorageUtil;
import com.veltetor.widget.CustomDialog;
import com.veltetor.widget.CustomToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AdHomeHelper {
    /**
     * Does nothing for an empty URL or a null activity. When no storage path is found, a toast is
     * shown and the download database is never consulted.
     */
    public static void handleDownloadClick(final BrowserActivity browserActivity, final String redirectUrl, final int adType, final int dlSource, final String title) {
        if (!TextUtils.isEmpty(redirectUrl) && browserActivity != null) {
            // A null result from the storage query is taken to mean no storage is available, so
            // nothing is downloaded.
            if (StorageUtil.getStoragePaths(browserActivity) == null) {
                CustomToast.createToastFromResource(browserActivity.getApplicationContext(), R.string.download_insert_sd, Toast.LENGTH_SHORT).show();
            } else {

                // These defaults describe a URL with no download record. Status -1 and ID 0 lead
                // executeDownload to enqueue a fresh request.
                long dlID = 0l;
                int dlStatus = -1;
                String dataPath = "";
                String mimeType = "";
                Downloads downloads = DownloadDatabase.findByUrl(redirectUrl);
                if (downloads != null) {
                    dlID = downloads._id;
                    dlStatus = downloads.status;
                    if (TextUtils.isEmpty(downloads._data)) {
                        // An empty stored path becomes null rather than "", and the file check
                        // below is skipped.
                        dataPath = null;
                    } else {
                        dataPath = Uri.fromFile(new File(downloads._data)).toString();
                    }
                    mimeType = downloads.mimetype;
                    if (!TextUtils.isEmpty(downloads._data)) {
                        Uri dlUri = Uri.fromFile(new File(downloads._data));
                        // Opening and at once closing a read descriptor only tests that the
                        // recorded file is still on disk. A missing file shows a retry dialog for
                        // that download ID and ends the click. Other I/O errors fall through to
                        // the status handling.
                        try {
                            ParcelFileDescriptor pfd = browserActivity.getContentResolver()
                                    .openFileDescriptor(dlUri, "r");
                            pfd.close();
                        } catch (FileNotFoundException ex) {
                            DownloadUtils.showRetryDialog(browserActivity, downloads._id, browserActivity.getString(R.string.dialog_file_missing_body), true);
                            return;
                        } catch (IOException ex) {
                            // ignore
                        }

                    }
                }

                // 190, 192 and 193 mean the download is still in the download list
                if (dlStatus == 190
                        || dlStatus == 192
                        || dlStatus == 193) {
                    CustomToast.createToastFromResource(AppContext.getApplication(), R.string.download_in_list, Toast.LENGTH_SHORT).show();
                } else if (dlStatus == 200) {
                    DownloadReceiver.openDownload(browserActivity, dataPath, mimeType);
                } else {
                    // Every other status, including -1 for no record, goes through the network
                    // check.
                    handleDownloadWithNetworkCheck(browserActivity, adType, dlSource, redirectUrl, dlID, dlStatus, dataPath, title);
                }
            }
        }
    }

    /**
     * No network shows a toast and downloads nothing. On a non-Wi-Fi connection, the download and
     * its statistics run only when the dialog's confirm button is pressed. On Wi-Fi they run at
     * once, and the same events fire in both paths.
     */
    private static void handleDownloadWithNetworkCheck(final Activity activity, final int adType, final int dlSource, final String url, final long dlID, final int dlStatus, final String dataPath,
                                                       final String title) {
        if (activity != null) {
            if (!NetworkUtils2.isNetworkAvailable(false)) {
                CustomToast.showResource(activity, R.string.no_network);
            } else if (!NetworkUtils2.isWifi()) {
                final CustomDialog dialog = new CustomDialog(activity);
                dialog.show();
                dialog.setMessage(R.string.dialog_msg_continue_download);
                dialog.setConfirmText(activity.getString(R.string.dialog_continue));
                dialog.setConfirmListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        executeDownload(activity, adType, dlSource, url, dlID, dlStatus, dataPath, title);
                        // Click statistics are sent only for adType 0. The URL click event always
                        // fires, plus a download event for source 100 (with the URL) or source 104
                        // (without it).
                        if (adType == 0) {
                            StatsReporter.onEvent(new String[] { "news_item_url_adclick", url });
                            if (dlSource == 100) {
                                StatsReporter.onEvent(new String[] { "news_item_download_adclick", url });
                            } else if (dlSource == 104) {
                                StatsReporter.onEvent(new String[] { "news_item_download_toutiao" });
                            }
                        }
                        dialog.dismiss();
                    }
                });
            } else {
                executeDownload(activity, adType, dlSource, url, dlID, dlStatus, dataPath, title);
                if (adType == 0) {
                    StatsReporter.onEvent(new String[] { "news_item_url_adclick", url });
                    if (dlSource == 100) {
                        StatsReporter.onEvent(new String[] { "news_item_download_adclick", url });
                    } else if (dlSource == 104) {
                        StatsReporter.onEvent(new String[] { "news_item_download_toutiao" });
                    }
                }
            }
        }
    }

    /**
     * Status -1 enqueues a new request, and 193 resumes the existing ID. Any other status deletes
     * the local file at dataPath and restarts the same ID.
     */
    private static void executeDownload(Activity activity, int adType, final int dlSource, String url, long dlID, int dlStatus,
                                        String dataPath, String title) {
        if (activity != null) {
            if (dlStatus == -1) {
                DownloadManager.Request2 request = new DownloadManager.Request2(Uri.parse(url));
                // The description carries a JSON extra tagged with "download:". Sources other than
                // 104 and 100 get no description.
                if (dlSource == 104) {
                    request.setDescription(buildToutiaoExtra());
                } else if (dlSource == 100) {
                    request.setDescription(buildAdExtra(adType));
                }
                if (!TextUtils.isEmpty(title)) {
                    request.setTitle(title);
                }
                DownloadManager.getInstance().enqueue(request);
                DownloadHelpers.showFloatWindow(activity);
            } else if (dlStatus == 193) {
                DownloadManager.getInstance().resume(dlID);
                CustomToast.createToastFromResource(activity, R.string.download_in_list, Toast.LENGTH_SHORT).show();
            } else {
                // dataPath here is the file URI string built in handleDownloadClick, or null when
                // the record had no stored path.
                DownloadHelpers.deleteLocalFile(dataPath);
                DownloadManager.getInstance().restart(dlID);
                DownloadHelpers.showFloatWindow(activity);
            }
        }
    }

    /**
     * For adType 2, this yields a description holding dl_type 0 and a data object with ad_type 2.
     */
    private static String buildAdExtra(int adType) {
        JSONObject data = new JSONObject();
        data.put("ad_type", adType);
        return buildDownloadExtra(0, data);
    }

    /**
     * Toutiao downloads carry dl_type 3 and no data object.
     */
    private static String buildToutiaoExtra() {
        return buildDownloadExtra(3, null);
    }

    /**
     * Prefixes the fastjson text with "download:". For example, type 3 with null data gives
     * download:{"dl_type":3}.
     */
    private static String buildDownloadExtra(int type, JSONObject data) {
        JSONObject json = new JSONObject();
        json.put("dl_type", type);
        if (data != null) {
            json.put("data", data);
        }
        return "download:" + json.toJSONString();
    }

    /**
     * Inserts ad placeholders (modelType 1, tagged with adRequestIdx) into items in place and
     * returns the same list. A null list yields a new empty list with no ads, and any
     * accurateAdType other than 0 skips every insertion. The positions are ascending and already
     * account for earlier inserts, so adding them in order puts each ad where calcAdPositions
     * planned.
     */
    public static List<DfToutiaoNewsItem> insertAdItems(List<DfToutiaoNewsItem> items, int accurateAdType, final int adRequestIdx, final ChannelAdPos channelAdPos) {
        if (items == null) {
            items = new ArrayList<DfToutiaoNewsItem>();
        } else {
            List<Integer> positions = calcAdPositions(items.size(), channelAdPos);
            if (positions != null && positions.size() > 0) {
                for (int i = 0; i < positions.size(); i++) {
                    DfToutiaoNewsItem item = new DfToutiaoNewsItem();
                    item.modelType = 1;
                    item.adRequestIdx = adRequestIdx;
                    switch (accurateAdType) {
                        case 0:
                            items.add(positions.get(i), item);
                            break;
                        default:
                            continue;
                    }
                }
            }
        }
        return items;
    }

    // Computes the indexes at which ad placeholders are inserted into a feed of the given size.
    private static List<Integer> calcAdPositions(int feedSize, ChannelAdPos adPos) {
        List<Integer> positions = new ArrayList<Integer>();
        // Feeds of three items or fewer get no ads. firstIndex is 1-based, so start is its 0-based
        // index. A non-positive interval is set to 6 on adPos itself, so the change persists on a
        // shared configured entry.
        if (feedSize > 3) {
            int start = adPos.firstIndex - 1;
            if (adPos.interval <= 0) {
                adPos.interval = 6;
            }
            // The step is one more than the number of news items between ads, because each
            // inserted ad also takes a slot. With firstIndex 4, interval 6 and 10 items: start is
            // 3 and the step is 7. Index 3 ≤ 10 is kept, 10 ≤ 11 is kept, and 17 > 12 stops the
            // loop, giving [3, 10].
            int interval = adPos.interval + 1;
            // A firstIndex of 0 or less puts the first ad after interval items, for example at
            // index 6 with the default spacing.
            if (start < 0 && adPos.interval > 0) {
                start = adPos.interval;
            }
            // The bound grows by one for each accepted index, since the list will have grown by
            // then. An index equal to the current size appends at the end.
            for (int index = start; index >= 0 && index <= positions.size() + feedSize; index += interval) {
                positions.add(Integer.valueOf(index));
                if (interval <= 1) {
                    break;
                }
            }
        }
        return positions;
    }

    /**
     * Uses the same placement as insertAdItems, but the placeholders are VideoResBean items with
     * mode type 97 and no request index.
     */
    public static List<VideoResBean> insertVideoAdItems(List<VideoResBean> items, int accurateAdType, ChannelAdPos channelAdPos) {
        if (items == null) {
            items = new ArrayList<VideoResBean>();
        } else {
            List<Integer> positions = calcAdPositions(items.size(), channelAdPos);
            if (positions != null && positions.size() > 0) {
                for (int i = 0; i < positions.size(); i++) {
                    VideoResBean item = new VideoResBean();
                    item.mItemModeType = 97;
                    switch (accurateAdType) {
                        case 0:
                            items.add(positions.get(i), item);
                            break;
                        default:
                            continue;
                    }
                }
            }
        }
        return items;
    }

    /**
     * Dispatches by adType and casts adItem to that source's model, so the two must agree or the
     * cast fails. A null adItem or an unknown adType does nothing. The guess source also needs a
     * non-null activity; it opens the ad page first, then reports the click with its position.
     */
    public static void onAdClick(BrowserActivity activity, int adType, Object adItem, View view, int position, String actionCode) {
        if (adItem != null) {
            if (adType == DfToutiaoNewsItem.NEWS_ITEM_TYPE_AD_BAIDU) {
                AdClickTracker.handleClick(activity, ((AdItem) adItem).response, view, position, actionCode);
            } else if (adType == DfToutiaoNewsItem.NEWS_ITEM_TYPE_AD_GUESS) {
                if (activity != null) {
                    activity.showNewsPage((GuessAdModel) adItem, "click_ad_from_newslist", false);
                    ((GuessAdModel) adItem).reportOnClick(position);
                }
            } else if (adType == DfToutiaoNewsItem.NEWS_ITEM_TYPE_AD_OPERATE) {
                AdClickHelper.handleClick(activity, (ToutiaoAdItem) adItem, position);
            } else if (adType == DfToutiaoNewsItem.NEWS_ITEM_TYPE_AD_SNS) {
                SnsAdRequest.openAd(activity, (SnsAdModel) adItem, position);
            }
        }
    }

    public static void onAdDisplay(Object adItem, View view, int adType, String actionCode) {
        // Unlike onAdClick, dispatch here is by adItem's runtime class. adType only gates the
        // statistics for AdItem.
        if (adItem instanceof AdItem) {
            ((AdItem) adItem).response.recordImpression(view);
            if (adType == 0) {
                StatsReporter.onEvent(new String[] { "news_item_adspread" });
                // With adType 0, the generic impression event always fires. A non-empty actionCode
                // adds a channel event that names the channel for the three listed codes and
                // groups every other code under one bucket.
                if (!TextUtils.isEmpty(actionCode)) {
                    if (TextUtils.equals(actionCode, "toutiao")
                        || TextUtils.equals(actionCode, "7999")
                        || TextUtils.equals(actionCode, "360video")) {
                        StatsReporter.onEvent(new String[] { "newschild_item_adspread", actionCode });
                    } else {
                        StatsReporter.onEvent(new String[] { "newschild_item_adspread", "newschild_item_adspread_qita" });
                    }
                }
            }
        } else if (adItem instanceof GuessAdModel) {
            ((GuessAdModel) adItem).reportOnDisplay();
        } else if (adItem instanceof DfToutiaoNewsItem) {
            ((DfToutiaoNewsItem) adItem).reportOnDisplay();
        } else if (adItem instanceof SnsAdModel) {
            ((SnsAdModel) adItem).reportOnDisplay();
        }
    }
}
