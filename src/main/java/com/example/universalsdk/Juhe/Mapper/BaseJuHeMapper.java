/*
 * Base server response fields, a success flag and message that stay false and "" unless something
 * fills them.
 */
package com.example.universalsdk.Juhe.Mapper;

/**
 * 巨合服务器返回的基础字段
 */
public class BaseJuHeMapper {
    private boolean success = false;
    private String message = "";

    public boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
