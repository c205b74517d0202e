/*
 * Its id and name match the types of share's last two parameters.
 */
package com.lorriria.driverlibrary.bean;

/**
 * 分享参数
 */
public class ModoShareBean {
    public Integer id;
    public String name;
}
