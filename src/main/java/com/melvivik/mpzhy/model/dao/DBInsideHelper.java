/*
 * Database helper that opens hejike.db at version 1 and registers PraiseModel as its only mapped
 * entity class.
 */
package com.melvivik.mpzhy.model.dao;

import android.content.Context;

import com.ab.db.orm.AbDBHelper;
import com.melvivik.mpzhy.model.PraiseModel;

public class DBInsideHelper extends AbDBHelper {

	private static final String DBNAME = "hejike.db";
	private static final int DBVERSION = 1;
	/**
	 * Entity classes handed to AbDBHelper for table mapping; a class must be listed here before a
	 * DAO can store it in this database.
	 */
	private static final Class<?>[] clazz = { PraiseModel.class };

	public DBInsideHelper(Context context) {
		super(context, DBNAME, null, DBVERSION, clazz);
	}
}
