/*
 * Short-lived activity between the game and the camera or album. onCreate starts one request, and
 * onActivityResult saves the answer, sets the static flags and finishes. The game polls OutResult
 * and InActivityProcess to learn when the round trip has ended and how.
 */
package com.tordavia.cherishutility;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.tencent.tmgp.groom.MainActivity;
import com.tencent.tmgp.groom.PhotoUtil;

import java.io.File;
import java.io.FileOutputStream;

// Takes the head photo for the game: type 1 with the camera, type 2 from the album.
// The picture, scaled and compressed, is saved as FILE_NAME under CherishUtility.getProjectSDCardPath().
public class HeadImgManage extends Activity {
	public static final String FILE_NAME = "head.jpg";
	public static final int RESULT_SAVED = 1;
	public static final int RESULT_NOT_SAVED = -1; // cancelled or failed
	public static int OutResult = 0;
	public static int InActivityProcess = 0;

	public static int GetResult() {
		return OutResult;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated activity's request is still pending, so starting another would open a second
		// chooser.
		if (savedInstanceState != null) {
			return;
		}
		// The type is also the request code, which onActivityResult uses to choose how to read the
		// picture.
		int type = getIntent().getIntExtra("type", MainActivity.PIC_TAKE_PHOTO);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (type == MainActivity.PIC_TAKE_PICK) {
			intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		}
		startActivityForResult(intent, type);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Set first so that a cancel, missing data or an exception leaves not-saved.
		OutResult = RESULT_NOT_SAVED;
		if (resultCode == RESULT_OK && data != null) {
			try {
				// A pick is loaded in full from its URI; a capture gives only the bitmap in its
				// data extra.
				Bitmap bm = requestCode == MainActivity.PIC_TAKE_PICK
						? MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData())
						: (Bitmap) data.getExtras().get("data");
				File file = new File(CherishUtility.getProjectSDCardPath(), FILE_NAME);
				file.getParentFile().mkdirs();
				FileOutputStream fos = new FileOutputStream(file);
				PhotoUtil.compressImage(bm, 40, 500f, 750f).compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.close();
				OutResult = RESULT_SAVED;
			} catch (Exception e) {
				Log.e("Unity", "HeadImgManage: picture not saved " + e);
			}
		}
		// Cleared on every outcome before the activity closes.
		InActivityProcess = 0;
		finish();
	}
}
