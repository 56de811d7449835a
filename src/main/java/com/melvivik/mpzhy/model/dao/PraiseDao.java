/*
 * Data access object for PraiseModel rows; each instance builds its own DBInsideHelper from the
 * given Context and passes it, with the entity class, to AbDBDaoImpl.
 */
package com.melvivik.mpzhy.model.dao;

import android.content.Context;

import com.ab.db.orm.dao.AbDBDaoImpl;
import com.melvivik.mpzhy.model.PraiseModel;

public class PraiseDao extends AbDBDaoImpl<PraiseModel> {

	public PraiseDao(Context context) {
		super(new DBInsideHelper(context), PraiseModel.class);
	}
}
