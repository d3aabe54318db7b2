/*
 * Shows a list of dining table type records as vertical tab rows and tracks which single row is
 * selected. mSelectPosition is the shared selection state: getView highlights the row at that
 * index, and getSelectItem returns its item. setListItems swaps in a new list and clears the
 * selection. setSelectPosition(String) finds a tab by TableTypeID and selects it, while
 * getPositionByTypeID does the same lookup without selecting.
 */
package obmevex.pad.ui.diningbill;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import obmevex.pad.R;
import obmevex.pad.common.UtilHelper;
import obmevex.pad.db.entity.DiningTableTypeDb;

public class ListViewVerticalTableTypeTabAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;

	private List<DiningTableTypeDb> listItems = null;
	private Context context = null;
	/**
	 * Index of the highlighted tab, or -1 for none; values outside the list are allowed and simply
	 * match no row.
	 */
	private int mSelectPosition = -1;

	public ListViewVerticalTableTypeTabAdapter(Context context) {
		// Starts with an empty list so getCount returns 0 until setListItems supplies data.
		this(context, new ArrayList<DiningTableTypeDb>());
	}

	public ListViewVerticalTableTypeTabAdapter(Context context,
			List<DiningTableTypeDb> listItems) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.listItems = listItems;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		// An index at or past the end gives null instead of an exception.
		if (position < getListItems().size()) {
			return listItems.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Read before the view is bound, so position must be a valid index into listItems.
		DiningTableTypeDb dataItem = listItems.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.listitem_vertical_tab_select,
					null);
			viewHolder.textTabButton = (TextView) convertView
					.findViewById(R.id.textTabButton);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.textTabButton.setText(UtilHelper.returnString(dataItem.Name));
		// Selection is applied on every bind because a recycled row keeps the selected state of
		// the item it showed before; with mSelectPosition 2, only row 2 ends up selected.
		if (position == mSelectPosition) {
			viewHolder.textTabButton.setSelected(true);
		} else {
			viewHolder.textTabButton.setSelected(false);
		}
		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Returns the index of the first item whose TableTypeID equals typeID, or -1 when nothing
	 * matches or the list is null; unlike setSelectPosition(String), it leaves the selection
	 * unchanged.
	 */
	public int getPositionByTypeID(String typeID) {
		if (this.listItems != null) {
			for (int i = 0; i < this.listItems.size(); i++) {
				DiningTableTypeDb item = this.listItems.get(i);
				if (item.TableTypeID.equals(typeID)) {
					return i;
				}
			}
			return -1;
		} else {
			return -1;
		}
	}

	public List<DiningTableTypeDb> getListItems() {
		return listItems;
	}

	public void setListItems(List<DiningTableTypeDb> listItems) {
		// A null list is ignored and keeps the old items and selection; no redraw is triggered
		// here.
		if (listItems != null) {
			this.listItems = listItems;
			mSelectPosition = -1;
		}
	}

	protected class ViewHolder {

		TextView textTabButton;
	}

	public int getSelectPosition() {
		return mSelectPosition;
	}

	/**
	 * Stored without a range check; getSelectItem returns null for an index outside the list.
	 */
	public void setSelectPosition(int selectPosition) {
		mSelectPosition = selectPosition;
	}

	/**
	 * Selects the first item with a matching TableTypeID and returns its index; with no match it
	 * returns -1 and keeps the previous selection.
	 */
	public int setSelectPosition(String tableTypeId) {
		if (listItems != null) {
			for (int i = 0; i < listItems.size(); i++) {
				if (listItems.get(i).TableTypeID.equals(tableTypeId)) {
					mSelectPosition = i;
					return i;
				}
			}
		}
		return -1;
	}

	public DiningTableTypeDb getSelectItem() {
		// Covers both -1 (nothing selected) and an index set past the end through
		// setSelectPosition(int).
		if (mSelectPosition >= 0 && mSelectPosition < listItems.size()) {
			return listItems.get(mSelectPosition);
		}
		return null;
	}

}
