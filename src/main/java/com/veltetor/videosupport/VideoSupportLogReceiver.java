/*
 * Turns player broadcasts into reports. Playback broadcasts become either a remote play log or a
 * browser history record, and core-library load results and statistics events become StatsReporter
 * reports. For playback, logType 1 selects logging and any other value selects history, while
 * playbacktype decides what is sent or kept. sendVideoPlayLog builds the log URL by hand,
 * separating fields with an encoded "|||" and sending the page URL as Referer.
 */
package com.veltetor.videosupport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veltetor.statistics.StatsReporter;
import com.veltetor.utils.Logger;
import com.veltetor.videosupport.model.VideoLogBean;
import com.veltetor.videosupport.model.VideoPlayRecord;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Response;
import com.okhttp.manager.HttpManager;

import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;

/**
 * 视频支持库的 日志上传与统计功能 的广播接收器
 */
public class VideoSupportLogReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.warn("videosupport", "VideoSupportLogReceiver - onReceive : " + action);
        if ("com.norrario.player.PLAYBACKACTION".equals(action)) {
            final String weburl = intent.getStringExtra("weburl");
            Logger.warn("videosupport", "weburl : " + weburl);
            // Each missing integer extra reads as 0, so a bare playback broadcast counts as
            // playbacktype 0 in the history branch.
            int videoIndex = intent.getIntExtra("videoindex", 0);
            int playpos = intent.getIntExtra("playpos", 0);
            int playbacktype = intent.getIntExtra("playbacktype", 0);
            String errorDesc = intent.getStringExtra("errorDesc");
            String videoTitle = intent.getStringExtra("title");
            int duration = intent.getIntExtra("duration", 0);
            int videoType = intent.getIntExtra("videotype", 0);
           int logType = intent.getIntExtra("logType",0);
            // Type 2 passes 3 and errorDesc to createLogBean; types 0 and 1 pass 0 and no
            // description; any other type sends nothing.
            if (logType == 1){
				if (playbacktype == 2) {
                    String mime = VideoSupportUtils.getModuleName(context, weburl);
                    String moudle = VideoLogHelper.getModuleReport(context, mime);
                    sendVideoPlayLog(moudle,
                                VideoLogHelper.createLogBean(context, weburl, mime, 3, errorDesc));
                   
                } else if (playbacktype == 1 || playbacktype == 0) {
                    String mime = VideoSupportUtils.getModuleName(context, weburl);
                    String moudle = VideoLogHelper.getModuleReport(context, mime);
                    sendVideoPlayLog(moudle,
                                VideoLogHelper.createLogBean(context, weburl, mime, 0, null));
                }
			}else{
				// History is kept only for playbacktype 0 or 1, with the page URL passed through
				// formatUrl.
				if (playbacktype == 1 || playbacktype == 0) {
	                VideoPlayRecord browserRec = new VideoPlayRecord(videoTitle, playpos, duration, VideoSupportUtils.formatUrl(weburl), videoType, videoIndex);
	                VideoSupportUtils.saveHistory(context, browserRec);
	            }
			}
        }else if ("com.norrario.player.FAILLOADCOREACTION".equals(action)){
            StatsReporter.report(new String[]{"videoLibsInitFail"});
            Logger.warn("videosupport","vitamio libs init : videoLibsInitFail");
        }else if ("com.norrario.player.SUCCESSLOADCOREACTION".equals(action)){
            StatsReporter.report(new String[]{"videoLibsInitOK"});
            Logger.warn("videosupport","vitamio libs init : videoLibsInitOK");
        }else if ("com.norrario.player.STATISTICSEVENTACTION".equals(action)){
            String eventName = intent.getStringExtra("eventName");
            String[] eventValue = intent.getStringArrayExtra("eventArgs");
            handleStatisticsEvent(context, eventName, eventValue);
        }
    }

    /**
     * Plain events are reported by name alone. For videoActivityEvent, the first argument holds
     * the seconds sent by the player activity's onPause, and only the name reaches StatsReporter.
     * A switch on a null String throws NullPointerException.
     */
    private void handleStatisticsEvent(Context context, String eventName, String[] eventValues){
        switch (eventName) {
            case "videoGestureEventBright":
            case "videoGestureEventVoice":
            case "videoKeyeventVoice":
            case "videoEventSeek":
            case "videoEventPlay":
            case "videoEventPause":
            case "videoEventLock":
            case "videoFromIntent":
            case "videoFromWeb": 	    
                StatsReporter.report(new String[]{eventName});
                break;
            case "videoActivityEvent":
            	HashMap<String,String> map = new HashMap<String,String>();
            	map.put(eventName,""+eventValues[0]);
            	StatsReporter.report(new String[]{eventName});
            	break;
            default:
                break;
        }
    }

    /**
     * 播放记录的评报
     */
    private void sendVideoPlayLog(String moudle, VideoLogBean logBean){
    	if ( logBean != null )
    	{
    		 //日志上报地址
            String url = "http://union.example/web/ajax115?uId2=YOUR_UID";

            // Each field after the first is prefixed with this already-encoded separator, so the
            // joined fields stay inside one query value.
            String separator = URLEncoder.encode("|||");

            StringBuilder builder = new StringBuilder(url);
            // r is the page URL; it is also sent as the Referer header.
            builder.append("&r=" + URLEncoder.encode(logBean.r));
            builder.append(separator +"moudle="+moudle);
            StringBuilder params = new StringBuilder() ;
            params.append("channel=" + logBean.channel) ;
            params.append(separator +"status=" + logBean.status);
            // dm is trimmed before encoding. A null jv becomes empty and a null dec gives an empty
            // value, so neither prints "null".
            params.append(separator +"dm=" + URLEncoder.encode(logBean.dm.trim()));
            params.append(separator +"dv=" + URLEncoder.encode(logBean.dv));
            params.append(separator +"av=" + URLEncoder.encode(logBean.av));
            if (logBean.jv == null)
            	logBean.jv = "";
            params.append(separator +"jv=" + URLEncoder.encode(logBean.jv));
            String dec = "";
            if (logBean.dec != null)
            	dec = URLEncoder.encode(logBean.dec);
            params.append(separator +"dec=" + dec);
            // The field block appears twice: once after moudle in the first value, and again on
            // its own as the lo parameter.
            builder.append(separator + params.toString());
            // Local hour of day, 0 to 23, from the device clock.
            builder.append(separator +"hours=" + (new Date()).getHours());

            builder.append("&lo=" + params.toString());
            String report = builder.toString() ;
            Logger.warn("videosupport", "sendVideoPlayLog : " + report);
            HttpHeaders headers = new HttpHeaders("Referer",logBean.r);
            // The response body is ignored; only success is logged.
            HttpManager.get(report, headers, null, new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    Logger.warn("VideoSupportLogReceiver", "sendVideoPlayLog");
                }
            });
    	}
    	
    }
}
