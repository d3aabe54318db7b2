/*
 * Describes a product unit with name, Factor, retail price, and default and minimum flags.
 */
package obmevex.pad.db.entity;

public class UnitDb {
	public String UnitID="";
	public String ProductID="";
	public String Name="";
    public int Factor=0;
    public double RetailPrice=0.0;
    public boolean IsDefault=true;
    public boolean IsMin=true;
}
