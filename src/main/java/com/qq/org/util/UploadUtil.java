/*
 * Builds a multipart/form-data POST by hand and streams it from a new background thread. The text
 * parameters go first, then one part per file under the same field name, then the closing
 * boundary. Progress and the result go to an OnUploadProcessListener: initUpload receives the
 * summed file sizes, onUploadProcess receives the running byte count after each chunk, and
 * onUploadDone receives the status and body at the end. One shared instance comes from
 * getInstance().
 */
package com.qq.org.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 以multipart/form-data上传文件,在后台线程进行,结果通过OnUploadProcessListener返回
 */
public class UploadUtil {

	private static final String LINE_END = "\r\n";

	private static UploadUtil uploadUtil;

	private OnUploadProcessListener onUploadProcessListener;

	public static UploadUtil getInstance() {
		if (null == uploadUtil) {
			uploadUtil = new UploadUtil();
		}
		return uploadUtil;
	}

	public void setOnUploadProcessListener(OnUploadProcessListener onUploadProcessListener) {
		this.onUploadProcessListener = onUploadProcessListener;
	}

	/**
	 * @param filePath 要上传的文件
	 * @param fileKey 文件的表单名
	 * @param requestURL 上传地址
	 * @param param 其他表单参数
	 */
	public void uploadFile(final String filePath, final String fileKey, final String requestURL,
			final Map<String, String> param) {
		List<String> filePaths = new ArrayList<String>();
		filePaths.add(filePath);
		uploadFiles(filePaths, fileKey, requestURL, param);
	}

	/**
	 * 在一个请求中上传多个文件,每个文件都用fileKey作表单名
	 */
	public void uploadFiles(final List<String> filePaths, final String fileKey, final String requestURL,
			final Map<String, String> param) {
		// The listener is read here, on the caller's thread, so setting a different listener later
		// does not change where a running upload reports.
		final OnUploadProcessListener listener = onUploadProcessListener;
		new Thread(new Runnable() {
			@Override
			public void run() {
				toUploadFile(filePaths, fileKey, requestURL, param, listener);
			}
		}).start();
	}

	private void toUploadFile(List<String> filePaths, String fileKey, String requestURL, Map<String, String> param,
			OnUploadProcessListener listener) {
		// The value -1 stays when the request fails before a status arrives, and message stays
		// empty unless the status is 200.
		int responseCode = -1;
		String message = "";
		HttpURLConnection conn = null;
		try {
			int fileSize = 0;
			for (String filePath : filePaths) {
				// Sizes are summed before the connection opens; files of 1000 and 500 bytes give
				// initUpload(1500), and progress then climbs to 1500 across both files.
				fileSize += (int) new File(filePath).length();
			}
			listener.initUpload(fileSize);
			// A random UUID serves as the boundary, a string very unlikely to occur inside any
			// part.
			String boundary = UUID.randomUUID().toString();
			conn = (HttpURLConnection) new URL(requestURL).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			StringBuilder sb = new StringBuilder();
			if (param != null) {
				for (Map.Entry<String, String> entry : param.entrySet()) {
					// Each parameter part is the delimiter line, a Content-Disposition header with
					// the name, a blank line, then the value and CRLF.
					sb.append("--").append(boundary).append(LINE_END);
					sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"")
							.append(LINE_END).append(LINE_END);
					sb.append(entry.getValue()).append(LINE_END);
				}
			}
			OutputStream out = conn.getOutputStream();
			out.write(sb.toString().getBytes("UTF-8"));
			byte[] buffer = new byte[4096];
			int len;
			int curLen = 0;
			for (String filePath : filePaths) {
				File file = new File(filePath);
				sb = new StringBuilder();
				sb.append("--").append(boundary).append(LINE_END);
				// The filename is the file's last path element, and every file part uses the same
				// fileKey as its field name.
				sb.append("Content-Disposition: form-data; name=\"").append(fileKey).append("\"; filename=\"")
						.append(file.getName()).append("\"").append(LINE_END);
				sb.append("Content-Type: application/octet-stream").append(LINE_END).append(LINE_END);
				out.write(sb.toString().getBytes("UTF-8"));
				InputStream in = new FileInputStream(file);
				try {
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						curLen += len;
						listener.onUploadProcess(curLen);
					}
				} finally {
					in.close();
				}
				// CRLF ends the file's bytes before the next delimiter line.
				out.write(LINE_END.getBytes("UTF-8"));
			}
			// The closing delimiter adds "--" after the boundary, which ends the multipart body.
			out.write(("--" + boundary + "--" + LINE_END).getBytes("UTF-8"));
			out.flush();
			out.close();

			// The status is read only after the whole body has been written and the stream closed.
			responseCode = conn.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				while ((len = is.read(buffer)) != -1) {
					bos.write(buffer, 0, len);
				}
				is.close();
				// The whole reply is buffered and decoded as UTF-8.
				message = bos.toString("UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		// 失败时message为空
		listener.onUploadDone(responseCode, message);
	}

	/**
	 * Every callback runs on the upload thread, so any UI work in it has to be posted to the main
	 * thread.
	 */
	public interface OnUploadProcessListener {
		/**
		 * 上传结束
		 * @param responseCode HTTP状态码,连接失败为-1
		 * @param message 服务器返回的内容,失败时为空
		 */
		void onUploadDone(int responseCode, String message);

		/**
		 * 已上传的字节数
		 */
		void onUploadProcess(int uploadSize);

		/**
		 * 开始上传,文件的字节数
		 */
		void initUpload(int fileSize);
	}
}
