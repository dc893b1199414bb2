/*
 * Base server response fields, a status code and message that are read-only here and stay 0 and
 * null until filled.
 */
package com.example.universalsdk.Mapper;

/**
 * 服务器返回的基础字段
 */
public class BaseMapper {
    // 1 成功，其他失败
    private int status;
    private String return_msg;

    public int getStatus() {
        return status;
    }

    public String getReturn_msg() {
        return return_msg;
    }
}
