package androidx.camera.video.internal.config;

import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Code that the minifier outlined from the token store's database classes.
 */
public final class b_2 {
    public static void y(SupportSQLiteDatabase db, String first, String second, String third, String fourth) {
        db.execSQL(first);
        db.execSQL(second);
        db.execSQL(third);
        db.execSQL(fourth);
    }

    public static HashSet<TableInfo.ForeignKey> x(HashMap<String, TableInfo.Column> columns, String name, TableInfo.Column column, int foreignKeys) {
        columns.put(name, column);
        return new HashSet<>(foreignKeys);
    }

    public static String r(String first, Object second, String third, Object fourth) {
        return first + second + third + fourth;
    }
}
