/*
 * Renders the lines of a dining bill. Each row shows the product or temporary-product name, notes
 * with any surcharge, the status, the discounted unit price, quantity with unit and the line
 * amount. It also shows gift and return quantities, a struck-through original price when the line
 * is discounted, and a highlight for the selected row. New lines are drawn in darker colours with
 * a marker, while older lines are greyed. Most public methods are synchronized on the adapter, so
 * replacing the list and binding a row from different threads do not interleave. The selected row
 * is the one whose position equals the stored selection index.
 */
package obmevex.pad.ui.service.dininghome;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import obmevex.common.Util;
import obmevex.pad.R;
import obmevex.pad.common.DiningDishSum;
import obmevex.pad.db.entity.DiningBillLineViewDb;

public class ListViewAddBillLineAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	/**
	 * Bill lines in display order; this can be null when the adapter was built with null, and
	 * getCount then reports zero.
	 */
	private List<DiningBillLineViewDb> listItems = null;

	private DiningDishSum mDiningDishSum = null;

	private Context context = null;
	/**
	 * Index of the highlighted row, -1 for none; it is not checked against the list until
	 * getSelectListItem.
	 */
	private int mSelectPosition = -1;

	public ListViewAddBillLineAdapter() {

	}

	public ListViewAddBillLineAdapter(Context ctx,
			List<DiningBillLineViewDb> listItems) {
		context = ctx;
		inflater = LayoutInflater.from(context);
		this.listItems = listItems;

	}


	public synchronized int getCount() {
		// A null list counts as empty, so the list view shows no rows.
		return listItems == null ? 0 : listItems.size();
	}

	public synchronized Object getItem(int position) {
		return (position < getListItems().size()) ? listItems.get(position)
				: null;
	}

	public synchronized long getItemId(int position) {

		return position;
	}

	public synchronized int getViewTypeCount() {
		return 2;
	}

	/**
	 * Views are looked up once per inflated row and cached in the view's tag; later calls for a
	 * recycled view only rebind the values.
	 */
	public synchronized  View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderItem holderItem = null;
		DiningBillLineViewDb billLineItem = listItems.get(position);
		if (convertView == null) {
			holderItem = new ViewHolderItem();
			convertView = inflater.inflate(
					R.layout.listitem_service_addbill_line_item, null);

			holderItem.line_rlItemBox = (RelativeLayout) convertView
					.findViewById(R.id.rlaybillline_Item);
			holderItem.line_txtName = (TextView) convertView
					.findViewById(R.id.txtName);
			holderItem.line_txtPrice = (TextView) convertView.findViewById(R.id.txtPrice);
			holderItem.line_txtDiscount = (TextView) convertView
					.findViewById(R.id.txtDiscount);
			holderItem.line_txtQty = (TextView) convertView
					.findViewById(R.id.txtQty);
			holderItem.line_txtAmount = (TextView) convertView
					.findViewById(R.id.txtAmount);
			holderItem.line_txtNotes = (TextView) convertView
					.findViewById(R.id.txtNotes);
			holderItem.line_txtStatus = (TextView) convertView
					.findViewById(R.id.txtStatus);
			holderItem.line_txtIsNew = (TextView) convertView
					.findViewById(R.id.txtIsNew);
			holderItem.line_txtGift = (TextView) convertView
					.findViewById(R.id.txtGift);
			holderItem.line_txtReturn = (TextView) convertView
					.findViewById(R.id.txtReturn);

			convertView.setTag(holderItem);
		} else {
			holderItem = (ViewHolderItem) convertView.getTag();
		}
		if (billLineItem != null) {
			// Temporary products carry their own name and get a marker suffix, so they stand apart
			// from catalogue items.
			if (billLineItem.IsTempProduct) {
				holderItem.line_txtName.setText(billLineItem.TempProductName
						+ "[临时]");
			} else {
				holderItem.line_txtName.setText(billLineItem.ProductName);
			}
			String strNotes = billLineItem.DiningNotes;
			// The return notes are always appended, with a comma only when both notes are not
			// empty. If DiningNotes is empty, only the return notes remain.
			strNotes += (Util.IsEmpty(strNotes) || Util.IsEmpty(billLineItem.ReturnNotes) ? "" : ",")
					+ billLineItem.ReturnNotes;
			// A positive surcharge is appended to the notes as the surcharge label followed by the
			// formatted AddAmount; zero or a negative value adds nothing.
			if (billLineItem.AddAmount > 0) {
				strNotes += " 加价:"
						+ Util.FormatCurrency(billLineItem.AddAmount);
			}
			holderItem.line_txtNotes.setText(strNotes);
			// The status text and colour are reset first so recycled rows drop the previous
			// status. JI_QI rows show no status.
			holderItem.line_txtStatus.setText("");
			holderItem.line_txtStatus.setTextColor(context.getResources()
					.getColorStateList(R.color.royalblue));
			if (!"JI_QI".equals(billLineItem.StatusID)) {
				holderItem.line_txtStatus.setText(billLineItem.getStatusName());
				// The JIJI_QI and RETURN statuses turn the text red; any other status keeps the
				// blue that was set just above.
				if ("JIJI_QI".equals(billLineItem.StatusID)
						|| "RETURN".equals(billLineItem.StatusID)) {
					holderItem.line_txtStatus.setTextColor(context
							.getResources().getColorStateList(R.color.red));
				}
			}

			// The shown unit price is Price scaled by Discount/10, so Discount works on a scale
			// where 10 is full price; the discount label below appears only for values under 10.
			double discountPrice = billLineItem.Price
					* (billLineItem.Discount / 10);

			holderItem.line_txtPrice.setText("价:"
					+ NumberFormat.getCurrencyInstance(Locale.CHINA).format(
							discountPrice));

			String unitName = billLineItem.UnitName;
			// Weighed items show the weight unit followed by the sale unit in brackets after the
			// quantity.
			if (billLineItem.IsNeedWeight)
				unitName = String.format("%s[%s]", billLineItem.WeightUnitName,
						billLineItem.UnitName);

			holderItem.line_txtQty.setText(Util
					.FormatQty(billLineItem.Quantity)
					+ unitName);
			holderItem.line_txtAmount.setText(NumberFormat
					.getCurrencyInstance(Locale.CHINA).format(
							billLineItem.Amount));

			// The gift and return badges are shown only for positive quantities and hidden
			// otherwise, which also clears them on recycled rows.
			if (billLineItem.GiveQty > 0) {
				holderItem.line_txtGift.setVisibility(View.VISIBLE);
				holderItem.line_txtGift.setText("赠"
						+ Util.FormatQty(billLineItem.GiveQty));
			} else {
				holderItem.line_txtGift.setVisibility(View.GONE);
			}

			if (billLineItem.ReturnQty > 0) {
				holderItem.line_txtReturn.setVisibility(View.VISIBLE);
				holderItem.line_txtReturn.setText("退"
						+ Util.FormatQty(billLineItem.ReturnQty));
			} else {
				holderItem.line_txtReturn.setVisibility(View.GONE);
			}

			// The original price is shown struck through next to the discount value; for example,
			// Price 20 with Discount 8 shows the formatted 20 and 8 inside the brackets.
			if (billLineItem.Discount < 10) {
				holderItem.line_txtDiscount.setVisibility(View.VISIBLE);
				holderItem.line_txtDiscount.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
				holderItem.line_txtDiscount.setText("("
						+ Util.FormatCurrency(billLineItem.Price) + " "
						+ Util.FormatQty(billLineItem.Discount) + "折)");

			} else {
				holderItem.line_txtDiscount.setVisibility(View.GONE);
			}

			// Selection is reapplied on every bind, so a recycled view does not keep the highlight
			// of a different row.
			if (mSelectPosition == position) {
				holderItem.line_rlItemBox.setSelected(true);
			} else {
				holderItem.line_rlItemBox.setSelected(false);
			}

			// 颜色
			if (billLineItem.IsNew) {
				// New lines use dark text and an orange-red amount. Older lines use fixed grey and
				// muted brown colours, and their new-line marker is made INVISIBLE rather than
				// GONE, so the layout keeps its space.
				holderItem.line_txtIsNew.setVisibility(View.VISIBLE);
				holderItem.line_txtName
						.setTextColor(context.getResources()
								.getColorStateList(R.color.lightblack));
				holderItem.line_txtPrice
						.setTextColor(context.getResources()
								.getColorStateList(R.color.lightblack));
				holderItem.line_txtQty
						.setTextColor(context.getResources()
								.getColorStateList(R.color.lightblack));
				holderItem.line_txtAmount
						.setTextColor(context.getResources().getColorStateList(
								R.color.orangered));
			} else {
				holderItem.line_txtIsNew.setVisibility(View.INVISIBLE);
				holderItem.line_txtName.setTextColor(0xffacacac);
				holderItem.line_txtPrice.setTextColor(0xffacacac);
				holderItem.line_txtQty.setTextColor(0xffacacac);
				holderItem.line_txtAmount.setTextColor(0xffc78b74);

			}

		}
		return convertView;
	}

	protected class ViewHolderItem {
		RelativeLayout line_rlItemBox;
		TextView line_txtName;
		TextView line_txtPrice;
		TextView line_txtDiscount;
		TextView line_txtQty;
		TextView line_txtAmount;
		TextView line_txtNotes;
		TextView line_txtStatus;
		TextView line_txtIsNew;
		TextView line_txtGift;
		TextView line_txtReturn;
	}

	protected class ViewHolderCate {
		RelativeLayout cate_rlCateItemBox;
		TextView cate_txtCateName;
		TextView cate_txtCateQty;
	}

	public synchronized List<DiningBillLineViewDb> getListItems() {
		return listItems;
	}

	/**
	 * Null is ignored. No redraw is requested here, so callers must call notifyDataSetChanged
	 * after replacing the list.
	 */
	public synchronized void setListItems(List<DiningBillLineViewDb> listItems) {
		if (listItems != null) {
			this.listItems = listItems;
		}
	}

	public synchronized int getSelectPosition() {
		return mSelectPosition;
	}

	public synchronized void setSelectPosition(int selectPosition) {
		this.mSelectPosition = selectPosition;
	}

	/**
	 * Returns null when no row is selected or when the stored index falls outside the current
	 * list, for example after a shorter list has been set.
	 */
	public synchronized DiningBillLineViewDb getSelectListItem() {
		DiningBillLineViewDb select = null;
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
