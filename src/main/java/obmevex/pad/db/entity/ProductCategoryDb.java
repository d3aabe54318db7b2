/*
 * Holds a product category's id, name, code and menu type set.
 */
package obmevex.pad.db.entity;

public class ProductCategoryDb {

	public String CategoryID = "";
	public String Name = "";
	public String Code = "";
	public String MenuTypeSet = "";

}
