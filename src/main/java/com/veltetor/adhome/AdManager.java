/*
 * Contract each ad source implements: load with a type and an optional result, expose its rule,
 * try or fall back to showing, and answer typed invoke queries.
 */
package com.veltetor.adhome;

import com.veltetor.adhome.model.AdRuleModel;
import com.veltetor.adhome.model.AdResult;

public abstract interface AdManager {
    public abstract void load(int type, AdResult response);

    public abstract AdRuleModel getRule();

    public abstract boolean tryShow(String actionCode, int type);

    public abstract void fallbackShow(String actionCode, int type);

    public abstract Object invoke(String actionCode, int type, Object ... args);
}
