/*
 * Holds a dining bill with table, time and waiter display data and its list of line views. Lines
 * enter through AddBillline or AddBilllineAutoMerge, which folds a matching new line's quantity
 * into an existing line. calculateAmount then sums the lines that are not checked out into the
 * header totals, and clearCheckoutLines drops the checked-out lines. clone copies the header and
 * gives the copy its own list holding the same line objects.
 */
package obmevex.pad.db.entity;

import java.util.ArrayList;
import java.util.List;

public class DiningBillViewDb extends DiningBillDb implements Cloneable{
	public String TableDataVersion = "";
	public String TableCode = "";
	public String TableName = "";
	public String TableTypeID = "";
	public String TimeID="";
	public String TimeName = "";
	public String WaiterName = "";
	public double TotalQty = 0;
	private List<DiningBillLineViewDb> mBillLines =new ArrayList<DiningBillLineViewDb>();
	/**
	 * The list is new but its elements are shared, so editing a line in the copy also changes it
	 * in the original, while adding or removing lines does not.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		DiningBillViewDb billView= (DiningBillViewDb)super.clone();
		List<DiningBillLineViewDb> billlines=new ArrayList<DiningBillLineViewDb> ();
		billlines.addAll(this.mBillLines);
		billView.setBilllines(billlines);
		return billView;
	} 
	
	public void AddBillline(DiningBillLineViewDb billline)
	{
		mBillLines.add(billline);
	}
	/**
	 * Returns the line that now holds the quantity: either the existing line it was merged into,
	 * or the argument itself when it is appended.
	 */
	public  DiningBillLineViewDb AddBilllineAutoMerge(DiningBillLineViewDb billline)
	{
		for(DiningBillLineViewDb line:mBillLines)
		{
			// A match needs a new existing line and equal product, exact price, unit, notes and
			// status. For temporary products the temporary name must also match.
			if(line.IsNew&&
						line.ProductID.equals(billline.ProductID)
					&&line.Price==billline.Price&&line.UnitID.equals(billline.UnitID)
					&&line.DiningNotes.equals(billline.DiningNotes)
					&&line.StatusID.equals(billline.StatusID)
					&&(!billline.IsTempProduct||line.TempProductName.equals(billline.TempProductName)))
			{
				// Only Quantity and the recomputed amounts change on the kept line; the incoming
				// line's other values, such as GiveQty, are discarded.
				line.Quantity=line.Quantity+billline.Quantity;
				line.cacluateAmount();
				return line;
			}
		}
		mBillLines.add(billline);
		return billline;
	}
	public void calculateAmount()
	{
		double expendAmount=0;
		double discountAmount=0;
		double payAmount=0;
		double totalQty=0;
		for(DiningBillLineViewDb item:mBillLines)
		{
			// Checked-out lines count towards neither the quantity total nor the money totals.
			if(item.IsCheckout)
				continue;
			totalQty+=item.Quantity;
			double qty=item.Quantity;
			// Weighed items carry AddPrice once, as in DiningBillLineViewDb.cacluateAmount.
			if(item.IsWeight)
				qty=item.Quantity==0?0:1;
			double tmprice=item.AddPrice*qty;
			double tmpAmount=item.AddPrice*qty*(item.Discount/10.0);	
			double LineExpendAmount=item.Price*item.Quantity+tmprice;
			// The line discount is the undiscounted value minus the discounted value. For example,
			// Price 20, Quantity 2, AddPrice 5 and Discount 8 give an expend of 40 + 10 = 50 and a
			// discounted value of 32 + 8 = 40, so the discount is 10.
			double LineDiscountAmount=LineExpendAmount-(item.Price*item.Quantity*(item.Discount/10.0)+tmpAmount);
			expendAmount+= LineExpendAmount;
			discountAmount+= LineDiscountAmount;
		}
		// Payable equals the sum of the discounted line values; in the example above that line
		// contributes 40.
		payAmount=expendAmount-discountAmount;
		this.ExpendAmount=expendAmount;
		this.DiscountAmount=discountAmount;
		this.PayableAmount=payAmount;
		this.TotalQty=totalQty;
	}
	/**
	 * The index advances only when nothing is removed, because a removal shifts the next line into
	 * position i.
	 */
	public void clearCheckoutLines()
	{
		int i=0;
		while (i<this.mBillLines.size())
		{
			DiningBillLineViewDb item=this.mBillLines.get(i);
			if(item.IsCheckout)
				this.mBillLines.remove(i);
			else
			{
				i++;
			}
		}
	}
	/**
	 * Returns a new list, but its elements are the bill's own line objects.
	 */
	public List<DiningBillLineViewDb> getNewBilllines() {
		List<DiningBillLineViewDb> billlines=new ArrayList<DiningBillLineViewDb>();
		for (DiningBillLineViewDb line : mBillLines) {
			if (line.IsNew)
				billlines.add(line);
		}
		return billlines;
	}
	/**
	 * Returns the live list, so changes through it affect the bill; setBilllines replaces the list
	 * without copying it.
	 */
	public List<DiningBillLineViewDb> getBilllines() {
		return mBillLines;
	}
	public void setBilllines(List<DiningBillLineViewDb> billLine) {
		this.mBillLines = billLine;
	}
}
