/*
 * Replacement for AndBase's AbDBDaoImpl: stores and reads entities of one @Table class through the
 * given helper, mapping each @Column field by reflection. The @Id column is left to SQLite's
 * AUTOINCREMENT on insert. Values go to SQLite as parameters.
 */
package com.ab.db.orm.dao;

import java.lang.reflect.Array;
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
				Object value = field.get(entity);
				String key = column.name();
				if (value == null) {
					values.putNull(key);
				} else if (value instanceof Integer) {
					values.put(key, (Integer) value);
				} else if (value instanceof Long) {
					values.put(key, (Long) value);
				} else if (value instanceof Short) {
					values.put(key, (Short) value);
				} else if (value instanceof Boolean) {
					values.put(key, ((Boolean) value) ? 1 : 0);
				} else if (value instanceof Float) {
					values.put(key, (Float) value);
				} else if (value instanceof Double) {
					values.put(key, (Double) value);
				} else if (value instanceof byte[]) {
					values.put(key, (byte[]) value);
				} else {
					values.put(key, value.toString());
				}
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
		return queryList(null, null);
	}

	/**
	 * Rows matching the where clause (with ? placeholders filled from selectionArgs); a null
	 * selection gives all rows.
	 */
	public List<T> queryList(String selection, String[] selectionArgs) {
		List<T> list = new ArrayList<T>();
		Cursor cursor = dbHelper.getReadableDatabase().query(tableName, null, selection,
				selectionArgs, null, null, null);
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
			Class<?> type = field.getType();
			if (type == int.class || type == Integer.class) {
				field.set(entity, cursor.getInt(index));
			} else if (type == long.class || type == Long.class) {
				field.set(entity, cursor.getLong(index));
			} else if (type == short.class || type == Short.class) {
				field.set(entity, cursor.getShort(index));
			} else if (type == boolean.class || type == Boolean.class) {
				field.set(entity, cursor.getInt(index) != 0);
			} else if (type == float.class || type == Float.class) {
				field.set(entity, cursor.getFloat(index));
			} else if (type == double.class || type == Double.class) {
				field.set(entity, cursor.getDouble(index));
			} else if (type == byte[].class) {
				field.set(entity, cursor.getBlob(index));
			} else {
				field.set(entity, cursor.getString(index));
			}
		}
		return entity;
	}

	/**
	 * Builds an entity through its first constructor, passing default values when it has no
	 * no-argument one (PraiseModel only has PraiseModel(String)); the fields are set afterwards.
	 */
	@SuppressWarnings("unchecked")
	private T newEntity() throws Exception {
		Constructor<?> constructor = clazz.getDeclaredConstructors()[0];
		Class<?>[] types = constructor.getParameterTypes();
		Object[] args = new Object[types.length];
		for (int i = 0; i < types.length; i++) {
			if (types[i].isPrimitive()) {
				// the default value of a one-element primitive array: 0, false or '\0'
				args[i] = Array.get(Array.newInstance(types[i], 1), 0);
			}
		}
		constructor.setAccessible(true);
		return (T) constructor.newInstance(args);
	}
}
