/*
 * Holds one public string naming the page's open layer.
 */
package com.lorriria.driverlibrary.bean;

/**
 * 页面当前打开的界面层，js 出错时一并打印
 */
public class TagLayerBean {
    public String layer;
}
