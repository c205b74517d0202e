/*
 * Holds one console on/off flag, which is false unless set.
 */
package com.lorriria.driverlibrary.bean;

/**
 * 调试控制台开关
 */
public class ConsoleBean {
    public boolean enabled;
}
