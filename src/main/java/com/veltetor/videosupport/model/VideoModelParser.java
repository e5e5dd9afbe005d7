/*
 * Turns a JSON video description into a VideoModel. parseVideoModel reads the page url and title,
 * then hands the "data" object to parseVideoType once for each quality key: normal, height and
 * super. parseVideoType builds one VideoTypeBO per key from that key's item array, and uses
 * parseDuration to turn each item's length text into whole seconds. Both public methods catch and
 * print exceptions, so a caller gets null, an empty result or a partly filled one, never an
 * exception.
 */
package com.veltetor.videosupport.model;

import android.text.Html;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norrario.player.model.VideoItemBO;
import com.norrario.player.model.VideoModel;
import com.norrario.player.model.VideoTypeBO;

public class VideoModelParser {
    public static VideoModel parseVideoModel(String jsonStr){
        // Null or empty text gives null. Text that fastjson fails to parse also gives null,
        // because the exception fires before the model is created.
        if (jsonStr == null || jsonStr.length() < 1){
            return null;
        }
        VideoModel videoModel = null;
        try {
            // 解析一级model
            JSONObject jsonObject = JSONObject.parseObject(jsonStr);
            videoModel = new VideoModel();
            if (jsonObject != null){
                videoModel.setUrl(jsonObject.getString("weburl"));
                try{
                    // fromHtml decodes entities and drops tags in the title; if that throws, the
                    // raw title string is stored instead.
                    videoModel.setTitle(Html.fromHtml(jsonObject.getString("title")).toString());
                }catch (Exception e){
                    videoModel.setTitle(jsonObject.getString("title"));
                }

                // 解析二级model
                JSONObject jsonData = jsonObject.getJSONObject("data");
                // A missing or empty data object leaves all three quality types unset.
                if (jsonData != null && !jsonData.isEmpty()){
                    VideoTypeBO vTypes = null;
                    // normal标清
                    vTypes = parseVideoType("normal", jsonData);
                    videoModel.setNormalType(vTypes);
                    // height高清
                    vTypes = parseVideoType("height", jsonData);
                    videoModel.setHeightType(vTypes);
                    // super超清
                    vTypes = parseVideoType("super", jsonData);
                    videoModel.setSuperType(vTypes);


                }


            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return videoModel;
    }

    /*
     * 获取视频总时长
     */
    private static int parseDuration(String duration){
        if (TextUtils.isEmpty(duration)){
            return 0;
        }
        int dur = 0;
        // 小数点的分割时长，或是纯数字的分割时长
        if (duration.matches("[0-9.]+")){
            int index = duration.indexOf(".");
            if (index > 0){
                dur = Integer.parseInt(duration.substring(0, index));
            }else if (index < 0){
                dur = Integer.parseInt(duration);
            }
            // 00:00:00 类型的时长
        }else if (duration.matches("[0-9:]+")){
            String[] times = duration.split(":");
            if (times.length == 3){
                dur += Integer.parseInt(times[0]) * 3600;
                dur += Integer.parseInt(times[1]) * 60;
                dur += Integer.parseInt(times[2]);
            }else if (times.length == 2){
                dur += Integer.parseInt(times[0]) * 60;
                dur += Integer.parseInt(times[1]);
            }
        }
        return dur;
    }

    /*
     * 解析二级model
     */
    public static VideoTypeBO parseVideoType(String name, JSONObject jsonData){
        VideoTypeBO vBO = new VideoTypeBO();
        vBO.setName(name);
        try{
            if (jsonData != null){
                JSONArray jsonArray = jsonData.getJSONArray(name);
                if (jsonArray != null && jsonArray.size() > 0){
                    VideoItemBO vItem = null;
                    JSONObject jItem = null;
                    for (int i=0; i<jsonArray.size(); i++){
                        jItem = jsonArray.getJSONObject(i);
                        vItem = new VideoItemBO();
                        // A null array entry still adds an empty VideoItemBO below.
                        if (jItem != null){
                            // One item with an empty url discards the whole quality: null is
                            // returned, not a partial list.
                            if(TextUtils.isEmpty(jItem.getString("url"))){
                                return null;
                            }
                            vItem.setUrl(jItem.getString("url"));
                            String size = jItem.getString("size");
                            // Only all-digit sizes are stored; any other value leaves the size
                            // unset.
                            if(!TextUtils.isEmpty(size) && size.matches("[0-9]+")) {
                                vItem.setFileSize(Long.parseLong(size));
                            }
                            vItem.setDuration(parseDuration(jItem.getString("lenght")));
                            if(jItem.containsKey("type"))
                                vItem.setType(jItem.getIntValue("type"));
                        }
                        vBO.getItems().add(vItem);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return vBO;
    }
}
