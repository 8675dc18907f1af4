/*
 * Drives the "Mine" screens under Robolectric against the in-process Server. Before each test,
 * user 1 signs in and user 1's record is loaded into ContentUtil, as the home screen would load
 * it. pollServer starts UtilService with a location fix, so its polls reach the server; @After
 * clears the fix again. MediaScanner stands in for the device scanner during the head-picture
 * flow, and failsOnNoNumber runs the same failure check on three save screens. Server state is
 * read back from Server.store to check what was really saved.
 */
package com.qq.org.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qq.org.ActivityCollector;
import com.qq.org.AppDriver;
import com.qq.org.BaseActivity;
import com.qq.org.BaseInterfaceImpl;
import com.qq.org.MainActivity;
import com.qq.org.R;
import com.qq.org.login.MainLoginActivity;
import com.qq.org.photo.mine.MyPhotoWallActivity;
import com.qq.org.util.ContentUtil;
import com.qq.org.util.UtilService;
import com.qq.org.util.model.CheckMessage;
import com.qq.org.util.model.UserInfo;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Server;
import server.Xml;

/** "Mine": the user's page, the head picture, notifications, log out, name, signature, feedback and about. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

	@Before
	public void signIn() throws Exception {
		Server.start();
		AppDriver.signIn("1", "小明");
		// the user's record, as the home screen loads it into ContentUtil
		Map<String, String> condition = new HashMap<String, String>();
		condition.put("url", ContentUtil.REQUEST_URL);
		condition.put("param", "<opType>getUserInfoById</opType><userId>1</userId>");
		// The upload test later compares this record with the server's stored head.
		ContentUtil.getInstance().userInfo = (UserInfo) new BaseInterfaceImpl().getObjectInfo(condition, new UserInfo());
	}

	@After
	public void noLocation() {
		System.clearProperty("location.lat");
		System.clearProperty("location.lon");
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static Map<String, String> user1() {
		// Reads user 1's row straight from the server's store, so it shows what was saved, not
		// what the app holds.
		return Server.store.find("user", "userId", "1");
	}

	/** Starts UtilService with a location fix, so that it polls the server (uploadGPS) every 5 s. */
	static void pollServer() {
		// These properties give the service its fix. The @After of this class and of AchiTest
		// clears them.
		System.setProperty("location.lat", "31.2304");
		System.setProperty("location.lon", "121.4737");
		// create() alone starts the service.
		Robolectric.buildService(UtilService.class).create();
	}

	@Test
	public void mineShowsTheUserOpensEachRowAndFollowsHasAch() {
		MainActivity home = AppDriver.start(MainActivity.class);
		// The name loads asynchronously, so the test waits for it.
		assertTrue(AppDriver.until(() -> "小明".equals(text(home, R.id.main_user_name))));
		home.findViewById(R.id.main_user_head).performClick();
		Activity mine = AppDriver.next(home);
		assertEquals(MineActivity.class, mine.getClass());
		assertEquals("小明", text(mine, R.id.myuser_name));
		assertEquals("每天一万步", text(mine, R.id.gexing_text));
		int[] rows = { R.id.mine_name, R.id.mine_geqian, R.id.mine_myphotowall, R.id.mine_myachi, R.id.mine_feedback,
				R.id.mine_about };
		Class<?>[] screens = { Mine_usernameActivity.class, Mine_geqianActivity.class, MyPhotoWallActivity.class,
				Mine_achiActivity.class, Mine_feedbackActivity.class, Mine_aboutActivity.class };
		for (int i = 0; i < rows.length; i++) {
			mine.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
		}
		// user 1 has a claimable achievement: the service's poll turns the dot on
		assertEquals(View.GONE, mine.findViewById(R.id.img_hint).getVisibility());
		pollServer();
		assertTrue(AppDriver.until(() -> mine.findViewById(R.id.img_hint).getVisibility() == View.VISIBLE));
	}

	/** The device's media scanner: Android hands it the camera's file: output of an app of targetSdk < 30. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			// Any path passed in comes back as a file Uri under EXTRA_STREAM. The other members
			// answer nothing.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void headPictureFromCameraOrGalleryIsCroppedAndUploaded() {
		// Storage is marked mounted and the scanner is registered under MediaStore's authority
		// before the screen starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		MineActivity mine = AppDriver.start(MineActivity.class);
		ShadowActivity shadow = shadowOf(mine);
		// gallery: the picked picture goes to the crop
		mine.findViewById(R.id.mine_user).performClick();
		popupButton(R.id.item_popupwindows_Photo).performClick();
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The picked content Uri goes to the crop unchanged as its data.
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(picked, crop.getData());
		// camera: the photo goes to the crop, the cropped picture is shown and uploaded
		mine.findViewById(R.id.mine_user).performClick();
		popupButton(R.id.item_popupwindows_camera).performClick();
		Intent camera = shadow.getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// cancelled, nothing is cropped
		shadow.receiveResult(camera, Activity.RESULT_CANCELED, null);
		assertNull(shadow.getNextStartedActivityForResult());
		mine.findViewById(R.id.mine_user).performClick();
		popupButton(R.id.item_popupwindows_camera).performClick();
		camera = shadow.getNextStartedActivityForResult().intent;
		// With no data in the camera's result, the crop's input is the EXTRA_OUTPUT Uri handed to
		// the camera.
		shadow.receiveResult(camera, Activity.RESULT_OK, null);
		crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());
		String oldHead = user1().get("userHead");
		// The crop returns a 300×300 bitmap under "data". The upload replaces userHead on the
		// server, and ContentUtil's record takes the new head while keeping the name.
		shadow.receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
		assertTrue(AppDriver.until(() -> "个人头像上传成功".equals(ShadowToast.getTextOfLatestToast())));
		assertNotEquals(oldHead, user1().get("userHead"));
		assertEquals(user1().get("userHead"), ContentUtil.getInstance().userInfo.getUserHead());
		assertEquals("小明", ContentUtil.getInstance().userInfo.getUserName());
	}

	static View popupButton(int id) {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	@Test
	public void notificationSwitchMutesTheServiceReminder() {
		MineActivity mine = AppDriver.start(MineActivity.class);
		View sw = mine.findViewById(R.id.notification);
		// The background's resource id reflects the switch: mine_open means on. A click stores
		// nofi_code "1" and shows mine_close.
		assertEquals(R.drawable.mine_open, shadowOf(sw.getBackground()).getCreatedFromResId());
		sw.performClick();
		assertEquals("1", mine.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("nofi_code", ""));
		assertEquals(R.drawable.mine_close, shadowOf(sw.getBackground()).getCreatedFromResId());
		// switched off, the service's poll leaves the reminder alone
		ContentUtil.getInstance().showMsg = false;
		pollServer();
		CheckMessage first = ContentUtil.getInstance().message;
		assertTrue(AppDriver.until(() -> ContentUtil.getInstance().message != first));
		assertEquals(false, ContentUtil.getInstance().showMsg);
		// switched on: a poll in the foreground arms it, one in the background shows it
		sw.performClick();
		assertEquals("0", mine.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("nofi_code", ""));
		assertTrue(AppDriver.until(() -> ContentUtil.getInstance().showMsg));
		// The running-process list is faked so the app reads as in the background; the next poll
		// then posts one notification.
		ActivityManager.RunningAppProcessInfo app = new ActivityManager.RunningAppProcessInfo(mine.getPackageName(), 1, null);
		app.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf((ActivityManager) mine.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(app));
		NotificationManager nm = (NotificationManager) mine.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(AppDriver.until(() -> shadowOf(nm).size() == 1));
	}

	@Test
	public void logOutClosesEveryScreenAndOpensTheLoginChooser() {
		MineActivity mine = AppDriver.start(MineActivity.class);
		Activity feedback = AppDriver.start(Mine_feedbackActivity.class);
		// Quit finishes every tracked screen, empties ActivityCollector and opens
		// MainLoginActivity with type 1.
		mine.findViewById(R.id.quit).performClick();
		assertTrue(mine.isFinishing() && feedback.isFinishing());
		assertTrue(ActivityCollector.activities.isEmpty());
		Intent login = shadowOf(mine).getNextStartedActivity();
		assertEquals(MainLoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(1, login.getIntExtra("type", 0));
	}

	@Test
	public void nameAndSignatureAreSavedAndShownOnMine() {
		MineActivity mine = AppDriver.start(MineActivity.class);
		mine.findViewById(R.id.mine_name).performClick();
		Activity name = AppDriver.next(mine);
		// The current name is 2 characters of at most 12.
		assertEquals("2/12", text(name, R.id.save_text_num));
		((EditText) name.findViewById(R.id.save_text)).setText(" 小明<明> ");
		name.findViewById(R.id.save).performClick();
		assertTrue(AppDriver.until(name::isFinishing));
		assertEquals("小明<明>", user1().get("userName"));
		assertEquals("小明<明>", text(mine, R.id.myuser_name));

		mine.findViewById(R.id.mine_geqian).performClick();
		Activity sign = AppDriver.next(mine);
		((EditText) sign.findViewById(R.id.save_text)).setText("走路让我快乐每一天");
		// 9 characters of at most 40.
		assertEquals("9/40", text(sign, R.id.save_text_num));
		sign.findViewById(R.id.save).performClick();
		assertTrue(AppDriver.until(sign::isFinishing));
		assertEquals("走路让我快乐每一天", user1().get("userSign"));
		// Mine shows the first five characters of a longer signature followed by "...".
		assertEquals("走路让我快...", text(mine, R.id.gexing_text));
	}

	@Test
	public void feedbackRefusesAnEmptyTextAndSendsOthers() {
		Activity feedback = AppDriver.start(Mine_feedbackActivity.class);
		// An empty text is refused with a toast before anything is sent.
		feedback.findViewById(R.id.save).performClick();
		assertEquals("反馈意见不能为空!", ShadowToast.getTextOfLatestToast());
		((EditText) feedback.findViewById(R.id.save_text)).setText("希望能加上夜跑模式");
		assertEquals("9/500", text(feedback, R.id.save_text_num));
		feedback.findViewById(R.id.save).performClick();
		assertTrue(AppDriver.until(feedback::isFinishing));
		assertEquals("反馈提交成功", ShadowToast.getTextOfLatestToast());
		// Exactly one feedback row with this user and text is stored.
		assertEquals(1, Server.store.where("feedback", f -> f.get("userId").equals("1")
				&& f.get("content").equals("希望能加上夜跑模式")).size());
	}

	/** A reply that is no number fails as "1" does: the screen stays, its dialog closes. */
	static void failsOnNoNumber(String op, Class<? extends BaseActivity> cls, String toast) {
		// The handler is restored in finally, so the next call starts against the normal server.
		Server.Op old = Server.OPS.put(op, req -> Xml.rt("busy"));
		try {
			BaseActivity screen = AppDriver.start(cls);
			((EditText) screen.findViewById(R.id.save_text)).setText("走路");
			screen.findViewById(R.id.save).performClick();
			assertTrue(AppDriver.until(() -> toast.equals(ShadowToast.getTextOfLatestToast())));
			// dg is the screen's progress dialog; it must be closed and the screen still open.
			assertFalse(screen.isFinishing() || screen.dg.isShowing());
		} finally {
			Server.OPS.put(op, old);
		}
	}

	@Test
	public void feedbackNameAndSignatureFailOnAReplyThatIsNoNumber() {
		failsOnNoNumber("feedback", Mine_feedbackActivity.class, "反馈提交失败，请重试");
		failsOnNoNumber("updateUserName", Mine_usernameActivity.class, "昵称修改失败，请重试");
		failsOnNoNumber("updateSign", Mine_geqianActivity.class, "保存失败，请重试");
		// Every failed update leaves the stored name as it was.
		assertEquals("小明", user1().get("userName"));
	}

	@Test
	public void aboutOpensWithItsHead() {
		MineActivity mine = AppDriver.start(MineActivity.class);
		mine.findViewById(R.id.mine_about).performClick();
		Activity about = AppDriver.next(mine);
		// The title shows the about screen's head, and back finishes the screen.
		assertEquals("关 于", text(about, R.id.title));
		about.findViewById(R.id.back).performClick();
		assertTrue(about.isFinishing());
	}
}
