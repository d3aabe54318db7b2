/*
 * Holds one row of the dining bill list: with IsCategory true the row is a category header
 * carrying its ID, code, name and quantity and amount totals, otherwise it wraps one bill line
 * reached through getBillLine.
 */
package obmevex.pad.ui.diningbill;

import java.io.Serializable;

import obmevex.pad.db.entity.DiningBillLineViewDb;

public class CateDishListItem implements Cloneable, Serializable {
	// This class is a mix because it's split into 2 (Category & Dish)

	// Used as a category
	public boolean IsCategory = false;
	public String CategoryID = "";
	public String CategoryCode = "";
	public String CategoryName = "";
	public double CategoryQty = 0;
	public double CategoryAmt = 0;
	
	
	private DiningBillLineViewDb billLine = null;
	
	
	public DiningBillLineViewDb getBillLine() {
		return billLine;
	}

	public void setBillLine(DiningBillLineViewDb billLine) {
		this.billLine = billLine;
	}
	
	
	
}
