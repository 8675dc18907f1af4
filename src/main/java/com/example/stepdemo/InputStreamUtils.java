/*
 * Reads an input stream to its end into one byte array, using the caller's buffer size, or 4096
 * bytes when that size is zero or negative.
 */
package com.example.stepdemo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 输入流工具类
 * 
 */
public class InputStreamUtils {

	private static final int BUFFER_SIZE = 4096;

	/**
	 * 将输入流读完,转换成byte数组
	 * 
	 * @param in 输入流
	 * @param size 缓冲区大小,0 表示默认大小
	 * @return 流中的全部数据
	 * @throws IOException
	 */
	public byte[] InputStreamTOByte(InputStream in, int size) throws IOException {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] data = new byte[size > 0 ? size : BUFFER_SIZE];
		int count;
		// The loop stops only when read returns -1, and the stream is not closed here, so the
		// caller keeps ownership of it.
		while ((count = in.read(data, 0, data.length)) != -1) {
			outStream.write(data, 0, count);
		}
		return outStream.toByteArray();
	}

}
