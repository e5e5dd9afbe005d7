/*
 * Serializable update-check record that fastjson fills, with days_after mapped to daysAfter, and
 * that is passed between screens through bundles and intents. isUpdateForce decides whether the
 * update is mandatory for the installed build.
 */
package com.veltetor.update;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.veltetor.INoProGuard;
import com.veltetor.utils.NumberParser;
import com.veltetor.utils.PackageUtil;

import java.io.Serializable;

public class UpdateInfo implements INoProGuard , Serializable {
    public static final String MESSAGE_LATEST_VERSION = "the software is the latest version";
    public static final String UPDATE_TYPE_UPDATE = "update";
    public static final String UPDATE_TYPE_AREA_UPDATE = "area-update";
    public static final String UPDATE_TYPE_ERROR = "error";


    private static final long serialVersionUID = 123456L;
    public String appkey;
    public String packname;
    public String version;

    public String updatetype;
    public String user_version;
    public String filename;
    public String filesize;
    public String message;
    public String updatelog;
    public String channel;
    public String downurl;

    @JSONField(name = "days_after")
    public int daysAfter;

    public String md5;
    public String need_update;
    public boolean isAutoUpdate = false;

    //是否是强制更新
    public boolean isUpdateForce(){
        boolean result=false;
        if (!TextUtils.isEmpty(need_update)){
            // need_update is a comma-separated list of version codes; the update is forced when
            // any entry equals the installed version code. Example: "101,105" on build 105 gives
            // true, and a null or empty value gives false.
            String[] strings=need_update.split(",");
            if (null!=strings && 0!=strings.length){
                int vCode=PackageUtil.getVersionCode();
                for (String str:strings){
                    if (vCode==NumberParser.parseInteger(str)){
                        result=true;
                        break;
                    }
                }
            }

        }
        return result;
    }

}
