/*
 * Stores and reads dining table rows in SQLite through one shared database handle. Bulk insert and
 * clear each run inside a transaction. The lookups by ID or code map the first matching row onto a
 * DiningTableDb or return null, and the full listing joins each table to its type. Every query
 * closes its cursor in a finally block, so the cursor is released whether the mapping returns or
 * throws.
 */
package obmevex.pad.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import obmevex.pad.db.entity.DiningTableDb;
import obmevex.pad.db.entity.DiningTableViewDb;

public class DiningTableDbService {

	private SQLiteDatabase db = null;

	public DiningTableDbService(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * Inserts the whole batch in one transaction: if any insert throws, setTransactionSuccessful
	 * is skipped and endTransaction rolls back every row of the batch, so a partial list is never
	 * kept.
	 */
	public void adds(List<DiningTableDb> diningTables) {

		db.beginTransaction();
		try {
			for (DiningTableDb item : diningTables) {
				db.execSQL(
						"INSERT INTO DiningTable(TableID,TableTypeID,Name,Code,Capability,DiningStatus,DiningBillID,ReserveID,Area,WaiterID)  VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
						new Object[] { item.TableID, item.TableTypeID,
								item.Name, item.Code, item.Capability,
								item.DiningStatus, item.DiningBillID,
								item.ReserveID, item.Area, item.WaiterID });
			}
			db.setTransactionSuccessful(); // set Transaction Successful for
											// commit database changes
		} finally {
			db.endTransaction();
		}

	}

	/**
	 * Returns null when no row has this TableID; if several match, only the first row read is
	 * mapped.
	 */
	public DiningTableDb getDiningTableById(String ID) {
		String sql = "Select T.*  From   DiningTable T  where T.TableID = ?";

		Cursor cursor = db.rawQuery(sql, new String[] { ID });
		// create diningtable instance
		DiningTableDb item;

		try {
			// check cursor is empty or not
			if (cursor.moveToFirst()) {
				item = new DiningTableDb();
			} else {
				return null;
			}

			// get all values and pass to diningtable instance
			item.TableID = cursor.getString(cursor.getColumnIndex("TableID"));
			item.TableTypeID = cursor.getString(cursor
					.getColumnIndex("TableTypeID"));
			item.Name = cursor.getString(cursor.getColumnIndex("Name"));
			item.Code = cursor.getString(cursor.getColumnIndex("Code"));
			item.Capability = cursor.getInt(cursor.getColumnIndex("Capability"));
			item.DiningStatus = cursor.getString(cursor
					.getColumnIndex("DiningStatus"));
			item.DiningBillID = cursor.getString(cursor
					.getColumnIndex("DiningBillID"));
			item.ReserveID = cursor.getString(cursor.getColumnIndex("ReserveID"));
			item.Area = cursor.getString(cursor.getColumnIndex("Area"));
			item.WaiterID = cursor.getString(cursor.getColumnIndex("WaiterID"));

			return item;

		} finally {
			cursor.close();
		}
	}
	
	/**
	 * Gives an empty string, not null, when no table has this ID, so callers can use the result as
	 * text without a null check.
	 */
	public String getDiningTableNameById(String ID){
		DiningTableDb diningTable = getDiningTableById(ID);
		if (diningTable != null){
			return diningTable.Name;
		} else {
			return "";
		}
		
	}

	public List<DiningTableViewDb> getAllDiningTable() {

		// The inner join drops any table whose TableTypeID has no DiningTableType row; results
		// come out grouped by type code, then by table code.
		String sql = "Select T.*,TT.Code TypeCode,TT.Name TypeName  From   DiningTable T Inner Join DiningTableType TT   On(T.TableTypeID = TT.TableTypeID)   "
				+ " Order By TT.Code,T.Code";

		Cursor cursor = db.rawQuery(sql, null);
		// create diningtable list
		List<DiningTableViewDb> items = new ArrayList<DiningTableViewDb>();

		try {
			// check cursor is empty or not
			if (cursor.moveToFirst()) {
				do {
					// create diningtable view instance
					DiningTableViewDb item = new DiningTableViewDb();

					item.TableID = cursor.getString(cursor
							.getColumnIndex("TableID"));
					item.TableTypeID = cursor.getString(cursor
							.getColumnIndex("TableTypeID"));
					item.Name = cursor.getString(cursor.getColumnIndex("Name"));
					item.Code = cursor.getString(cursor.getColumnIndex("Code"));
					item.Capability = cursor.getInt(cursor
							.getColumnIndex("Capability"));
					item.DiningStatus = cursor.getString(cursor
							.getColumnIndex("DiningStatus"));
					item.DiningBillID = cursor.getString(cursor
							.getColumnIndex("DiningBillID"));
					item.ReserveID = cursor.getString(cursor
							.getColumnIndex("ReserveID"));
					item.Area = cursor.getString(cursor.getColumnIndex("Area"));
					item.WaiterID = cursor.getString(cursor
							.getColumnIndex("WaiterID"));
					// Info carries the joined type name rather than a column of the table itself.
					item.Info = cursor.getString(cursor.getColumnIndex("TypeName"));

					items.add(item);
				} while (cursor.moveToNext());
			}

			return items;

		} finally {
			cursor.close();
		}

	}

	/**
	 * Same mapping as getDiningTableById but matched on Code; returns null when nothing matches,
	 * otherwise the first row.
	 */
	public DiningTableDb getDiningTableByCode(String code) {
		String sql = "Select T.*  From   DiningTable T  where T.Code = ?";

		Cursor cursor = db.rawQuery(sql, new String[] { code });
		// create diningtable instance
		DiningTableDb item;

		try {
			// check cursor is empty or not
			if (cursor.moveToFirst()) {
				item = new DiningTableDb();
			} else {
				return null;
			}

			// get all values and pass to diningtable instance
			item.TableID = cursor.getString(cursor.getColumnIndex("TableID"));
			item.TableTypeID = cursor.getString(cursor
					.getColumnIndex("TableTypeID"));
			item.Name = cursor.getString(cursor.getColumnIndex("Name"));
			item.Code = cursor.getString(cursor.getColumnIndex("Code"));
			item.Capability = cursor.getInt(cursor.getColumnIndex("Capability"));
			item.DiningStatus = cursor.getString(cursor
					.getColumnIndex("DiningStatus"));
			item.DiningBillID = cursor.getString(cursor
					.getColumnIndex("DiningBillID"));
			item.ReserveID = cursor.getString(cursor.getColumnIndex("ReserveID"));
			item.Area = cursor.getString(cursor.getColumnIndex("Area"));
			item.WaiterID = cursor.getString(cursor.getColumnIndex("WaiterID"));

			return item;

		} finally {
			cursor.close();
		}
	}

	/**
	 * Deletes every dining table row inside a transaction, committing only if the delete succeeds.
	 */
	public void clear() {
		db.beginTransaction();
		try {
			db.execSQL("delete from DiningTable");
			db.setTransactionSuccessful(); // set Transaction Successful for
											// commit database changes
		} finally {
			db.endTransaction();
		}
	}

}
