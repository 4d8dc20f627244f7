/*
 * Shows a popup with camera, gallery and cancel buttons for choosing a head picture. The camera
 * writes straight into one file, and a gallery pick is copied into the same file in
 * onActivityResult, which the host activity has to forward here. When that file exists it is
 * passed to getPhoto of InformationActivity or PersonalActivity.
 */
package net.elnora.nice.widget.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.elnora.nice.R;
import net.elnora.nice.activity.InformationActivity;
import net.elnora.nice.activity.PersonalActivity;
import net.elnora.nice.utils.LogUtil;

/**
 * Takes a photo or picks one from the gallery for the head picture, and hands the file to the
 * activity's getPhoto(true, file).
 */
public class InfoPopupWindow extends PopupWindow implements View.OnClickListener {

	private static final String LOG_TAG = "InfoPopupWindow";

	public static final int TAKE_PHOTO = 101;
	public static final int PICK_PHOTO = 102;

	private Activity activity;
	/**
	 * This is one fixed file, head_pic.jpg, so each new photo or pick overwrites the previous one.
	 */
	private File photo;

	public InfoPopupWindow(Activity activity, Context context, View.OnClickListener listener, boolean isHeadPic) {
		// The last argument makes the popup focusable, so it receives touches and the back key.
		super(LayoutInflater.from(context).inflate(R.layout.popup_winddow, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		this.activity = activity;
		// getExternalCacheDir returns null when external storage is unavailable, and then the
		// internal cache folder is used.
		photo = new File(context.getExternalCacheDir() != null ? context.getExternalCacheDir()
				: context.getCacheDir(), "head_pic.jpg");
		View view = getContentView();
		view.findViewById(R.id.get_phone_pai).setOnClickListener(this);
		view.findViewById(R.id.get_photo_phone).setOnClickListener(this);
		view.findViewById(R.id.get_photo_exit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_phone_pai:
			Intent take = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// With EXTRA_OUTPUT the camera app writes the full picture to the file instead of
			// returning it in the result Intent. That is why TAKE_PHOTO needs no data later.
			take.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
			// The result goes to the activity, which must pass it on to onActivityResult here,
			// with request codes 101 or 102.
			activity.startActivityForResult(take, TAKE_PHOTO);
			break;
		case R.id.get_photo_phone:
			Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			pick.setType("image/*");
			activity.startActivityForResult(pick, PICK_PHOTO);
			break;
		default:
			break;
		}
		// The popup closes after any button, cancel included.
		dismiss();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed pick or shot ends here without calling getPhoto.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		// The picked content is copied into the same file that the camera path uses.
		if (requestCode == PICK_PHOTO && data != null && data.getData() != null) {
			try {
				InputStream in = activity.getContentResolver().openInputStream(data.getData());
				OutputStream out = new FileOutputStream(photo);
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				in.close();
				out.close();
			} catch (IOException e) {
				LogUtil.e(LOG_TAG, "pick->IOException:" + e.getMessage());
				// If the copy fails, getPhoto is not called.
				return;
			}
		} else if (requestCode != TAKE_PHOTO) {
			// Request codes other than 101 and 102 are ignored, so the activity can forward every
			// result here.
			return;
		}
		// For a camera result the file exists only if the camera app wrote it.
		if (photo.exists()) {
			// Any other activity type gets no callback.
			if (activity instanceof InformationActivity) {
				((InformationActivity) activity).getPhoto(true, photo);
			} else if (activity instanceof PersonalActivity) {
				((PersonalActivity) activity).getPhoto(true, photo);
			}
		}
	}
}
