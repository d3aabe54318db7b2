/*
 * Drives a vertical list of product category tabs. The tab at the selected index is highlighted,
 * and each tab shows a badge with the quantity summed for its category from the DiningDishSum set
 * on the adapter. Replacing the category list resets the selection index, and getSelectItem turns
 * the index back into a category. Neither the list setter nor the sum setter requests a redraw.
 */
package obmevex.pad.ui.service.dininghome;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import obmevex.common.Util;
import obmevex.pad.R;
import obmevex.pad.common.DiningDishSum;
import obmevex.pad.common.UtilHelper;
import obmevex.pad.db.entity.ProductCategoryDb;

public class ListViewCategoryVerticalTabAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private List<ProductCategoryDb> listItems = null;
	private Context context = null;
	private int mSelectPosition = -1;
	private DiningDishSum mDiningDishSum = null;

	public ListViewCategoryVerticalTabAdapter(Context ctx,
			List<ProductCategoryDb> listItems) {
		context = ctx;
		inflater = LayoutInflater.from(context);
		this.listItems = listItems;

	}

	public ListViewCategoryVerticalTabAdapter(Context ctx) {
		// Starts with an empty synchronized list, so getCount works before any categories are
		// loaded.
		this(ctx, Collections.synchronizedList(new ArrayList<ProductCategoryDb>()));

	}

	public int getCount() {
		return listItems.size();
	}

	public Object getItem(int position) {
		return (position < getListItems().size()) ? listItems.get(position)
				: null;
	}

	public long getItemId(int position) {

		return position;
	}

	public int getViewTypeCount() {
		return 1;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		ProductCategoryDb cateItem = listItems.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.listitem_vertical_tab_category_select,
					null);
			holder.rlayTab = (RelativeLayout) convertView
					.findViewById(R.id.rlayTab);
			holder.textTabButton = (TextView) convertView
					.findViewById(R.id.textTabButton);
			holder.textNum = (TextView) convertView
					.findViewById(R.id.textNum);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.textTabButton.setText(UtilHelper.returnString(cateItem.Name));
		// The tab box and the badge both take the selected state, so their selector drawables
		// change together. Every other row is cleared explicitly, because rows are recycled.
		if (position == mSelectPosition) {
			holder.rlayTab.setSelected(true);
			holder.textNum.setSelected(true);
		} else {
			holder.rlayTab.setSelected(false);
			holder.textNum.setSelected(false);
		}

		showCategoryNum(holder.textNum, cateItem.CategoryID);

		return convertView;
	}

	/**
	 * Looks up the category's total by CategoryID. A positive total is shown through
	 * Util.FormatIntQty. The badge is hidden when there is no sum object, no entry, or a zero or
	 * negative total.
	 */
	protected void showCategoryNum(TextView textNum, String categoryID) {
		if (mDiningDishSum != null) {
			Double num = mDiningDishSum.getCategorySumKey().get(
					categoryID);
			if (num != null && num > 0) {
				textNum.setText(Util.FormatIntQty(num));
				textNum.setVisibility(View.VISIBLE);
			} else {
				textNum.setVisibility(View.GONE);
			}
		} else {
			textNum.setVisibility(View.GONE);
		}
	}

	protected class ViewHolder {
		RelativeLayout rlayTab;
		TextView textNum;
		TextView textTabButton;
	}

	public List<ProductCategoryDb> getListItems() {
		return listItems;
	}

	public void setListItems(List<ProductCategoryDb> listItems) {
		if (listItems != null) {
			this.listItems = listItems;
			// The old index could point at a different category in the new list, so the selection
			// is cleared to -1.
			mSelectPosition = -1;
		}
	}

	public int getSelectPosition() {
		return mSelectPosition;
	}

	public void setSelectPosition(int selectPosition) {
		this.mSelectPosition = selectPosition;
	}

	/**
	 * Returns null when nothing is selected or when the index is past the end of the current list.
	 */
	public ProductCategoryDb getSelectItem() {
		ProductCategoryDb select = null;
		if (mSelectPosition >= 0 && mSelectPosition < listItems.size()) {
			select = listItems.get(mSelectPosition);
		}
		return select;
	}


	public DiningDishSum getDiningDishSum() {
		return mDiningDishSum;
	}

	public void setDiningDishSum(DiningDishSum diningDishSum) {
		this.mDiningDishSum = diningDishSum;
	}

}
