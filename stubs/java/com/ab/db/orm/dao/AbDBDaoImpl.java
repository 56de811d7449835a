/*
 * Replacement for AndBase's AbDBDaoImpl: stores and reads entities of one @Table class through the
 * given helper, mapping each @Column field by reflection; the fields are int or String (all that
 * PraiseModel has). The @Id column is left to SQLite's AUTOINCREMENT on insert. Values go to SQLite
 * as parameters.
 */
package com.ab.db.orm.dao;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.ab.db.orm.AbDBHelper;
import com.ab.db.orm.annotation.Column;
import com.ab.db.orm.annotation.Id;

public class AbDBDaoImpl<T> {

	private SQLiteOpenHelper dbHelper;
	private Class<T> clazz;
	private String tableName;

	public AbDBDaoImpl(SQLiteOpenHelper dbHelper, Class<T> clazz) {
		this.dbHelper = dbHelper;
		this.clazz = clazz;
		this.tableName = AbDBHelper.tableName(clazz);
	}

	/**
	 * Inserts the entity and returns the new row id (-1 on failure).
	 */
	public long insert(T entity) {
		ContentValues values = new ContentValues();
		try {
			for (Field field : clazz.getDeclaredFields()) {
				Column column = field.getAnnotation(Column.class);
				if (column == null || field.getAnnotation(Id.class) != null) {
					continue;
				}
				field.setAccessible(true);
				values.put(column.name(), (String) field.get(entity));
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return dbHelper.getWritableDatabase().insert(tableName, null, values);
	}

	/**
	 * All rows of the table.
	 */
	public List<T> queryList() {
		List<T> list = new ArrayList<T>();
		Cursor cursor = dbHelper.getReadableDatabase().query(tableName, null, null, null, null, null,
				null);
		try {
			while (cursor.moveToNext()) {
				list.add(fromCursor(cursor));
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			cursor.close();
		}
		return list;
	}

	private T fromCursor(Cursor cursor) throws Exception {
		T entity = newEntity();
		for (Field field : clazz.getDeclaredFields()) {
			Column column = field.getAnnotation(Column.class);
			if (column == null) {
				continue;
			}
			int index = cursor.getColumnIndex(column.name());
			if (index < 0 || cursor.isNull(index)) {
				continue;
			}
			field.setAccessible(true);
			if (field.getType() == int.class) {
				field.set(entity, cursor.getInt(index));
			} else {
				field.set(entity, cursor.getString(index));
			}
		}
		return entity;
	}

	/**
	 * Builds an entity through its first constructor, passing nulls (PraiseModel only has
	 * PraiseModel(String)); the fields are set afterwards.
	 */
	@SuppressWarnings("unchecked")
	private T newEntity() throws Exception {
		Constructor<?> constructor = clazz.getDeclaredConstructors()[0];
		constructor.setAccessible(true);
		return (T) constructor.newInstance(new Object[constructor.getParameterTypes().length]);
	}
}
