/*
 * Shows the usernames of a ModoUserinfo list as rows. It inflates modo_item_history_account only
 * when no row can be recycled.
 */
package com.lorriria.sdk.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorriria.sdk.R;
import com.lorriria.sdk.bean.ModoUserinfo;

import java.util.List;

/**
 * 历史账号下拉列表
 */
public class HistoryAccountAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * Kept as given; if the caller changes the list, the list view must be told through
     * notifyDataSetChanged.
     */
    private final List<ModoUserinfo> mUserList;

    public HistoryAccountAdapter(Context context, List<ModoUserinfo> userList) {
        mContext = context;
        mUserList = userList;
    }

    @Override
    public int getCount() {
        // A null list shows as empty instead of failing.
        return mUserList == null ? 0 : mUserList.size();
    }

    @Override
    public ModoUserinfo getItem(int position) {
        return mUserList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView accountTv;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.modo_item_history_account, parent, false);
            accountTv = convertView.findViewById(R.id.modo_history_account_tv);
            // Stores the TextView as the tag so recycled rows skip findViewById.
            convertView.setTag(accountTv);
        } else {
            accountTv = (TextView) convertView.getTag();
        }
        accountTv.setText(getItem(position).getUsername());
        return convertView;
    }
}
