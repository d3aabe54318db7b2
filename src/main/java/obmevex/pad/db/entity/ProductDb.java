/*
 * Holds a product's catalogue data: category, names and codes, retail price, flags for current
 * price, temporary, multi-unit, package, discount and weighing, default and minimum units, weight
 * unit name and image.
 */
package obmevex.pad.db.entity;

public class ProductDb {
	
	public String ProductID="";
	public String CategoryID="";
	public String Name="";
	public String Code="";
	public String ShortCode="";
	public String ProductProp="";
	public String PinyinName="";
	public double RetailPrice=0;
	public boolean IsCurrentPrice=false;
	public boolean IsTempProduct=false;
	public boolean IsMultilUnit=false;
	public String DefaultUnitID="";
	public String MinUnitID="";
	public boolean IsPackage=false;
	public boolean IsDiscount=false;
	/**
	 * Uses a 10-point scale where 10 is full price; ProductDbView treats 0 or less as 10.
	 */
	public double Discount=0;
	public boolean IsWeight=false;
	public String WeightUnitName="";
	public String ImageID="";
}
