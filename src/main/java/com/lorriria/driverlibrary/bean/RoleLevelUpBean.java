/*
 * Shared by role create, login and level-up; only role login uses createTime.
 */
package com.lorriria.driverlibrary.bean;

/**
 * 角色创建、登录和升级时页面发来的角色信息
 */
public class RoleLevelUpBean {
    public Long roleId;
    public String roleName;
    public String roleServer;
    public Long roleLevel;
    public String createTime;
}
