/*
 * Holds one rule entry: its id, type string, next id and attached AdManager.
 */
package com.veltetor.adhome.model;

import com.veltetor.INoProGuard;
import com.veltetor.adhome.AdManager;

public class AdRuleModel implements INoProGuard {
    public int id;
    public String type;

    public int nextId;

    public AdManager adManager;
}
