/*
 * Asks a remote service for a newer build and then either starts an APK download or offers one.
 * getVersion queries the update endpoint asynchronously and passes any returned UpdateBean to
 * updateVersion. updateVersion compares that bean's version code with the one given to the
 * constructor. A forced update downloads at once; otherwise a dialog asks the user first. The
 * constructor's context drives the dialog and the downloader, while getVersion's context only
 * configures the HTTP client.
 */
package com.lorriria.core.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.lorriria.core.http.BaseHttp;
import com.lorriria.core.http.BaseJson;
import com.lorriria.core.util.UpdateUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class VersionUpdate{

	private String BASE_URL = "https://api.example/";

	/**
	 * The local build's version code, against which the remote versionCode is compared.
	 */
	private int mVersioncode;

	private Context mContext;

	private final String TAG = "VersionUpdate";

	public VersionUpdate( Context mContext, int versioncode ) {
		this.mVersioncode = versioncode;
		this.mContext = mContext;
	}

	public void getVersion(final Context activity, final String channel, String gameKey) {
		// A new Retrofit instance is built on every call.
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(BASE_URL)
				.addConverterFactory(GsonConverterFactory.create())
				.client(BaseHttp.getOkHttpClient(activity))
				.build();
		UpdateService updateService = retrofit.create( UpdateService.class );
		Call<BaseJson<UpdateBean>> call = updateService.getUpdate(channel, gameKey);
		// Retrofit on Android delivers these callbacks on the main thread, so updateVersion runs
		// there.
		call.enqueue(new Callback<BaseJson<UpdateBean>>() {
			@Override
			public void onResponse(Call<BaseJson<UpdateBean>> call, Response<BaseJson<UpdateBean>> response) {
				BaseJson<UpdateBean> body = response.body();
				// Retrofit returns a null body for unsuccessful responses, and then nothing
				// happens.
				if (body == null) {
					return;
				}
				UpdateBean updateBean = body.getData();
				if (updateBean != null) {
					updateVersion(updateBean);
				}
			}

			@Override
			public void onFailure(Call<BaseJson<UpdateBean>> call, Throwable t) {
				Log.e(TAG, "请求版本升级接口异常");
			}
		});
	}

	public void updateVersion(final UpdateBean updateBean){
		try{
			// Only a strictly higher code acts: with local 5, remote 5 does nothing and remote 6
			// proceeds.
			if(updateBean.versionCode > mVersioncode) {
				if( updateBean.isCoerceUpdate ) {
					//强制升级
					UpdateUtil updateUtil = new UpdateUtil( mContext );
					// The file name embeds the remote code, so version 6 saves as temp_6.apk.
					updateUtil.downloadAPK( updateBean.url, "temp_" +updateBean.versionCode+ ".apk");
				} else {
					//非强制升级
					AlertDialog.Builder normalDialog = new AlertDialog.Builder( mContext );
		            normalDialog.setTitle( "更新提示" );
		            normalDialog.setMessage( "发现新版本，是否要更新?" );
		            normalDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		                @Override
		                public void onClick(DialogInterface dialog, int which) {
		                    Log.i("按钮点击", "确定");
		                    UpdateUtil updateUtil = new UpdateUtil( mContext );
							updateUtil.downloadAPK( updateBean.url, "temp_" +updateBean.versionCode+ ".apk");
		                }
		            });
		            normalDialog.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
		                @Override
		                public void onClick(DialogInterface dialog, int which) {
		                    Log.i("按钮点击：", "取消");
		                }
		            });
		            normalDialog.show();
				}

			}
		}catch(Exception e){
			Log.e( TAG, "版本升级异常" );
			e.printStackTrace();
		}
	}
}
