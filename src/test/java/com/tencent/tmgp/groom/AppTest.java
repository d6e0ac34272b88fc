/*
 * Robolectric tests of the device and app helpers the game reaches through CherishUtility. Each
 * test launches the launcher activity, which also becomes UnityPlayer.currentActivity, so the
 * static helpers act on it. Network and storage states are faked through shadows, and messages to
 * the game are read back through GameMessages.
 */
package com.tencent.tmgp.groom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;

import com.tordavia.cherishutility.CherishUtility;
import com.unity3d.player.UnityPlayer;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		// A fresh launch per test, so no test sees another's activity.
		activity = Start.launch();
	}

	@Test
	public void startsTheLauncherActivityAsTheUnityPlayer() {
		// The manifest's launcher must be MainActivity inside Myapp, and that same instance must
		// be the current activity that the Unity-facing helpers use.
		assertTrue(activity instanceof MainActivity);
		assertSame(activity, UnityPlayer.currentActivity);
		assertTrue(activity.getApplication() instanceof Myapp);
	}

	@Test
	public void appAndDeviceInfo() {
		assertEquals("1.0", CherishUtility.getVersion());
		assertEquals("com.braronor.yepu", CherishUtility.getApkName());

		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The shadowed ConnectivityManager reports a connected Wi-Fi network and then a mobile
		// one, so each helper is checked true on its own type and false on the other.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(CherishUtility.isNetWorkWifi());
		assertFalse(CherishUtility.isNetWorkMobile());
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertFalse(CherishUtility.isNetWorkWifi());
		assertTrue(CherishUtility.isNetWorkMobile());

		// Compared with Environment's own external storage path; the storage state is then
		// switched between mounted and removed.
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), CherishUtility.getSDCardPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(CherishUtility.isSDCardActive());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertFalse(CherishUtility.isSDCardActive());
	}

	@Test
	public void fileDataReadsAnAssetOrGivesEmptyBytes() {
		// game.txt is an asset holding one line; a missing name gives a one-element array, new
		// byte[1], not null.
		assertArrayEquals("game data\n".getBytes(), CherishUtility.getFileData("game.txt"));
		assertArrayEquals(new byte[1], CherishUtility.getFileData("missing.txt"));
	}

	@Test
	public void callUnityMessageSendsJsonToTheMobileListener() {
		// The name and value pairs after the function name become JSON fields, the number
		// unquoted, and the message goes to the Mobile Listener object's onMobileJavaCall.
		CherishUtility.CallUnityMessage("pay", "name", "gem", "price", 6);
		assertEquals("{\"func\":\"pay\",\"name\":\"gem\",\"price\":6}", GameMessages.to("Mobile Listener.onMobileJavaCall").get(0));
	}

	@Test
	public void clipboardAndInstaller() {
		CherishUtility.SetClipboard("invite 42");
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("invite 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		// The install must start a view intent on the file's URI with the package-archive MIME
		// type.
		CherishUtility.installApk("/sdcard/game.apk");
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(new File("/sdcard/game.apk")), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void restartSchedulesTheLaunchAndFinishes() {
		// Only checks that some alarm is set and that the activity finishes, not when the alarm
		// fires.
		CherishUtility.DoRestart(-5);
		AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
		assertTrue(activity.isFinishing());
	}
}
