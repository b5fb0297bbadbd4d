/*
 * Stand-in for LitePal's FluentQuery (see LitePal.java): the chained where / order / limit / offset
 * with find and count, run as one parameterised SQLite query.
 */
package org.litepal;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FluentQuery {
    private String where;
    private String[] whereArgs;
    private String orderBy;
    private Integer limit;
    private Integer offset;

    static String[] arguments(String[] conditions) {
        return conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
    }

    public FluentQuery where(String... conditions) {
        where = conditions.length > 0 ? conditions[0] : null;
        whereArgs = arguments(conditions);
        return this;
    }

    public FluentQuery order(String column) {
        orderBy = column;
        return this;
    }

    public FluentQuery limit(int value) {
        limit = value;
        return this;
    }

    public FluentQuery offset(int value) {
        offset = value;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        String limitClause = null;
        if (limit != null || offset != null) {
            limitClause = (offset != null ? offset : 0) + "," + (limit != null ? limit : -1);
        }
        List<T> result = new ArrayList<>();
        try (Cursor cursor = LitePal.getDatabase(modelClass).query(LitePal.tableName(modelClass), null,
                where, whereArgs, null, null, orderBy, limitClause)) {
            while (cursor.moveToNext()) {
                result.add(LitePal.read(cursor, modelClass));
            }
        } catch (ReflectiveOperationException e) {
            // Reflection failures surface as IllegalStateException here; LitePal raises its own
            // LitePalSupportException.
            throw new IllegalStateException("cannot build " + modelClass.getName(), e);
        }
        return result;
    }

    public <T> T findFirst(Class<T> modelClass) {
        limit = 1;
        List<T> list = find(modelClass);
        return list.isEmpty() ? null : list.get(0);
    }

    public int count(Class<?> modelClass) {
        StringBuilder sql = new StringBuilder("SELECT COUNT(*) FROM ").append(LitePal.tableName(modelClass));
        if (where != null) {
            sql.append(" WHERE ").append(where);
        }
        try (Cursor cursor = LitePal.getDatabase(modelClass).rawQuery(sql.toString(), whereArgs)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }
}
