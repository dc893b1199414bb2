/*
 * Extends BaseMapper with one string field, data, readable only through getData.
 */
package com.example.universalsdk.User.Register.Mapper;

import com.example.universalsdk.Mapper.BaseMapper;

public class ProtocolMapper extends BaseMapper {
    // 协议内容(HTML)
    private String data;

    public String getData() {
        return data;
    }
}
