// Stand-in for LitePal's table mapping, written for this project.
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePalApplication;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * One table per model class, named as the class, with a column per declared non-static field
 * (named as the field) and an integer primary key "id" that fills a field named id if the model
 * has one. The database opens lazily from LitePalApplication's context.
 */
public final class Table {
    private static final Map<Class<?>, Table> TABLES = new HashMap<>();
    private static Context openedFor;
    private static SQLiteDatabase database;

    private final SQLiteDatabase db = database;
    private final String name;
    private final List<Field> fields = new ArrayList<>();
    private Field id;

    public static synchronized Table of(Class<?> modelClass) {
        Context context = LitePalApplication.getContext();
        if (context != openedFor) {
            TABLES.clear();
            openedFor = context;
            // The file name is fixed here; LitePal takes it from its configuration.
            database = context.openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null);
        }
        Table table = TABLES.get(modelClass);
        if (table == null) {
            TABLES.put(modelClass, table = new Table(modelClass));
        }
        return table;
    }

    private Table(Class<?> modelClass) {
        name = modelClass.getSimpleName();
        // Table and column names keep the Java case, and the key has no AUTOINCREMENT, so SQLite
        // may reuse the id of a deleted last row; LitePal lower-cases names and declares id as
        // autoincrement.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (id INTEGER PRIMARY KEY");
        // Only fields declared on the model class itself are mapped, and every non-static,
        // non-synthetic field gets a column; LitePal also maps fields inherited from superclasses
        // and skips types it does not support.
        for (Field field : modelClass.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) continue;
            field.setAccessible(true);
            if (field.getName().equals("id")) {
                id = field;
            } else {
                fields.add(field);
                sql.append(", ").append(field.getName()).append(' ').append(sqlType(field.getType()));
            }
        }
        // Tables are created on first use and never altered, so a field added to an existing model
        // gets no column; LitePal upgrades the schema when its configured version rises.
        db.execSQL(sql.append(')').toString());
    }

    boolean insert(Object model) {
        long rowId = db.insert(name, null, values(model, true, null));
        if (rowId != -1 && id != null) set(id, model, read(rowId, id.getType()));
        return rowId != -1;
    }

    int update(Object model, Set<String> toDefault, String... conditions) {
        ContentValues values = values(model, false, toDefault);
        return values.size() == 0 ? 0 : db.update(name, values, clause(conditions), args(conditions));
    }

    void reset(Object model, String fieldName) {
        for (Field field : fields) {
            if (field.getName().equals(fieldName)) set(field, model, defaultOf(field.getType()));
        }
    }

    public int delete() {
        return db.delete(name, null, null);
    }

    /**
     * Loads the selected fields (all when columns is null, matched case-insensitively) and the id.
     */
    public <T> List<T> query(Class<T> modelClass, String[] columns, String[] conditions, String order, String limit) {
        List<Field> loaded = new ArrayList<>();
        if (id != null) loaded.add(id);
        for (Field field : fields) {
            if (columns == null || Arrays.stream(columns).anyMatch(field.getName()::equalsIgnoreCase)) loaded.add(field);
        }
        String[] names = loaded.stream().map(Field::getName).toArray(String[]::new);
        List<T> list = new ArrayList<>();
        try (Cursor cursor = db.query(name, names, clause(conditions), args(conditions), null, null, order, limit)) {
            while (cursor.moveToNext()) {
                T model = modelClass.getDeclaredConstructor().newInstance();
                for (int i = 0; i < loaded.size(); i++) {
                    if (!cursor.isNull(i)) set(loaded.get(i), model, read(cursor, i, loaded.get(i).getType()));
                }
                list.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    private ContentValues values(Object model, boolean all, Set<String> toDefault) {
        ContentValues values = new ContentValues();
        for (Field field : fields) {
            Object value;
            try {
                value = field.get(model);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            if (!all && Objects.equals(value, defaultOf(field.getType())) && !toDefault.contains(field.getName())) continue;
            String key = field.getName();
            if (value == null) values.putNull(key);
            else if (value instanceof byte[]) values.put(key, (byte[]) value);
            else if (value instanceof String) values.put(key, (String) value);
            else if (value instanceof Boolean) values.put(key, (Boolean) value ? 1 : 0);
            else if (value instanceof Float || value instanceof Double) values.put(key, ((Number) value).doubleValue());
            else values.put(key, ((Number) value).longValue());
        }
        return values;
    }

    private static String clause(String[] conditions) {
        return conditions.length == 0 ? null : conditions[0];
    }

    private static String[] args(String[] conditions) {
        return conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    private static Object defaultOf(Class<?> type) {
        return Array.get(Array.newInstance(type, 1), 0);
    }

    private static void set(Field field, Object model, Object value) {
        try {
            field.set(model, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) return "TEXT";
        if (type == byte[].class) return "BLOB";
        if (type == float.class || type == double.class || type == Float.class || type == Double.class) return "REAL";
        return "INTEGER";
    }

    private static Object read(Cursor cursor, int i, Class<?> type) {
        switch (type.getSimpleName()) {
            case "String": return cursor.getString(i);
            case "byte[]": return cursor.getBlob(i);
            case "float": case "Float": return cursor.getFloat(i);
            case "double": case "Double": return cursor.getDouble(i);
            default: return read(cursor.getLong(i), type);
        }
    }

    /** Narrows an integer column value to the field's integer or boolean type. */
    private static Object read(long value, Class<?> type) {
        switch (type.getSimpleName()) {
            case "int": case "Integer": return (int) value;
            case "short": case "Short": return (short) value;
            case "byte": case "Byte": return (byte) value;
            case "boolean": case "Boolean": return value != 0;
            default: return value;
        }
    }
}
