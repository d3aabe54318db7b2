/*
 * Stores one key–value property attached to a product.
 */
package obmevex.pad.db.entity;

public class ProductPropertyDb {
	public String ProductID="";
	public String PropertyKey="";
	public String PropertyValue="";
}
