/*
 * Unity's main activity. Its public methods launch another installed game with a token, a sub-game
 * id and an invite code, let the user pick a photo from the gallery, and download a game package.
 * When the target cannot be resolved, the jump methods tell Unity's GameRoom object that a
 * download is starting and call downFile. downFile works on a background thread and reports
 * progress, completion or failure back to GameRoom. StopDownFile sets the stop flag on that shared
 * runnable and interrupts the thread. Picked photos are scaled, Base64-encoded and sent to the
 * UserInfo object.
 */
package com.tencent.tmgp.groom;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.tordavia.cherishutility.ThreadRunable;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class MainActivity extends UnityPlayerActivity {
  
	
	public static final int PIC_TAKE_PHOTO = 1;
	/**
	 * Request code passed to startActivityForResult by TakePickChoose and matched again in
	 * onActivityResult.
	 */
	public static final int PIC_TAKE_PICK = 2;
	private String PhotoPath = ""; 
	
    private static final String IMAGE_TYPE = "image/*";
    
    //下载游戏客户端
    private File file;
    /**
     * Set on the download thread from getContentLength. It is -1 when the server sends no length,
     * so progress then reads like "2048/-1".
     */
    private int FileSize;
    private String url;

    private static final String WEIXIN_ACCESS_TOKEN_KEY = "wx_access_token_key";
    private static final String WEIXIN_OPENID_KEY = "wx_openid_key";
    private static final String WEIXIN_REFRESH_TOKEN_KEY = "wx_refresh_token_key";
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public boolean isInstall(String apkname)
	{
		// Treats apkname as an intent action string, not a package name: the result is true when
		// any activity answers that action.
		Intent i=new Intent(apkname);
    	if(getPackageManager().resolveActivity(i, 0)==null)
    	{
    		return false;
    	}
		return true;
	}
	
	public void jumpGameHallHiddent(String token,String gameCode,String channelCode,String apkname,String url)
	{
		String mes ;
		Log.i("Unity", "jumpGameHallHiddent Intent call");
		if(isInstall(apkname))
    	{
	    	Intent i=new Intent(apkname);//游戏包名
			Log.i("Unity", "jumpGameHall Intent");
			i.putExtra("PLAYERTOKEN", token);
			i.putExtra("subGameId",gameCode);
			i.putExtra("inviteCode",channelCode);
			this.startActivity(i);
    	}else
    	{
			mes = "\u6e38\u620f\u5b89\u88c5\u5305\u6b63\u5728\u4e0b\u8f7d\u3002\u3002\u3002";
    		UnityPlayer.UnitySendMessage("GameRoom", "StartDownGameApk", mes);
    		this.url = url;
		 	// An empty url skips the download, but Unity has already been told the download
		 	// started.
		 	if (url.length() > 0)
		 	{
		 		downFile(url);
		 	}
    	}
	}

	public void jumpGameHallHiddentFrom(String token,String gameCode,String channelCode,String apkname,String url)
	{
		String mes;
		Log.i("Unity", "jumpGameHallHiddentFrom Intent call");
		if(isInstall(apkname))
    	{
	        Intent intent=new Intent(apkname);
	        
	        // Targets <apkname>.MainActivity inside package apkname, so "com.x.game" gives
	        // "com.x.game.MainActivity". The same string is also used as the intent action.
	        ComponentName cn=new ComponentName(apkname,apkname+".MainActivity");
	        intent.setComponent(cn ); 
	        Uri uri = Uri.parse("xiaoke");
	    	intent.setData(uri);
	        intent.putExtra("PLAYERTOKEN", token);
			intent.putExtra("subGameId",gameCode);
			intent.putExtra("inviteCode",channelCode);
			this.startActivity(intent);   		
    	}else
    	{
    		mes = "\u6e38\u620f\u5b89\u88c5\u5305\u6b63\u5728\u4e0b\u8f7d\u3002\u3002\u3002";
    		UnityPlayer.UnitySendMessage("GameRoom", "StartDownGameApk", mes);
    		this.url = url;
		 	if (url.length() > 0)
		 	{
		 		downFile(url);
		 	}
    	}
	}
	public void jumpGameHall(String token,int gameCode,String channelCode,String apkname,String url)
	{
		String mes;
		PackageManager packageManager = getPackageManager();
    	// Unlike the two Hiddent variants, this checks the real package through its launch intent,
    	// and it sends gameCode as an int extra.
    	Intent i = packageManager.getLaunchIntentForPackage(apkname);//包名
    	Log.i("Unity", "jumpGameHall Intent call");
    	if(i != null){
    			Log.i("Unity", "jumpGameHall Intent");
				i.putExtra("PLAYERTOKEN", token);
				i.putExtra("subGameId",gameCode);
				i.putExtra("inviteCode",channelCode);
				this.startActivity(i);
    	}
    	else
    	{
    		mes = "\u6e38\u620f\u5b89\u88c5\u5305\u6b63\u5728\u4e0b\u8f7d\u3002\u3002\u3002";
    		UnityPlayer.UnitySendMessage("GameRoom", "StartDownGameApk", mes);
    		this.url = url;
		 	if (url.length() > 0)
		 	{
		 		downFile(url);
		 	}
    	}
	}
	
    /**
	 * 用户选择从相册获取图片
	 */
	public void TakePickChoose() {
		
		Intent innerIntent = new Intent("android.intent.action.PICK", null);
		innerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_TYPE);
		startActivityForResult(innerIntent, PIC_TAKE_PICK);
	
	}
	

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		Bitmap bm = null ;
		// 外界的程序访问ContentProvider所提供数据 可以通过ContentResolver接口
		
		if (requestCode == PIC_TAKE_PICK) {
	
			ContentResolver resolver = getContentResolver();
			try {
				Uri originalUri = data.getData(); // 获得图片的uri
	
				String column = "_data";
				Cursor cursor = getContentResolver()
						.query(originalUri, null, null, null,
								null);
				if (cursor != null) {
					// Reads the file path from the _data column when the provider has it.
					// getColumnIndex returns -1 otherwise, and the code then falls through to
					// loading the bitmap straight from the Uri.
					if(cursor.moveToFirst() && cursor.getColumnIndex(column) >= 0){
						int column_index = cursor.getColumnIndexOrThrow(column);
			            String imageFilePath = cursor.getString(column_index);
						cursor.close();
						// Images found by path are scaled by PhotoUtil with the arguments shown
						// and sent to Unity at once, returning before the background thread path
						// below.
						bm = PhotoUtil.getImageFromPath(imageFilePath, 40, 500f,750f);
						UnityPlayer.UnitySendMessage("UserInfo", "ShowPhoto",PhotoUtil.getBitmapStrBase64(bm));
						return;
					}
					cursor.close();
				}

				 bm = MediaStore.Images.Media.getBitmap(resolver,
				 originalUri); // 此处是获得图片的
				// 跟据 Uri 获取 bitmap
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			if (bm != null) {
						// Bitmaps loaded from the Uri go to YaSuoPicThread instead, so that work
						// happens off the UI thread.
						YaSuoPicThread ysPic = new YaSuoPicThread(bm);
						ysPic.start();
			}
		} 
		
	}
	
	/*
	 * 后台线程下载方法
	 */
	private static Thread threadInstance;
	private static ThreadRunable runableInstance;

	/**
	 * Returns as soon as the thread starts. file is assigned only later inside run, so the value
	 * returned is the field as it stood before this call.
	 */
	private File downFile(final String httpUrl) {
		// Kept in a static field so that StopDownFile can reach the current runnable. A new call
		// replaces the reference without stopping a thread that is already running.
		runableInstance = new ThreadRunable() {
			@Override
			public void run() {
			URL url;
			try {
				url = new URL(httpUrl);
				HttpURLConnection connection = (HttpURLConnection) url
						.openConnection();
				connection.setRequestMethod("GET");
				connection.setConnectTimeout(5000);
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream is = connection.getInputStream();
					FileSize = connection.getContentLength();
					FileOutputStream fos = null;

					if (is != null) {
						// 在指定目录下创建文件
						file = getFile(httpUrl);
						fos = new FileOutputStream(file);

						byte[] buf = new byte[1024];

						int ch = 0;

						int downFileLen = 0;
						// 读取网络传输的数据
						while ((ch = is.read(buf)) != -1&&!mStopped) {

							downFileLen += ch;
							String str1 = "\u6587\u4ef6\u603b\u957f:"
									+ Integer.toString(FileSize) + "," + "\u5df2\u7ecf\u4e0b\u8f7d:" + Integer.toString(downFileLen);
							
							UnityPlayer.UnitySendMessage("GameRoom", "DownLoadApkProcess", (Integer.toString(downFileLen)+"/"+Integer.toString(FileSize)));
							
							fos.write(buf, 0, ch);
						}
						fos.close();
						fos.flush();
					}
					is.close();
					String mes = "\u5df2\u7ecf\u4e0b\u8f7d\u5b8c\u6210";
					System.out.println("\u5df2\u7ecf\u4e0b\u8f7d\u5b8c\u6210\uff0c\u5f00\u59cb\u5b89\u88c5...");
					// After a stop, the thread sleeps five seconds. DownLoadApkFail is sent only
					// if that sleep throws. For example, if the interrupt from StopDownFile is
					// still pending, sleep throws at once.
					if(!mStopped){
					UnityPlayer.UnitySendMessage("GameRoom", "StartSetupGame", mes);
					}else{
						try {
							Thread.sleep(5000);
						}
						 catch (Exception e) {
							  mes = "\u4e0b\u8f7d\u5931\u8d25";
								System.out.println("\u4e0b\u8f7d\u5931\u8d25");
								UnityPlayer.UnitySendMessage("GameRoom", "DownLoadApkFail", mes);
						}
						
					}
				} else {
					String mes = "\u4e0b\u8f7d\u5931\u8d25";
					System.out.println("\u4e0b\u8f7d\u5931\u8d25");
					UnityPlayer.UnitySendMessage("GameRoom", "DownLoadApkFail", mes);
				}
			} catch (MalformedURLException e1) {
				// A malformed URL is only printed, and Unity receives no message for it.
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				UnityPlayer.UnitySendMessage("GameRoom", "DownLoadApkFail", "\u4e0b\u8f7d\u5931\u8d25");
			}
		}
		};

		threadInstance = new Thread(runableInstance);
		threadInstance.start();

		return file;
	}
	
	public void StopDownFile()
	{
		if(threadInstance!=null && runableInstance!=null){
			runableInstance.mStopped=true;
			threadInstance.interrupt();
		}
		// Both statics are cleared even when nothing was running, so the next downFile starts with
		// fresh references.
		runableInstance=null;
		threadInstance=null;
  	}
	
	public void IsSetup(String token,String apkName)
	{
		PackageManager mPackageManager = getPackageManager();
		// A non-null launch intent means the package is installed. Only then is Unity told, and
		// the game is started with the token as an extra.
		Intent intent = mPackageManager.getLaunchIntentForPackage(apkName);
		if(intent != null)
		{
			String mes = "\u6e38\u620f\u5b89\u88c5\u5b8c\u6210\uff0c\u51c6\u5907\u5f00\u59cb\u6e38\u620f";
	        UnityPlayer.UnitySendMessage("GameRoom", "GameSetupFinal", mes);
			intent.putExtra("PLAYERTOKEN", token);
			this.startActivity(intent);
		}
	}
	/**
	 * Opens file with the package-archive MIME type, so it relies on file having been set by a
	 * finished download.
	 */
	private void installApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		startActivity(intent);
	}
	// 获取文件
	private File getFile(String url) {
		return new File(Environment.getExternalStorageDirectory()
				.getAbsoluteFile(), getFilePath(url));
	}
	// 截取 url 最后一个 / 之后的文件名
	private String getFilePath(String url) {
		return url.substring(url.lastIndexOf("/"), url.length());
	}	
	
}
