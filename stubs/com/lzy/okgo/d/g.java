package com.lzy.okgo.d;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for OkGo's table definition (its obfuscated name, as the library's cache classes use
 * it): the table name in a, the columns, and the CREATE statement.
 */
public class g {

    public final String a;
    private final List<String> names = new ArrayList<>();
    private final List<String> types = new ArrayList<>();

    public g(String tableName) {
        this.a = tableName;
    }

    public g a(String name, String type) {
        names.add(name);
        types.add(type);
        return this;
    }

    /** The column count. */
    public int b() {
        return names.size();
    }

    /** The index of a column, or -1. */
    public int a(String columnName) {
        return names.indexOf(columnName);
    }

    /** The CREATE TABLE statement. */
    public String c() {
        StringBuilder sql = new StringBuilder("CREATE TABLE ").append(a).append('(');
        for (int i = 0; i < names.size(); i++) {
            if (i > 0) sql.append(", ");
            sql.append(names.get(i)).append(' ').append(types.get(i));
        }
        return sql.append(')').toString();
    }
}
