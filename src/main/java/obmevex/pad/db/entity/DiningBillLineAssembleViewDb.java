/*
 * Adds display names to a bill-line component and computes its amount from price, quantity and
 * discount.
 */
package obmevex.pad.db.entity;

public class DiningBillLineAssembleViewDb extends DiningBillLineAssembleDb{
	public String ProductName="";
	public String CategoryName="";
	public String UnitName="";
	public Boolean Needed =false;
	/**
	 * Amount = Price × Quantity × Discount/10 on a 10-point scale, e.g. 20.0 × 2 × 0.8 = 32.0; the
	 * Double fields are unboxed, so a null one throws NullPointerException.
	 */
	public double cacluateAmount()
	{
		this.Amount=this.Price*this.Quantity*(this.Discount/10.0);
		return Amount;
	}
	@Override
	public Object clone() {
		DiningBillLineAssembleViewDb assemble= (DiningBillLineAssembleViewDb)super.clone();
		return assemble;
	}
}
