/*
 * Builds unsaved bill line objects for a product and flattens a bill's lines into a display list.
 * The product, category and unit records are read through service objects that share this class's
 * SQLiteDatabase. The display list holds category header rows followed by their dish rows. Neither
 * builder writes to the database; the caller gets the filled line back.
 */
package obmevex.pad.db;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import obmevex.pad.db.entity.DiningBillLineAssembleViewDb;
import obmevex.pad.db.entity.DiningBillLineViewDb;
import obmevex.pad.db.entity.DiningBillViewDb;
import obmevex.pad.db.entity.ProductCategoryDb;
import obmevex.pad.db.entity.ProductDbView;
import obmevex.pad.db.entity.UnitDb;
import obmevex.pad.ui.diningbill.CateDishListItem;

public class DiningBillDbService {

	/**
	 * Single database handle, passed to every helper service that the builders create.
	 */
	private SQLiteDatabase db = null;

	public DiningBillDbService(SQLiteDatabase db) {

		this.db = db;

	}

	/**
	 * Builds a line for a price and unit chosen by the caller. AddNewBillLine instead takes the
	 * product's retail price and default unit, and also fills the weight unit name and the
	 * required package parts. The product is looked up first because its CategoryID selects the
	 * category record.
	 */
	public DiningBillLineViewDb createNewBillLine(String ProductID,
			double SalePrice, double Qty, String unitID) {
		DiningBillLineViewDb newline = new DiningBillLineViewDb();

		ProductDbService prodService = new ProductDbService(db);
		ProductCategoryDbService cateService = new ProductCategoryDbService(db);
		UnitDbService unitService = new UnitDbService(db);

		ProductDbView product = prodService.getProductById(ProductID);
		ProductCategoryDb cate = cateService.getProductCategory(product
				.CategoryID);
		UnitDb unit = unitService.getUnitById(unitID);

		double discount = product.getDiscount();

		// 将单品的基础属性从product复制到newline
		newline.ProductID = ProductID;
		newline.ProductName = product.Name;

		// 将单品品类相关属性从cate复制到newline
		newline.CategoryID = cate.CategoryID;
		newline.CategoryCode = cate.Code;
		newline.CategoryName = cate.Name;

		// 将点餐相关的属性进行复制
		newline.IsPackage = product.IsPackage;
		newline.Price = SalePrice; // 必须传入salePrice
		newline.Discount = discount;
		newline.Quantity = Qty;
		// Discount is applied on a scale of ten: with Discount 8.5, SalePrice 20 and Qty 2 the
		// amount is 8.5 / 10 * 20 * 2 = 34, and a Discount of 10 leaves the full price.
		newline.Amount = discount / 10 * SalePrice * Qty;
		newline.DiningTime = new Date(System.currentTimeMillis());
		newline.IsCurrentPrice = product.IsCurrentPrice;
		newline.IsTempProduct = product.IsTempProduct;
		newline.IsMultilUnit = product.IsMultilUnit;
		newline.IsNew = true;

		// 将单位的关键属性更新
		newline.UnitID = unitID;
		newline.UnitName = unit.Name;
		newline.UnitFactor = unit.Factor;
		newline.QtyOrigMin = 0.0;
		// Left empty here, whereas AddNewBillLine copies the product name into it.
		newline.TempProductName = "";
		newline.StatusID = "JI_QI";

		// 处理称重商品
		newline.IsNeedWeight = product.IsWeight;
		newline.IsWeight = product.IsWeight;

		return newline;

	}

