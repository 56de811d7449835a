/*
 * Checks that PraiseDao stores praise rows in an SQLite database file and returns them in
 * insertion order, read both through a second PraiseDao and through a raw read-only query on that
 * file.
 */
package com.melvivik.mpzhy.model;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvivik.mpzhy.AppTestCase;
import com.melvivik.mpzhy.model.dao.PraiseDao;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** PraiseDao keeps praised ids in hejike.db, table local_Praise (job 34; nothing in the app calls it yet). */
public class PraiseDaoTest extends AppTestCase {

	@Test
	public void praisedIdsAreStoredAndReadBack() {
		Application app = RuntimeEnvironment.getApplication();
		PraiseDao dao = new PraiseDao(app);
		// insert returns the row id, which both reads below match against _id.
		long first = dao.insert(new PraiseModel("50001"));
		dao.insert(new PraiseModel("50002,50003"));

		// A new instance does the read, so the rows must come from the database itself.
		List<PraiseModel> rows = new PraiseDao(app).queryList();
		assertEquals(2, rows.size());
		assertEquals(first, rows.get(0).get_id());
		assertEquals("50001", rows.get(0).getIds());
		assertEquals("50002,50003", rows.get(1).getIds());

		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("hejike.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("SELECT ids FROM local_Praise WHERE _id = ?", new String[] { String.valueOf(first) });
		// The cursor must be moved onto the row before getString.
		c.moveToFirst();
		assertEquals("50001", c.getString(0));
		c.close();
		db.close();
	}
}
