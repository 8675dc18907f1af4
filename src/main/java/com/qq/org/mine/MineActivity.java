/*
 * Shows the signed-in user's profile screen and lets the user replace their avatar by taking a
 * photo or picking one from the gallery. The chosen image is cropped, saved as a PNG and uploaded,
 * and the server's reply replaces the cached user info. Clicking the avatar row opens
 * PopupWindows; its buttons call photo() or the gallery picker. onActivityResult then chains the
 * results into startPhotoZoom and setPicToView, which calls toUploadFile. onUploadDone passes the
 * reply to handler, which parses it, calls initData and shows a toast. Two receivers registered in
 * regBroadcastReceiver refresh the profile or toggle the achievement hint while the screen exists,
 * and onDestroy unregisters them.
 */
package com.qq.org.mine;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.org.ActivityCollector;
import com.qq.org.BaseActivity;
import com.qq.org.BaseInterface;
import com.qq.org.BaseInterfaceImpl;
import com.qq.org.R;
import com.qq.org.base.app.ImageLoaderApp;
import com.qq.org.login.MainLoginActivity;
import com.qq.org.photo.mine.MyPhotoWallActivity;
import com.qq.org.util.ContentUtil;
import com.qq.org.util.FileUtils;
import com.qq.org.util.UploadUtil;
import com.qq.org.util.model.UserInfo;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class MineActivity extends BaseActivity implements View.OnClickListener,
        UploadUtil.OnUploadProcessListener {
    /**
     * Holds the avatar popup from the last avatar-row click so that onDestroy can dismiss it and
     * not leave a window attached to a destroyed activity.
     */
    private PopupWindow popupWindow;
    /**
     * 上传
     */
    public static final String KEY_PHOTO_PATH = "photo_path";
    /**
     * Message codes for handler; only UPLOAD_FILE_DONE is sent, by onUploadDone, and it is the
     * only case handleMessage acts on.
     */
    protected static final int TO_UPLOAD_FILE = 1;
    protected static final int UPLOAD_FILE_DONE = 2;
    private static final int UPLOAD_INIT_PROCESS = 4;
    private static final int UPLOAD_IN_PROCESS = 5;

    private ImageButton back;

    private ImageView userHead;
    private TextView userName;
    private TextView gexing_text;
    private String result;
    private UserInfo user;
    private Intent lastIntent;
    private RelativeLayout mine_username; // 个人信息
    private RelativeLayout mine_user; // 个人头像
    private RelativeLayout mine_geqian; // 个性签名
    private RelativeLayout mine_achi; // 我的成就
    private RelativeLayout mine_myphoto; // 我的照片墙
    private RelativeLayout mine_feedback; // 反馈
    private RelativeLayout mine_about; // 关于
    private Button quit;
    /**
     * Static, so shared by every instance: reset to an empty string when the avatar row is
     * clicked, set by setPicToView to the saved PNG path, then read by toUploadFile.
     */
    public static String picPath = null;
    public static Uri uritempFile = null;
    private File file;

    /**
     * Request codes for startActivityForResult; onActivityResult dispatches on them, so
     * PHOTO_CAMERA, PHOTO_PIC and RESULT_REQUEST_CODE must stay distinct.
     */
    public static final int PHOTO_CAMERA = 6; // 拍照常量
    public static final int PHOTO_PIC = 7; // 照片
    public static final int SELECT_PIC_BY_PICK_PHOTO_MI = 8;
    public static final int SELECT_PIC_BY_PICK_PHOTO_MI_TAN = 10;
    public static final int RESULT_REQUEST_CODE = 9;

    private Bitmap bmp;
    private Uri photoUri;
    private BaseInterface baseInterface = new BaseInterfaceImpl();

    private BroadcastReceiver brUpdate;
    private ImageView img_hint;
    private BroadcastReceiver brHasAch;

    private TextView myachi;
    private ImageView mine_nofiImageView;
    private String nofi_code;

    public static final int TO_SELECT_PHOTO = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine);
        // Read before initView, which uses it to pick the starting icon of the notification
        // switch.
        nofi_code = getByName("nofi_code");
        initHead(this);
        initView();
        initData();

        regBroadcastReceiver();
    }

    @Override
    protected void initHead(Activity activity) {
        super.initHead(activity);
        title.setText("我 的");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void regBroadcastReceiver() {
        super.regBroadcastReceiver();
        // The null checks keep a second call from registering the same receiver twice.
        if (brUpdate == null) {
            brUpdate = new BroadcastReceiverForUpdate();
            IntentFilter intentFilterForUpdate = new IntentFilter();
            intentFilterForUpdate.addAction("updateUser");

            // Registered on the application context, so onDestroy must unregister it from that
            // same context; unregistering from the activity would throw, and that exception would
            // be swallowed.
            getApplicationContext().registerReceiver(brUpdate,
                    intentFilterForUpdate);
        }

        // This one is tied to the activity's own context and is undone with the activity's
        // unregisterReceiver in onDestroy.
        if (brHasAch == null) {
            brHasAch = new BroadcastReceiverForHasAch();
            IntentFilter intentFilterForHasAch = new IntentFilter();
            intentFilterForHasAch.addAction("hasAch");
            registerReceiver(brHasAch, intentFilterForHasAch);
        }
    }

    private void initView() {
        img_hint = (ImageView) findViewById(R.id.img_hint);
        userHead = (ImageView) findViewById(R.id.myuser_head); // 用户头像
        userName = (TextView) findViewById(R.id.myuser_name); // 用户名
        gexing_text = (TextView) findViewById(R.id.gexing_text); // 个性签名文本

        mine_username = (RelativeLayout) findViewById(R.id.mine_name);
        mine_username.setOnClickListener(this);
        mine_user = (RelativeLayout) findViewById(R.id.mine_user);
        mine_user.setOnClickListener(this);
        mine_geqian = (RelativeLayout) findViewById(R.id.mine_geqian);
        mine_geqian.setOnClickListener(this);
        mine_myphoto = (RelativeLayout) findViewById(R.id.mine_myphotowall);
        mine_myphoto.setOnClickListener(this);
        mine_achi = (RelativeLayout) findViewById(R.id.mine_myachi);
        mine_achi.setOnClickListener(this);
        mine_feedback = (RelativeLayout) findViewById(R.id.mine_feedback);
        mine_feedback.setOnClickListener(this);
        mine_nofiImageView = (ImageView) findViewById(R.id.notification);
        mine_nofiImageView.setOnClickListener(this);
        // Only the exact value "1" selects the closed icon; null, empty or any other value shows
        // the open icon.
        if (nofi_code != null && !"".equals(nofi_code)
                && "1".equals(nofi_code)) {
            mine_nofiImageView.setBackgroundResource(R.drawable.mine_close);
        } else {
            mine_nofiImageView.setBackgroundResource(R.drawable.mine_open);
        }
        mine_about = (RelativeLayout) findViewById(R.id.mine_about);
        mine_about.setOnClickListener(this);

        myachi = (TextView) findViewById(R.id.myachi);

        quit = (Button) findViewById(R.id.quit);
        quit.setOnClickListener(this);
    }

    private void initData() {
        user = ContentUtil.getInstance().userInfo;
        // Also called after an update broadcast and after a successful upload, so it always
        // re-reads the current userInfo from the ContentUtil singleton instead of keeping a copy.
        ImageLoaderApp.getIns().display(user.getUserHead(), userHead,
                R.drawable.create_head, 0);
        userName.setText(user.getUserName());
        String s = ContentUtil.getInstance().userInfo.getUserSign();
        // Signatures of at most 5 characters are shown as they are; longer ones are cut to 5
        // characters plus an ellipsis, so "abcdefg" shows as "abcde...".
        if (s == null || s.equals("") || s.length() <= 5) {
            gexing_text.setText(s);
        } else {
            gexing_text.setText(s.substring(0, 5) + "...");
        }

    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.mine_user:
                // Cleared so that a path from an earlier avatar change is not uploaded again
                // before setPicToView stores a new one.
                picPath = "";
                lastIntent = getIntent();
                popupWindow = new PopupWindows(this, mine_user);

                break;
            case R.id.mine_name:
                intent = new Intent(this, Mine_usernameActivity.class);
                startActivity(intent);
                break;
            case R.id.mine_geqian:
                intent = new Intent(this, Mine_geqianActivity.class);
                startActivity(intent);
                break;
            case R.id.mine_myphotowall:
                intent = new Intent(this, MyPhotoWallActivity.class);
                startActivity(intent);
                break;
            case R.id.mine_myachi:
                intent = new Intent(this, Mine_achiActivity.class);
                startActivity(intent);
                break;
            case R.id.notification:
                // Flips the stored value between "1" and "0"; a null or unknown value counts as
                // not "1" and becomes "1". The new value is written with setByName so that
                // onCreate reads it back next time.
                if (nofi_code != null && !"".equals(nofi_code)
                        && "1".equals(nofi_code)) {
                    mine_nofiImageView.setBackgroundResource(R.drawable.mine_open);
                    nofi_code = "0";
                } else {
                    mine_nofiImageView.setBackgroundResource(R.drawable.mine_close);
                    nofi_code = "1";
                }
                setByName("nofi_code", nofi_code);
                break;

            case R.id.mine_feedback:
                intent = new Intent(this, Mine_feedbackActivity.class);
                startActivity(intent);
                break;
            case R.id.mine_about:
                intent = new Intent(this, Mine_aboutActivity.class);
                startActivity(intent);
                break;
            case R.id.quit:
                // finishAll is called before the login screen starts, passing empty userDev and
                // userChannel extras and type 1.
                ActivityCollector.finishAll();
                intent = new Intent(this, MainLoginActivity.class);
                intent.putExtra("userDev", "");
                intent.putExtra("userChannel", "");
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
        }

    }

    /**
     * Full-screen bottom sheet with a camera option, a gallery option and a cancel option. It
     * shows itself from inside the constructor, so creating one is enough to display it.
     */
    public class PopupWindows extends PopupWindow {
        public PopupWindows(Context mContext, View parent) {

            View view = View.inflate(mContext, R.layout.item_popupwindows,
                    null);
            // A touch that reaches the root view dismisses the popup; returning false leaves the
            // event unconsumed.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    dismiss();
                    return false;
                }
            });
            view.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.fade_ins));
            LinearLayout ll_popup = (LinearLayout) view
                    .findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.push_bottom_in_2));

            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // A non-null background is what lets a PopupWindow react to outside touches and the
            // back key, which together with setOutsideTouchable lets the user dismiss it.
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();

            Button titleButton = (Button) view.findViewById(R.id.item_popupwindows_title);
            titleButton.setText("更换头像");
            Button cameraButton = (Button) view
                    .findViewById(R.id.item_popupwindows_camera);
            Button albumButton = (Button) view
                    .findViewById(R.id.item_popupwindows_Photo);
            Button cancelButton = (Button) view
                    .findViewById(R.id.item_popupwindows_cancel);

            cameraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The camera writes into external storage, so without mounted storage only a
                    // toast is shown; in both cases the popup closes.
                    if (hasSdcard()) {
                        photo();
                    } else {
                        showToast("没有可用的存储卡!");
                    }
                    dismiss();
                }
            });

            albumButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The gallery returns the picked image's URI in the result intent;
                    // onActivityResult handles it under PHOTO_PIC.
                    Intent intent = new Intent(
                            Intent.ACTION_PICK, null);
                    intent.setDataAndType(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            "image/*");
                    MineActivity.this.startActivityForResult(intent,
                            PHOTO_PIC);
                    dismiss();
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Popups and receivers are released here; each receiver field is set to null only after it
        // has been unregistered without an exception.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        if (brUpdate != null) {
            try {
                getApplicationContext().unregisterReceiver(brUpdate);
                brUpdate = null;
            } catch (Exception e) {
            }
        }
        if (brHasAch != null) {
            try {
                unregisterReceiver(brHasAch);
                brHasAch = null;
            } catch (Exception e) {
            }
        }
    }

    public static boolean hasSdcard() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * Renders any drawable into a new bitmap of its intrinsic size. Opaque drawables use RGB_565
     * at 2 bytes per pixel and others use ARGB_8888 at 4, so a translucent 100x50 drawable gives a
     * 100x50 ARGB_8888 bitmap of 20000 bytes.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {

        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);

        // canvas
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * 拍照
     */
    public void photo() {
        // Creates the target directory one level below the external storage root if it does not
        // exist; mkdir does not create missing parents.
        File fileDir = new File(
                Environment.getExternalStorageDirectory() + "/cowboy");
        if (!fileDir.exists()) {
            fileDir.mkdir();
        }

        // The name is the current time in milliseconds, for example "1700000000000.jpg", so each
        // capture gets a new file. It is kept in the field because the camera returns no data when
        // EXTRA_OUTPUT is set.
        file = new File(fileDir, String.valueOf(System.currentTimeMillis())
                + ".jpg");
        Intent openCameraIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        startActivityForResult(openCameraIntent, PHOTO_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        switch (requestCode) {
            case PHOTO_CAMERA:
                // The camera wrote the full image to file, so the crop is started from that file's
                // URI, and only when the user confirmed the shot.
                if (resultCode == RESULT_OK && file != null) {
                    startPhotoZoom(Uri.fromFile(file));
                }
                break;
            case PHOTO_PIC:
                // If the picker returns no intent, data is null; the NullPointerException is
                // caught and printed and no crop starts.
                try {
                    startPhotoZoom(data.getData());
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;
            // 裁剪返回
            case RESULT_REQUEST_CODE:
                // The crop activity puts the bitmap in the result extras because startPhotoZoom
                // asked for return-data; with no intent there is nothing to apply.
                if (data != null) {
                    setPicToView(data);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void startPhotoZoom(Uri uri) {
        // Asks the system crop activity for a square crop scaled to 300x300 and returned inline as
        // a bitmap. Its result returns under RESULT_REQUEST_CODE.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        // With return-data true the cropped bitmap comes back in the "data" extra, which
        // setPicToView reads, instead of being written to a file.
        intent.putExtra("return-data", true);

        startActivityForResult(intent, RESULT_REQUEST_CODE);
    }

    private void setPicToView(Intent picdata) {
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            // The cropped bitmap is shown at once as the new avatar and also saved under
            // FileUtils.SDPATH with a millisecond-timestamp name and a .png extension. The upload
            // reads it from that saved path.
            Bitmap photo = extras.getParcelable("data");
            Drawable drawable = new BitmapDrawable(getResources(), photo);
            picPath = FileUtils.saveBitmap(photo, FileUtils.SDPATH,
                    System.currentTimeMillis() + "", ".png");
            userHead.setImageBitmap(null);
            userHead.setImageDrawable(drawable);
            // 更新服务器中的用户头像
            try {
                // The dialog is dismissed by handler when the upload finishes, or here if starting
                // the upload throws.
                dg = showDialogDeal(this); // 弹出加载框
                toUploadFile();
            } catch (Exception e) {
                dg.cancel();
                e.printStackTrace();
            }
        }
    }

    private void toUploadFile() throws Exception {
        // Sends the saved PNG as a multipart field named "img" along with the userId parameter. It
        // registers this activity as the listener first so that onUploadDone is called when the
        // upload ends.
        String fileKey = "img";
        UploadUtil uploadUtil = UploadUtil.getInstance();
        uploadUtil.setOnUploadProcessListener(this); // 设置监听器监听上传状态

        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);

        // The endpoint comes from the shared request URL by replacing "app_func.php" with
        // "index.php?user/updataUserInfo", so ".../app_func.php" becomes
        // ".../index.php?user/updataUserInfo".
        uploadUtil.uploadFile(picPath, fileKey,
                ContentUtil.REQUEST_URL.replace("app_func.php", "index.php?user/updataUserInfo"), params);
    }

    // 接口：上传完成
    @Override
    public void onUploadDone(int responseCode, String message) {
        // The server reply travels as the message object and the response code as arg1. handler
        // then does the parsing and UI updates on the thread that created it.
        Message msg = Message.obtain();
        msg.what = UPLOAD_FILE_DONE;
        msg.arg1 = responseCode;
        msg.obj = message;
        handler.sendMessage(msg);
    }

    // 接口：初始化上传进度
    @Override
    public void initUpload(int fileSize) {
    }

    // 接口：上传过程中
    @Override
    public void onUploadProcess(int uploadSize) {
    }

    // Handler
    private Handler handler = new Handler() {
        // Every message closes the loading dialog first, including message codes it does not
        // otherwise handle.
        public void handleMessage(Message msg) {
            String res = "";
            if (dg != null) {
                dg.cancel();
            }

            switch (msg.what) {
                case UPLOAD_FILE_DONE:
                    result = msg.obj + "";
                    System.out.println("result:" + result);
                    // A non-empty reply is parsed into a UserInfo. rt "0" replaces the cached user
                    // and redraws the profile, rt "2" and any other value give failure toasts, and
                    // parse or reflection errors give their own messages. In every case the files
                    // under FileUtils.SDPATH are deleted afterwards, including the uploaded PNG.
                    if (!"".equals(result) && msg.obj.toString().length() > 0) { // 上传成功
                        try {
                            UserInfo uInfo = new UserInfo();
                            uInfo = (UserInfo) baseInterface.parseObject(
                                    result.getBytes(), uInfo);
                            if (uInfo != null && "0".equals(uInfo.getRt())) {
                                res = "个人头像上传成功";
                                ContentUtil.getInstance().userInfo = uInfo;
                                initData();// 刷头像
                            } else if (uInfo != null && "2".equals(uInfo.getRt())) {
                                res = "个人头像上传异常";
                            } else {
                                res = "个人资料保存失败";
                            }
                        } catch (XmlPullParserException e) {
                            res = "上传失败,xml解析异常！";
                            e.printStackTrace();
                        } catch (IOException e) {
                            res = "上传失败,上传文件异常！";
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            res = "上传失败,xml解析异常！";
                            e.printStackTrace();
                        } catch (IllegalArgumentException e) {
                            res = "上传失败,xml解析异常！";
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            res = "上传失败,xml解析异常！";
                            e.printStackTrace();
                        } catch (InstantiationException e) {
                            res = "上传失败,xml解析异常！";
                            e.printStackTrace();
                        }
                    } else {
                        res = "服务器异常！";
                    }
                    // 清除SD卡中的图片
                    FileUtils.deleteDir(FileUtils.SDPATH);
                    Toast.makeText(MineActivity.this, res, Toast.LENGTH_SHORT)
                            .show();
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 广播监听处理更新用户信息广播
     *
     */
    class BroadcastReceiverForUpdate extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Sent under the "updateUser" action, for example after the name or signature is
            // edited elsewhere; it redraws the avatar, name and signature from the cached user
            // info.
            initData();
        }
    }

    class BroadcastReceiverForHasAch extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String msg = intent.getStringExtra("msg");
            // Shows the achievement hint dot only when the "msg" extra is exactly "1"; a missing
            // extra or any other value hides it.
            if ("1".equals(msg)) {
                img_hint.setVisibility(View.VISIBLE);
            } else {
                img_hint.setVisibility(View.GONE);
            }
        }

    }

}
