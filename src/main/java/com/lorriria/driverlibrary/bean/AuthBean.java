/*
 * Holds one authentication flag, which is false unless set.
 */
package com.lorriria.driverlibrary.bean;

/**
 * 实名认证结果
 */
public class AuthBean {
    public boolean isAuth;
}
