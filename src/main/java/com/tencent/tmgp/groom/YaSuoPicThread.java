/*
 * Runs on its own thread: shrinks the bitmap to fit 500 x 750 and 40 KB, then sends it as Base64
 * JPEG text to the game's UserInfo.ShowPhoto.
 */
package com.tencent.tmgp.groom;

import android.graphics.Bitmap;

import com.unity3d.player.UnityPlayer;

// compresses the album picture off the main thread and hands it to the game
public class YaSuoPicThread extends Thread {
	private final Bitmap bm;

	public YaSuoPicThread(Bitmap bm) {
		this.bm = bm;
	}

	@Override
	public void run() {
		Bitmap small = PhotoUtil.compressImage(bm, 40, 500f, 750f);
		UnityPlayer.UnitySendMessage("UserInfo", "ShowPhoto", PhotoUtil.getBitmapStrBase64(small));
	}
}
