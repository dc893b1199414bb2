/*
 * Holds an account and password pair on top of BaseMapper, both readable and writable through
 * plain getters and setters that store values as given.
 */
package com.example.universalsdk.User.Login.Mapper;

import com.example.universalsdk.Mapper.BaseMapper;

public class RapidLoginMapper extends BaseMapper {
    // 由返回的 data 填充
    private String account;
    private String password;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
