/*
 * Binds a list of package components to list rows that show name, category, price, quantity, unit
 * and amount, and lets the user choose components and change their quantities. Each row's
 * clickable widgets carry their position as a tag. The shared click listeners use that tag to find
 * the matching entry in mAssembleList, change it in place, and call notifyDataSetChanged so
 * getView redraws from the entries. The selected row is kept in mSelectPosition, and mIsView turns
 * the whole list read-only. Callers read the result back through getAssembleListList or
 * getNeededAssembleListList.
 */
package obmevex.pad.ui.diningmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import obmevex.common.Util;
import obmevex.pad.R;
import obmevex.pad.db.entity.DiningBillLineAssembleViewDb;

/**
 * 套餐組成明細列表適配器，顯示各明細的名稱、類別、價格、數量與金額
 */
public class DishPackageAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private Context context = null;

	/**
	 * Stored as passed in, not copied, so the listeners' edits to entries are seen by whoever
	 * supplied the list.
	 */
	private List<DiningBillLineAssembleViewDb> mAssembleList = null;
	/**
	 * -1 means no row is selected, since positions start at 0; it changes only through
	 * setSelectPosition or by ticking a checkbox.
	 */
	private int mSelectPosition = -1;
	/**
	 * When true, the checkbox is disabled, the quantity buttons stay hidden and taps on the name
	 * are ignored.
	 */
	private boolean mIsView = false;

	// Item ViewHolder
	public class ViewHolder {
		LinearLayout llayItemBox = null;
		CheckBox checkNeeded = null;
		TextView textName = null;
		TextView textCate = null;
		TextView textPrice = null;
		TextView textQty = null;
		TextView textUnit = null;
		TextView textAmount = null;
		Button btnQtyDel = null;
		Button btnQtyAdd = null;
	};

	public DishPackageAdapter(List<DiningBillLineAssembleViewDb> assembleList,
			boolean isView, Context context) {
		this.context = context;
		mAssembleList = assembleList;
		mIsView = isView;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mAssembleList.size();
	}

	@Override
	public Object getItem(int position) {
		return mAssembleList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Listeners are attached only when a row is inflated; because they are shared, they find
		// their row through the position tags set on every bind below.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.listitem_dish_pacakge, null);
			holder.llayItemBox = (LinearLayout) convertView
					.findViewById(R.id.llayItemBox);
			holder.checkNeeded = (CheckBox) convertView
					.findViewById(R.id.checkNeeded);
			holder.textName = (TextView) convertView
					.findViewById(R.id.textName);
			holder.textCate = (TextView) convertView
					.findViewById(R.id.textCate);
			holder.textPrice = (TextView) convertView
					.findViewById(R.id.textPrice);
			holder.textQty = (TextView) convertView.findViewById(R.id.textQty);
			holder.textUnit = (TextView) convertView
					.findViewById(R.id.textUnit);
			holder.textAmount = (TextView) convertView
					.findViewById(R.id.textAmount);
			holder.btnQtyDel = (Button) convertView
					.findViewById(R.id.btnQtyDel);
			holder.btnQtyAdd = (Button) convertView
					.findViewById(R.id.btnQtyAdd);

			holder.textName.setOnClickListener(mOnTextNameClickListener);
			holder.checkNeeded.setOnClickListener(mOnCheckNeededClickListener);
			holder.btnQtyDel.setOnClickListener(mOnQtyDelClickListener);
			holder.btnQtyAdd.setOnClickListener(mOnQtyAddClickListener);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Tags must be reset on each bind because a recycled view may last have shown another
		// position; a stale tag would make a click change the wrong entry.
		holder.textName.setTag(position);
		holder.btnQtyDel.setTag(position);
		holder.btnQtyAdd.setTag(position);
		holder.checkNeeded.setTag(position);

		DiningBillLineAssembleViewDb assembleViewDb = mAssembleList
				.get(position);
		if (assembleViewDb != null) {
			// IsNeeded entries are locked ticked, but their Needed flag is not changed here, so
			// colours and buttons below still follow Needed.
			if (assembleViewDb.IsNeeded) {
				holder.checkNeeded.setEnabled(false);
				holder.checkNeeded.setChecked(true);
			} else {
				holder.checkNeeded.setEnabled(true);
				holder.checkNeeded.setChecked(assembleViewDb.Needed);
			}
			if (assembleViewDb.Needed) {
				holder.textName.setTextColor(context.getResources()
						.getColorStateList(R.color.dodgerblue));
				holder.textCate.setTextColor(context.getResources()
						.getColorStateList(R.color.gray));
				holder.textPrice.setTextColor(context.getResources()
						.getColorStateList(R.color.gray));
				holder.textQty.setTextColor(context.getResources()
						.getColorStateList(R.color.green));
				holder.textUnit.setTextColor(context.getResources()
						.getColorStateList(R.color.green));
				holder.textAmount.setTextColor(context.getResources()
						.getColorStateList(R.color.darkorange));
			} else {
				holder.textName.setTextColor(context.getResources()
						.getColorStateList(R.color.gray));
				holder.textCate.setTextColor(context.getResources()
						.getColorStateList(R.color.gray));
				holder.textPrice.setTextColor(context.getResources()
						.getColorStateList(R.color.gray));
				holder.textQty.setTextColor(context.getResources()
						.getColorStateList(R.color.gray));
				holder.textUnit.setTextColor(context.getResources()
						.getColorStateList(R.color.gray));
				holder.textAmount.setTextColor(context.getResources()
						.getColorStateList(R.color.gray));
			}

			// Both buttons are hidden first because a recycled view may still show them from an
			// earlier row.
			holder.btnQtyDel.setVisibility(View.GONE);
			holder.btnQtyAdd.setVisibility(View.GONE);
			// For example, with mSelectPosition 2, row 2 gets the selected background, and its
			// buttons appear only if that entry is Needed.
			if (mSelectPosition == position) {
				holder.llayItemBox.setSelected(true);
				if (assembleViewDb.Needed) {
					holder.btnQtyDel.setVisibility(View.VISIBLE);
					holder.btnQtyAdd.setVisibility(View.VISIBLE);
				}
			} else {
				holder.llayItemBox.setSelected(false);
			}

			holder.textName.setText(assembleViewDb.ProductName);
			holder.textCate
					.setText("[" + assembleViewDb.CategoryName + "]");
			holder.textPrice.setText(Util
					.FormatCurrency(assembleViewDb.Price));
			holder.textQty.setText(Util
					.FormatQty(assembleViewDb.Quantity));
			holder.textUnit.setText(assembleViewDb.UnitName);
			holder.textAmount.setText(Util
					.FormatCurrency(assembleViewDb.Amount));

			// Applied last so read-only mode overrides the checkbox state and button visibility
			// set above.
			if (mIsView) {
				holder.checkNeeded.setEnabled(false);
				holder.btnQtyDel.setVisibility(View.GONE);
				holder.btnQtyAdd.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * 獲取包裹列表
	 */
	public List<DiningBillLineAssembleViewDb> getAssembleListList() {
		return mAssembleList;
	}

	/**
	 * 獲取已選的包裹列表
	 */
	public List<DiningBillLineAssembleViewDb> getNeededAssembleListList() {
		// Builds a new list on each call that holds the same entry objects whose Needed is true,
		// in list order; if none are chosen, it is empty.
		List<DiningBillLineAssembleViewDb> assembles = Collections
				.synchronizedList(new ArrayList<DiningBillLineAssembleViewDb>());
		for (DiningBillLineAssembleViewDb assemble : mAssembleList) {
			if (assemble.Needed) {
				assembles.add(assemble);
			}
		}
		return assembles;
	}

	public int getSelectPosition() {
		return mSelectPosition;
	}

	/**
	 * Does not redraw by itself; the caller must call notifyDataSetChanged for the buttons and
	 * highlight to move.
	 */
	public void setSelectPosition(int selectPosition) {
		mSelectPosition = selectPosition;
	}

	// Item OnClickListener
	private OnClickListener mOnQtyAddClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Position tag set in getView for this row.
			Integer position = (Integer) v.getTag();
			DiningBillLineAssembleViewDb assembleViewDb = mAssembleList
					.get(position);
			if (assembleViewDb != null) {
				// Adds one per tap, then runs cacluateAmount on the entry before the redraw.
				assembleViewDb.Quantity = assembleViewDb.Quantity + 1;
				assembleViewDb.cacluateAmount();
				notifyDataSetChanged();
			}
		}
	};

	private OnClickListener mOnQtyDelClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Integer position = (Integer) v.getTag();
			DiningBillLineAssembleViewDb assembleViewDb = mAssembleList
					.get(position);
			if (assembleViewDb != null) {
				assembleViewDb.Quantity = assembleViewDb.Quantity - 1;
				// Keeps the quantity from going below zero; for example, 0.5 minus 1 gives -0.5,
				// which becomes 0.0. Reaching 0 does not clear Needed.
				if (assembleViewDb.Quantity < 0) {
					assembleViewDb.Quantity = 0.0;
				}
				assembleViewDb.cacluateAmount();
				notifyDataSetChanged();
			}
		}
	};

	public OnClickListener mOnTextNameClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Integer position = (Integer) v.getTag();
			DiningBillLineAssembleViewDb assembleViewDb = mAssembleList
					.get(position);
			// Tapping the name toggles Needed, like the checkbox, but it does not change the
			// selected row. Items marked IsNeeded, and a read-only list, ignore the tap.
			if (!mIsView && !assembleViewDb.IsNeeded) {
				assembleViewDb.Needed = !assembleViewDb.Needed;
				notifyDataSetChanged();
			}
		}
	};

	public OnClickListener mOnCheckNeededClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Integer position = (Integer) v.getTag();
			CheckBox checkNeeded = (CheckBox) v;
			DiningBillLineAssembleViewDb assembleViewDb = mAssembleList
					.get(position);
			// By the time onClick runs, the widget has already toggled its own state, and that
			// state is copied into Needed. Ticking also selects the row so its quantity buttons
			// appear. Unticking leaves the selection as it was.
			if (!assembleViewDb.IsNeeded) {
				assembleViewDb.Needed = checkNeeded.isChecked();
				if (assembleViewDb.Needed) {
					mSelectPosition = position;
				}
				notifyDataSetChanged();
			}
		}
	};
}
