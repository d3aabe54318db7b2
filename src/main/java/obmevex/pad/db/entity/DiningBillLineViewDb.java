/*
 * Extends a bill line with product, unit and category display data, product-kind flags and a list
 * of component rows. It maps StatusID to a display label and recomputes Amount and AddAmount from
 * price, quantity and the 10-point discount.
 */
package obmevex.pad.db.entity;

import java.util.ArrayList;
import java.util.List;

public class DiningBillLineViewDb extends DiningBillLineDb{
    public String ProductName="";
    public String UnitName="";
    public int UnitFactor=0;
    public String WeightUnitName="";
    public String CategoryID="";
    public String CategoryCode="";
    public String CategoryName="";
    public boolean IsPackage=false;
    public boolean IsCurrentPrice=false;
    public boolean IsMultilUnit=false;
    public boolean IsWeight=false;
    public boolean IsTempProduct=false;

    /**
     * An unrecognised or empty StatusID yields an empty string, and because equals is called on
     * the constant, a null StatusID does not throw.
     */
    public String getStatusName() {
		String StatusName="";
		if ("JI_QI".equals(StatusID))
			StatusName="即起";
		else if ("JIAO_QI".equals(StatusID))
			StatusName="叫起";
		else if ("JIJI_QI".equals(StatusID))
			StatusName="加急";
		return StatusName;
	} 

	public double cacluateAmount()
    {
        this.Amount=this.Price*this.Quantity*(this.Discount/10.0);
        double qty=this.Quantity;
        // Weighed items carry AddPrice once rather than per unit of weight: Quantity 2.5, AddPrice
        // 3, Discount 10 gives AddAmount 3 × 1 × 1 = 3, while Quantity 0 gives 0.
        if(this.IsWeight)
        	qty=this.Quantity==0?0:1;
        this.AddAmount=this.AddPrice*qty*(this.Discount/10.0);
        return this.Amount;
    }
    /**
     * The getter returns and the setter stores the reference, so callers edit this line's own
     * list.
     */
    private List<DiningBillLineAssembleViewDb> mLineAssembles =new ArrayList<DiningBillLineAssembleViewDb>();
	public List<DiningBillLineAssembleViewDb> getLineAssembles() {
		return mLineAssembles;
	}
	public void setLineAssembles(List<DiningBillLineAssembleViewDb> lineAssembles) {
		this.mLineAssembles = lineAssembles;
	}
	/**
	 * DiningBillViewDb.AddBilllineAutoMerge merges only into lines with this flag set, and
	 * getNewBilllines returns just those lines.
	 */
	public boolean IsNew=false;
	}
