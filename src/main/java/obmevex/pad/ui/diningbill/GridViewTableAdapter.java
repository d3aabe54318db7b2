/*
 * Binds a list of dining-table records to grid cells, drawing each table's status, labels and
 * selection highlight. getView inflates a cell once and caches its child views in a ViewHolder
 * stored as the cell's tag. On every bind it first resets the parts a recycled cell may carry
 * over, then applies the dining, advance, shopping-cart and reservation styling. Selection is a
 * single index, mSelectPosition, set by position or by table id and cleared to -1 when a new list
 * is installed; the setters do not refresh the grid themselves.
 */
package obmevex.pad.ui.diningbill;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import obmevex.common.Util;
import obmevex.pad.R;
import obmevex.pad.common.ObmevexAppContext;
import obmevex.pad.db.entity.DiningBillDb;
import obmevex.pad.db.entity.DiningTableViewDb;

/**
 * 
 * 类说明: 餐桌状态列表适配器
 * 
 */
public class GridViewTableAdapter extends BaseAdapter {
	private static final String TAG = "GridViewTableAdapter";
	private LayoutInflater inflater = null;
	private List<DiningTableViewDb> listItems = null;
	private Context context = null;
	/**
	 * Index of the highlighted cell; -1 means none, and any value outside the list simply matches
	 * no cell.
	 */
	private int mSelectPosition=-1;
	/**
	 * When true, cell titles append the table type in brackets.
	 */
	private Boolean mIsShowTypeName=false;

	public GridViewTableAdapter(Context _context, List<DiningTableViewDb> items) {
		context = _context;
		inflater = LayoutInflater.from(context);
		listItems = items;
	}
	public GridViewTableAdapter(Context _context){
		// Starts from an empty synchronized list, so getCount is 0 until setListItems supplies
		// data.
		this(_context,Collections.synchronizedList(new ArrayList<DiningTableViewDb>()));
	}

