/*
 * Writes dining table type rows to SQLite through a batch insert and a delete-all, each inside its
 * own transaction so a failure rolls back the whole step.
 */
package obmevex.pad.db;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import obmevex.pad.db.entity.DiningTableTypeDb;

public class DiningTableTypeDbService {

	private SQLiteDatabase db = null;

	public DiningTableTypeDbService(SQLiteDatabase db) {
		this.db = db;
	}

	public void adds(List<DiningTableTypeDb> diningTableTypes) {
		// A null list is ignored without opening a transaction; an empty list opens and commits
		// one with no inserts.
		if (diningTableTypes != null) {
			db.beginTransaction();
			try {
				for (DiningTableTypeDb item : diningTableTypes) {
					db.execSQL(
							"INSERT INTO DiningTableType(TableTypeID,Name,Code,MinFee,IsFixfee,FixFee)  VALUES(?, ?, ?, ?, ?, ?)",
							new Object[] { item.TableTypeID, item.Name,
									item.Code, item.MinFee, item.IsFixfee,
									item.FixFee });
				}
				db.setTransactionSuccessful(); // set Transaction Successful for
												// commit database changes
			} finally {
				db.endTransaction();
			}
		}

	}

	public void clear() {
		db.beginTransaction();
		try {
			db.execSQL("delete from DiningTableType");
			db.setTransactionSuccessful(); // set Transaction Successful for
											// commit database changes
		} finally {
			db.endTransaction();
		}
	}

}
