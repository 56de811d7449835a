/*
 * Replacement for AndBase's AbDBHelper: a SQLiteOpenHelper that creates one table per entity
 * class, named by its @Table, with a column per @Column field (the @Id field becomes
 * INTEGER PRIMARY KEY AUTOINCREMENT). An upgrade drops and recreates the tables.
 */
package com.ab.db.orm;

import java.lang.reflect.Field;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.ab.db.orm.annotation.Column;
import com.ab.db.orm.annotation.Id;
import com.ab.db.orm.annotation.Table;

public class AbDBHelper extends SQLiteOpenHelper {

	private Class<?>[] modelClasses;

	public AbDBHelper(Context context, String name, CursorFactory factory, int version,
			Class<?>[] modelClasses) {
		super(context, name, factory, version);
		this.modelClasses = modelClasses;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (Class<?> clazz : modelClasses) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
			sql.append(tableName(clazz)).append(" (");
			boolean first = true;
			for (Field field : clazz.getDeclaredFields()) {
				Column column = field.getAnnotation(Column.class);
				if (column == null) {
					continue;
				}
				if (!first) {
					sql.append(", ");
				}
				first = false;
				sql.append(column.name()).append(' ');
				if (field.getAnnotation(Id.class) != null) {
					sql.append("INTEGER PRIMARY KEY AUTOINCREMENT");
				} else {
					sql.append(sqlType(field.getType()));
				}
			}
			sql.append(")");
			db.execSQL(sql.toString());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (Class<?> clazz : modelClasses) {
			db.execSQL("DROP TABLE IF EXISTS " + tableName(clazz));
		}
		onCreate(db);
	}

	/**
	 * The @Table name of an entity class.
	 */
	public static String tableName(Class<?> clazz) {
		return clazz.getAnnotation(Table.class).name();
	}

	private static String sqlType(Class<?> type) {
		if (type == int.class || type == Integer.class || type == long.class || type == Long.class
				|| type == short.class || type == Short.class || type == boolean.class
				|| type == Boolean.class) {
			return "INTEGER";
		}
		if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
			return "REAL";
		}
		if (type == byte[].class) {
			return "BLOB";
		}
		return "TEXT";
	}
}
