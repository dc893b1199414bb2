/*
 * One row of the server's sub-account list: account, parent id, user id and nickname, all
 * read-only strings.
 */
package com.example.universalsdk.SubAccountSystem.Mapper;

/**
 * 子账号列表中的一项
 */
public class SubAccountListDataMapper {
    private String account;
    // "0" 为主账号
    private String pid;
    private String user_id;
    private String nickname;

    public String getAccount() {
        return account;
    }

    public String getPid() {
        return pid;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getNickname() {
        return nickname;
    }
}
