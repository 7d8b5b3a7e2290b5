/*
 * Three helpers for the database classes: run four SQL statements in the given order, put a column
 * into a map and return a new foreign-key set, and join four values into one string.
 */
package com.zoho.accounts.clientframework.database;

import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Steps that the token store's database classes share.
 */
public final class SchemaUtil {
    public static void execSQL(SupportSQLiteDatabase db, String first, String second, String third, String fourth) {
        db.execSQL(first);
        db.execSQL(second);
        db.execSQL(third);
        db.execSQL(fourth);
    }

    /**
     * The map is changed in place; the returned set is empty, and foreignKeyCount only sizes it.
     */
    public static HashSet<TableInfo.ForeignKey> putColumnAndNewForeignKeys(HashMap<String, TableInfo.Column> columns, String name, TableInfo.Column column, int foreignKeyCount) {
        columns.put(name, column);
        return new HashSet<>(foreignKeyCount);
    }

    public static String concat(String first, Object second, String third, Object fourth) {
        return first + second + third + fourth;
    }
}
