/*
 * A locally saved account with its credentials, last login time and flags; its ordering puts the
 * newest login first when a list is sorted.
 */
package com.example.universalsdk.Mapper;

/**
 * 本地保存的账号信息
 */
public class StoreUserInfoMapper implements Comparable<StoreUserInfoMapper> {
    private String username;
    private String password;
    private long logintime;
    private boolean bind;
    private boolean tourist;
    private boolean isPhone;
    private boolean isSMRZSuccess;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public long getLogintime() {
        return logintime;
    }

    public void setLogintime(long logintime) {
        this.logintime = logintime;
    }

    public boolean isBind() {
        return bind;
    }

    public void setBind(boolean bind) {
        this.bind = bind;
    }

    public void setTourist(boolean tourist) {
        this.tourist = tourist;
    }

    public boolean isPhone() {
        return isPhone;
    }

    public void setIsPhone(boolean isPhone) {
        this.isPhone = isPhone;
    }

    public boolean isSMRZSuccess() {
        return isSMRZSuccess;
    }

    public void setIsSMRZSuccess(boolean isSMRZSuccess) {
        this.isSMRZSuccess = isSMRZSuccess;
    }

    // 最近登录的排在前面
    @Override
    public int compareTo(StoreUserInfoMapper another) {
        // The arguments are swapped so a larger logintime sorts first: for this = 200 and another
        // = 100, Long.compare(100, 200) gives -1, which places the 200 record ahead. Equal times
        // give 0, and the stable Collections.sort then keeps their existing order.
        return Long.compare(another.logintime, logintime);
    }
}
