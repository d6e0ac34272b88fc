/*
 * Static helpers that read package, storage, network and device state through
 * UnityPlayer.currentActivity, and forward calls to WXUtilityActivity, AliPayUtilityActivity,
 * BatteryMonitorActivity, CherishWebView and HeadImgManage. Messages back to Unity go through
 * CallUnityMessage, which builds a JSON string and hands it to SendUnityMessage for delivery to a
 * fixed object and method. Every method needs UnityPlayer.currentActivity to be set before it is
 * called. Web view and photo state is shared with those classes through their static fields, which
 * the methods here set before starting the matching activity.
 */
package com.tordavia.cherishutility;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.ClipboardManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class CherishUtility {
	/**
	 * getFileData returns this on any failure. It holds one byte, so a failed read yields an array
	 * of length 1, not an empty one, and every failure returns the same shared instance.
	 */
	static byte[] emptyBytes = new byte[1];
	static String[] finalFiles = null;

	public static void init() {
	}
	
	/**
	 * Returns the versionName of the running package, or an empty string when the package manager
	 * cannot find that package.
	 */
	public static String getVersion() {
		PackageManager packageMgr = UnityPlayer.currentActivity.getPackageManager();
		String pkg_name = UnityPlayer.currentActivity.getPackageName();
		PackageInfo pkg_info = null;
		try {
			// Flags 0 ask for no extra package details, since only versionName is read.
			pkg_info = packageMgr.getPackageInfo(pkg_name, 0);
			return pkg_info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return "";
	}
	
	public static String getApkName() {
		return UnityPlayer.currentActivity.getPackageName();
	}

	public static String getProjectSDCardPath() {
		// For example, an external storage root of "/sdcard" and a package "a.b" give
		// "/sdcard/a.b".
		return getSDCardPath() + "/" + getApkName();
	}

	public static String getSDCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static long getSDCardFreeSize() {
		StatFs sf = new StatFs(getSDCardPath());
		// Four blocks are taken off before the count is turned into bytes: 1000 available blocks
		// of 4096 bytes give 996 * 4096 = 4079616.
		long availCount = sf.getAvailableBlocks() - 4;
		return availCount * sf.getBlockSize();
	}
	
	public static boolean isSDCardActive() {
		// Only the exact MEDIA_MOUNTED state counts, so a read-only or unmounted card returns
		// false.
		return (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED));
	}

	public static boolean isNetWorkWifi() {
		ConnectivityManager connectMgr = (ConnectivityManager) UnityPlayer.currentActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Both network checks return false when there is no active network, and they test only its
		// type.
		NetworkInfo mNetworkInfo = connectMgr.getActiveNetworkInfo();

		if (mNetworkInfo != null
				&& (mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI)) {
			return true;
		}
		return false;
	}

	public static boolean isNetWorkMobile() {
		ConnectivityManager connectMgr = (ConnectivityManager) UnityPlayer.currentActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo mNetworkInfo = connectMgr.getActiveNetworkInfo();

		if (mNetworkInfo != null
				&& (mNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE)) {
			return true;
		}
		return false;
	}
	
	public static String getPhoneModel() {
		return android.os.Build.MODEL;
	}

	public static byte[] getFileData(String file) {
		try {
			InputStream inputStream = UnityPlayer.currentActivity.getAssets()
					.open(file);
			// The buffer is sized from available() and filled by a single read. Any exception,
			// including a missing asset, is logged with the file name and yields emptyBytes, never
			// null.
			byte[] b = new byte[inputStream.available()];
			inputStream.read(b);
			inputStream.close();
			
			return b;
		} catch (Exception e) {
			Log.i("Unity", "in app: 文件错误或者不存在!!" + file);
		}
		return emptyBytes;
	}
	
	
	public static void installApk(String path)  
	{ 
		// Asks the system to open the file through a file Uri with the package-archive MIME type,
		// and the system chooses the activity that handles it.
		Intent intent = new Intent(Intent.ACTION_VIEW); 
		intent.setDataAndType(
			Uri.fromFile(new File(path)),
			"application/vnd.android.package-archive"); 
		UnityPlayer.currentActivity.startActivity(intent); 
	} 
	

	/**
	 * The Unity GameObject name and method that UnitySendMessage targets. Both must match an
	 * object and method in the running Unity scene, or the message is not received.
	 */
	static String unityMsgObject = "Mobile Listener";
	static String unityMsgCallFunc = "onMobileJavaCall";
	static public void SendUnityMessage(String param)
	{
		UnityPlayer.UnitySendMessage(unityMsgObject, unityMsgCallFunc, param);
	}
	
	// args alternate key, value, key, value... and are written into a JSON object
	static public void CallUnityMessage(String function, Object... args)
	{
		// Even-indexed args become quoted keys and odd-indexed args become values. String values
		// are quoted, and others are written with toString(), so a null value throws
		// NullPointerException. For example, ("pay", "price", 5, "dest", "x") gives
		// {"func":"pay","price":5,"dest":"x"}.
		String json = "{\"func\":\""+function+"\"";
		if(args != null && args.length > 0) {
			// This comma separates the "func" entry from the first key.
			json += ",";
			int msgLen = args.length;
			for(int i = 0; i<msgLen; ++i) {
				if(i%2==0) {
					json += "\""+args[i]+"\":";
				} else {
					if(args[i] instanceof String){
						json += "\""+args[i]+"\"";
					}	else {
						json += args[i].toString();
					}
					// Commas follow values only, never keys, and the last value gets none, which
					// keeps the closing brace valid.
					if(i != msgLen -1){
						json += ",";
					}
				}
			}
		}
		json += "}";
		Log.i("Unity", "in app: CallUnityMessage=> "+json);
		SendUnityMessage(json);
	}
	
	static boolean isShowQuitGame = false;
	/**
	 * This method and the ones below it forward to static methods of the named classes and pass
	 * their arguments on unchanged.
	 */
	static public void RegisterBatteryLevelReceiver()
	{
		BatteryMonitorActivity.RegisterBatteryLevelReceiver();
	}

	static public int GetBattlePerValue()
	{
		return BatteryMonitorActivity.GetBattlePerValue();
	}
	
	static public void RgistToWeiChat(String _appId, String _appSecret, String _backMessageTitle, String _backMessageContent)
	{
		WXUtilityActivity.RgistToWeiChat(_appId, _appSecret, _backMessageTitle, _backMessageContent);
	}
	static public boolean WeiChatInstall()
	{
		return WXUtilityActivity.WeiChatInstall();
	}
	static public void WXReqLoginAuth()
	{
		WXUtilityActivity.WXReqLoginAuth();
	}
	/**
	 * These getters read WXUtilityActivity's static fields at call time without waiting, so they
	 * return whatever that class last stored.
	 */
	static public String GetAuthCode()
	{
		return WXUtilityActivity.oauthCode;
	}
	static public String GetAuthJson()
	{
		return WXUtilityActivity.oauthJson;
	}
	static public void ShareLinkContentToWeiCharTimeLine(String title, String content, String urlLink, String imagePath)
	{
		WXUtilityActivity.ShareLinkContentToWeiCharTimeLine(title, content, urlLink, imagePath);
	}
	static public void ShareLinkContentToWeiCharSceneSession(String title, String content, String urlLink, String imagePath)
	{
		WXUtilityActivity.ShareLinkContentToWeiCharSceneSession(title, content, urlLink, imagePath);
	}
	static public void ShareTextContentToWeiChatTimeLine(String desc, String text)
	{
		WXUtilityActivity.ShareTextContentToWeiChatTimeLine(desc, text);
	}
	static public void ShareTextContentToWeiChatSceneSession(String desc, String text)
	{
		WXUtilityActivity.ShareTextContentToWeiChatSceneSession(desc, text);
	}
	static public void ShareImageContentToWeiChatTimeLine(String imagePath)
	{
		WXUtilityActivity.ShareImageContentToWeiChatTimeLine(imagePath);
	}
	static public void ShareImageContentToWeiChatSceneSession(String imagePath)
	{
		WXUtilityActivity.ShareImageContentToWeiChatSceneSession(imagePath);
	}
	static public void WeiChatPay(String partnerId, String prepayId, String nonceStr, String timeStamp, String sign)
	{
		WXUtilityActivity.WeiChatPay(partnerId, prepayId, nonceStr, timeStamp, sign);
	}
	
	static public void StartPay(String orderInfo)
	{
		// The current activity is passed along because AliPayUtilityActivity's StartPay takes the
		// activity that starts the payment.
		AliPayUtilityActivity.StartPay(orderInfo, UnityPlayer.currentActivity);
	}
	
	@SuppressWarnings("deprecation")
	static public void SetClipboard(String text)
	{
		// Uses the text-only android.text.ClipboardManager, and the annotation above suppresses
		// its deprecation warning.
		ClipboardManager clipboard = (ClipboardManager) UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(text);
	}
	
	static public void LoadAPK(Bundle savedState, String dexpath, String dexoutputpath)
	{
		ClassLoader systemClassLoader = ClassLoader.getSystemClassLoader();
		// The optimized classes are written to dexoutputpath, and the system class loader is the
		// parent.
		DexClassLoader dexClassLoader = new DexClassLoader(dexpath, dexoutputpath, null, systemClassLoader);
	
		try{
			PackageManager manager = UnityPlayer.currentActivity.getPackageManager();
			// If the archive cannot be parsed, info is null and the NullPointerException is caught
			// below, so nothing runs and only a stack trace is printed.
			PackageInfo info = manager.getPackageArchiveInfo(dexpath, PackageManager.GET_ACTIVITIES);
			if(info.activities!=null&&info.activities.length>0){
			
				// Only the first activity declared in the archive is used. It is built with its
				// public no-argument constructor, not started through an Intent, so the system
				// never runs its lifecycle.
				String activityname = info.activities[0].name;
				
				Class<?> activityClass = dexClassLoader.loadClass(activityname);
				Constructor<?> constructor = activityClass.getConstructor();
				Object instance = constructor.newInstance();
				
				// getDeclaredMethod finds only methods declared on that exact class, and
				// setAccessible lets non-public ones be invoked. setActivityParamars must receive
				// the host activity before onCreate runs.
				Method setParamsMethod = activityClass.getDeclaredMethod("setActivityParamars",Activity.class);
				setParamsMethod.setAccessible(true);
				setParamsMethod.invoke(instance, UnityPlayer.currentActivity);
				
				 Method onCreateMethod = activityClass.getDeclaredMethod("onCreate", Bundle.class);
				 onCreateMethod.setAccessible(true);
				 onCreateMethod.invoke(instance, savedState);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	static public void PutGotoWebView(String url)
	{
		// CherishWebView.init reads Lurl when it builds the page, so the address must be stored
		// before the activity starts.
		CherishWebView.Lurl = url;
		CherishWebView.createNew = true;
		Intent intent = new Intent(UnityPlayer.currentActivity, CherishWebView.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		UnityPlayer.currentActivity.startActivity(intent);
	}
	
	/**
	 * Unlike PutGotoWebView, Lurl is left as it is, so the view reopens on the last stored
	 * address, which back navigation also updates.
	 */
	static public void PutGotoWebViewTop()
	{
		CherishWebView.createNew = false;
		Intent intent = new Intent(UnityPlayer.currentActivity, CherishWebView.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		UnityPlayer.currentActivity.startActivity(intent);
	}
	
	static public void CloseWebView()
	{
		CherishWebView.CloseView();
	}
	
	static public boolean AtWebView()
	{
		return CherishWebView.AtWebView();
	}
	
	static public void DoRestart(int Ntime)
	{
	  // Ntime is a delay in milliseconds, and negative values become 0, so -5 schedules the
	  // relaunch for the current time.
	  if (Ntime < 0)
	        Ntime = 0;
	    Log.d("Unity", "========restart " + Ntime);
	    
	    Intent intent = UnityPlayer.currentActivity.getPackageManager().getLaunchIntentForPackage(UnityPlayer.currentActivity.getPackageName());
	    PendingIntent restartIntent = PendingIntent.getActivity(UnityPlayer.currentActivity, 0, intent, PendingIntent.FLAG_IMMUTABLE);    
	    AlarmManager mgr = (AlarmManager)UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);    
		// The RTC alarm fires the package's launch intent at wall-clock time now + Ntime, and it
		// is what relaunches the app after the process ends below.
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + Ntime, restartIntent);

	    // The activity is finished before the process is killed. Nothing after killProcess runs.
	    UnityPlayer.currentActivity.finish();
	    android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	static public void TakePhoto(int type)
	{
		// The shared result is reset and the in-process flag raised before HeadImgManage starts,
		// and GetTakePhontResult and GetInActivityActivity read this state afterwards.
		HeadImgManage.OutResult = 0;
		HeadImgManage.InActivityProcess = 1;
		Intent intent = new Intent(UnityPlayer.currentActivity, HeadImgManage.class);
		intent.putExtra("type", type);
		UnityPlayer.currentActivity.startActivity(intent);
	}
	
	static public int GetTakePhontResult()
	{
		return HeadImgManage.GetResult();
	}
	
	static public int GetInActivityActivity()
	{
		return HeadImgManage.InActivityProcess;
	}
}
