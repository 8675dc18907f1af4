/*
 * Bound Android service that counts steps from the accelerometer and buffers the results for two
 * DAOs. Clients drive it through the IService binder. setUser loads or creates today's
 * CalorieInfo, attaches a listener that caches each change, and builds a CalorieListener.
 * startCalorie and stopCalorie register and unregister that listener. setUser must come first:
 * before it, start does nothing and the getters use a null mCalorieInfo. Caches are flushed when a
 * size limit is crossed or when saveData or saveData2 is called.
 */
package com.garlavan.event;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.ab.util.AbDateUtil;
import com.garlavan.dao.CalorieDao;
import com.garlavan.dao.SaoZongDao;
import com.garlavan.global.AppData;
import com.garlavan.global.Constant;
import com.garlavan.model.CalorieInfo;
import com.garlavan.model.SaoZongInfo;
import com.garlavan.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务-加速度传感器
 * 
 */
public class MyService extends Service {

  private final static String TAG = "MyService";

  // 传感器变量
  private SensorManager mSensorMgr = null;

  // 数据变量
  public static CalorieInfo mCalorieInfo = null;// 步行数据信息
  /**
   * Set true by startStep and false by stopStep, recording which was called last.
   */
  private static boolean mIsPlayCalorieListener = false;// 是否监听步行传感器

  // 计数器变量
  private CalorieListener mCalorieListener = null;// 步行事件监听


  // 数据库变量
  private CalorieDao mCalorieDao = null;// 步行数据Dao

  private SaoZongDao mSaoZongDao = null;// 扫总数据Dao

  // 桌面控件变量
  private AppWidgetManager appWidgetManager = null;// 桌面控件管理器

  // 缓存变量
  private AppData mAppData = null;// 保存用户设置信息

  /**
   * CalorieInfo entries added on each frequency change. Flushed through updateList when more than
   * 50 are held, or by saveCacheData.
   */
  private List<CalorieInfo> cacheList = null;

  /**
   * Step-count snapshots with timestamps. Flushed when more than 10 are held, or by
   * saveCacheData2.
   */
  private List<SaoZongInfo> cacheList2 = null;

  /**
   * 1 means no flush is running and 0 means one is. A flush skipped while it is 0 leaves the
   * entries cached for a later call.
   */
  private int semaphore = 1;
 
  
  

  @Override
  public void onCreate() {
    Log.d(TAG, "----MyService onCreate----");
    
    
    
    // 初始化传感器
    mSensorMgr = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

    // 清零广播:软件启动时调用
    broadcastReceiverButton();

    mCalorieDao = new CalorieDao(MyService.this);
    mSaoZongDao = new SaoZongDao(MyService.this);
    cacheList = new ArrayList<CalorieInfo>();
    cacheList2 = new ArrayList<SaoZongInfo>();

    // 获取控件管理器
    appWidgetManager = AppWidgetManager.getInstance(MyService.this);

    // 初始化数据
    initSetting();

    super.onCreate();
  }
  
  public void initSetting(){
  	mAppData = new AppData(MyService.this);
  }

  /**
   * 桌面按钮点击：清零
   */
  private void broadcastReceiverButton() {
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(Constant.ACTION_DESKTOP_CLICK_PLAY);// 桌面右侧按钮播放
    registerReceiver(mButtonBroadcastReceiver, intentFilter);
  }

