/*
 * Keeps image records in the Image table of a SQLite database handed in by the caller, and stores
 * the image bytes as files under a fixed folder on external storage, with only the file name kept
 * in the row. The read methods map each cursor row into an ImageDb, and the bitmap helpers resolve
 * that file name against the external storage root before decoding it. update writes any supplied
 * bytes to disk along with a 96x96 JPEG thumbnail, then inserts or updates the row inside one
 * transaction. delete and clear remove rows and files, and ensureDefualtFaceImage adds a FACE row
 * from a bundled resource when none exists.
 */
package obmevex.pad.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import obmevex.common.Util;
import obmevex.pad.R;
import obmevex.pad.db.entity.ImageDb;

public class ImageDbService {

	/**
	 * Supplied by the caller and never opened or closed here; every query and transaction in this
	 * class runs on it.
	 */
	private SQLiteDatabase db = null;
	public ImageDbService(SQLiteDatabase db){
		this.db = db;
	}
	public ImageDb getImageDb(String imageID){
		// The ID is bound as a parameter; when several rows share it, only the first one returned
		// is read.
		Cursor c = db.rawQuery("Select * from Image where ImageID = ?", new String[]{imageID});
		try {
			//数据为空
			if (!c.moveToFirst()) {
				return null;
			}
			ImageDb imageDb = new ImageDb();
			imageDb.ImageID = c.getString(c.getColumnIndex("ImageID"));
			imageDb.FileType = c.getString(c.getColumnIndex("FileType"));
			imageDb.FileSuffix = c.getString(c.getColumnIndex("FileSuffix"));
			imageDb.FileSize = c.getInt(c.getColumnIndex("FileSize"));
			imageDb.ImageType = c.getString(c.getColumnIndex("ImageType"));
			imageDb.ImageFile = c.getString(c.getColumnIndex("ImageFile"));
			// UpdateTime is stored as text; update writes it in the yyyy-MM-dd HH:mm:ss pattern
			// that is parsed back here.
			imageDb.UpdateTime = Util.parseDateTime(c.getString(c.getColumnIndex("UpdateTime")));
			imageDb.Description = c.getString(c.getColumnIndex("Description"));
			imageDb.DataVersion = c.getString(c.getColumnIndex("DataVersion"));
			return imageDb;
		}
		finally
		{
			// Closing in finally also releases the cursor on the early null return.
			c.close();
		}
	}

	public List<ImageDb> getFaceImageDb(){
		// Sorting the text column works chronologically because the yyyy-MM-dd HH:mm:ss pattern
		// orders the same as time, so the oldest entry comes first.
		Cursor c = db.rawQuery("Select * from Image where ImageType = ? Order By UpdateTime", new String[]{"FACE"});
		try {

			List<ImageDb> imageDbs = Collections.synchronizedList(new ArrayList<ImageDb>());
			//数据为空
			if (!c.moveToFirst()) {
				// Unlike getImages, this returns null instead of an empty list when there are no
				// FACE rows, so callers must check for null.
				return null;
			}
			do
			{
				ImageDb imageDb = new ImageDb();
				imageDb.ImageID = c.getString(c.getColumnIndex("ImageID"));
				imageDb.FileType = c.getString(c.getColumnIndex("FileType"));
				imageDb.FileSuffix = c.getString(c.getColumnIndex("FileSuffix"));
				imageDb.FileSize = c.getInt(c.getColumnIndex("FileSize"));
				imageDb.ImageType = c.getString(c.getColumnIndex("ImageType"));
				imageDb.ImageFile = c.getString(c.getColumnIndex("ImageFile"));
				imageDb.UpdateTime = Util.parseDateTime(c.getString(c.getColumnIndex("UpdateTime")));
				imageDb.Description = c.getString(c.getColumnIndex("Description"));
				imageDb.DataVersion = c.getString(c.getColumnIndex("DataVersion"));
				imageDbs.add(imageDb);
			}while (c.moveToNext());
			return imageDbs;
		}
		finally
		{
			c.close();
		}
	}

	public String getImageFile(String imageID){
		ImageDb imageDb = getImageDb(imageID);
		if(imageDb == null)
			return null;
		return imageDb.ImageFile;
	}

	/**
	 * Returns null for an unknown ID, an empty file name, a file that can't be read, or a decode
	 * that runs out of memory.
	 */
	public Bitmap getImageBitmap(String imageID){
		ImageDb imageDb = getImageDb(imageID);
		if(imageDb == null)
			return null;
		return getImageBitmapFromFile(imageDb.ImageFile);
	}




	/**
	 * 8192*8 gives a 65536-byte read buffer for decoding.
	 */
	protected static final int BUFFER_SIZE = 8192*8;
	/**
	 * The path is relative to the external storage root; for example, the file name a.jpg resolves
	 * to root/obmevex.pad/Image/a.jpg.
	 */
	public static final String _ImagePath = "/obmevex.pad/Image";

