/*
 * Holds the user_id and token of an account login on top of BaseMapper, readable only through
 * getters.
 */
package com.example.universalsdk.User.Login.Mapper;

import com.example.universalsdk.Mapper.BaseMapper;

public class AccountLoginMapper extends BaseMapper {
    private String user_id;
    private String token;

    public String getUser_id() {
        return user_id;
    }

    public String getToken() {
        return token;
    }
}