  /**
   * 接收广播（接收到后不会在此中断广播链，还会继续传播，由所有有过滤条件的广播发送器处理）
   */
  private BroadcastReceiver mButtonBroadcastReceiver = new BroadcastReceiver() {
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (action.equals(Constant.ACTION_DESKTOP_CLICK_PLAY)) {
        // 暂不处理
      }
    }
  };

  /**
   * 设置用户信息
   * 
   * @param uId 用户id
   */
  public void setUserInfo(String uId) {
    // The new listener is built but not registered, so counting stays stopped until startStep is
    // called again.
    stopStep();// 旧的计数器先注销,startCalorie再注册新的
    
    String today=AbDateUtil.getCurrentDate("yyyy-MM-dd HH:mm:ss");
    String todayYMD=AbDateUtil.getCurrentDate("yyyy-MM-dd");

    // 查询当天存在的步数
    mCalorieDao.startReadableDatabase();
    // Matches rows whose create_time date part equals today's yyyy-MM-dd.
    List<CalorieInfo> mCalorieInfoList = mCalorieDao.queryList(" strftime('%Y-%m-%d',create_time) = ? ", new String[] { todayYMD });// 查询当天的数据
    mCalorieDao.closeDatabase();

    if (mCalorieInfoList == null || mCalorieInfoList.size() <= 0) {
      // 当天数据不存在,新建存储步数对象
    	UserInfo u=new UserInfo();
			u.setuId(uId);
      mCalorieInfo = new CalorieInfo(MyService.this,u);
      mCalorieInfo.setCreateTime(today);
      // 将新建对象保存进数据库

      mCalorieDao.startWritableDatabase(false);
      // Clears any rows for today so the following query can return only the inserted record.
      mCalorieDao.delete(" strftime('%Y-%m-%d',create_time) = ? ", new String[] { todayYMD });// 删除当天的数据

      mCalorieDao.insert(mCalorieInfo);
      // 将新建对象重新赋值(使id生效)
      List<CalorieInfo> mCalorieInfoListNew = mCalorieDao.queryList(" strftime('%Y-%m-%d',create_time) = ? ", new String[] { todayYMD });// 查询当天的数据
      mCalorieDao.closeDatabase();
      if (mCalorieInfoListNew != null && mCalorieInfoListNew.size() > 0) {
        // Re-reading gives the stored row with its database id. If the query returns nothing,
        // mCalorieInfo stays the unsaved new object.
        mCalorieInfo = mCalorieInfoListNew.get(0);// 默认第一个
        UserInfo user = new UserInfo();
				user.setuId(uId);
				mCalorieInfo.setUserInfo(user);
      }

    } else {
      mCalorieInfo = mCalorieInfoList.get(0);// 默认第一个
      UserInfo user = new UserInfo();
			user.setuId(uId);
			mCalorieInfo.setUserInfo(user);
			// setAppData is called only on this path.
			mCalorieInfo.setAppData(mAppData);
    }

    mCalorieInfo.setOnCalorieEventListener(new OnCalorieEventListener() {
      @Override
      public void onFrequencyChange(CalorieInfo calorieInfo) {

        // 更新所有桌面
        updateDesktops();

        cacheList.add(calorieInfo);

        // The check is strict, so the flush happens when the 51st entry is added.
        if (cacheList.size() > 50) {

          // 存储数据库
          mCalorieDao.startWritableDatabase(false);
          mCalorieDao.updateList(cacheList);
          mCalorieDao.closeDatabase();
          cacheList.clear();
        }

        // 添加扫总数据
        SaoZongInfo s = new SaoZongInfo();
        // The step count is read from the current mCalorieInfo field, not from the calorieInfo
        // argument.
        int step = mCalorieInfo.getFrequency();
        s.setStep(step);
        s.setCreateTime(AbDateUtil.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
        cacheList2.add(s);

        // The flush happens on the 11th entry, and only if no other flush holds semaphore.
        if (cacheList2.size() > 10) {// 10步后批量存储进数据库

          if (semaphore == 1) {

            semaphore--;

            // 存储扫总数据库
            mSaoZongDao.startWritableDatabase(false);
            mSaoZongDao.insertList(cacheList2);
            mSaoZongDao.closeDatabase();
            cacheList2.clear();

            semaphore++;
          }

        }

      }

      @Override
      public void onCalorieChange(CalorieInfo calorieInfo) {
        // 更新所有桌面
        updateDesktops();

      }

    });
    // 计数器
    mCalorieListener = new CalorieListener(MyService.this, mCalorieInfo);

  }

  /**
   * 停止记步
   */
  public void stopStep() {
    mIsPlayCalorieListener = false;
    if (mSensorMgr != null && mCalorieListener != null) {
      // The default accelerometer is used in both stopStep and startStep, so the same sensor is
      // registered and unregistered.
      Sensor sensor = mSensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
      mSensorMgr.unregisterListener(mCalorieListener, sensor);
    }
  }

  /**
   * 开始记步
   */
  public void startStep() {
    mIsPlayCalorieListener = true;
    if (mSensorMgr != null && mCalorieListener != null) {
      Sensor sensor = mSensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
      // SENSOR_DELAY_GAME sets a fast sampling rate, which gives step detection frequent readings.
      mSensorMgr.registerListener(mCalorieListener, sensor, SensorManager.SENSOR_DELAY_GAME);

    }
  }

  /**
   * 保存缓存至数据库
   */
  public void saveCacheData() {
    // 存储数据库
    if (cacheList.size() > 0) {

      if (semaphore == 1) {

        semaphore--;
        mCalorieDao.startWritableDatabase(false);
        mCalorieDao.updateList(cacheList);
        mCalorieDao.closeDatabase();
        cacheList.clear();
        semaphore++;
      }
    }
  }
  
  /**
   * Unlike saveCacheData, this path does not check semaphore, and it passes true to
   * startWritableDatabase.
   */
  public void saveCacheData2(){
  	if (cacheList2.size() > 0) {

      // 存储扫总数据库
      mSaoZongDao.startWritableDatabase(true);
      mSaoZongDao.insertList(cacheList2);
      mSaoZongDao.closeDatabase();
      cacheList2.clear();

    }
  }

  /**
   * 更新所有桌面，当前为空实现
   */
  private void updateDesktops() {

  }

  @Override
  public void onStart(Intent intent, int startId) {
    Log.d(TAG, "----MyService onStart----");

    super.onStart(intent, startId);
  }

  @Override
  public void onDestroy() {
    // 清零广播
    unregisterReceiver(mButtonBroadcastReceiver);
    stopStep();

    // The receiver from onCreate and the accelerometer listener are unregistered first, so no
    // clicks or readings are delivered after destruction.
    super.onDestroy();
  }

  @Override
  public IBinder onBind(Intent intent) {
    Log.d(TAG, "----MyService onBind----");

    // Every client call reaches the service through this stub.
    return mBinder;
  }

  @Override
  public boolean onUnbind(Intent intent) {
    Log.d(TAG, "----MyService onUnbind----");
    return super.onUnbind(intent);
  }

  /**
   * 远程接口实现，参考IService.aidl
   */
  private final IService.Stub mBinder = new IService.Stub() {

    @Override
    public void setUser(String uId) throws RemoteException {
      setUserInfo(uId);
    }

    @Override
    public void stopCalorie() throws RemoteException {
      stopStep();
    }

    @Override
    public void startCalorie() throws RemoteException {
      startStep();
    }

    @Override
    public int getFrequency() throws RemoteException {

      // mCalorieInfo is static, so all service instances in the process share it. The getters need
      // setUser to have run first.
      return mCalorieInfo.getFrequency();
    }

    @Override
    public double getCalorie() throws RemoteException {

      return mCalorieInfo.getCalorie();
    }

    @Override
    public double getDistance() throws RemoteException {

      return mCalorieInfo.getDistance();
    }

    @Override
    public void resetCalorie() throws RemoteException {
      // Resets the current record's counters. The cached entries are not cleared.
      mCalorieInfo.reset();

    }

    @Override
    public void resetData(float sensitivity, int interval) throws RemoteException {
      // Writes static AppData fields, so the new values affect every reader of those fields, not
      // this service alone.
      AppData.sensitivity = sensitivity;
      AppData.interval = interval;

    }

    @Override
    public void saveData() throws RemoteException {

      saveCacheData();

    }
    
    @Override
    public void saveData2() throws RemoteException {
    	
    	saveCacheData2();
    	
    }
    
    

  };

}
