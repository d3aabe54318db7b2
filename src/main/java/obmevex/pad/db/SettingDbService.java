/*
 * Holds the app's settings as a single logical row in the Setting table. GetAppSetting maps the
 * first row into an AppSetting, and update writes one back, inserting the row if the table is
 * empty. Boolean flags are stored as integers and read back as non-zero checks.
 */
package obmevex.pad.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import obmevex.pad.common.AppSetting;

public class SettingDbService {
	private SQLiteDatabase db = null;

	public SettingDbService(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * Returns a freshly constructed AppSetting with default field values when the table is empty;
	 * only the first row is ever read.
	 */
	public AppSetting GetAppSetting() {

		AppSetting appSetting = new AppSetting();

		String sql = "Select  * from Setting ";

		Cursor cursor = db.rawQuery(sql, null);

		try {
			if (cursor.moveToFirst()) {
				appSetting.setDiningTypeName(cursor.getString(cursor
						.getColumnIndex("DiningType")));

				appSetting.IsServiceCheck = cursor.getInt(cursor
						.getColumnIndex("IsServiceCheck")) != 0;
				appSetting.IsWaiterCheck = cursor.getInt(cursor
						.getColumnIndex("IsWaiterCheck")) != 0;

				appSetting.IsAllDiscount = cursor.getInt(cursor
						.getColumnIndex("IsAllDiscount")) != 0;
				appSetting.AllDiscount = cursor.getDouble(cursor
						.getColumnIndex("AllDiscount"));
				appSetting.StoreName = cursor.getString(cursor
						.getColumnIndex("StoreName"));
				appSetting.SynDbID = cursor.getString(cursor
						.getColumnIndex("SynDbID"));
				
				appSetting.LockTableID = cursor
						.getString(cursor.getColumnIndex("LockTableID"));

			}
		} finally {
			cursor.close();
		}

		return appSetting;
	}

	/**
	 * Updates when any row exists, else inserts. The existence check and the write share one
	 * transaction, so no other transaction on this database can slip a write between them. Always
	 * returns true; a failure surfaces as an exception.
	 */
	public boolean update(AppSetting appSetting) {

		db.beginTransaction();
		try {

			ContentValues cv = new ContentValues();

			cv.put("DiningType", appSetting.getDiningTypeName());
			cv.put("IsServiceCheck", appSetting.IsServiceCheck);

			cv.put("IsWaiterCheck", appSetting.IsWaiterCheck);

			cv.put("IsAllDiscount", appSetting.IsAllDiscount);
			cv.put("AllDiscount", appSetting.AllDiscount);

			cv.put("StoreName", appSetting.StoreName);
			cv.put("SynDbID", appSetting.SynDbID);
			
			cv.put("LockTableID", appSetting.LockTableID);

			Cursor cursor = db.rawQuery("Select  * from Setting", null);

			try {
				if (cursor.moveToFirst()) {
					// The null where clause rewrites every row in the table, keeping all rows
					// identical if more than one exists.
					db.update("Setting", cv, null, null);
				} else {
					db.insert("Setting", null, cv);
				}
			} finally {
				cursor.close();
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		return true;
	}

	public void clear() {
		db.beginTransaction();
		try {
			String delSql = "delete from Setting";
			db.execSQL(delSql);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
