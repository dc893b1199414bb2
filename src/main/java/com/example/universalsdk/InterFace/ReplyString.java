/*
 * Single-method callback that takes no arguments and returns a String.
 */
package com.example.universalsdk.InterFace;

/**
 * 直接返回String的回调
 */

public interface ReplyString {
    String getString();
}
