/*
 * Holds a sub-account list response: the fields inherited from BaseMapper plus the entries,
 * exposed through a plain getter and setter.
 */
package com.example.universalsdk.SubAccountSystem.Mapper;

import com.example.universalsdk.Mapper.BaseMapper;

import java.util.List;

public class SubAccountListMapper extends BaseMapper {

    private List<SubAccountListDataMapper> data;

    public List<SubAccountListDataMapper> getData() {
        return data;
    }

    public void setData(List<SubAccountListDataMapper> data) {
        this.data = data;
    }
}
