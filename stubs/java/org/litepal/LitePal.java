/*
 * Stand-in for LitePal (org.litepal.guolindev:core), which no registry here serves: a small ORM over
 * Android's SQLite with only the members this app calls. Each model class that extends LitePalSupport
 * gets a table named after the class, one column per field (numbers, booleans, strings) and an
 * autoincrement id; the table is made on first use.
 */
package org.litepal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.crud.LitePalSupport;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LitePal {
    /**
     * The database file name is fixed here, whereas LitePal takes the database name, version and
     * mapped classes from litepal.xml.
     */
    private static final String DB_NAME = "litepal.db";
    private static Context context;
    private static SQLiteDatabase database;
    private static final Set<String> createdTables = new HashSet<>();

    public static synchronized void initialize(Context ctx) {
        Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        if (app != context) {
            if (database != null) {
                database.close();
            }
            database = null;
            createdTables.clear();
            context = app;
        }
    }

    /** The open database, with the table of the given model made if it is not there yet. */
    public static synchronized SQLiteDatabase getDatabase(Class<?> modelClass) {
        if (context == null) {
            throw new IllegalStateException("LitePal.initialize(context) was not called");
        }
        if (database == null || !database.isOpen()) {
            database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
            createdTables.clear();
        }
        String table = tableName(modelClass);
        // Each model's table is made on its first use with CREATE TABLE IF NOT EXISTS, so a table
        // that already exists keeps its columns; LitePal creates and upgrades tables from the
        // mapping and version in litepal.xml.
        if (createdTables.add(table)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
                    .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(modelClass)) {
                sql.append(", ").append(field.getName()).append(' ').append(columnType(field.getType()));
            }
            database.execSQL(sql.append(')').toString());
        }
        return database;
    }

    public static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase();
    }

    /** The fields stored as columns: every instance field of a storable type up to LitePalSupport, but id. */
    public static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                        || "id".equalsIgnoreCase(field.getName()) || columnType(field.getType()) == null) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static String columnType(Class<?> type) {
        if (type == int.class || type == long.class || type == short.class || type == byte.class
                || type == boolean.class || type == Integer.class || type == Long.class
                || type == Short.class || type == Byte.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == float.class || type == double.class || type == Float.class || type == Double.class) {
            return "REAL";
        }
        if (type == String.class || type == char.class || type == Character.class) {
            return "TEXT";
        }
        // Other field types, java.util.Date and byte[] among them, get no column here, while
        // LitePal stores both.
        return null;
    }

    public static FluentQuery where(String... conditions) {
        return new FluentQuery().where(conditions);
    }

    public static FluentQuery order(String column) {
        return new FluentQuery().order(column);
    }

    public static FluentQuery limit(int value) {
        return new FluentQuery().limit(value);
    }

    public static FluentQuery offset(int value) {
        return new FluentQuery().offset(value);
    }

    public static int count(Class<?> modelClass) {
        return new FluentQuery().count(modelClass);
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return new FluentQuery().find(modelClass);
    }

    public static <T> T findFirst(Class<T> modelClass) {
        List<T> list = new FluentQuery().order("id asc").limit(1).find(modelClass);
        return list.isEmpty() ? null : list.get(0);
    }

    public static <T> T findLast(Class<T> modelClass) {
        List<T> list = new FluentQuery().order("id desc").limit(1).find(modelClass);
        return list.isEmpty() ? null : list.get(0);
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        String where = conditions.length > 0 ? conditions[0] : null;
        String[] args = FluentQuery.arguments(conditions);
        return getDatabase(modelClass).delete(tableName(modelClass), where, args);
    }

    static <T> T read(Cursor cursor, Class<T> modelClass) throws ReflectiveOperationException {
        T model = modelClass.getDeclaredConstructor().newInstance();
        for (Field field : columns(modelClass)) {
            int index = cursor.getColumnIndex(field.getName());
            if (index < 0 || cursor.isNull(index)) {
                continue;
            }
            Class<?> type = field.getType();
            if (type == int.class || type == Integer.class) {
                field.set(model, cursor.getInt(index));
            } else if (type == long.class || type == Long.class) {
                field.set(model, cursor.getLong(index));
            } else if (type == short.class || type == Short.class) {
                field.set(model, cursor.getShort(index));
            } else if (type == byte.class || type == Byte.class) {
                field.set(model, (byte) cursor.getInt(index));
            } else if (type == boolean.class || type == Boolean.class) {
                field.set(model, cursor.getInt(index) != 0);
            } else if (type == float.class || type == Float.class) {
                field.set(model, cursor.getFloat(index));
            } else if (type == double.class || type == Double.class) {
                field.set(model, cursor.getDouble(index));
            } else if (type == char.class || type == Character.class) {
                String s = cursor.getString(index);
                field.set(model, s.isEmpty() ? '\0' : s.charAt(0));
            } else {
                field.set(model, cursor.getString(index));
            }
        }
        ((LitePalSupport) model).assignBaseObjId(cursor.getLong(cursor.getColumnIndex("id")));
        return model;
    }
}
