/*
 * Links a product to an assemble product with unit, price, quantity, amount, a needed flag and an
 * order number.
 */
package obmevex.pad.db.entity;

public class ProductAssembleDb {
	public String AssembleID="";
	public String AssembleProductID="";
	public String ProductID="";
	public String UnitID="";
	public Double Price=0.0;
	public Double Quantity=0.0;
	public Double Amount=0.0;
	public Boolean IsNeeded=true;
	public int OrderNo=0;
}
