/*
 * Shows a non-cancelable update prompt, downloads the APK with RxDownload and mirrors progress in
 * the dialog and in one notification. It then optionally checks the file's MD5 and hands the file
 * to the system installer. onCreate must run first, since it creates the RxDownload instance, the
 * notification objects and the views that the click listener and download observer use. The
 * Context must be a CheckPermissionsActivity. The running download's Disposable is shared by the
 * observer and the cancel icon.
 */
package com.lorriria.hsjx.hsjxwebview.update;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorriria.driverlibrary.util.CommonUtil;
import com.lorriria.driverlibrary.util.LogUtil;
import com.lorriria.hsjx.hsjxwebview.R;
import com.lorriria.hsjx.hsjxwebview.activity.CheckPermissionsActivity;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.concurrent.TimeUnit;

import zlc.season.rxdownload2.RxDownload;
import zlc.season.rxdownload2.entity.DownloadStatus;
import zlc.season.rxdownload2.function.Utils;

/**
 * APP更新到dialog
 */

public class AppUpdateDialog extends Dialog {

    private AppUpdateBean mUpdateBean;
    private Context mContext;
    private String TAG = "AppUpdateDialog";
    ProgressBar mProgressBar;
    TextView tvProgress;
    private Button sbtn_update;
    private RxDownload rxDownload;
    /**
     * Set in onSubscribe of the current download; disposed by the cancel icon and on completion.
     */
    private Disposable disposable;
    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mBuilder;
    /**
     * Every notify and cancel uses this one ID, so progress updates replace the same notification
     * instead of stacking.
     */
    private static final int NOTIFY_ID      = 0;
    private LinearLayout llDownloadPro;

    /**
     * May be null; it is called only when the user closes the dialog with the cancel icon.
     */
    private DissmissCallback mDissmissCallback;

    public interface DissmissCallback {
        void dissmiss();
    }

    /**
     * The finished download is read from this path, so this file name must match the name passed
     * to rxDownload.transform.
     */
    private static final String savePath =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath()
                    + File.separator + "hsjx.apk";


    /**
     * The context is later cast to CheckPermissionsActivity and to Activity, so it must be such an
     * activity.
     */
    public AppUpdateDialog(Context context, AppUpdateBean appUpdateBean , DissmissCallback dissmissCallback) {
        super(context, R.style.publicDialogStyle);
        mUpdateBean = appUpdateBean;
        mContext = context;
        mDissmissCallback = dissmissCallback;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_app_update);
        setCanceledOnTouchOutside(false);
        // Outside touches and back are both blocked, so in this code the dialog dismisses only
        // through the cancel icon.
        setCancelable(false);

