/*
 * Tests the two picture paths. An album pick in MainActivity sends its picture to
 * UserInfo.ShowPhoto as Base64 JPEG, and HeadImgManage saves the head photo to a file. Each test
 * starts from a 1600 x 1200 JPEG in the cache and checks that what comes out fits 500 x 750.
 * MediaProvider answers the media authority, with the test choosing the name of its path column.
 */
package com.tencent.tmgp.groom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Base64;

import com.tordavia.cherishutility.CherishUtility;
import com.tordavia.cherishutility.HeadImgManage;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PictureTest {
	private Activity activity;
	private File picture;

	// the media provider: its cursor gives the picture's path in the column named (_data), and it opens the picture
	public static class MediaProvider extends ContentProvider {
		/**
		 * Static so the test can set them before Robolectric creates the provider; they outlive a
		 * test, so each test that registers the provider sets both.
		 */
		static String path, column;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// One row with one column, whatever the query asks, so a reader looking for _data
			// finds the path only when column is _data.
			MatrixCursor cursor = new MatrixCursor(new String[] {column});
			cursor.addRow(new Object[] {path});
			return cursor;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Any URI opens the same file read-only.
			return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Before
	public void setUp() throws Exception {
		activity = Start.launch();
		picture = new File(activity.getCacheDir(), "picture.jpg");
		// A black picture larger than the 500 x 750 box both ways, so any output that fits must
		// have been scaled.
		ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "jpg", picture);
	}

	// the JPEG's size, which must fit 500 x 750
	private static void assertFits(byte[] jpeg) throws IOException {
		BufferedImage image = ImageIO.read(new java.io.ByteArrayInputStream(jpeg));
		assertTrue(image.getWidth() <= 500 && image.getHeight() <= 750);
	}

	@Test
	public void albumPickSendsTheScaledPictureToTheGame() throws Exception {
		MediaProvider.path = picture.getPath();
		MediaProvider.column = "_data";
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		((MainActivity) activity).TakePickChoose();
		// The pick intent is the request the results answer; a cancelled result must send nothing
		// to the game.
		Intent pick = shadowOf(activity).getNextStartedActivity();
		shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertTrue(GameMessages.to("UserInfo.ShowPhoto").isEmpty());

		// The message is read at once, without await, so with the _data column present the picture
		// is sent on the calling thread.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		assertFits(Base64.decode(GameMessages.to("UserInfo.ShowPhoto").get(0), Base64.DEFAULT));
	}

	@Test
	public void albumPictureWithoutItsPathIsCompressedOnAThread() throws Exception {
		((MainActivity) activity).onActivityResult(MainActivity.PIC_TAKE_PICK, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		assertFits(Base64.decode(GameMessages.await("UserInfo.ShowPhoto"), Base64.DEFAULT));

		// a media provider with no _data column
		ShadowLog.clear();
		// The log was cleared so await returns only this case's message; with the column named
		// title the cursor has no _data, and the picture must still arrive scaled.
		MediaProvider.path = picture.getPath();
		MediaProvider.column = "title";
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		((MainActivity) activity).onActivityResult(MainActivity.PIC_TAKE_PICK, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		assertFits(Base64.decode(GameMessages.await("UserInfo.ShowPhoto"), Base64.DEFAULT));
	}

	@Test
	public void headPhotoFromTheAlbumIsSavedOrCancelled() throws Exception {
		// TakePhoto starts HeadImgManage, which GetInActivityActivity shows as 1; the started
		// intent is then built into a real activity so its own pick request can be answered.
		CherishUtility.TakePhoto(MainActivity.PIC_TAKE_PICK);
		assertEquals(1, CherishUtility.GetInActivityActivity());
		HeadImgManage head = Robolectric.buildActivity(HeadImgManage.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		Intent pick = shadowOf(head).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// A file URI is loaded, saved and reported: the result is saved, the in-process flag is 0
		// and the activity is finishing.
		shadowOf(head).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		assertEquals(HeadImgManage.RESULT_SAVED, CherishUtility.GetTakePhontResult());
		assertEquals(0, CherishUtility.GetInActivityActivity());
		assertTrue(head.isFinishing());
		assertFits(java.nio.file.Files.readAllBytes(new File(CherishUtility.getProjectSDCardPath(), HeadImgManage.FILE_NAME).toPath()));

		// A cancelled second round gives not-saved and clears the in-process flag just the same.
		CherishUtility.TakePhoto(MainActivity.PIC_TAKE_PICK);
		head = Robolectric.buildActivity(HeadImgManage.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		shadowOf(head).receiveResult(shadowOf(head).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertEquals(HeadImgManage.RESULT_NOT_SAVED, CherishUtility.GetTakePhontResult());
		assertEquals(0, CherishUtility.GetInActivityActivity());
	}
}
