/*
 * Holds two public strings: the level name and the text.
 */
package com.lorriria.driverlibrary.bean;

/**
 * 页面输出的日志：级别和内容
 */
public class LogBean {
    public String logLvl;
    public String text;
}
