/*
 * Opens a SQLite database through Android's SQLiteOpenHelper, either at a given name or, when
 * requested, as a fixed file inside a directory created on demand; the create and upgrade hooks do
 * nothing.
 */
package com.example.universalsdk.Utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.Nullable;

import java.io.File;

public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "yxsdk.db"; //数据库名称
    public static final int VERSION = 1; //数据库版本

    public DatabaseHelper(@Nullable Context context, @Nullable String db_path, Boolean isExtra) {
        // With isExtra true, db_path is treated as a directory prefix; otherwise it is passed
        // through unchanged as the database name.
        super(context, isExtra ? getMyDatabaseName(context,db_path): db_path,null ,VERSION);
    }

    private static String getMyDatabaseName(Context context, String db_path) {
        File dp = new File(db_path);
        if (!dp.exists()) {
            System.out.println(db_path);
            System.out.println("不存在");
            // The mkdirs result is only printed, and the path is returned either way.
            boolean mkdirs = dp.mkdirs();
            if (mkdirs)
                System.out.println("创建文件成功");
            else
                System.out.println("创建文件失败");
        }
        // No separator is added, so db_path must end with one: "/data/x/" gives
        // "/data/x/yxsdk.db".
        return db_path + DB_NAME;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
