/*
 * Adds a unit name, image file and OutQty to a product and works out its effective discount and
 * price. getDiscount uses the product's own discount when IsDiscount is set, and otherwise the
 * app-wide discount from ObmevexAppContext.
 */
package obmevex.pad.db.entity;

import obmevex.pad.common.ObmevexAppContext;

public class ProductDbView extends ProductDb {
	public String UnitName="";
	public String ImageFile="";
	public Double  OutQty=-1.0;
	public double getDiscount()
	{
		double discount=10.0;
		if(this.IsDiscount)
		{
			// A stored discount of zero or less counts as no discount (10).
			discount=(this.Discount<=0)?10:this.Discount;
		}
		else
		{
			// Reads the current app context on every call, so the context and its settings must
			// exist whenever the product is not individually discounted.
			ObmevexAppContext context=(ObmevexAppContext)ObmevexAppContext.getcurrentContext();
		    if(context.getAppSetting().IsAllDiscount)
		    	discount=context.getAppSetting().AllDiscount;
		}
		return discount;
		
	}
	public double getDiscountPrice()
	{
		double discount=this.getDiscount();
		// For example, RetailPrice 30 with discount 8 gives 24; a discount of 10 or more returns
		// the retail price unchanged, so it never raises the price.
		if (discount<10.0)
			return this.RetailPrice*(discount/10.0);
		else
			return this.RetailPrice;
		
	}
}
