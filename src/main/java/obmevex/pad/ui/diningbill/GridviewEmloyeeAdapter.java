/*
 * Binds employee records to grid cells labelled with code and name, highlighting one selected
 * position. Cells are inflated once and their views cached in a ViewHolder tag. mSelectPosition is
 * an index, -1 for none, which the setters change without refreshing the grid.
 */
package obmevex.pad.ui.diningbill;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import obmevex.pad.R;
import obmevex.pad.db.entity.EmployeeDb;

public class GridviewEmloyeeAdapter extends BaseAdapter {
	private static final String TAG = "GridviewEmloyeeAdapter";
	private LayoutInflater inflater = null;
	private List<EmployeeDb> listItems = null;
	private Context context = null;
	private int mSelectPosition=-1;

	public GridviewEmloyeeAdapter(Context _context, List<EmployeeDb> items) {
		context = _context;
		inflater = LayoutInflater.from(context);
		listItems = items;
	}
	public GridviewEmloyeeAdapter(Context _context){
		this(_context,Collections.synchronizedList(new ArrayList<EmployeeDb>()));
	}

	@Override
	public int getCount() {
		// Every call writes a warning-level log entry with the current count.
		Log.w(TAG,"getCount:"+(listItems == null ? 0 : listItems.size()));
		return listItems == null ? 0 : listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return position < getListItems().size() ? listItems.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		Log.w(TAG,"getView position:"+position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_employee_item, null);
			viewHolder = new ViewHolder();
			viewHolder.llayEmployee = (LinearLayout) convertView.findViewById(R.id.llayEmployee);
			viewHolder.textEmployee = (TextView) convertView.findViewById(R.id.textEmployee);
			viewHolder.position =position;
			convertView.setTag(viewHolder);			
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		EmployeeDb employee = listItems.get(position);
		// For example Code "E01" and Name "Cashier" give "E01-Cashier".
		viewHolder.textEmployee.setText(employee.Code+"-"+employee.Name);
		// Both branches set the state, so a recycled cell loses any earlier highlight.
		if (position == mSelectPosition) {
			viewHolder.llayEmployee.setSelected(true);
		} else {
			viewHolder.llayEmployee.setSelected(false);
		}
		
		return convertView;
	}
	public int getSelectPosition() {
		return mSelectPosition;
	}

	public void setSelectPosition(int selectPosition) {
		this.mSelectPosition = selectPosition;
	}

	/**
	 * Null unless the selection index lies inside the list.
	 */
	public EmployeeDb getSelectItem() {
		return (mSelectPosition >= 0 && mSelectPosition < listItems.size()) ? listItems
				.get(mSelectPosition) : null;
	}

	public EmployeeDb getItemByPosition(int position) {
		return (listItems != null && listItems.size() > 0 && position < listItems
				.size()) ? listItems.get(position) : null;
	}

	public List<EmployeeDb> getListItems() {
		return listItems;
	}

	/**
	 * A null argument is ignored. The selection index is kept as it is, so it now refers to
	 * whatever employee sits at that position in the new list.
	 */
	public void setListItems(List<EmployeeDb> listItems) {
		if (listItems != null) {
			this.listItems = listItems;
		}
	}
	protected class ViewHolder {
		int position;
		LinearLayout llayEmployee;
		TextView textEmployee;
	}

}