        //得到窗口宽度
        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        // The width is four fifths of the screen width, e.g. 1080 px gives 1080 * 4 / 5 = 864 px;
        // integer division drops any fraction.
        int dialogWidth = wm.getDefaultDisplay().getWidth() * 4 / 5;
        //设置dialog的改变
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = dialogWidth;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.verticalMargin = 0.0f;
        getWindow().setAttributes(lp);
        getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_white);
        // rxDownload and the notification manager must exist before any click or download reaches
        // them; setUpNotification also posts a start notification immediately.
        rxDownload = RxDownload.getInstance(mContext);
        setUpNotification();
        initView();
        // Asks for storage permission up front; the update button checks again and asks again if
        // it is still missing.
        requestPremission();
    }

    private void initView(){
        llDownloadPro = findViewById(R.id.ll_download_pro);
        tvProgress = findViewById(R.id.tv_update_progress);
        mProgressBar = findViewById(R.id.pb_download);
        sbtn_update = findViewById(R.id.sbtn_update);
        ImageView ivCancel = findViewById(R.id.iv_cancel);
        ivCancel.setOnClickListener(mOnClickListener);
        findViewById(R.id.sbtn_update).setOnClickListener(mOnClickListener);

        TextView tvContent = findViewById(R.id.tv_update_content);
        tvContent.setText(mUpdateBean.versionInfo);
        // A forced update hides the cancel icon, and because the dialog is not cancelable the user
        // cannot close it without updating.
        if (1 == mUpdateBean.isForceUpdate) {
            ivCancel.setVisibility(View.GONE);
        } else {
            ivCancel.setVisibility(View.VISIBLE);
        }
        // Starts with the update button showing and the progress row hidden.
        setShowProgress(false);
    }

    private void requestPremission(){
        String [] needPermissions = new String[] {
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE"
        };
        // The cast throws ClassCastException for any other Context type.
        CheckPermissionsActivity myActivity = (CheckPermissionsActivity) mContext;
        myActivity.requestPermissions("读取手机存储权限", needPermissions);
    }

    /**
     * Exactly one of the update button and the progress row is visible at a time.
     */
    private void setShowProgress(boolean isProShow){
        sbtn_update.setVisibility(isProShow?View.GONE:View.VISIBLE);
        llDownloadPro.setVisibility(isProShow?View.VISIBLE:View.GONE);
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_cancel:
                    // Stops any running download, removes the notification and notifies the
                    // callback before dismissing.
                    Utils.dispose(disposable);
                    mNotificationManager.cancel(NOTIFY_ID);
                    if(mDissmissCallback != null){
                        mDissmissCallback.dissmiss();
                    }
                    dismiss();
                    break;
                case R.id.sbtn_update:
                    String [] needPermissions = new String[] {
                            "android.permission.WRITE_EXTERNAL_STORAGE",
                            "android.permission.READ_EXTERNAL_STORAGE"
                    };
                    CheckPermissionsActivity myActivity = (CheckPermissionsActivity) mContext;

                        // Downloads only when both storage permissions are granted; otherwise it
                        // asks again, and the user must tap once more.
                        if(myActivity.checkPermission(needPermissions)){
                            startDownload();
                        }else{
                            myActivity.requestPermissions("读取手机存储权限", needPermissions);
                        }
                    break;
                default:
                    break;
            }
        }
    };


    private void startDownload() {
        // Deletes a leftover APK so the MD5 check and the install see only the fresh download.
        File saveFile = new File(savePath);
        if(saveFile != null && saveFile.exists()){
            saveFile.delete();
        }

        mProgressBar.setProgress(0);
        tvProgress.setText("0%");
        // Resets the display to 0% and switches to the progress row before the request starts.
        setShowProgress(true);

        // A denied write permission is thrown as an exception, so it ends in onError with the
        // failure toast.
        new RxPermissions((Activity) mContext)
                .request("android.permission.WRITE_EXTERNAL_STORAGE")
                .doOnNext(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (!aBoolean) {
                            throw new RuntimeException("no permission");
                        }
                    }

                })
                .observeOn(Schedulers.io())
                .compose(rxDownload.transform(mUpdateBean.apkUrl, "hsjx.apk"))
                .sample(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DownloadStatus>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(DownloadStatus status) {
                        // Sizes are cast to int because ProgressBar takes ints; the max is set
                        // again from each status.
                        int total = (int) status.getTotalSize();
                        int current = (int) status.getDownloadSize();
                        mProgressBar.setMax(total);
                        mProgressBar.setProgress(current);
                        tvProgress.setText(status.getPercent());
                        LogUtil.e(TAG , "下载进度："+status.getPercent());
                        // Reuses the same builder and NOTIFY_ID, so the one notification shows the
                        // current percentage and a determinate bar.
                        mBuilder.setContentTitle("正在下载：" + CommonUtil.getAppName(mContext))
                            .setContentText(status.getPercent())
                            .setProgress(total, current, false)
                            .setAutoCancel(true)
                            .setWhen(0);
                        mNotificationManager.notify(NOTIFY_ID, mBuilder.build());
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any failure, including denied permission, returns the dialog to its
                        // start state so the update button can be tapped again.
                        setShowProgress(false);
                        mProgressBar.setProgress(0);
                        tvProgress.setText("0%");
                        mNotificationManager.cancel(NOTIFY_ID);
                        Toast.makeText(mContext,"下载失败，请检查网络",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        // Forces a full bar, since sampling can drop the last status before
                        // completion.
                        mProgressBar.setMax(100);
                        mProgressBar.setProgress(100);
                        tvProgress.setText("100%");
                        Utils.dispose(disposable);
                        setShowProgress(false);
                        // The check runs only when md5 is non-empty; a mismatch or a read error
                        // deletes the file and shows the network-failure toast without installing.
                        if (!TextUtils.isEmpty(mUpdateBean.md5) && !md5Matches(saveFile, mUpdateBean.md5)) {
                            saveFile.delete();
                            mNotificationManager.cancel(NOTIFY_ID);
                            Toast.makeText(mContext,"下载失败，请检查网络",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        installAPK(saveFile);
                    }
                });
    }

    /**
     * Hashes the file in 8 KB chunks and compares the lowercase hex ignoring case against the
     * trimmed expected value; any exception, such as a missing file, counts as a mismatch.
     */
    private static boolean md5Matches(File file, String expected) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Each byte becomes two hex digits, e.g. 0x0a gives "0a" and -1 gives "ff", so the
                // 16-byte digest yields 32 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString().equalsIgnoreCase(expected.trim());
        } catch (Exception e) {
            return false;
        } finally {
            // Closes the stream on every path; a close error is ignored because the result is
            // already decided.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    protected void installAPK(File file) {
        // When the file is missing it only logs and returns.
        if (!file.exists()) {
            Log.i("installAPK", "安装包不存在");
            return;
        }
        // Removes the progress notification before handing off to the installer.
        mNotificationManager.cancel(NOTIFY_ID);
        // 跳转到新版本，提示安装新版本
        Uri uri = FileProvider7.getUriForFile(mContext,file);

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The read grant lets the receiving activity open the Uri, and the MIME type marks the
        // file as an APK to install.
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        i.setDataAndType(uri, "application/vnd.android.package-archive");
        mContext.startActivity(i);
    }


    private void setUpNotification() {
        mNotificationManager = (NotificationManager)
                mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(mContext);
        // Marked ongoing so the user cannot swipe it away during the download; only cancel with
        // NOTIFY_ID removes it.
        mBuilder.setContentTitle("开始下载")
                .setContentText("正在连接服务器")
                .setSmallIcon(R.mipmap.icon)
                .setOngoing(true)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis());
        mNotificationManager.notify(NOTIFY_ID, mBuilder.build());//使用mNotificationManager在通知栏中显示Notification实例。
    }



}
