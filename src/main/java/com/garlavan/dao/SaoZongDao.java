/*
 * Inserts one saozong row per SaoZongInfo, storing its step count and time through the db opened
 * by BaseDao; an empty list inserts nothing.
 */
package com.garlavan.dao;

import android.content.ContentValues;
import android.content.Context;

import com.garlavan.model.SaoZongInfo;

import java.util.List;

/**
 * 扫总数据Dao(每步一行)
 */
public class SaoZongDao extends BaseDao {

	public SaoZongDao(Context context) {
		super(context);
	}

	public void insertList(List<SaoZongInfo> list) {
		for (SaoZongInfo s : list) {
			ContentValues v = new ContentValues();
			v.put("step", s.getStep());
			v.put("create_time", s.getCreateTime());
			db.insert("saozong", null, v);
		}
	}
}
