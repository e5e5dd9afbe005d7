package com.veltetor.soload.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.veltetor.INoProGuard;

/**
 * so download response
 */
public class LibSoBean implements INoProGuard {
    /**
     * fastjson mapping of the download response: a status flag and the library model under "data".
     */
    @JSONField(name = "status")
    public boolean status;
    @JSONField(name = "data")
    public LibSoModel soModel;
}
