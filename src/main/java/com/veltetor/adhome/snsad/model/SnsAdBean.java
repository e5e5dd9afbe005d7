package com.veltetor.adhome.snsad.model;

import com.veltetor.INoProGuard;

import java.util.List;

/**
 * Reply of the Toutiao union ad service: ads is valid when status_code is 20000.
 */
public class SnsAdBean implements INoProGuard {
    public int status_code;
    public List<SnsAdModel> ads;
}
