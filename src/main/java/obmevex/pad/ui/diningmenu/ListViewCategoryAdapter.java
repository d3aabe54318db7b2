package obmevex.pad.ui.diningmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import obmevex.pad.R;
import obmevex.pad.common.ObmevexAppContext;
import obmevex.pad.db.entity.ProductCategoryDb;
import obmevex.pad.ui.service.dininghome.ListViewCategoryVerticalTabAdapter;

/**
 * 点菜界面的类别列表. Rows show the category name and the count ordered in the cart, taken from the
 * application's DiningDishSum.
 */
public class ListViewCategoryAdapter extends ListViewCategoryVerticalTabAdapter {

	private LayoutInflater inflater = null;

	public ListViewCategoryAdapter(Context ctx, List<ProductCategoryDb> listItems) {
		super(ctx, listItems);
		inflater = LayoutInflater.from(ctx);
		// The application keeps one DiningDishSum and recalculates it in place.
		setDiningDishSum(((ObmevexAppContext) ctx.getApplicationContext())
				.getDiningDishSum());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CategoryHolder holder;
		ProductCategoryDb cateItem = getListItems().get(position);
		if (convertView == null) {
			holder = new CategoryHolder();
			convertView = inflater.inflate(R.layout.listitem_product_category, null);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.textNum = (TextView) convertView.findViewById(R.id.textNum);
			convertView.setTag(holder);
		} else {
			holder = (CategoryHolder) convertView.getTag();
		}
		holder.name.setText(cateItem.Name);
		// ListView resets its rows' own selected state, so the name carries it.
		holder.name.setSelected(position == getSelectPosition());

		showCategoryNum(holder.textNum, cateItem.CategoryID);
		return convertView;
	}

	private static class CategoryHolder {
		TextView name;
		TextView textNum;
	}

	/**
	 * @return the position of the category, or -1 when it is not in the list
	 */
	public int getCategoryPosition(String categoryID) {
		List<ProductCategoryDb> items = getListItems();
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).CategoryID.equals(categoryID)) {
				return i;
			}
		}
		return -1;
	}
}
