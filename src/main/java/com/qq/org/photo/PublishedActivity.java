/*
 * Lets the user pick gallery images one at a time, copy each into the app cache, choose one of
 * three types, add text, and upload everything with the current region and city. The grid adapter
 * reads the same paths list that onActivityResult appends to, and always adds a trailing add cell.
 * send builds the form fields from ContentUtil's last region and location and hands the files to
 * UploadUtil. Its completion callback posts to a Handler, which closes the dialog and, if the
 * parsed result is "0", broadcasts a refresh and finishes.
 */
package com.qq.org.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.baidu.location.BDLocation;
import com.qq.org.BaseActivity;
import com.qq.org.R;
import com.qq.org.util.ContentUtil;
import com.qq.org.util.UploadUtil;
import com.qq.org.util.model.CheckMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发布照片:从相册选一张或多张图片,选类型,写文字,和当前所在区域一起上传
 */
public class PublishedActivity extends BaseActivity implements UploadUtil.OnUploadProcessListener {

	private static final int PHOTO_PIC = 1;

	private EditText content;
	private View[] typeBtns;
	/**
	 * The value is the index of the tapped button as text, so the order of typeBtns decides which
	 * value each button sends.
	 */
	private String type = "0";// 0约拍;1选景;2采风
	/**
	 * Each entry is a file in the cache dir, and its position is the grid cell that shows it.
	 */
	private List<String> paths = new ArrayList<String>();// 选中的图片,复制到本地的文件
	private GridAdapter adapter = new GridAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectimg);
		initHead(this);
		content = (EditText) findViewById(R.id.content);

		GridView gridView = (GridView) findViewById(R.id.noScrollgridview);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 最后一格是添加图片
				if (position == paths.size()) {
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startActivityForResult(intent, PHOTO_PIC);
				}
			}
		});

		typeBtns = new View[] { findViewById(R.id.type1), findViewById(R.id.type2), findViewById(R.id.type3) };
		for (int i = 0; i < typeBtns.length; i++) {
			// Copied into a final local so that each listener captures its own index.
			final int t = i;
			typeBtns[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					type = String.valueOf(t);
					changeView(v, typeBtns, R.drawable.choose_big_cfx, R.drawable.nochoose_big_cfx);
				}
			});
		}
		// Highlights the first button at start to match the default type "0".
		changeView(typeBtns[0], typeBtns, R.drawable.choose_big_cfx, R.drawable.nochoose_big_cfx);

		findViewById(R.id.activity_selectimg_send).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				send();
			}
		});
	}

	@Override
	protected void initHead(Activity activity) {
		super.initHead(activity);
		title.setText("发 布");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores other request codes, cancelled picks, and results without a URI.
		if (requestCode != PHOTO_PIC || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		// The current time plus the number of images so far gives each copy its own name, even for
		// two picks in the same millisecond.
		File file = new File(getCacheDir(), "pub_" + System.currentTimeMillis() + "_" + paths.size());
		try {
			InputStream in = getContentResolver().openInputStream(data.getData());
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			// Copies in 4 KB chunks until read returns -1 at the end of the stream.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
			// The path is added only after a full copy. If any step throws, the list and grid stay
			// unchanged and a toast reports the failure.
			paths.add(file.getPath());
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
			showToast("图片读取失败");
		}
	}

	private void send() {
		// Without at least one image no request is made.
		if (paths.size() == 0) {
			showToast("请至少选择一张图片");
			return;
		}
		// 所在区域取最近一次上传GPS的结果,和首页进照片墙时一样
		CheckMessage region = ContentUtil.getInstance().message;
		BDLocation location = ContentUtil.getInstance().location;
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("type", type);
		params.put("textContent", content.getText().toString());
		params.put("regionId", "0".equals(region.getRt()) ? region.getRegionId() : "0");
		params.put("cityCode", location.getCityCode() == null ? "0" : location.getCityCode());
		params.put("cityName", location.getCity() == null ? "全国" : location.getCity());
		// The dialog stays up until the handler receives the upload result.
		dg = showDialogDeal(this);
		UploadUtil uploadUtil = UploadUtil.getInstance();
		// The listener is set on the shared UploadUtil instance, so the screen that set it last
		// receives the callbacks.
		uploadUtil.setOnUploadProcessListener(this);
		// The upload gets a copy of paths, so picks made later do not change it. The URL is
		// REQUEST_URL with app_func.php replaced by index.php?photo/addPhotoWall; if that part is
		// absent, the URL is used unchanged. Each file is sent under the field name "img".
		uploadUtil.uploadFiles(new ArrayList<String>(paths), "img",
				ContentUtil.REQUEST_URL.replace("app_func.php", "index.php?photo/addPhotoWall"), params);
	}

	/**
	 * responseCode is not checked. The server text goes through the handler so that the dialog,
	 * toasts and finish run on the thread that created the handler.
	 */
	public void onUploadDone(int responseCode, String message) {
		Message msg = Message.obtain();
		msg.obj = message;
		handler.sendMessage(msg);
	}

	public void onUploadProcess(int uploadSize) {
	}

	public void initUpload(int fileSize) {
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			dg.cancel();
			String rt = "";
			try {
				// If parsing throws, rt stays empty and the publish counts as failed.
				rt = baseInterface.parseString(msg.obj.toString().getBytes());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if ("0".equals(rt)) {
				showToast("发布成功");
				// Broadcast before finishing, so any receiver registered for the
				// refreshPhotoWallByPub action learns of the new photo.
				sendBroadcast(new Intent("refreshPhotoWallByPub"));
				finish();
			} else {
				showToast("发布失败,请稍后再试!");
			}
		}
	};

	class GridAdapter extends BaseAdapter {

		public int getCount() {
			// One more cell than images, for the add button.
			return paths.size() + 1;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored, so every call inflates a new cell and decodes its image
			// again.
			View item = getLayoutInflater().inflate(R.layout.item_published_grida, parent, false);
			ImageView image = (ImageView) item.findViewById(R.id.item_grida_image);
			if (position == paths.size()) {
				image.setImageResource(R.drawable.bt_add_pic);
			} else {
				// 缩小到格子大小再显示
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// Two decodes: the first reads only the size, and the second decodes at
				// inSampleSize = width / 200, rounded down and at least 1. For example, a 1000 px
				// wide image gives 5, which the decoder rounds down to a power of two, and a 150
				// px image gives 1.
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(paths.get(position), opts);
				opts.inSampleSize = Math.max(1, opts.outWidth / 200);
				opts.inJustDecodeBounds = false;
				image.setImageBitmap(BitmapFactory.decodeFile(paths.get(position), opts));
			}
			return item;
		}
	}
}
