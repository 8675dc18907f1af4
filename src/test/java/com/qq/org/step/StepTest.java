/*
 * Exercises the step-counting service through the IService binder it returns from onBind, feeding
 * it fake accelerometer events through Robolectric's ShadowSensorManager. A step is a z reading
 * that rises above AppData.sensitivity after a lower reading and at least AppData.interval ms
 * after the previous step; the tests build such sequences with reading(). Other tests check how
 * counts persist to SQLite, how the home screen binds this same service and uploads changes, how
 * listeners are unregistered, and how Bluetooth signal levels are sent for a region lookup.
 */
package com.qq.org.step;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.TextView;

import com.example.stepdemo.BlueToothLogic;
import com.example.stepdemo.Result;
import com.example.stepdemo.SpotBean;
import com.garlavan.event.IService;
import com.garlavan.event.MyService;
import com.garlavan.global.AppData;
import com.garlavan.preferences.TargetPreference;
import com.qq.org.AppDriver;
import com.qq.org.MainActivity;
import com.qq.org.R;
import com.qq.org.task.TaskTest;

import java.util.Arrays;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import server.Server;

@RunWith(RobolectricTestRunner.class)
public class StepTest {

	private Application app;
	private ShadowSensorManager sensors;
	/**
	 * Created once per test instance and registered in setUp, so every reading() goes to the
	 * listeners that the service put on this sensor.
	 */
	private Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

	@Before
	public void setUp() throws Exception {
		Server.start();
		app = RuntimeEnvironment.getApplication();
		sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		sensors.addSensor(accelerometer);
	}

	/** 系统创建计步服务，返回它交给bindService的IBinder */
	private IService newService() {
		MyService s = Robolectric.buildService(MyService.class).create().get();
		// Goes through Stub.asInterface as a client would, so the tests call the service only
		// through its AIDL methods.
		return IService.Stub.asInterface(s.onBind(new Intent()));
	}

