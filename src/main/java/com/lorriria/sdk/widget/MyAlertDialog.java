/*
 * Builds a simple dialog from view_alertdialog with a title, a message and one confirm button,
 * using chained setters. builder() must run first, because it inflates the views and creates the
 * Dialog that every setter and show() rely on. Calling any of them earlier fails on null fields.
 */
package com.lorriria.sdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorriria.sdk.R;

/**
 * 提示对话框：标题、内容、确定按钮
 */
public class MyAlertDialog {

    private final Activity mActivity;
    private Dialog mDialog;
    private TextView txt_title;
    private TextView txt_msg;
    private Button btn_pos;

    public MyAlertDialog(Activity activity) {
        mActivity = activity;
    }

    /**
     * The layout is inflated without a parent, then becomes the dialog's whole content under
     * AlertDialogStyle.
     */
    public MyAlertDialog builder() {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.view_alertdialog, null);
        txt_title = view.findViewById(R.id.txt_title);
        txt_msg = view.findViewById(R.id.txt_msg);
        btn_pos = view.findViewById(R.id.btn_pos);

        mDialog = new Dialog(mActivity, R.style.AlertDialogStyle);
        mDialog.setContentView(view);
        return this;
    }

    /**
     * Each setter makes its view visible, so any part left unset keeps the visibility the layout
     * gives it.
     */
    public MyAlertDialog setTitle(String title) {
        txt_title.setText(title);
        txt_title.setVisibility(View.VISIBLE);
        return this;
    }

    public MyAlertDialog setMsg(String msg) {
        txt_msg.setText(msg);
        txt_msg.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * 确定按钮，点击后回调并关闭对话框
     */
    public MyAlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
        btn_pos.setText(text);
        btn_pos.setVisibility(View.VISIBLE);
        // The caller's listener runs first, then the dialog is dismissed. A null listener only
        // dismisses.
        btn_pos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onClick(v);
                mDialog.dismiss();
            }
        });
        return this;
    }

    public MyAlertDialog setCancelable(boolean cancel) {
        mDialog.setCancelable(cancel);
        return this;
    }

    public void show() {
        // A finishing activity gets no dialog, so nothing is attached to a screen that is closing.
        if (!mActivity.isFinishing())
            mDialog.show();
    }
}
