/*
 * Holds the clipboard text in one public field, content.
 */
package com.lorriria.driverlibrary.bean;

/**
 * 要写入剪贴板的文字
 */
public class CopyContent {
    public String content;
}
