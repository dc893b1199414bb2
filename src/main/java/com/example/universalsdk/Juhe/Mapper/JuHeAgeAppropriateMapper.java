/*
 * Plain data holder for an age tip: result flag, message, icon, fractional position defaulting to
 * 1.0, and content URL.
 */
package com.example.universalsdk.Juhe.Mapper;

/**
 * 巨合适龄提示实体类
 */
public class JuHeAgeAppropriateMapper {
    public boolean success = false;
    public String message = "";
    public String icon = "";
    public Double pos_x = 1.0;
    public Double pos_y = 1.0;
    public String content_url = "";

}
