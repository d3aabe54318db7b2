/*
 * Adds product and unit display names to a product assemble row.
 */
package obmevex.pad.db.entity;

public class ProductAssembleViewDb extends ProductAssembleDb {
	public String ProductName="";
	public String UnitName="";
}
