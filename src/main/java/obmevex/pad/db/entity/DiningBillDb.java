/*
 * Carries a dining bill's header: document number, version, status, table, dates, persons, notes,
 * staff ids and the expend, discount and payable totals.
 */
package obmevex.pad.db.entity;

import java.util.Date;

public class DiningBillDb implements Cloneable {
	// 单据
	public String BillID = "";
	public String DocNo = "";
	public String DataVersion = "";
	public String StatusID = "";
	public Date DocDate;
	public String TableID = "";

	public Date DiningDate;

	public int Persons = 0;
	public String BillNotes = "";
	public String CheckOutNotes = "";
	public String WaiterID = "";

	public String OperatorID = "";

	public double ExpendAmount = 0;
	public double DiscountAmount = 0;
	public double PayableAmount = 0;
	
	/**
	 * This is a shallow copy, so the clone shares the same DocDate and DiningDate objects;
	 * mutating one Date changes both bills.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	} 
}
