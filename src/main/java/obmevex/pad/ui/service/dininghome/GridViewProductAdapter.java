/*
 * Binds product records to grid tiles showing name, bracketed code, retail price per unit, an
 * optional stock label and an optional ordered-count badge. Stock comes from the map given to
 * setOutDiningitems, keyed by ProductID. The badge comes from the DiningDishSum given to
 * setDiningDishSum. Both are read inside getView, so they should be set before the grid redraws,
 * and neither setter triggers a redraw. Replacing the product list through setDataItems does
 * trigger one. The selection index is stored on its own and is only turned into a record by
 * getSelectItem.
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
import java.util.HashMap;
import java.util.List;

import obmevex.common.Util;
import obmevex.pad.R;
import obmevex.pad.common.DiningDishSum;
import obmevex.pad.db.entity.ProductDbView;
import obmevex.pad.service.DiningService;

public class GridViewProductAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private int mSelectPosition = -1;
	private List<ProductDbView> dataItems;
	/**
	 * Stock entries keyed by ProductID; while this is null, no stock labels are shown at all.
	 */
	private HashMap<String, DiningService.OutDiningItem> mOutDiningitems = null;
	private DiningDishSum mDiningDishSum = null;

	public GridViewProductAdapter() {

	}

	public GridViewProductAdapter(Context ctx, List<ProductDbView> listItems) {
		context = ctx;
		inflater = LayoutInflater.from(context);
		// A null list is replaced with an empty synchronized list, so getCount and getView have a
		// list to read from the start.
		setDataItems(listItems == null ? Collections
				.synchronizedList(new ArrayList<ProductDbView>()) : listItems);
	}

	public int getCount() {
		return dataItems.size();
	}

	/**
	 * Positions at or past the end return null instead of throwing.
	 */
	public Object getItem(int position) {
		return (position < getDataItems().size()) ? dataItems.get(position)
				: null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_product, null);
			holder = new ViewHolder();
			holder.rlProductBox = (RelativeLayout) convertView.findViewById(R.id.rlProductBox);
			holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
			holder.txtCode = (TextView) convertView.findViewById(R.id.txtCode);
			holder.txtPrice = (TextView) convertView.findViewById(R.id.txtPrice);
			holder.txtOutQty = (TextView) convertView.findViewById(R.id.txtOutQty);
			holder.textNum = (TextView) convertView.findViewById(R.id.textNum);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rows are recycled, so the stock label, the selected state and the enabled state are
		// reset before this product's own state is applied.
		holder.txtOutQty.setVisibility(View.GONE);

		ProductDbView productView = dataItems.get(position);
		holder.txtName.setText(productView.Name);
		holder.txtCode.setText("["+productView.Code+"]");
		holder.txtPrice.setText(productView.RetailPrice + "/"
				+ productView.UnitName);

		holder.rlProductBox.setSelected(false);
		holder.rlProductBox.setEnabled(true);
		DiningService.OutDiningItem outItem = mOutDiningitems == null ? null
				: mOutDiningitems.get(productView.ProductID);
		if (outItem != null) {
			// Remaining stock in display units: RestQtyMin 12 with UNFactor 6 gives 2, which is
			// shown in the remaining-quantity label. The value is also written back into the
			// product record, so later readers of OutQty see what was last drawn.
			double OutQty = outItem.RestQtyMin / outItem.UNFactor;
			productView.OutQty = OutQty;
			// A quantity equal to zero disables the tile and shows the zero-stock label; a
			// negative quantity leaves the label hidden.
			if (Util.IsEqual(OutQty, 0.0)) {
				holder.rlProductBox.setEnabled(false);
				holder.txtOutQty.setVisibility(View.VISIBLE);
				holder.txtOutQty.setText("[售清]");
			} else if (OutQty > 0) {
				holder.txtOutQty.setVisibility(View.VISIBLE);
				holder.txtOutQty.setText("[剩"
						+ Util.FormatIntQty(OutQty) + "]");
			}
		}

		// The badge shows the summed quantity for this ProductID; a missing, zero or negative sum
		// hides it, as does having no sum object.
		if (mDiningDishSum != null) {
			Double num = mDiningDishSum.getProductSumKey().get(
					productView.ProductID);
			if (num != null && num > 0) {
				holder.textNum.setText(Util.FormatIntQty(num));
				holder.textNum.setVisibility(View.VISIBLE);
			} else {
				holder.textNum.setVisibility(View.GONE);
			}
		} else {
			holder.textNum.setVisibility(View.GONE);
		}
		return convertView;

	}

	protected class ViewHolder {
		RelativeLayout rlProductBox;
		TextView txtName;
		TextView txtCode;
		TextView txtPrice;
		TextView txtOutQty;
		TextView textNum;
	}

	public int getSelectPosition() {
		return mSelectPosition;
	}

	public void setSelectPosition(int selectPosition) {
		this.mSelectPosition = selectPosition;
	}

	/**
	 * Returns null when nothing is selected (-1) or when the index no longer falls inside the
	 * current list.
	 */
	public ProductDbView getSelectItem() {
		ProductDbView select = null;
		if (mSelectPosition >= 0 && mSelectPosition < dataItems.size()) {
			select = dataItems.get(mSelectPosition);
		}
		return select;
	}

	public List<ProductDbView> getDataItems() {
		return dataItems;
	}

	/**
	 * Null is ignored and the previous list is kept; a non-null list replaces it and asks the view
	 * to redraw.
	 */
	public void setDataItems(List<ProductDbView> listItems) {
		if (listItems != null) {
			this.dataItems = listItems;
			notifyDataSetChanged();
		}
	}

	public DiningDishSum getDiningDishSum() {
		return mDiningDishSum;
	}

	public void setDiningDishSum(DiningDishSum diningDishSum) {
		this.mDiningDishSum = diningDishSum;
	}

	public HashMap<String, DiningService.OutDiningItem> getOutDiningitems() {
		return mOutDiningitems;
	}

	public void setOutDiningitems(
			HashMap<String, DiningService.OutDiningItem> outDiningitems) {
		this.mOutDiningitems = outDiningitems;
	}

}
