/*
 * A grid adapter that shows dining tables, each with a name and two info lines, and marks one
 * selected position. All of its public methods are synchronized on the adapter. The default list
 * is itself a synchronized ArrayList. Lookups by index or by bill ID read the same list that
 * setListItems replaces.
 */
package obmevex.pad.ui.service.dininghome;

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
import obmevex.pad.db.entity.DiningTableViewDb;

public class GridViewDiningBillAdapter extends BaseAdapter {
	private static final String TAG = "GridViewDiningBillAdapter";
	private Context context;
	private LayoutInflater inflater;
	private List<DiningTableViewDb> listItems;
	/**
	 * -1 means no selection. Any index outside the list also makes getSelectItem return null.
	 */
	private int mSelectPosition=-1;

	public GridViewDiningBillAdapter(Context context) {
		// Starts with an empty list, so the adapter can be attached before any data arrives.
		this(context,Collections.synchronizedList(new ArrayList<DiningTableViewDb>()));
	}

	public GridViewDiningBillAdapter(Context context,
			List<DiningTableViewDb> tables) {
		 
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.listItems = tables;
	}

	@Override
	public synchronized int getCount() {
		Log.w(TAG,"getCount:"+listItems.size());
		return listItems == null ? 0 : listItems.size();
	}

	@Override
	public synchronized Object getItem(int position) {
		// Positions past the end return null instead of throwing.
		return position < getListItems().size() ? listItems.get(position) : null;
	}

	@Override
	public synchronized long getItemId(int position) {
		return position;
	}

	@Override
	public synchronized View getView(int position, View convertView, ViewGroup parent) {
		Log.w(TAG, "getView position:" + position);
		ViewHolder holder;
		// New cells are inflated once and keep a ViewHolder, while recycled cells reuse the views
		// found earlier.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_diningbill, null);
			holder = new ViewHolder();
			holder.rlTableBox = (LinearLayout) convertView
					.findViewById(R.id.rlTableBox);
			holder.txtTableName = (TextView) convertView
					.findViewById(R.id.txtTableName);
			holder.txtInfo = (TextView) convertView.findViewById(R.id.txtInfo);
			holder.txtInfo1 = (TextView) convertView.findViewById(R.id.txtInfo1);
			holder.position = position;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DiningTableViewDb item = listItems.get(position);
		holder.txtTableName.setText(item.Name);
		holder.txtInfo.setText(item.Info);
		holder.txtInfo1.setText(item.Info1);
		
		// The selected state is set on every bind, because a recycled cell still carries the state
		// from its earlier position.
		if (position == mSelectPosition) {
			holder.rlTableBox.setSelected(true);
		} else {
			holder.rlTableBox.setSelected(false);
		}

		return convertView;
	}

	public synchronized int getSelectPosition() {
		return mSelectPosition;
	}

	public synchronized void setSelectPosition(int mSelectPosition) {
		this.mSelectPosition = mSelectPosition;
	}

	public synchronized DiningTableViewDb getSelectItem() {
		// Bounds-checked so that a stale index after the list shrinks gives null.
		return mSelectPosition >= 0 && mSelectPosition < listItems.size() ? listItems.get(mSelectPosition) : null;
	}
	
	public synchronized int  getPostionById(String billId)
	{
		 if (listItems !=null){
			 // A linear scan that returns the first table whose DiningBillID matches, or -1 when
			 // none does.
			 for (int i=0;i<listItems.size();i++ ){
				 DiningTableViewDb table=listItems.get(i);
				if (billId.equals(table.DiningBillID)){
					return i;
				}
			 }
		 }
		 return -1;
	}

	protected class ViewHolder {
		LinearLayout rlTableBox;
		TextView txtTableName;
		TextView txtInfo;
		TextView txtInfo1;
		int position;
	}

	public synchronized List<DiningTableViewDb> getListItems() {
		return listItems;
	}

	public synchronized void setListItems(List<DiningTableViewDb> listItems) {
		// A null argument is ignored, so the current list stays in place.
		if (listItems != null) {
			this.listItems = listItems;
		}
	}

}
