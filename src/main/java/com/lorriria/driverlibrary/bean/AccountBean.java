/*
 * Holds a single account id string in a public field.
 */
package com.lorriria.driverlibrary.bean;

public class AccountBean {
    public String accountId;
}
