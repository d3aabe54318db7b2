/*
 * Describes a stored image: file type, suffix, size, image and thumbnail file names, update time,
 * version, description, and raw bytes that are null by default.
 */
package obmevex.pad.db.entity;

import java.util.Date;

public class ImageDb {
	public String ImageID="";
	public String FileType="";
	public String FileSuffix="";
	public int FileSize=0;
	public String ImageType="";
	public String ImageFile="";	
	public String ImageThumbFile="";	
	public Date UpdateTime;
	public String DataVersion="";
	public String Description="";
	public byte[]  ImageData=null;
}
