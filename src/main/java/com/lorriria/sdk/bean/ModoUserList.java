/*
 * Wraps a public, mutable list of ModoUserinfo entries that starts empty.
 */
package com.lorriria.sdk.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史登录账号列表
 */
public class ModoUserList {

    public List<ModoUserinfo> userList = new ArrayList<>();
}
