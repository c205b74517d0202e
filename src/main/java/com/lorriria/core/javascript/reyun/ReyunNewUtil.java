/*
 * Wraps the ReYun Tracking SDK: init hands over the app key, context and channel, and register,
 * login and setEvent each pass an account to the matching static Tracking call.
 */
package com.lorriria.core.javascript.reyun;

import android.content.Context;

import com.reyun.tracking.common.ReYunConst;
import com.reyun.tracking.sdk.Tracking;

import java.util.HashMap;
import java.util.Map;

public class ReyunNewUtil {
	/**
	 * Static and writing a static SDK field, so it switches debug mode for the whole process.
	 */
	public static void setDebug(boolean debug) {
		ReYunConst.DebugMode=debug;
	}
	
	public  void init( String appKey, Context applicationContext,String channelId) {
		Tracking.initWithKeyAndChannelId(applicationContext,appKey,channelId);
	}

	
	public void startup(){
	};
	//注册
	public void register(String account) {
		Tracking.setRegisterWithAccountID(account);
	}
	//登录
	public void login(String account) {
		Tracking.setLoginSuccessBusiness(account);
	}

	//上报自定义事件，附带账号ID
	public void setEvent(String accountName,String eventName) {
		Map<String, Object> eventProperties = new HashMap<String, Object>();
		// The account is stored under the key accountId, so every custom event carries it.
		eventProperties.put("accountId", accountName);
		Tracking.setEvent(eventName,eventProperties);
	}
	
}
