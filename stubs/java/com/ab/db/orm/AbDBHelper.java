/*
 * Replacement for AndBase's AbDBHelper: a SQLiteOpenHelper that creates one table per entity
 * class, named by its @Table, with a column per @Column field: the @Id field becomes
 * INTEGER PRIMARY KEY AUTOINCREMENT, the others TEXT (PraiseModel's are Strings). The app's
 * version is always 1, so there is no upgrade.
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
					sql.append("TEXT");
				}
			}
			sql.append(")");
			db.execSQL(sql.toString());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * The @Table name of an entity class.
	 */
	public static String tableName(Class<?> clazz) {
		return clazz.getAnnotation(Table.class).name();
	}
}
