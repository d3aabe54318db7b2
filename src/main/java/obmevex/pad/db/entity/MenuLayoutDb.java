/*
 * Describes one page of a menu layout for a category and menu type set: screen size in inches and
 * pixels, page size in dip, layout type, font and layout style JSON, page number and background
 * image.
 */
package obmevex.pad.db.entity;

public class MenuLayoutDb {
	public String LayoutID = "";
	public String CategoryID = "";
	public String MenuTypeSet = "";
	public double ScreenInch =7.9;
	public int ScreenWidthPix=0;
	public int ScreenHeigthPix=0;
	public int PageWidthDip=0;
	public int PageHeigthDip=0;
	public String LayoutType = "";
	public String FontStyleJSON = "";
	public String LayoutStyleJSON="";
	public int PageNo=0;
	public String LayoutBGImageID = "";
	public String LayoutBGImageFile="";
}