	/** 加速度z分量为重力加上extra(m/s²)，时间为ms毫秒 */
	private void reading(float extra, long ms) {
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { 0, 0, SensorManager.GRAVITY_EARTH + extra }).setTimestamp(ms * 1000000).build());
	}

	/** 51步后今天的记录写入SQLite，下次启动按create_time找回；每11步批量记下扫总；resetCalorie清零 */
	@Test
	public void stepsAreKeptForTheDayAndLogged() throws Exception {
		IService service = newService();
		service.setUser("sample_user");
		service.startCalorie();
		for (int i = 1; i <= 51; i++) {
			// A reading above the threshold followed by one at rest 500 ms later makes one full
			// step, one second apart, 51 times.
			reading(AppData.sensitivity + 1, i * 1000);
			reading(0, i * 1000 + 500);
		}
		assertEquals(51, service.getFrequency());

		// A fresh service for the same user must reload today's count from the database rather
		// than start at zero.
		IService again = newService();
		again.setUser("sample_user");
		assertEquals(51, again.getFrequency());
		SQLiteDatabase db = app.openOrCreateDatabase("garlavan.db", Context.MODE_PRIVATE, null);
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "calorie"));
		// The asserted counts are one day row in "calorie" and 44 rows in "saozong".
		assertEquals(44, DatabaseUtils.queryNumEntries(db, "saozong"));
		db.close();

		again.resetCalorie();
		assertEquals(0, again.getFrequency());
	}

	/** 低于灵敏度，或距上一步不足interval毫秒的读数不算一步 */
	@Test
	public void weakOrTooSoonReadingCountsNothing() throws Exception {
		IService service = newService();
		service.setUser("sample_user");
		service.startCalorie();
		reading(AppData.sensitivity + 0.1f, 1000);
		// The drop below the threshold ends the first step; the next rise comes 1 ms short of
		// interval after it, so it must not count.
		reading(AppData.sensitivity - 0.1f, 1001);
		reading(AppData.sensitivity + 0.1f, 1000 + AppData.interval - 1);
		reading(AppData.sensitivity - 0.1f, 1000 + AppData.interval);
		assertEquals(1, service.getFrequency());

		// Exactly interval ms after the first step is enough, so the limit is inclusive: 1000 +
		// interval counts as step 2.
		reading(AppData.sensitivity + 0.1f, 1000 + AppData.interval);
		assertEquals(2, service.getFrequency());
	}

	/** 慢步：一步的峰值停在灵敏度之上超过interval，仍只算一步 */
	@Test
	public void slowStrideCountsOnce() throws Exception {
		IService service = newService();
		service.setUser("sample_user");
		service.startCalorie();
		for (int i = 1; i <= 10; i++) {
			reading(AppData.sensitivity + 1, i * 1000);
			// The second high reading comes with no low reading between, so it belongs to the same
			// stride even though it is more than interval later.
			reading(AppData.sensitivity + 1, i * 1000 + AppData.interval + 100);
			reading(0, i * 1000 + 700);
		}
		assertEquals(10, service.getFrequency());
	}

	/** 主页绑定计步服务；步数变化时上传，显示服务器算出的今天总数 */
	@Test
	public void homeUploadsEachChangeAndShowsTheServersTotal() throws Exception {
		AppDriver.signIn("1", "小明");
		// MainActivity's bindService receives this freshly created service's binder instead of
		// starting a real one.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyService.class),
				newService().asBinder());
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity home = controller.get();
		TextView name = home.findViewById(R.id.main_user_name);
		TextView cal = home.findViewById(R.id.main_user_cal);
		assertTrue(AppDriver.until(() -> "小明".equals(name.getText().toString())));

		reading(AppData.sensitivity + 1, 1000);
		// cal shows the server's daily total after the upload, so each assertion waits for a round
		// trip and not just for the local count.
		assertTrue(AppDriver.until(() -> "1".equals(cal.getText().toString()), 15000));
		reading(0, 1500);
		reading(AppData.sensitivity + 1, 2000);
		assertTrue(AppDriver.until(() -> "2".equals(cal.getText().toString()), 15000));
		// three steps between two looks: all three go up
		for (int i = 3; i <= 5; i++) {
			reading(0, i * 1000 - 500);
			reading(AppData.sensitivity + 1, i * 1000);
		}
		assertTrue(AppDriver.until(() -> "5".equals(cal.getText().toString()), 15000));

		// closed: the 3-second look stops
		Set<Thread> looks = TaskTest.sleeping(MainActivity.class.getName() + "$");
		assertEquals(1, looks.size());
		controller.destroy();
		// Once destroyed, the activity's polling thread must end; a thread still alive would keep
		// uploading for a dead screen.
		assertTrue(AppDriver.until(() -> looks.stream().noneMatch(Thread::isAlive)));
	}

	/** 服务销毁或重设用户时注销旧的加速度监听 */
	@Test
	public void serviceLetsGoOfTheAccelerometer() throws Exception {
		ServiceController<MyService> c = Robolectric.buildService(MyService.class).create();
		IService service = IService.Stub.asInterface(c.get().onBind(new Intent()));
		service.setUser("sample_user");
		service.startCalorie();
		service.setUser("sample_user");
		// Calling setUser and startCalorie twice must replace the listener, not add a second one,
		// so the count stays at 1.
		service.startCalorie();
		assertEquals(1, sensors.getListeners().size());
		c.destroy();
		assertTrue(sensors.getListeners().isEmpty());
	}

	/** 上传蓝牙点(平均信号)，服务器按已知信标算出区域、距离与停留时间 */
	@Test
	public void blueToothSpotsGiveTheNearestRegion() {
		SpotBean near = spot("C4:BE:84:00:00:01", "-60", "-70");
		SpotBean far = spot("C4:BE:84:00:00:02", "-79");
		// The list is given far spot first, so the nearest region cannot come from the order in
		// the list.
		BlueToothLogic.getInstance().setListSpotBean(Arrays.asList(far, near));

		Result r = BlueToothLogic.getInstance().getBlueTooth();
		assertEquals("0", r.getRt());
		assertEquals("人民广场", r.getRegion());
		assertEquals("2.0", r.getDist());
		assertEquals("0", r.getTime());
	}

	private SpotBean spot(String mac, String... levels) {
		SpotBean s = new SpotBean();
		s.setUserId("1");
		s.setMac(mac);
		for (String level : levels) {
			// Called before each setLevel, so the near spot carries two levels whose average is
			// sent.
			s.moveLevelList();
			s.setLevel(level);
		}
		return s;
	}

	@Test
	public void targetPreferenceCanBeCreated() {
		// An empty attribute set is enough to build the preference and its EditText.
		TargetPreference p = new TargetPreference(app, Robolectric.buildAttributeSet().build());
		assertNotNull(p.getEditText());
	}
}
