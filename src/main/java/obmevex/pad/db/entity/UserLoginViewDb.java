package obmevex.pad.db.entity;

import android.graphics.Bitmap;

/**
 * Adds the user's image as an Android Bitmap, which is null by default.
 */
public class UserLoginViewDb extends UserLoginDb {
	public Bitmap ImageUserLogin=null;
}
