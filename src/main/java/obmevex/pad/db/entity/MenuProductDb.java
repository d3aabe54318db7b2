/*
 * Holds what a menu shows for a product: name, unit, description, price as text, and image id and
 * files.
 */
package obmevex.pad.db.entity;

public class MenuProductDb {
	public String ProductID="";
	public String Name="";
    public String UnitName="";
    public String Description="";
    public String Price="";
    public String ImageID="";
	public String ImageFile="";
	public String ImageThumbFile="";
}
