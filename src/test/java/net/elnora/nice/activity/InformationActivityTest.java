/*
 * Checks the profile screen and its editors against the test server. The profile fields load from
 * the server's user record, and nickname and gender edits are saved and shown. A picked picture is
 * uploaded as the head picture and downloaded to a file when the screen is left. picture writes a
 * small file and wraps its Uri the way the gallery returns it. next clicks a row, asserts which
 * screen it starts and opens that screen from the started intent. One test recreates the screen
 * between the pick and its result to check that the upload still happens.
 */
package net.elnora.nice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;

import net.elnora.nice.AppTestCase;
import net.elnora.nice.R;
import net.elnora.nice.bean.NiceUserInfo;
import net.elnora.nice.service.DownHeadPicService;
import net.elnora.nice.widget.popupwindow.InfoPopupWindow;

public class InformationActivityTest extends AppTestCase {

	@Test
	public void profileShowsTheServersFields() throws Exception {
		String uid = registerAndLogIn();
		JSONObject user = server.db.user(uid);
		// The record is changed before the screen opens, so the load the screen does on opening
		// picks these values up.
		user.put("declaration", "夏天之前瘦十斤");
		user.put("gender", "女");
		user.put("height", "160");
		InformationActivity profile = open(InformationActivity.class);
		waitUntil(() -> "夏天之前瘦十斤".equals(text(profile, R.id.tv_declaration_info)));
		assertEquals(user.getString("name"), text(profile, R.id.tv_name_info));
		// The telephone row shows the account name, which is the phone number in these tests.
		assertEquals(user.getString("name"), text(profile, R.id.tv_telephone_info));
		assertEquals("女", text(profile, R.id.tv_gender_info));
		assertEquals("160", text(profile, R.id.tv_new_height_info));
		// No weight was set, so the row shows its placeholder.
		assertEquals("请填写", text(profile, R.id.tv_new_weight_info));
		assertEquals(user.getString("head_pic"), NiceUserInfo.getInstance().getHead_pic());
	}

	@Test
	public void editedNicknameIsSavedAndShownOnReturn() throws Exception {
		String uid = registerAndLogIn();
		// A controller is kept so the screen can later be paused and resumed; the resume is what
		// shows the new nickname.
		ActivityController<InformationActivity> profile = Robolectric.buildActivity(InformationActivity.class).setup();
		UserNameActivity edit = (UserNameActivity) next(profile.get(), R.id.rl_new_name, UserNameActivity.class);
		type(edit, R.id.user_name, "小林");
		click(edit, R.id.tv_submit);
		waitUntil(() -> edit.isFinishing());
		assertEquals("小林", server.db.user(uid).getString("nickname"));
		profile.pause().resume();
		assertEquals("小林", text(profile.get(), R.id.tv_name_info));
	}

	@Test
	public void genderIsPickedFromTheTwoChoices() throws Exception {
		String uid = registerAndLogIn();
		InformationActivity profile = open(InformationActivity.class);
		UserGenderActivity edit = (UserGenderActivity) next(profile, R.id.rl_gender, UserGenderActivity.class);
		click(edit, R.id.radio_lady);
		click(edit, R.id.tv_submit);
		waitUntil(() -> edit.isFinishing());
		assertEquals("女", server.db.user(uid).getString("gender"));
	}

	@Test
	public void pickedPictureBecomesTheHeadPictureAndIsSavedOnLeaving() throws Exception {
		String uid = registerAndLogIn();
		InformationActivity profile = open(InformationActivity.class);
		click(profile, R.id.img_header_pic_home_my_yes);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// The popup's choose-from-phone entry starts an ACTION_PICK intent, and its result is then
		// fed back as the picked picture.
		popup.getContentView().findViewById(R.id.get_photo_phone).performClick();
		Intent pick = shadowOf(profile).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, picture());
		JSONObject user = server.db.user(uid);
		// The upload is done once the server's head_pic contains "upload/"; the toast and the user
		// singleton are checked only after that.
		waitUntil(() -> user.getString("head_pic").contains("upload/"));
		waitUntil(() -> "头像上传成功".equals(toast()));
		assertEquals(user.getString("head_pic"), NiceUserInfo.getInstance().getHead_pic());

		// the new picture is shown 500 ms after the reply
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// Leaving the screen starts DownHeadPicService with the new head picture's address in
		// download_url_flag.
		profile.onBackPressed();
		Intent save = shadowOf(profile).getNextStartedService();
		assertEquals(DownHeadPicService.class.getName(), save.getComponent().getClassName());
		assertEquals(user.getString("head_pic"), save.getStringExtra("download_url_flag"));
		// The service is created and started by hand, because Robolectric only records that the
		// screen started it.
		DownHeadPicService service = Robolectric.buildService(DownHeadPicService.class, save).create().get();
		service.onStartCommand(save, 0, 1);
		waitUntil(() -> "头像已保存".equals(toast()));
		File saved = new File(service.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), "head_pic.png");
		// The saved file's length equals the seven bytes picture() wrote, so what was downloaded
		// is the picture that was uploaded.
		assertEquals(7, saved.length());
	}

	@Test
	public void pictureReturnedToTheRecreatedScreenIsUploaded() throws Exception {
		String uid = registerAndLogIn();
		ActivityController<InformationActivity> profile = Robolectric.buildActivity(InformationActivity.class).setup();
		click(profile.get(), R.id.img_header_pic_home_my_yes);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.get_photo_phone).performClick();
		// Recreating between the pick and its result checks that the pending pick survives; the
		// result goes to the new instance under InfoPopupWindow.PICK_PHOTO.
		profile.recreate();
		profile.get().onActivityResult(InfoPopupWindow.PICK_PHOTO, Activity.RESULT_OK, picture());
		waitUntil(() -> server.db.user(uid).getString("head_pic").contains("upload/"));
	}

	@Test
	public void personalPageOpensThePicturePopupAndThePasswordChange() throws Exception {
		registerAndLogIn();
		PersonalActivity personal = open(PersonalActivity.class);
		click(personal, R.id.img_header_pic_home_my_yes);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		next(personal, R.id.rl_change_password, AccountManagerActivity.class);
	}

	/** A picked picture, as the gallery hands it back. */
	private static Intent picture() throws Exception {
		File picture = File.createTempFile("pick", ".png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// Seven bytes, the length the download check expects.
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 });
		}
		return new Intent().setData(Uri.fromFile(picture));
	}

	/** Clicks a row of the screen and opens the edit screen that it starts. */
	static Activity next(Activity screen, int row, Class<? extends Activity> expected) {
		click(screen, row);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		// This fails before anything is opened when the row starts a different screen; callers
		// cast the returned screen to the expected class.
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return open(expected, intent);
	}
}
