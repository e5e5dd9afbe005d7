package com.veltetor.soload.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.veltetor.INoProGuard;

/**
 * so file model
 */
public class LibSoModel implements INoProGuard {
    /**
     * fastjson mapping of one downloadable native library: its CPU type, download URL and MD5
     * checksum.
     */
    @JSONField(name = "cpuType")
    public String cpuType;
    @JSONField(name = "downLoadUrl")
    public String downLoadUrl;
    @JSONField(name = "md5")
    public String md5;

}