	/**
	 * Builds the path only and does not check that the file exists.
	 */
	public static String getImageFileFullPath(String ImageFile){
		if(Util.IsEmpty(ImageFile))
			return null;

		String imagePath = Environment.getExternalStorageDirectory().getPath();
		return imagePath + _ImagePath + "/" + ImageFile;
	}

	public static boolean isImageFileExist(String ImageFile)
	{
		boolean bResult = false;
		if(!Util.IsEmpty(ImageFile))
		{
			String imageFile = ImageDbService.getImageFileFullPath(ImageFile);
			File file = new File(imageFile);
			if(file.exists())
				bResult = true;
		}
		return bResult;
	}

	/**
	 * Builds the same path as getImageFileFullPath. An OutOfMemoryError yields null, other
	 * failures print a trace and yield null, and data that BitmapFactory can't decode also returns
	 * null.
	 */
	public static Bitmap getImageBitmapFromFile(String ImageFile){
		if(Util.IsEmpty(ImageFile))
			return null;

		String imagePath = Environment.getExternalStorageDirectory().getPath();
		String imageFile = imagePath + _ImagePath + "/" + ImageFile;
		Bitmap bitmap = null;
		try {
			FileInputStream fileInputStream = new FileInputStream(imageFile);
			BufferedInputStream bis = new BufferedInputStream(fileInputStream, BUFFER_SIZE);
			try {
				bitmap = BitmapFactory.decodeStream(bis);
			} finally {
				bis.close();
			}
		} catch (OutOfMemoryError error) {
			bitmap = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Returns an empty list, never null, when the table has no rows.
	 */
	public List<ImageDb> getImages(){
		List<ImageDb> imageDbs = Collections.synchronizedList(new ArrayList<ImageDb>());

		Cursor c = db.rawQuery("Select * from Image ", null);

		try
		{
			if (c.moveToFirst()) {

				do
				{
					ImageDb imageDb = new ImageDb();
					imageDb.ImageID = c.getString(c.getColumnIndex("ImageID"));
					imageDb.FileType = c.getString(c.getColumnIndex("FileType"));
					imageDb.FileSuffix = c.getString(c.getColumnIndex("FileSuffix"));
					imageDb.FileSize = c.getInt(c.getColumnIndex("FileSize"));
					imageDb.ImageType = c.getString(c.getColumnIndex("ImageType"));
					imageDb.ImageFile = c.getString(c.getColumnIndex("ImageFile"));
					imageDb.UpdateTime = Util.parseDateTime(c.getString(c.getColumnIndex("UpdateTime")));
					imageDb.Description = c.getString(c.getColumnIndex("Description"));
					imageDb.DataVersion = c.getString(c.getColumnIndex("DataVersion"));
					imageDbs.add(imageDb);
				}while (c.moveToNext());
			}

		}
		finally {
			c.close();
		}
		return imageDbs;
	}

	/**
	 * Only checks whether any FACE row exists, and closes that cursor before update begins its own
	 * transaction.
	 */
	public void  ensureDefualtFaceImage(Context context){
		Cursor c = db.rawQuery("Select * from Image where ImageType = ? ", new String[]{"FACE"});
		boolean moveFirst = false;
		try
		{
			moveFirst = c.moveToFirst();
		}
		finally
		{
			c.close();
		}
		if(moveFirst)
		{
			return;
		}

		ImageDb newImage = new ImageDb();
		newImage.ImageID = "_default_face";
		newImage.FileType = "IMG";
		newImage.FileSuffix = ".jpg";
		// The size is a fixed value and is not measured from the bytes read below.
		newImage.FileSize = 64628;
		newImage.ImageType = "FACE";
		newImage.UpdateTime = new Date(System.currentTimeMillis());
		InputStream bufferIS = context.getResources().openRawResource(R.drawable.face);
		ByteArrayOutputStream bufferOS = new ByteArrayOutputStream ();
		try
		{
			// Copies the resource into memory in 1024-byte chunks; read returns -1 at the end,
			// which stops the loop, and if reading fails, the bytes gathered so far are still
			// saved.
			int length = 1024;
			byte[] b = new byte[length] ;
			int tmpLength = 0;
			while((tmpLength = bufferIS.read(b)) > 0)
			{
				if( tmpLength > 0 )
					bufferOS.write(b, 0, tmpLength);
			}
			bufferIS.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		newImage.ImageData = bufferOS.toByteArray();
		// Because ImageData is set, update writes _default_face.jpg and its thumbnail file.
		update(newImage);
	}

	public Boolean update(ImageDb imageDb)
	{
		// Stays true unless writing the image or its thumbnail throws.
		Boolean saved = true;
		db.beginTransaction();
		try
		{
			ContentValues cv = new ContentValues();
			cv.put("ImageID", imageDb.ImageID);
			cv.put("FileType", imageDb.FileType);
			cv.put("FileSuffix", imageDb.FileSuffix);
			cv.put("FileSize", imageDb.FileSize);
			cv.put("ImageType", imageDb.ImageType);
			// Starts empty and is replaced only after both files are written, so a call without
			// ImageData stores an empty file name, even over an existing row's value.
			cv.put("ImageFile", "");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			cv.put("UpdateTime", sdf.format(imageDb.UpdateTime));
			cv.put("Description", imageDb.Description);
			cv.put("DataVersion", imageDb.DataVersion);

			// This existence check runs before the file work; its cursor is closed further down,
			// in the finally block around moveToFirst.
			Cursor result =db.rawQuery("Select * from Image where ImageID = ?", new String[]{imageDb.ImageID});
			if(imageDb.ImageData!=null)
			{
				String imagePath = Environment.getExternalStorageDirectory().getPath();
				String imageFile = imagePath + _ImagePath;
				imageFile += "/";
				imageFile += imageDb.ImageID;
				// For example, ID _default_face with suffix .jpg gives Image/_default_face.jpg,
				// and the thumbnail becomes _default_face.jpg.thumb.jpeg.
				imageFile += imageDb.FileSuffix;

				try {
					File dir = new File(imagePath + _ImagePath);
					if(!dir.exists())
						dir.mkdirs();
					File file =new File(imageFile);
					if(!file.exists())
						file.createNewFile();
					BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file));
					try {
						outputStream.write(imageDb.ImageData);
						outputStream.flush();
					} finally {
						outputStream.close();
					}

					String imageThumbFile = imageFile + ".thumb." + "jpeg";
					int tbHeight = 96;
					int tbWidth = 96;
					// Decodes the file that was just written; extractThumbnail then scales and
					// centre-crops it to 96x96.
					Bitmap  bmpImage = BitmapFactory.decodeFile(imageFile);

					Bitmap  bmpThumbnailImage =
							ThumbnailUtils.extractThumbnail(bmpImage, tbWidth, tbHeight);
//在这瑞所有的文件都保存为jpeg格式的
					BufferedOutputStream outputStreamThumb = new BufferedOutputStream(new FileOutputStream(imageThumbFile));
					// Quality 100; the thumbnail is JPEG whatever suffix the source image has.
					bmpThumbnailImage.compress(Bitmap.CompressFormat.JPEG, 100, outputStreamThumb);
					outputStreamThumb.flush();
					outputStreamThumb.close();
					bmpImage.recycle();
					bmpThumbnailImage.recycle();

					// Both names are set only after both writes succeed; otherwise the row keeps
					// an empty ImageFile and gets no ImageThumbFile value.
					cv.put("ImageFile",imageDb.ImageID+imageDb.FileSuffix);
					cv.put("ImageThumbFile",imageDb.ImageID+imageDb.FileSuffix + ".thumb." + "jpeg");
				}
				catch (Exception e) {
					// The row is still saved, without a file name, but the caller is told.
					e.printStackTrace();
					saved = false;
				}
			}

			boolean exists;
			try {
				exists = result.moveToFirst();
			} finally {
				result.close();
			}
			// Updates the row when the ID already exists and inserts a new one otherwise.
			if (exists) {
				db.update("Image", cv, "ImageID = ?", new String[] { imageDb.ImageID });
			} else {
				db.insert("Image", null, cv);
			}
			// File errors don't roll back the transaction, so the row is committed even when saved
			// ends up false.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return saved;
	}

	/**
	 * Returns false for an unknown ID; that early return skips setTransactionSuccessful, so
	 * endTransaction closes the transaction without committing.
	 */
	public boolean delete(String imageID){
		db.beginTransaction();
		try
		{
			ImageDb imageDb = getImageDb(imageID);
			if(imageDb == null)
				return false;
			// ImageFile holds only the file name; resolve it under the image directory
			String fullPath = getImageFileFullPath(imageDb.ImageFile);
			if(fullPath != null){
				File file =new File(fullPath);
				if(file.exists()){
					file.delete();
				}
			}
			db.execSQL("delete from Image where ImageID = ?", new String[] { imageID });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return true;
	}

	/**
	 * Deletes and commits all rows first, then empties the whole image directory through
	 * Util.clearDirectory.
	 */
	public void clear() {
		db.beginTransaction();
		try
		{
			db.execSQL("delete from Image");
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		String imagePath = Environment.getExternalStorageDirectory().getPath();
		String imageFile = imagePath + _ImagePath;
		Util.clearDirectory(imageFile);
	}
}