	@Override
	public int getCount() {
		// A null list counts as empty rather than throwing.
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
		if (convertView == null) {
			
			convertView = inflater.inflate(R.layout.listitem_table, null);
			viewHolder = new ViewHolder();
			viewHolder.rlTableBox = (LinearLayout) convertView.findViewById(R.id.rlTableBox);
			viewHolder.imgStatusIcon = (ImageView) convertView.findViewById(R.id.imgStatusIcon);
			viewHolder.imgTitleIcon = (ImageView) convertView.findViewById(R.id.imgTitleIcon);
			viewHolder.txtTableName = (TextView) convertView.findViewById(R.id.txtCapability);
			viewHolder.txtInfo = (TextView) convertView.findViewById(R.id.txtInfo);
			viewHolder.txtInfo1 = (TextView) convertView.findViewById(R.id.txtInfo1);
			viewHolder.txtShoping = (TextView) convertView.findViewById(R.id.txtShoping);
			viewHolder.txtAdvance= (TextView) convertView.findViewById(R.id.txtAdvance);
			viewHolder.position =position;
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// These four resets undo what a previous DINING or reserved table left on a recycled cell;
		// without them, cart marks, advance tags, Info1 text and title icons would show on the
		// wrong table.
		viewHolder.txtShoping.setVisibility(View.GONE);
		viewHolder.txtAdvance.setVisibility(View.GONE);
		DiningTableViewDb table = listItems.get(position);
		if(mIsShowTypeName){
			// For example Name "A1" and TypeName "Hall" give the title "A1[Hall]".
			viewHolder.txtTableName.setText(table.Name+"["+table.TypeName+"]");
		}
		else{
			viewHolder.txtTableName.setText(table.Name);
		}	
		viewHolder.txtInfo.setText(table.Info);
		viewHolder.txtInfo1.setText("");
		viewHolder.imgTitleIcon.setImageDrawable(null);
		if ("DINING".equalsIgnoreCase(table.DiningStatus)) {
            
            viewHolder.rlTableBox.setBackgroundResource(R.drawable.shape_tablebox_dining_selector);
			viewHolder.imgStatusIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_table_dining));
			viewHolder.imgTitleIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_table_title_dining));
			viewHolder.txtInfo1.setText(table.Info1);
			// An advance table shows the tag "[暂]"; if it is also advance-checked-out the tag
			// becomes "[暂结]", the cell takes the advance background and the dining title icon is
			// removed again.
			if(table.IsAdvance){
				viewHolder.txtAdvance.setVisibility(View.VISIBLE);
				viewHolder.txtAdvance.setText("[暂]");
				if(table.IsAdvCheckout){
					viewHolder.rlTableBox.setBackgroundResource(R.drawable.shape_tablebox_adv_selector);
					viewHolder.txtAdvance.setText("[暂结]");
					viewHolder.imgTitleIcon.setImageDrawable(null);
				}
			}
			
			
			viewHolder.txtTableName.setTextColor(context.getResources().getColorStateList(R.color.lightblack));
			viewHolder.txtInfo.setTextColor(context.getResources().getColorStateList(R.color.darkgreen));
			viewHolder.txtInfo1.setTextColor(context.getResources().getColorStateList(R.color.darkgreen));
			// The cart mark appears only when this table's DiningBillID is non-empty and equals,
			// ignoring case, the BillID of the bill held in the application's shopping cart; this
			// cast requires the application object to be an ObmevexAppContext.
			ObmevexAppContext appContext=(ObmevexAppContext)context.getApplicationContext();
			DiningBillDb dingingBill= appContext.getShopCartBill();
			if(dingingBill!=null){
				String billID=table.DiningBillID;
				if(!Util.IsEmpty(billID)&&billID.equalsIgnoreCase(dingingBill.BillID)){
				    viewHolder.txtShoping.setVisibility(View.VISIBLE);
				}
			}			
			
		} else {
		    viewHolder.rlTableBox.setBackgroundResource(R.drawable.shape_tablebox_selector);
			viewHolder.imgStatusIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_table_wait));
		
			viewHolder.txtTableName.setTextColor(context.getResources().getColorStateList(R.color.lightblack));
			viewHolder.txtInfo.setTextColor(context.getResources().getColorStateList(R.color.lightblack));
			viewHolder.txtInfo1.setTextColor(context.getResources().getColorStateList(R.color.lightblack));
		}
		// Reserved waiting tables get the reservation icon, Info1 and green text on top of the
		// waiting styling set just above; since this needs DiningStatus WAITING it never combines
		// with the DINING branch.
		if("R".equalsIgnoreCase(table.ReserveStatus)&&"WAITING".equalsIgnoreCase(table.DiningStatus)){
			viewHolder.imgTitleIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_table_title_reserve));
			viewHolder.txtInfo1.setText(table.Info1);
			viewHolder.txtTableName.setTextColor(context.getResources().getColorStateList(R.color.darkgreen));
			viewHolder.txtInfo.setTextColor(context.getResources().getColorStateList(R.color.darkgreen));
			viewHolder.txtInfo1.setTextColor(context.getResources().getColorStateList(R.color.darkgreen));
		}
		
		// Selection is set in both directions on every bind, so a recycled cell does not keep a
		// stale highlight.
		if (position == mSelectPosition) {
			viewHolder.rlTableBox.setSelected(true);
		} else {
			viewHolder.rlTableBox.setSelected(false);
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
	 * Selects the first row whose TableID equals tableID and returns its index; when nothing
	 * matches, -1 is returned and the existing selection is left unchanged. Every row's TableID
	 * must be non-null, because equals is called on it.
	 */
	public int setSelectPosition(String tableID) {
		if(listItems!=null){
			for (int i=0;i<listItems.size();i++) {
				if(listItems.get(i).TableID.equals(tableID)){
					mSelectPosition=i;
					return mSelectPosition;
				}
			}
		}	
		return -1;
	}
	/**
	 * Returns null when nothing is selected or the index is past the end, for example after the
	 * list shrank.
	 */
	public DiningTableViewDb getSelectItem() {
		return (mSelectPosition >= 0 && mSelectPosition < listItems.size()) ? listItems
				.get(mSelectPosition) : null;
	}

	/**
	 * Looks up an index without touching the selection; tableID must be non-null, and -1 means no
	 * match or no list.
	 */
	public int getPositionByTableId(String tableID) {
		if(listItems!=null){
			for (int i = 0; i < listItems.size(); i++) {
				DiningTableViewDb item = listItems.get(i);
				if (tableID.equals(item.TableID))
					return i;
			}
		}
		else {
			return -1;
		}
		
		return -1;
	}

	/**
	 * Returns null for a null or empty list or a position at or past the end.
	 */
	public DiningTableViewDb getItemByPosition(int position) {
		return (listItems != null && listItems.size() > 0 && position < listItems
				.size()) ? listItems.get(position) : null;
	}

	public List<DiningTableViewDb> getListItems() {
		return listItems;
	}

	/**
	 * A null argument is ignored, keeping the old list and selection; any other list replaces the
	 * current one and clears the selection, because the old index would point at a different
	 * table.
	 */
	public void setListItems(List<DiningTableViewDb> listItems) {
		if (listItems != null) {
			this.listItems = listItems;
			mSelectPosition = -1;
		}
	}
	protected class ViewHolder {
		int position;
		LinearLayout rlTableBox;
		ImageView imgStatusIcon;
		ImageView imgTitleIcon;
		TextView txtTableName;
		TextView txtInfo;
		TextView txtInfo1;
		TextView txtShoping;
		TextView txtAdvance;
	}
	public Boolean getIsShowTypeName() {
		return mIsShowTypeName;
	}
	public void setIsShowTypeName(Boolean isShowTypeName) {
		this.mIsShowTypeName = isShowTypeName;
	}
}
