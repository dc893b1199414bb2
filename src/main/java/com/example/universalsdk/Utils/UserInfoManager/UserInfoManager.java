/*
 * Keeps saved account records in a local SQLite database with two tables of identical columns,
 * USER for normal users and Tourist for tourists, behind a lazily created singleton. init must run
 * first: it sets the storage directory and context, makes sure both tables exist, merges an older
 * database from shared external storage when write permission is granted, then backfills the two
 * added flag columns and converts or removes old tourist rows in USER. Each public read or write
 * opens a writable handle on the shared db field, does its work and closes it. Every public write
 * then copies the database file into the app's internal files directory when write permission is
 * granted. Flags are stored as the text "1" or "0", and login times as millisecond strings.
 */
package com.example.universalsdk.Utils.UserInfoManager;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.example.universalsdk.Mapper.StoreUserInfoMapper;
import com.example.universalsdk.Utils.DatabaseHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class UserInfoManager {
    /**
     * The static instance keeps the Context passed to init for as long as the class stays loaded,
     * which is the lint warning suppressed here.
     */
    @SuppressLint("StaticFieldLeak")
    private static UserInfoManager instance = null;
    /**
     * Created only in init; every other method dereferences it, so calling any of them before init
     * throws NullPointerException.
     */
    private DatabaseHelper dbDatabaseHelper;
    /**
     * Shared by all methods and reassigned each time one opens a handle, so a handle from one
     * method is replaced by the next call; each method closes it before returning.
     */
    private SQLiteDatabase db;
    /**
     * Used for the permission checks and for the internal files directory that is the copy target.
     */
    private Context context;
    /**
     * Every column except id is text, so flags and times are read back with getString and parsed
     * by the callers; "if not exists" makes running it again harmless, which init relies on for
     * both the current and the old database.
     */
    private static final String CREATE_TABLE_Normal = "create table if not exists USER" +
            "(id integer primary key autoincrement, username text, password text," +
            "loginTime text, isTourist text, isBind text, isPhone text, isSMRZSuccess text)";
    /**
     * Same columns as USER, so the same row-reading code serves both tables.
     */
    private static final String CREATE_TABLE_Tourist = "create table if not exists Tourist" +
            "(id integer primary key autoincrement, username text, password text," +
            "loginTime text, isTourist text, isBind text, isPhone text, isSMRZSuccess text)";
    private static final String TABLE_NAME_Normal = "USER";
    private static final String TABLE_NAME_Tourist = "Tourist";
    /**
     * Starts as "/yxsdk/" but init replaces it with the app-specific external files path, which
     * later prefixes "yxsdk.db" as the copy source.
     */
    private static String LocalDir = "/yxsdk/";
    private static final String LocalDirFinal = "/yxsdk/";

    /**
     * The constructor does nothing, so the returned instance cannot do any database work until
     * init has been called on it.
     */
    public static UserInfoManager getInstance(){
        if (instance == null) {
            instance = new UserInfoManager();
        }
        return instance;
    }

    /**
     * 私有的构造函数
     */
    private UserInfoManager() {

    }

    /**
     * 初始化
     * @param context 上下文
     */
    public void init(Context context) {
        // Needs external storage to be available: getExternalFilesDir returns null otherwise, and
        // getPath would then throw.
        LocalDir = context.getExternalFilesDir(null).getPath();
        this.context = context;
        String db_path = LocalDir;
        // Both branches do the same work, and the check only changes the log message; the
        // if-not-exists statements make the tables exist either way.
        if (fileIsExists(db_path + "yxsdk.db")) {
            Log.v("DbInfo", "存在数据库");
            //如果存在数据库
            dbDatabaseHelper = new DatabaseHelper(context, db_path, true);
            // Open, create both tables, then close, so no handle stays open after init.
            db = dbDatabaseHelper.getWritableDatabase();
            db.execSQL(CREATE_TABLE_Normal);
            db.execSQL(CREATE_TABLE_Tourist);
            db.close();
        } else{
            Log.v("DbInfo", "不存在数据库");
            dbDatabaseHelper = new DatabaseHelper(context, db_path, true);
            db = dbDatabaseHelper.getWritableDatabase();
            db.execSQL(CREATE_TABLE_Normal);
            db.execSQL(CREATE_TABLE_Tourist);
            db.close();
        }

        //判断旧版本
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            String old_db_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/yxsdk/";
            Log.e("DbInfo", "旧文件:" + old_db_path + "yxsdk.db");
            if (fileIsExists(old_db_path + "yxsdk.db")) {
                Log.e("DbInfo", "存在旧文件");
                // The helper is built on the old directory with the same arguments as for the
                // current one.
                DatabaseHelper old_dbDatabaseHelper = new DatabaseHelper(context, old_db_path, true);
                try {
                    SQLiteDatabase old_db = old_dbDatabaseHelper.getWritableDatabase();
                    // An old USER table may lack the two newer columns; they are added before the
                    // merge, which reads them, because getColumnIndex would return -1 and
                    // getString would then fail.
                    if (!checkColumnExist(old_db, "isPhone")) {
                        addColumnToTable(old_db, "isPhone");
                    }
                    if (!checkColumnExist(old_db, "isSMRZSuccess")) {
                        addColumnToTable(old_db, "isSMRZSuccess");
                    }
                    // Creating both tables here lets the merge select from Tourist even if the old
                    // file only had USER.
                    old_db.execSQL(CREATE_TABLE_Normal);
                    old_db.execSQL(CREATE_TABLE_Tourist);
                    // Copies every old row into the current database and closes old_db before
                    // returning.
                    startMergeData(old_db);
                    // Deletion runs only after the merge finishes without an exception, so a
                    // failed merge leaves the old file for the next init; re-merging is harmless
                    // because the add methods update by username instead of inserting duplicates.
                    new File(old_db_path + "yxsdk.db").delete();
                } catch (Exception e) {
                    // Any failure in the migration is logged and swallowed, and init goes on with
                    // the steps below.
                    Log.e("kxd", "db Exception + " + e.getMessage());
                }
            }
        }else {
            Log.e("kxd", "获取权限失败");
        }

        //为新增列为空的旧数据填充默认值
        doSpecialActionToNewColumn();
        //处理sdk历史遗留数据
        handleOldTourist();
    }

    /**
     * 文件是否存在
     */
    private boolean fileIsExists(String filePath){
        // Any exception is reported as "does not exist" rather than propagated.
        try{
            File f=new File(filePath);
            return f.exists();
        } catch (Exception e){
            return false;
        }
    }

    /**
     * 判断旧数据库中是否已经存在新添加的字段
     */
    private boolean checkColumnExist(SQLiteDatabase db, String columnName) {
        boolean result = false;
        Cursor cursor = null;
        try{
            //查询一行
            cursor = db.rawQuery( "SELECT * FROM " + TABLE_NAME_Normal + " LIMIT 0", null );
            result = ( cursor != null && cursor.getColumnIndex(columnName) != -1 );
        }catch (Exception e){
            // 查询失败时视为字段不存在
        }finally{
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }

        return result;
    }

    /**
     * 在旧数据库中创建新添加的字段
     */
    private void addColumnToTable(SQLiteDatabase db, String columnName) {
        // With the default, existing rows read back "0" from getString instead of null.
        db.execSQL("alter table " + TABLE_NAME_Normal + " add " + columnName + " text default 0");
    }

    /**
     * Scans every row of the current USER table; where either isPhone or isSMRZSuccess is null,
     * both are set to "0". For example, a row with isPhone "1" and isSMRZSuccess null ends with
     * both at "0".
     */
    @SuppressLint("Recycle")
    private void doSpecialActionToNewColumn() {
        db = dbDatabaseHelper.getWritableDatabase();
        //遍历全部用户查看是否存在新版本的数据
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME_Normal , null);
        // On an empty table moveToFirst leaves the cursor after the last row, so the loop body
        // never runs.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()){
            int index_isPhone = cursor.getColumnIndex("isPhone");
            int index_isSMRZSuccess = cursor.getColumnIndex("isSMRZSuccess");
            if (cursor.getString(index_isPhone) == null || cursor.getString(index_isSMRZSuccess) == null) {
                //按照原数据设置新增的列为0
                db.execSQL("update "+ TABLE_NAME_Normal +" set isPhone=? , isSMRZSuccess=? where username=?", new Object[]{"0", "0", cursor.getString(cursor.getColumnIndex("username"))});
            }
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
    }

    /**
     * 处理老版本游客遗留数据：32位用户名的老游客从数据库删除，其余转为普通用户
     */
    private void handleOldTourist() {
        // Reads every USER row with isTourist "1" into a list and closes the cursor before
        // changing the table. A username of exactly 32 characters is deleted; any other length
        // stays and becomes a normal user with password "0", loginTime now, isTourist "0" and its
        // three flags kept. For example, an 11-character name with isBind "1" stays, with isBind
        // still "1".
        db = dbDatabaseHelper.getWritableDatabase();
        List<StoreUserInfoMapper> userInfoList = new ArrayList<>();
        Cursor touristCursor = db.rawQuery("select * from " + TABLE_NAME_Normal + " where isTourist=?", new String[]{"1"});
        touristCursor.moveToFirst();
        while (!touristCursor.isAfterLast()) {
            String username = touristCursor.getString(touristCursor.getColumnIndex("username"));
            String password = touristCursor.getString(touristCursor.getColumnIndex("password"));
            String loginTime = touristCursor.getString(touristCursor.getColumnIndex("loginTime"));
            String isTourist = touristCursor.getString(touristCursor.getColumnIndex("isTourist"));
            String isBind = touristCursor.getString(touristCursor.getColumnIndex("isBind"));
            String isPhone = touristCursor.getString(touristCursor.getColumnIndex("isPhone"));
            String isSMRZSuccess = touristCursor.getString(touristCursor.getColumnIndex("isSMRZSuccess"));
            StoreUserInfoMapper info = new StoreUserInfoMapper();
            info.setUsername(username);
            info.setPassword(password);
            // Long.parseLong throws on a null or non-numeric loginTime, and nothing here or in
            // init catches it.
            info.setLogintime(Long.parseLong(loginTime));
            // The backfill only covers isPhone and isSMRZSuccess, so a null isBind here would make
            // equals throw.
            info.setBind(isBind.equals("1"));
            info.setTourist(isTourist.equals("1"));
            info.setIsPhone(isPhone.equals("1"));
            info.setIsSMRZSuccess(isSMRZSuccess.equals("1"));
            userInfoList.add(info);
            touristCursor.moveToNext();
        }
        touristCursor.close();
        //直接在表中删除旧游客数据
        if (userInfoList.size() > 0) {
            for (int i = 0; i < userInfoList.size(); i++) {
                // The length counts chars of the stored username; only exactly 32 triggers
                // deletion.
                if (userInfoList.get(i).getUsername().length() == 32) {
                    db.delete(TABLE_NAME_Normal, "username = ?",new String[]{userInfoList.get(i).getUsername()});
                }else{
                    //非32位游客tourist字段置0并存入数据库
                    db.execSQL("update "+ TABLE_NAME_Normal +" set password=? , loginTime=? , isTourist=? , isBind=? , isPhone=? , isSMRZSuccess=? where username=?",
                            new Object[]{"0", System.currentTimeMillis() + "", "0", userInfoList.get(i).isBind() ? "1" : "0", userInfoList.get(i).isPhone() ? "1" : "0", userInfoList.get(i).isSMRZSuccess() ? "1" : "0", userInfoList.get(i).getUsername()});
                }

            }
        }
        db.close();
    }

    //将老版本数据拷贝到新版本
    private void startMergeData(SQLiteDatabase old_db) {
        //正常用户表
        Cursor cursor = old_db.rawQuery("select * from " + TABLE_NAME_Normal , null);
        // Walks every row of the old USER table, then the old Tourist table, and upserts each into
        // the matching current table. Because this only runs when write permission is granted,
        // each upsert also copies the database file.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()){
            String username = cursor.getString(cursor.getColumnIndex("username"));
            String password = cursor.getString(cursor.getColumnIndex("password"));
            String loginTime = cursor.getString(cursor.getColumnIndex("loginTime"));
            String isTourist = cursor.getString(cursor.getColumnIndex("isTourist"));
            String isBind = cursor.getString(cursor.getColumnIndex("isBind"));
            String isPhone = cursor.getString(cursor.getColumnIndex("isPhone"));
            String isSMRZSuccess = cursor.getString(cursor.getColumnIndex("isSMRZSuccess"));
            StoreUserInfoMapper info = new StoreUserInfoMapper();
            info.setUsername(username);
            info.setPassword(password);
            // Parsing and converting back normalises the time, for example "0012" becomes "12"; a
            // non-numeric value throws, which init catches, and the old file is then kept.
            info.setLogintime(Long.parseLong(loginTime));
            info.setBind(isBind.equals("1"));
            info.setTourist(isTourist.equals("1"));
            info.setIsPhone(isPhone.equals("1"));
            info.setIsSMRZSuccess(isSMRZSuccess.equals("1"));
            // Upserts by username, so a name already in the current USER table is overwritten with
            // the old row's values.
            addNormalUserInfoWithTime(username, password, isTourist, isBind, isPhone, isSMRZSuccess, info.getLogintime() + "");
            cursor.moveToNext();
        }
        cursor.close();
        //游客用户表
        cursor = old_db.rawQuery("select * from " + TABLE_NAME_Tourist , null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()){
            String username = cursor.getString(cursor.getColumnIndex("username"));
            String password = cursor.getString(cursor.getColumnIndex("password"));
            String loginTime = cursor.getString(cursor.getColumnIndex("loginTime"));
            String isTourist = cursor.getString(cursor.getColumnIndex("isTourist"));
            String isBind = cursor.getString(cursor.getColumnIndex("isBind"));
            String isPhone = cursor.getString(cursor.getColumnIndex("isPhone"));
            String isSMRZSuccess = cursor.getString(cursor.getColumnIndex("isSMRZSuccess"));
            StoreUserInfoMapper info = new StoreUserInfoMapper();
            info.setUsername(username);
            info.setPassword(password);
            info.setLogintime(Long.parseLong(loginTime));
            info.setBind(isBind.equals("1"));
            info.setTourist(isTourist.equals("1"));
            info.setIsPhone(isPhone.equals("1"));
            info.setIsSMRZSuccess(isSMRZSuccess.equals("1"));
            addTouristUserInfoWithTime(username, password, isTourist, isBind, isPhone, isSMRZSuccess, info.getLogintime() + "");
            cursor.moveToNext();
        }
        cursor.close();
        // Closing old_db here is relied on by init, which never closes it itself.
        old_db.close();
    }

    /**
     * 根据用户名查找正常用户判断用户信息是否存在
     * @param username 用户名
     * @return 若存在，返回查询后的Cursor，否则返回null
     */
    public Cursor searchNormalUserInfoByUserName(String username){
        // Returns the cursor positioned on the first row whose username matches, or null when
        // there is none; the handle is closed on both paths before returning, and callers in this
        // class only test for null and then close the cursor.
        db = dbDatabaseHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME_Normal + " where username=?", new String[]{username});
        cursor.moveToFirst();
        if (!cursor.isAfterLast()){
            db.close();
        }
        else {
            db.close();
            cursor = null;
        }
        return cursor;
    }

    /**
     * 根据用户名查找游客用户判断用户信息是否存在
     * @param username 用户名
     * @return 若存在，返回查询后的Cursor，否则返回null
     */
    public Cursor searchTouristUserInfoByUserName(String username){
        // Same lookup as for normal users, but against the Tourist table.
        db = dbDatabaseHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME_Tourist + " where username=?", new String[]{username});
        cursor.moveToFirst();
        if (!cursor.isAfterLast()){
            db.close();
        }
        else {
            db.close();
            cursor = null;
        }
        return cursor;
    }

    /**
     * 更新数据库中的用户数据
     */
    public void updateNormalUserInfoWithTime(String username, String password, String isTourist, String isBind, String isPhone, String isSMRZSuccess, String loginTime) {
        // Updates by username with the caller's loginTime; if no row matches, nothing changes and
        // nothing is inserted.
        db = dbDatabaseHelper.getWritableDatabase();
        db.execSQL("update "+ TABLE_NAME_Normal +" set password=? , loginTime=? , isTourist=? , isBind=? , isPhone=? , isSMRZSuccess=? where username=?",
                new Object[]{password, loginTime, isTourist, isBind, isPhone, isSMRZSuccess, username});
        db.close();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // FileOutputStream truncates the target, so each copy replaces the previous internal
            // copy completely.
            copyFile(LocalDir + "yxsdk.db", context.getFilesDir().getAbsolutePath() + "/yxsdk.db");
        }
    }

    /**
     * 向数据库中添加一条用户数据
     */
    public void addNormalUserInfoWithTime(String username, String password, String isTourist, String isBind, String isPhone, String isSMRZSuccess, String loginTime) {
        // Upsert: when no row has this username a new one is inserted, otherwise the found cursor
        // is closed and the row is updated. In the update path the file is copied twice, once
        // inside the update and once below.
        Cursor found = searchNormalUserInfoByUserName(username);
        if (found == null){
            Log.d("kxd", "not found");
            db = dbDatabaseHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("username", username);
            values.put("password", password);
            values.put("loginTime", loginTime);
            values.put("isTourist", isTourist);
            values.put("isBind", isBind);
            values.put("isPhone", isPhone);
            values.put("isSMRZSuccess", isSMRZSuccess);
            db.insert(TABLE_NAME_Normal, null, values);
            db.close();
        }else{
            found.close();
            Log.d("kxd", "found");
            updateNormalUserInfoWithTime(username, password, isTourist, isBind, isPhone, isSMRZSuccess, loginTime);
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            copyFile(LocalDir + "yxsdk.db", context.getFilesDir().getAbsolutePath() + "/yxsdk.db");
        }
    }

    /**
     * 向数据库中添加一条游客数据
     */
    public void addTouristUserInfoWithTime(String username, String password, String isTourist, String isBind, String isPhone, String isSMRZSuccess, String loginTime) {
        // Same upsert as for normal users, against the Tourist table and through the tourist
        // update.
        Cursor found = searchTouristUserInfoByUserName(username);
        if (found == null){
            Log.d("kxd", "not found");
            db = dbDatabaseHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("username", username);
            values.put("password", password);
            values.put("loginTime", loginTime);
            values.put("isTourist", isTourist);
            values.put("isBind", isBind);
            values.put("isPhone", isPhone);
            values.put("isSMRZSuccess", isSMRZSuccess);
            db.insert(TABLE_NAME_Tourist, null, values);
            db.close();
        }else{
            found.close();
            Log.d("kxd", "found");
            updateTouristUserInfoWithTime(username, password, isTourist, isBind, isPhone, isSMRZSuccess, loginTime);
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            copyFile(LocalDir + "yxsdk.db", context.getFilesDir().getAbsolutePath() + "/yxsdk.db");
        }
    }

    /**
     * 更新数据库中的游客数据
     */
    public void updateTouristUserInfoWithTime(String username, String password, String isTourist, String isBind, String isPhone, String isSMRZSuccess, String loginTime) {
        // Updates the matching Tourist rows; no match means no change and no insert.
        db = dbDatabaseHelper.getWritableDatabase();
        db.execSQL("update "+ TABLE_NAME_Tourist +" set password=? , loginTime=? , isTourist=? , isBind=? , isPhone=? , isSMRZSuccess=? where username=?",
                new Object[]{password, loginTime, isTourist, isBind, isPhone, isSMRZSuccess, username});
        db.close();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            copyFile(LocalDir + "yxsdk.db", context.getFilesDir().getAbsolutePath() + "/yxsdk.db");
        }
    }

    /**
     * Returns without touching the destination unless the source exists, is a regular file and is
     * readable. Each read returns the number of bytes it filled, so only that many are written: a
     * 2500-byte file goes out as 1024, 1024 and 452 bytes. Exceptions are printed and not
     * rethrown.
     */
    public static void copyFile(String oldPath, String newPath) {
        System.out.println("进入方法");
        try {
            File oldFile = new File(oldPath);
            if (!oldFile.exists()) {
                Log.e("copytFile", "copyFile:  oldFile not exist.");
                return;
            } else if (!oldFile.isFile()) {
                Log.e("copytFile", "copyFile:  oldFile not file.");
                return;
            } else if (!oldFile.canRead()) {
                Log.e("copytFile", "copyFile:  oldFile cannot read.");
                return;
            }
            System.out.println(newPath);
            FileInputStream fileInputStream = new FileInputStream(oldPath);
            // Creates the destination or truncates an existing one.
            FileOutputStream fileOutputStream = new FileOutputStream(newPath);
            byte[] buffer = new byte[1024];
            int byteRead;
            while ((byteRead = fileInputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, byteRead);
            }
            fileInputStream.close();
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新数据库中的用户数据
     */
    public void updateNormalUserInfo(String username, String password, String isTourist, String isBind, String isPhone, String isSMRZSuccess) {
        // Unlike the WithTime variant, the login time is always stamped with the current
        // millisecond clock.
        db = dbDatabaseHelper.getWritableDatabase();
        db.execSQL("update "+ TABLE_NAME_Normal +" set password=? , loginTime=? , isTourist=? , isBind=? , isPhone=? , isSMRZSuccess=? where username=?",
                new Object[]{password, System.currentTimeMillis() + "", isTourist, isBind, isPhone, isSMRZSuccess, username});
        db.close();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            copyFile(LocalDir + "yxsdk.db", context.getFilesDir().getAbsolutePath() + "/yxsdk.db");
        }
    }

    /**
     * 向数据库中添加一条用户数据
     */
    public void addNormalUserInfo(String username, String password, String isTourist, String isBind, String isPhone, String isSMRZSuccess) {
        // Same upsert as addNormalUserInfoWithTime, but both the insert and update paths stamp the
        // current time.
        Cursor found = searchNormalUserInfoByUserName(username);
        if (found == null){
            Log.d("kxd", "not found");
            db = dbDatabaseHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("username", username);//id自增无需修改
            try {
                values.put("password", password);
            }catch (Exception e){}
            values.put("loginTime", System.currentTimeMillis() + "");
            values.put("isTourist", isTourist);
            values.put("isBind", isBind);
            values.put("isPhone", isPhone);
            values.put("isSMRZSuccess", isSMRZSuccess);
            db.insert(TABLE_NAME_Normal, null, values);
            db.close();
        }else{
            found.close();
            Log.d("kxd", "found");
            updateNormalUserInfo(username, password, isTourist, isBind, isPhone, isSMRZSuccess);
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            copyFile(LocalDir + "yxsdk.db", context.getFilesDir().getAbsolutePath() + "/yxsdk.db");
        }
    }

    /**
     * 得到数据库中所有用户的数据
     * @return 以ArrayList的形式返回所有数据，两表均为空时返回null
     */
    public ArrayList<StoreUserInfoMapper> getAllUserInfo() {
        // Collects USER rows first, then Tourist rows, each in query order.
        ArrayList<StoreUserInfoMapper> userInfoList = new ArrayList<>();
        db = dbDatabaseHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME_Normal , null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()){
            String username = cursor.getString(cursor.getColumnIndex("username"));
            String password = cursor.getString(cursor.getColumnIndex("password"));
            String loginTime = cursor.getString(cursor.getColumnIndex("loginTime"));
            String isTourist = cursor.getString(cursor.getColumnIndex("isTourist"));
            String isBind = cursor.getString(cursor.getColumnIndex("isBind"));
            String isPhone = cursor.getString(cursor.getColumnIndex("isPhone"));
            String isSMRZSuccess = cursor.getString(cursor.getColumnIndex("isSMRZSuccess"));
            StoreUserInfoMapper info = new StoreUserInfoMapper();
            // Empty or null username or password values from USER are not set on the mapper, which
            // leaves its own defaults; the Tourist loop below sets them unconditionally.
            if(!TextUtils.isEmpty(username)){
                info.setUsername(username);
            }
            if(!TextUtils.isEmpty( password)){
                info.setPassword(password);
            }
            // A null or non-numeric loginTime throws NumberFormatException out of this method.
            info.setLogintime(Long.parseLong(loginTime));
            info.setBind(isBind.equals("1"));
            info.setTourist(isTourist.equals("1"));
            info.setIsPhone(isPhone.equals("1"));
            info.setIsSMRZSuccess(isSMRZSuccess.equals("1"));
            userInfoList.add(info);
            cursor.moveToNext();
        }
        db.close();
        // Kept so the emptiness check below can read the USER row count.
        Cursor cursor_normal = cursor;
        db = dbDatabaseHelper.getWritableDatabase();
        cursor = db.rawQuery("select * from " + TABLE_NAME_Tourist , null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()){
            String username = cursor.getString(cursor.getColumnIndex("username"));
            String password = cursor.getString(cursor.getColumnIndex("password"));
            String loginTime = cursor.getString(cursor.getColumnIndex("loginTime"));
            String isTourist = cursor.getString(cursor.getColumnIndex("isTourist"));
            String isBind = cursor.getString(cursor.getColumnIndex("isBind"));
            String isPhone = cursor.getString(cursor.getColumnIndex("isPhone"));
            String isSMRZSuccess = cursor.getString(cursor.getColumnIndex("isSMRZSuccess"));
            StoreUserInfoMapper info = new StoreUserInfoMapper();
            info.setUsername(username);
            info.setPassword(password);
            info.setLogintime(Long.parseLong(loginTime));
            info.setBind(isBind.equals("1"));
            info.setTourist(isTourist.equals("1"));
            info.setIsPhone(isPhone.equals("1"));
            info.setIsSMRZSuccess(isSMRZSuccess.equals("1"));
            userInfoList.add(info);
            cursor.moveToNext();
        }
        db.close();
        //判断数据库是否为空
        Cursor cursor_Tourist = cursor;
        // Returns null rather than an empty list only when both tables have no rows, so callers
        // must test for null; one Tourist row and no USER rows gives a list of one.
        if (cursor_normal.getCount() == 0 && cursor_Tourist.getCount() == 0){
            Log.d("kxd", "getAllUserInfo 表中没有数据");
            userInfoList = null;
        }else {
            Log.d("kxd", "getAllUserInfo 表中有数据, count = " + cursor_normal.getCount() + "," + cursor_Tourist.getCount());
        }
        cursor_normal.close();
        cursor_Tourist.close();
        return userInfoList;
    }

    /**
     * 删除数据库中的一条用户数据
     */
    public void deleteUserInfo(String username) {
        // Deletes only from USER, removing every row with that username; Tourist rows with the
        // same name are left untouched.
        db = dbDatabaseHelper.getWritableDatabase();
        db.delete(TABLE_NAME_Normal, "username = ?",new String[]{username});
        db.close();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            copyFile(LocalDir + "yxsdk.db", context.getFilesDir().getAbsolutePath() + "/yxsdk.db");
        }
    }
}
