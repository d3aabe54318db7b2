/*
 * Totals the ordered quantities of a dining bill twice, once per product ID and once per category
 * ID, into two maps read through the getters. The getters hand out the live maps rather than
 * copies, so each calculateDining call changes what earlier callers are holding.
 */
package obmevex.pad.common;

import java.util.HashMap;

import obmevex.pad.db.entity.DiningBillLineViewDb;
import obmevex.pad.db.entity.DiningBillViewDb;

/*
* 就餐单中的点菜数量汇总
 */
public class DiningDishSum {

    private HashMap<String,Double> mProductSumKey = new HashMap<String, Double>();
    private HashMap<String,Double> mCategorySumKey = new HashMap<String, Double>();

    /**
     * 按产品汇总数量
     * @return
     */
    public HashMap<String, Double> getProductSumKey() {
        return mProductSumKey;
    }

    /**
     * 按分类汇总数量
     * @return
     */
    public HashMap<String, Double> getCategorySumKey() {
        return mCategorySumKey;
    }

    /**
     * 计算点菜数量
     * @param diningBill
     */
    public void calculateDining(DiningBillViewDb diningBill){
        // Both maps are emptied first so a recalculation never adds onto earlier totals; a null
        // bill leaves them empty.
        mProductSumKey.clear();
        mCategorySumKey.clear();
        if(diningBill != null) {
            for (DiningBillLineViewDb billLine : diningBill.getBilllines()) {
                // A first-seen key starts at 0.0 so the lookup below never unboxes null; repeated
                // IDs keep accumulating into the same entry.
                if (!mProductSumKey.containsKey(billLine.ProductID))
                    mProductSumKey.put(billLine.ProductID, 0.0);
                double num = mProductSumKey.get(billLine.ProductID).doubleValue();
                // Example: two lines of the same product with quantities 2 and 1.5 give 0 + 2 = 2,
                // then 2 + 1.5 = 3.5.
                num = num + billLine.Quantity;
                mProductSumKey.put(billLine.ProductID, num);
                if (!mCategorySumKey.containsKey(billLine.CategoryID))
                    mCategorySumKey.put(billLine.CategoryID, 0.0);
                num = mCategorySumKey.get(billLine.CategoryID).doubleValue();
                num = num + billLine.Quantity;
                mCategorySumKey.put(billLine.CategoryID, num);
            }
        }
    }
}
