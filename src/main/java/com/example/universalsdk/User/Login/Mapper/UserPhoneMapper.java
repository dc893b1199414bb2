/*
 * Read-only pair of an account name and a phone number; only getters are shown, and nothing in
 * this class assigns either field.
 */
package com.example.universalsdk.User.Login.Mapper;

import com.example.universalsdk.Mapper.BaseMapper;

public class UserPhoneMapper extends BaseMapper {
    private String account;
    private String phone;

    public String getPhone() {
        return phone;
    }

    public String getAccount() {
        return account;
    }
}