	/**
	 * Builds a line at the product's retail price in its default unit; the unit is fetched only
	 * after the product, since its ID comes from the product record.
	 */
	public DiningBillLineViewDb AddNewBillLine(String ProductID, double Qty) {
		DiningBillLineViewDb newline = new DiningBillLineViewDb();

		ProductDbService prodService = new ProductDbService(db);
		ProductCategoryDbService cateService = new ProductCategoryDbService(db);
		UnitDbService unitService = new UnitDbService(db);

		ProductDbView product = prodService.getProductById(ProductID);
		ProductCategoryDb cate = cateService.getProductCategory(product
				.CategoryID);
		UnitDb unit = unitService.getUnitById(product.DefaultUnitID);

		double discount = product.getDiscount();

		// 将单品的基础属性从product复制到newline
		newline.ProductID = ProductID;
		newline.ProductName = product.Name;

		// 将单品品类相关属性从cate复制到newline
		newline.CategoryID = cate.CategoryID;
		newline.CategoryCode = cate.Code;
		newline.CategoryName = cate.Name;

		// 将点餐相关的属性进行复制
		newline.IsPackage = product.IsPackage;
		newline.Price = product.RetailPrice;
		newline.Discount = discount;
		newline.Quantity = Qty;
		// Same scale-of-ten discount as createNewBillLine, with RetailPrice in place of a passed
		// price.
		newline.Amount = product.RetailPrice * (discount / 10) * Qty;
		newline.DiningTime = new Date(System.currentTimeMillis());
		newline.IsCurrentPrice = product.IsCurrentPrice;
		newline.IsTempProduct = product.IsTempProduct;
		newline.IsMultilUnit = product.IsMultilUnit;
		newline.IsNew = true;

		// 将单位的关键属性更新
		newline.UnitID = unit.UnitID;
		newline.UnitName = unit.Name;
		newline.UnitFactor = unit.Factor;
		newline.QtyOrigMin = 0.0;
		newline.TempProductName = product.Name;
		newline.StatusID = "JI_QI";

		// 处理称重商品
		newline.IsNeedWeight = product.IsWeight;
		newline.IsWeight = product.IsWeight;

		// 处理称重商品
		if (product.IsWeight) {
			newline.WeightUnitName = product.WeightUnitName;
		}

		// 处理套餐的情况
		if (newline.IsPackage) {
			ProductAssembleDbService assembleService = new ProductAssembleDbService(
					db);
			List<DiningBillLineAssembleViewDb> assembles = assembleService
					.getAssembleViewByProductId(ProductID);
			List<DiningBillLineAssembleViewDb> neededAssembles = new ArrayList<DiningBillLineAssembleViewDb>();
			for (DiningBillLineAssembleViewDb assemble : assembles) {
				if (assemble.IsNeeded) {
					neededAssembles.add(assemble);
				}

			}

			newline.setLineAssembles(neededAssembles);
		}

		return newline;

	}

	/**
	 * Returns a synchronized list with one header item per distinct CategoryID, carrying that
	 * category's summed Quantity and Amount, plus one item per bill line, sorted so each header
	 * comes before its dishes. A null bill yields an empty list.
	 */
	public static List<CateDishListItem> convertBillLineToCateDishListItem(
			DiningBillViewDb bill) {
		List<CateDishListItem> items = Collections
				.synchronizedList(new ArrayList<CateDishListItem>());
		if (bill != null) {
			HashMap<String, CateDishListItem> Categories = new HashMap<String, CateDishListItem>();
			// 设定品类的条目
			for (DiningBillLineViewDb line : bill.getBilllines()) {
				CateDishListItem item = Categories.get(line.CategoryID);

				if (item == null) {
					item = new CateDishListItem();
					item.IsCategory = true;
					item.CategoryID = line.CategoryID;
					item.CategoryCode = line.CategoryCode;
					item.CategoryName = line.CategoryName;
					Categories.put(line.CategoryID, item);
					items.add(item);

				}

				// Totals accumulate across every line of the category: lines with quantities 1 and
				// 2 and amounts 10 and 20 leave the header at 3 and 30.
				item.CategoryQty = item.CategoryQty + line.Quantity;
				item.CategoryAmt = item.CategoryAmt + line.Amount;
			}
			// 设定菜品的条目
			for (DiningBillLineViewDb line : bill.getBilllines()) {

				CateDishListItem item = new CateDishListItem();
				item.IsCategory = false;
				item.CategoryID = line.CategoryID;
				item.CategoryCode = line.CategoryCode; // 作为排序字段
				item.setBillLine(line);
				items.add(item);

			}

			// 按品类的code和定立先后顺序进行排序
			Collections.sort(items, new Comparator<CateDishListItem>() {

				// Orders by CategoryCode first. Within the same code a header sorts ahead of dish
				// rows, and dishes sort by DiningTime, earliest first. Dish rows need CategoryCode
				// copied in so they land beside their header.
				public int compare(CateDishListItem item1, CateDishListItem item2) {
					if (!TextUtils.equals(item1.CategoryCode, item2.CategoryCode)) {
						return item1.CategoryCode
								.compareTo(item2.CategoryCode); // 按品类编号排序
					} else {
						if (item1.IsCategory) {
							return -1;
						} else if (item2.IsCategory) {
							return 1;
						} else {
							return (item1.getBillLine().DiningTime
									.compareTo(item2.getBillLine().DiningTime));
						}
					}

				}

			});
			return items;
		} else {
			return items;
		}

	}

}
