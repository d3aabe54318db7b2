/*
 * Stores login accounts and checks passwords against them in the local UserLogin table.
 * AuthUserLogin compares a typed password with the stored one after normalising empty and short
 * values. The two list methods read the same rows, but getUserLoginViews also loads each user's
 * picture through an ImageDbService built on the same database handle. They differ on an empty
 * table: getUserLogins gives null and getUserLoginViews an empty list.
 */
package obmevex.pad.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import obmevex.common.Util;
import obmevex.pad.db.entity.UserLoginDb;
import obmevex.pad.db.entity.UserLoginViewDb;

public class UserLoginDbService {

	private SQLiteDatabase db = null;
	
	/**
	 * Built in the constructor from the same handle, so picture reads share this service's
	 * database.
	 */
	private ImageDbService	mImageDbService = null;

	public UserLoginDbService(SQLiteDatabase db) {
		this.db = db;
		
		mImageDbService = new ImageDbService(db);
		
	}

	/**
	 * The whole batch commits together; an exception rolls back every row added in this call.
	 */
	public void adds(List<UserLoginDb> userlogins) {

		db.beginTransaction();
		try {
			for (UserLoginDb userLogin : userlogins) {

				db.execSQL(
						"INSERT INTO UserLogin(UserLoginID,LoginName,Name,Password,UserImageID)  VALUES(?, ?, ?, ?, ?)",
						new Object[] { userLogin.UserLoginID, userLogin.LoginName,
								userLogin.Name, userLogin.Password, userLogin.UserImageID });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 密码为空时按 "0000" 处理，不足 4 位时补 '0'
	 */
	public boolean AuthUserLogin(String LoginName, String pass) {

		// If several rows share a LoginName, only the first returned is checked.
		String sql = "Select T.*  From   UserLogin T where T.LoginName =? ";

		Cursor cursor = db.rawQuery(sql, new String[] { LoginName });

		try {
			if (cursor.moveToFirst()) {

				String password = cursor.getString(cursor
						.getColumnIndex("Password"));

				if (Util.IsEmpty(password)) {
					password = "0000";
				}
				// A stored "12" has length 2, so two '0' characters are appended and it becomes
				// "1200"; an empty password has already become "0000".
				if (password.length() < 4) {
					password = password.concat(Util.copyChar('0', 4 - password
							.length()));
				}

				// The comparison is exact and case-sensitive; a null pass never matches. An
				// unknown LoginName also gives false.
				if (password.equals(pass)) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} finally {
			cursor.close();
		}
	}
	
	public List<UserLoginDb> getUserLogins(){
		
		// Stays null unless at least one row exists, so callers must handle null for an empty
		// table.
		List<UserLoginDb> userLogins = null;

		String sql = "Select T.*  From   UserLogin T ";

		Cursor cursor = db.rawQuery(sql, null);

		try {
			if (cursor.moveToFirst()) {

				userLogins =  new ArrayList<UserLoginDb>();
				
				do {

					UserLoginDb userLogin =  new UserLoginDb();
				
					userLogin.UserLoginID = cursor
							.getString(cursor.getColumnIndex("UserLoginID"));

					userLogin.LoginName =  cursor.getString(cursor.getColumnIndex("LoginName"));
					userLogin.Name =  cursor.getString(cursor.getColumnIndex("Name"));
					userLogin.Password =  cursor.getString(cursor.getColumnIndex("Password"));
							
					userLogin.UserImageID = cursor.getString(cursor.getColumnIndex("UserImageID"));
				
					userLogins.add(userLogin);

				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		return userLogins;

	}
	
	
	public List<UserLoginViewDb> getUserLoginViews(){

		String sql = "Select T.*  From   UserLogin T ";

		Cursor cursor = db.rawQuery(sql, null);

		try {
			if (cursor.moveToFirst()) {

				List<UserLoginViewDb> userLogins =  new ArrayList<UserLoginViewDb>();
				
				do {

					UserLoginViewDb userLogin =  new UserLoginViewDb();
				
					userLogin.UserLoginID = cursor
							.getString(cursor.getColumnIndex("UserLoginID"));

					userLogin.LoginName =  cursor.getString(cursor.getColumnIndex("LoginName"));
					userLogin.Name =  cursor.getString(cursor.getColumnIndex("Name"));
					userLogin.Password =  cursor.getString(cursor.getColumnIndex("Password"));
							
					userLogin.UserImageID = cursor.getString(cursor.getColumnIndex("UserImageID"));
					
					// The picture is fetched only when an image id is set; otherwise
					// ImageUserLogin keeps its default value.
					if(!Util.IsEmpty(userLogin.UserImageID))
					userLogin.ImageUserLogin = mImageDbService.getImageBitmap(userLogin.UserImageID) ;
					
					
					userLogins.add(userLogin);

				} while (cursor.moveToNext());
				
				return userLogins;

			}else
			  return  new ArrayList<UserLoginViewDb>();
		} finally {
			cursor.close();
		}

	}
	
	public void clear(){
		db.beginTransaction();
		try {
			String delSql = "delete from UserLogin";
			db.execSQL(delSql);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

}
