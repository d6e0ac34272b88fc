/*
 * Starts the app for every test here: launch looks up the package's launch intent, loads the
 * activity class it names and takes it through Robolectric's create, start and resume. Tests
 * therefore use whichever launcher the manifest declares. The run test prints the first facts the
 * game asks for.
 */
package com.tencent.tmgp.groom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tordavia.cherishutility.CherishUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The start, run under Robolectric by the README's command (surefire's default names leave it out of the tests):
// Android launches the manifest's launcher activity in the app's application, then the game makes its first calls.
@RunWith(RobolectricTestRunner.class)
public class Start {

	// starts the launcher activity as Android does and returns it
	public static Activity launch() throws ClassNotFoundException {
		Context app = RuntimeEnvironment.getApplication();
		// Null if the manifest declares no launcher, and then the next line throws.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class comes from the manifest through the intent; asSubclass throws
		// ClassCastException if it is not an Activity.
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(launcher, intent).setup().get();
	}

	@Test
	public void run() throws Exception {
		Activity activity = launch();
		// Only prints, so this test passes unless a call throws.
		System.out.println("application: " + activity.getApplication().getClass().getName());
		System.out.println("launcher activity: " + activity.getClass().getName());
		System.out.println("CherishUtility.getVersion(): " + CherishUtility.getVersion());
		System.out.println("CherishUtility.getApkName(): " + CherishUtility.getApkName());
		System.out.println("CherishUtility.getPhoneModel(): " + CherishUtility.getPhoneModel());
		System.out.println("CherishUtility.isNetWorkWifi(): " + CherishUtility.isNetWorkWifi());
	}
}
