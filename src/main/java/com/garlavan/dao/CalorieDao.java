/*
 * Reads and writes rows of the calorie table, mapping each column to a CalorieInfo field through
 * values and queryList. Callers open db through BaseDao first. queryList passes selection and
 * selectionArgs to SQLite unchanged and returns rows sorted by id, or an empty list when none
 * match; delete returns the number of rows removed.
 */
package com.garlavan.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.garlavan.model.CalorieInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 步行数据Dao(每天一行)
 */
public class CalorieDao extends BaseDao {

	private static final String TABLE = "calorie";

	public CalorieDao(Context context) {
		super(context);
	}

	public List<CalorieInfo> queryList(String selection, String[] selectionArgs) {
		List<CalorieInfo> list = new ArrayList<CalorieInfo>();
		Cursor c = db.query(TABLE, null, selection, selectionArgs, null, null, "id");
		while (c.moveToNext()) {
			CalorieInfo info = new CalorieInfo();
			info.setId(c.getInt(c.getColumnIndex("id")));
			info.setCreateTime(c.getString(c.getColumnIndex("create_time")));
			info.setFrequency(c.getInt(c.getColumnIndex("frequency")));
			info.setCalorie(c.getDouble(c.getColumnIndex("calorie")));
			info.setDistance(c.getDouble(c.getColumnIndex("distance")));
			list.add(info);
		}
		c.close();
		return list;
	}

	public int delete(String whereClause, String[] whereArgs) {
		return db.delete(TABLE, whereClause, whereArgs);
	}

	public long insert(CalorieInfo info) {
		return db.insert(TABLE, null, values(info));
	}

	/**
	 * 按id更新
	 */
	public void updateList(List<CalorieInfo> list) {
		for (CalorieInfo info : list) {
			// Each update matches a single row by id, so an info that was never read from the
			// table keeps id 0 and matches no row, because AUTOINCREMENT ids start at 1.
			db.update(TABLE, values(info), "id = ?", new String[] { String.valueOf(info.getId()) });
		}
	}

	/**
	 * id is left out, so insert lets SQLite assign it and update never changes it.
	 */
	private ContentValues values(CalorieInfo info) {
		ContentValues v = new ContentValues();
		v.put("create_time", info.getCreateTime());
		v.put("frequency", info.getFrequency());
		v.put("calorie", info.getCalorie());
		v.put("distance", info.getDistance());
		return v;
	}
}
