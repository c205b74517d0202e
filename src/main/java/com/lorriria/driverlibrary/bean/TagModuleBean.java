/*
 * Holds one public string naming the page's current module.
 */
package com.lorriria.driverlibrary.bean;

/**
 * 页面当前所在的模块，js 出错时一并打印
 */
public class TagModuleBean {
    public String module;
}
