/*
 * Keeps install-wide flags and small per-package records in one private SharedPreferences file,
 * and hands account storage and lookup to UserInfoManager. A lazily created singleton owns that
 * file. Most flag methods read a key and then write it, so the first call reports a first-time
 * state and later calls see the marker. Per-package values are JSON objects stored as a single
 * string under one key and indexed by pid. Each write parses the whole object, changes one entry
 * and saves it back with apply().
 */
package com.example.universalsdk.Utils.UserInfoManager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Mapper.StoreUserInfoMapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONObject;

public class SaveInfoUtils {
    private static SaveInfoUtils instance;

    /**
     * The first call needs CommonStatus to already hold universalContext, because the constructor
     * opens the preferences file through that context; later calls reuse the same instance.
     */
    public static SaveInfoUtils getInstance() {
        if (instance == null) {
            instance = new SaveInfoUtils(CommonStatus.getInstance().universalContext);
        }
        return instance;
    }

    private final SharedPreferences settings;

    /**
     * 删除出现角色界面记录是在哪个区的
     * @param pid 包id
     */
    public void removeDefaultSubAccount(String pid) {
        // The entry is blanked, not deleted, and getDefaultSubAccount treats an empty value as
        // null; a missing record or unparsable JSON leaves the file unchanged.
        String saved = settings.getString("defaultSubAccount", null);
        if (saved == null) return;
        if (saved.isEmpty()) return;
        try {
            JSONObject userInfo = new JSONObject(saved);
            userInfo.put(pid, "");
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("defaultSubAccount", userInfo.toString());
            editor.apply();
        } catch (Exception ignored) {
        }
    }

    /**
     * 设置出现角色界面记录是在哪个区的
     * @param pid 包id
     * @param defaultSubAccount 默认的子账户。
     */
    public void setDefaultSubAccount(String pid, String defaultSubAccount) {
        String saved = settings.getString("defaultSubAccount", null);
        // A missing or empty record starts a fresh object; otherwise the existing object is parsed
        // and merged, so entries for other pids survive.
        if (saved == null || saved.isEmpty()) {
            try {
                JSONObject userInfo = new JSONObject();
                userInfo.put(pid, defaultSubAccount);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("defaultSubAccount", userInfo.toString());
                editor.apply();
            } catch (Exception ignored) {
            }
        } else {
            try {
                JSONObject userInfo = new JSONObject(saved);
                userInfo.put(pid, defaultSubAccount);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("defaultSubAccount", userInfo.toString());
                editor.apply();
            } catch (Exception ignored) {
            }
        }
    }


    /**
     * 拿到出现角色界面记录是在哪个区的
     * @param pid 包id
     * @return 默认的子账户
     */
    public String getDefaultSubAccount(String pid) {
        String saved = settings.getString("defaultSubAccount", null);
        if (saved == null || saved.isEmpty()) {
            return null;
        } else {
            try {
                JSONObject userInfo = new JSONObject(saved);
                // org.json getString throws when pid has no entry, and the catch turns that into
                // null. For example, with {"p1":"s2"} stored, pid p1 gives "s2" and pid p2 gives
                // null.
                String temp = userInfo.getString(pid);
                if ((temp == null) | temp.isEmpty()) {
                    return null;
                } else {
                    return temp;
                }
            } catch (Exception ignored) {
                return null;
            }
        }
    }


