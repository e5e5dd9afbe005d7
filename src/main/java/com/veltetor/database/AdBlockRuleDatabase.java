/*
 * Static access point for the manual ad-block rule table, where each rule is a (host, src, tag)
 * row. init opens ad_block.db at version 1 through AdBlockOpenHelper and stores one DAO in a
 * static field that every other method uses, so init must be called first. insert and exists write
 * and test single rules, and deleteByHost removes every row for one host. getRulesByHost loads all
 * rows in id order and groups each rule's src/tag pair under its host for lookup.
 */
package com.veltetor.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.veltetor.AppContext;
import com.veltetor.utils.ListMultiMap;
import com.veltetor.utils.MultiValueMap;

import java.util.ArrayList;
import java.util.List;

public class AdBlockRuleDatabase {
    // 手动添加屏蔽元素库
    private static ManualAdBlockRuleDao adBlockRuleDao;

    public static void init() {
        // 创建数据库
        AdBlockOpenHelper helper = new AdBlockOpenHelper(AppContext.getApplication(), "ad_block.db", 1);
        // Getting the writable database is what runs the helper's onCreate or onUpgrade when the
        // schema is missing or outdated.
        SQLiteDatabase db = helper.getWritableDatabase();
        adBlockRuleDao = new GreenDaoMaster(db).newSession().getAdBlockRuleDao();
    }

    /**
     * 添加屏蔽规则
     *
     * @param rule 屏蔽规则
     * @return 插入后的ID，参数为空时返回 0
     */
    public static long insert(ManualAdBlockRule rule) {
        if (rule == null) return 0;
        // If the rule already carries the _id of an existing row, that row is replaced; otherwise
        // a new row is added and its key is set on the entity, which is why get_id is read
        // afterwards.
        adBlockRuleDao.insertOrReplace(rule);
        return rule.get_id();
    }

    // 是否已经存在同样的规则
    public static boolean exists(ManualAdBlockRule rule) {
        // The query matches on all three columns. greenDAO's unique() expects at most one result,
        // so exists relies on callers not storing duplicate rules.
        return adBlockRuleDao.queryBuilder()
                .where(ManualAdBlockRuleDao.Properties.Host.eq(rule.getHost()),
                        ManualAdBlockRuleDao.Properties.Src.eq(rule.getSrc()),
                        ManualAdBlockRuleDao.Properties.Tag.eq(rule.getTag())).build().unique() != null;
    }

    // 加载全部
    private static List<ManualAdBlockRule> loadAll() {
        List<ManualAdBlockRule> list = adBlockRuleDao.queryBuilder()
                .orderAsc(ManualAdBlockRuleDao.Properties.Id)
                .list();
        // The null check guarantees callers an empty list rather than null.
        if (list == null) {
            return new ArrayList<>();
        }
        return list;
    }

    // 以host为键 返回全部规则 方便查找
    public static MultiValueMap<String, Pair<String, String>> getRulesByHost() {
        MultiValueMap<String, Pair<String, String>> result = new ListMultiMap<>();
        List<ManualAdBlockRule> list = loadAll();
        for (ManualAdBlockRule rule : list) {
            // Pairs are added in id order, so within one host the rules keep their insertion
            // order.
            result.putValue(rule.getHost(), new Pair<>(rule.getSrc(), rule.getTag()));
        }
        return result;
    }

    // 删除规则
    public static void deleteByHost(String host) {
        List<ManualAdBlockRule> rules = adBlockRuleDao.queryBuilder()
                .where(ManualAdBlockRuleDao.Properties.Host.eq(host)).list();
        // Every matching row is deleted in a single transaction; a host with no rules yields an
        // empty list and nothing is removed.
        adBlockRuleDao.deleteInTx(rules);
    }

    // 计数
    public static int count() {
        // The count is taken by loading every row into memory and measuring the list size.
        return loadAll().size();
    }
}
