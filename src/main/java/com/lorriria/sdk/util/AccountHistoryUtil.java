/*
 * Keeps a list of previously used accounts as JSON in shared preferences under the key
 * history_account. One shared instance holds the list in memory. getHistory loads and replaces it,
 * addToHistory edits it in memory, and saveHistory writes it back. Edits are lost unless
 * saveHistory follows them. Adding before getHistory starts from an empty list, so the stored
 * entries would be overwritten on save.
 */
package com.lorriria.sdk.util;

import android.content.Context;

import com.google.gson.Gson;
import com.lorriria.sdk.bean.ModoUserList;
import com.lorriria.sdk.bean.ModoUserinfo;

public class AccountHistoryUtil {

    private Context mContext;
    private static AccountHistoryUtil accountHistoryUtil;
    private final String HISTORY_ACCOUNT = "history_account";
    private ModoUserList mModoUserList;
    private Gson mGson;

    private AccountHistoryUtil(Context context) {
        this.mContext = context;
        mGson = new Gson();
    }

    /**
     * Created lazily; the context of the first call is the one kept, and later contexts are
     * ignored.
     */
    public static AccountHistoryUtil getInstance(Context context) {
        if (null == accountHistoryUtil) {
            accountHistoryUtil = new AccountHistoryUtil(context);
        }
        return accountHistoryUtil;
    }

    /**
     * 从 SharePreferences 中取历史用户记录
     */
    public ModoUserList getHistory() {
        String userListStr = SPUtil.getInstance(mContext).getString(HISTORY_ACCOUNT);
        // Replaces the in-memory list, discarding any unsaved additions.
        mModoUserList = mGson.fromJson(userListStr, ModoUserList.class);
        return mModoUserList;
    }

    /**
     * 更新历史用户记录
     */
    public void addToHistory(String userName, String pwd, ModoUserinfo userinfo) {
        userinfo.setUsername(userName);
        userinfo.setPassword(pwd);

        if (null != mModoUserList && null != mModoUserList.userList && mModoUserList.userList.size() > 0) {
            for (ModoUserinfo modoUserinfo : mModoUserList.userList) {
                // Entries match on exact username; for a match only the stored password changes,
                // so the entry's other fields stay as they were.
                if (userinfo.getUsername().equals(modoUserinfo.getUsername())) {
                    modoUserinfo.setPassword(pwd);
                    return;
                }
            }
            mModoUserList.userList.add(userinfo);
        } else {
            if (null == mModoUserList)
                mModoUserList = new ModoUserList();

            mModoUserList.userList.add(userinfo);
        }
    }

    /**
     * 存储用户历史用户记录
     */
    public void saveHistory() {
        // Serializes the whole list and overwrites the previous stored value.
        String jsonStr = mGson.toJson(mModoUserList);
        SPUtil.getInstance(mContext).putString(HISTORY_ACCOUNT, jsonStr);
    }
}