    public Boolean isActive() {
        // Returns false when the key is absent or holds anything but "true", and stores "true" in
        // both cases, so the next call returns true.
        String saved = settings.getString("isActive", null);
        if (saved == null) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("isActive", "true");
            editor.apply();
            return false;
        } else {
            if (saved.equals("true")) {
                return true;
            } else {
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("isActive", "true");
                editor.apply();
                return false;
            }
        }
    }

    public Boolean isTodayShowCorner() {
        // Day/month/year text in the default time zone. The first call on each calendar day stores
        // that day and returns true; later calls on the same day return false.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String time = sdf.format(new Date());
        String today = settings.getString("todayForCorner", null);
        if (today == null) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("todayForCorner", time);
            editor.apply();
            return true;
        } else {
            if (today.equals(time)) {
                return false;
            } else {
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("todayForCorner", time);
                editor.apply();
                return true;
            }
        }
    }

    public Boolean isUserFirstPay(String userId) {
        // Each userId gets its own key, userId plus "+pay". Only presence is tested, so the stored
        // value is never read; the first query per user returns true and later ones false.
        String saved = settings.getString(userId+"+pay", null);
        if (saved == null) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(userId+"+pay", "11");
            editor.apply();
            return true;
        } else {
            return false;
        }
    }


    public Boolean passIsRight(String userName, String password) {
        // A null cursor counts as a wrong password. Otherwise the password column of the found row
        // is compared with the given text by exact string equality, after the cursor is closed.
        Cursor cursor = UserInfoManager.getInstance().searchNormalUserInfoByUserName(userName);
        if (cursor == null) {
            return false;
        }
        String storepassword = cursor.getString(cursor.getColumnIndex("password"));
        cursor.close();
        if (storepassword.equals(password)) {
            return true;
        }
        return false;
    }

    public Boolean isFirstOpenApp() {
        // Absent key: write "false" and report a first open. Stored "false": report not first. Any
        // other stored value returns true without writing anything.
        String saved = settings.getString("AppFirst", null);
        System.out.println("是否第一次打开app");
        System.out.println(saved);
        if (saved == null) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("AppFirst", "false");
            editor.apply();
            return true;
        } else {
            if (saved.equals("false")) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("AppFirst", "false");
                editor.apply();
                return false;
            } else {
                return true;
            }
        }
    }

    public Boolean isRemoteLogin(String pid) {
        try {
            // Returns false only when pid's entry equals "11", the marker SaveRemoteLogin writes.
            // A missing entry makes get() throw, so unseen pids, an empty record and bad JSON all
            // give true.
            String saved = settings.getString("userFirst", null);
            System.out.println(saved);
            JSONObject userInfo;
            if (saved == null) {
                userInfo = new JSONObject();
            } else {
                userInfo = new JSONObject(saved);
                System.out.println(userInfo);
            }
            if (userInfo.get(pid).equals("11")) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            return true;
        }
    }

    @SuppressLint("CommitPrefEdits")
    public void SaveRemoteLogin(String pid) {
        try {
            String saved = settings.getString("userFirst", null);
            System.out.println(saved);
            JSONObject userInfo;
            if (saved == null) {
                System.out.println(1);
                userInfo = new JSONObject();
            } else {
                System.out.println(2);
                userInfo = new JSONObject(saved);
            }
            // Sets the marker that makes isRemoteLogin(pid) return false from then on. If parsing
            // fails, the message is printed and nothing is written.
            userInfo.put(pid, "11");
            System.out.println(userInfo.toString());
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("userFirst", userInfo.toString());
            editor.apply();

        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    public void SaveAccountInfo(String userName, String password) {
        // Only name and password are known here, so the other four stored fields are left as empty
        // strings.
        UserInfoManager.getInstance().addNormalUserInfo(userName, password, "", "", "", "");
    }

    /**
     * 删除数据库的用户信息
     * @param userName 用户名
     */
    public void removeUserInfo(String userName){
        UserInfoManager.getInstance().deleteUserInfo(userName);
    }

    public ArrayList<StoreUserInfoMapper> getUserInfo() {
        ArrayList<StoreUserInfoMapper> allUserInfo = UserInfoManager.getInstance().getAllUserInfo();
        if (allUserInfo != null) {
            // Sorts the returned list in place by StoreUserInfoMapper's own compareTo; a null list
            // is returned unsorted as null.
            Collections.sort(allUserInfo, new Comparator<StoreUserInfoMapper>() {
                @Override
                public int compare(StoreUserInfoMapper storeUserInfoMapper, StoreUserInfoMapper another) {
                    return storeUserInfoMapper.compareTo(another);
                }
            });
        }
        return allUserInfo;
    }

    public SaveInfoUtils(Context context) {
        // Every key this class uses shares this one app-private file, so the JSON records and the
        // flags must keep distinct key names.
        settings = context.getSharedPreferences("com.universalSDK.userInfo", Context.MODE_PRIVATE);
    }
}
