package com.veltetor.homepages.dftoutiao.model;

/**
 * Reply of the news key service: code is the channel id that later news and comment requests carry.
 */
public class DfEncryptionModel {
    public String code;
}
