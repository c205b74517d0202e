/*
 * A base activity that checks runtime permissions and requests the missing ones. If any requested
 * permission is then denied, it shows the tip from the latest request as a toast.
 */
package com.lorriria.hsjx.hsjxwebview.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏界面继承它来承载 AppUpdateDialog：检查并申请权限，被拒绝时提示
 */
public class CheckPermissionsActivity extends Activity {
    /**
     * Marks this class's own requests; results with any other code are left alone.
     */
    private static final int PERMISSION_REQUEST_CODE = 0x101;
    /**
     * Overwritten by each requestPermissions call, so the toast shows the latest tip.
     */
    private String mTip;

    /**
     * 全部已授权时返回 true
     */
    public boolean checkPermission(String[] permissions) {
        // An empty array counts as fully granted.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 申请还没有授权的权限，拒绝时提示 tip
     */
    public void requestPermissions(String tip, String[] permissions) {
        mTip = tip;
        List<String> needRequest = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                needRequest.add(permission);
            }
        }
        // When everything is already granted nothing is requested, so no result and no toast
        // follow.
        if (!needRequest.isEmpty()) {
            ActivityCompat.requestPermissions(this, needRequest.toArray(new String[0]), PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Calls super first so the base Activity's handling still runs.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQUEST_CODE) {
            return;
        }
        // The first denial shows the tip once. Empty grantResults show nothing.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, mTip, Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }
}
