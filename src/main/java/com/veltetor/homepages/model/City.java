/*
 * City record read from JSON, where the "cname" key fills name; toString prints id and names on
 * one line.
 */
package com.veltetor.homepages.model;

import com.alibaba.fastjson.annotation.JSONField;

public class City {
    @JSONField(name = "cname")
    public String name;
    public String tpinyin, cpinyin, ppinyin;
    public String tname, pname, tid, pid, cid;

    public String toString() {
        return "cid:" + cid + "\t cname:" + name + "pname:" + pname + "\ttname:" + tname;
    }

}
