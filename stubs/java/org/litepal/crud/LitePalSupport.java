/*
 * Stand-in for LitePal's LitePalSupport (see org/litepal/LitePal.java): the base of every stored model,
 * with save (insert, or update once saved), delete and the row id.
 */
package org.litepal.crud;

import android.content.ContentValues;

import org.litepal.LitePal;

import java.lang.reflect.Field;

public class LitePalSupport {
    private long baseObjId;

    public long getBaseObjId() {
        return baseObjId;
    }

    public void assignBaseObjId(long id) {
        baseObjId = id;
    }

    public boolean isSaved() {
        return baseObjId > 0;
    }

    public synchronized boolean save() {
        ContentValues values = new ContentValues();
        // Only IllegalAccessException turns into false in this stub; LitePal's save catches every
        // exception and returns false, so a database error thrown by update escapes this stub
        // instead.
        try {
            for (Field field : LitePal.columns(getClass())) {
                Object value = field.get(this);
                if (value == null) {
                    values.putNull(field.getName());
                } else if (value instanceof Boolean) {
                    values.put(field.getName(), (Boolean) value ? 1 : 0);
                } else if (value instanceof Number || value instanceof String) {
                    values.put(field.getName(), value.toString());
                } else {
                    values.put(field.getName(), String.valueOf(value));
                }
            }
        } catch (IllegalAccessException e) {
            return false;
        }
        String table = LitePal.tableName(getClass());
        if (isSaved()) {
            return LitePal.getDatabase(getClass()).update(table, values, "id = ?",
                    new String[]{String.valueOf(baseObjId)}) > 0;
        }
        long id = LitePal.getDatabase(getClass()).insert(table, null, values);
        if (id <= 0) {
            return false;
        }
        baseObjId = id;
        return true;
    }

    public synchronized int delete() {
        if (!isSaved()) {
            return 0;
        }
        int rows = LitePal.getDatabase(getClass()).delete(LitePal.tableName(getClass()), "id = ?",
                new String[]{String.valueOf(baseObjId)});
        baseObjId = 0;
        return rows;
    }
}
