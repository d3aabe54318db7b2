/*
 * Renders a bill's lines grouped under category headers, using two row kinds: header rows with a
 * category name and quantity, and dish rows with name, price, discount, quantity, amount, notes,
 * status, gift and return counts, and quantity buttons. getItemViewType picks the kind from
 * IsCategory and getViewTypeCount reports two, so Android hands getView only recycled views of the
 * same kind and each getTag cast meets the holder it expects. The quantity buttons on every row
 * share two click listeners, which read the row position from the button tag and forward it to an
 * OnQtyChangeListener. Selection is one index, cleared when a new list is installed.
 */
package obmevex.pad.ui.diningbill;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import obmevex.common.Util;
import obmevex.pad.R;
import obmevex.pad.db.entity.DiningBillLineViewDb;

public class ListViewDishAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private List<CateDishListItem> listItems = null;
	private Context context = null;
	/**
	 * Layout resources for header and dish rows; the two-argument constructor fills in the default
	 * bill-line layouts.
	 */
	private int mLineCateLayoutId=0;
	private int mLineItemLayoutId=0;
	private int mSelectPosition = -1;
	private OnQtyChangeListener mOnQtyChangeListener=null;
	
	
	/**
	 * Leaves context, inflater and list null: getCount then reports 0, but any row bind needs one
	 * of the other constructors.
	 */
	public ListViewDishAdapter() {

	}

	public ListViewDishAdapter(Context _context, List<CateDishListItem> items,int  lineCateLayoutid,int lineItemLayoutid) {
		context = _context;
		inflater = LayoutInflater.from(context);
		listItems = items;
		mLineCateLayoutId=lineCateLayoutid;
		mLineItemLayoutId=lineItemLayoutid;
	}
	
	public ListViewDishAdapter(Context _context, List<CateDishListItem> items){
		this(_context, items, R.layout.listitem_diningbill_line_cate, R.layout.listitem_diningbill_line_item);
	}

	@Override
	public int getCount() {
		return listItems == null ? 0 : listItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions, negative ones included, give null instead of throwing.
		return (position >= 0 && position < getListItems().size()) ? listItems
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// getItemViewType returns only 0 or 1, so one of the two cases below always runs.
		final CateDishListItem listItem = listItems.get(position);
		int curType= getItemViewType(position);
		switch(curType){
			case 0:
				ViewHolderItem lineItemHolder = null;
				if(convertView==null){
					lineItemHolder=new ViewHolderItem();
					convertView = inflater.inflate(mLineItemLayoutId, null);
					lineItemHolder.line_rlItemBox = (RelativeLayout) convertView.findViewById(R.id.rlaybillline_Item);
					lineItemHolder.line_txtName = (TextView) convertView.findViewById(R.id.txtName);
					lineItemHolder.line_txtPrice = (TextView) convertView.findViewById(R.id.txtPrice);
					lineItemHolder.line_txtDiscount = (TextView) convertView.findViewById(R.id.txtDiscount);
					lineItemHolder.line_txtQty = (TextView) convertView.findViewById(R.id.txtQty);
					lineItemHolder.line_txtAmount = (TextView) convertView.findViewById(R.id.txtAmount);
					lineItemHolder.line_txtNotes = (TextView) convertView.findViewById(R.id.txtNotes);
					lineItemHolder.line_txtStatus = (TextView) convertView.findViewById(R.id.txtStatus);
					lineItemHolder.line_btnQtyDel = (Button) convertView.findViewById(R.id.btnQtyDel);
					lineItemHolder.line_btnQtyAdd = (Button) convertView.findViewById(R.id.btnQtyAdd);
					lineItemHolder.line_txtGift =(TextView) convertView.findViewById(R.id.txtGift);
					lineItemHolder.line_txtReturn =(TextView) convertView.findViewById(R.id.txtReturn);
					lineItemHolder.line_txtIsNew =(TextView) convertView.findViewById(R.id.txtIsNew);
					// The listeners are attached once per inflated row; which bill line they act
					// on comes from the tags set on each bind below.
					lineItemHolder.line_btnQtyDel.setOnClickListener(mOnQtyDelClickListener);
					lineItemHolder.line_btnQtyAdd.setOnClickListener(mOnQtyAddClickListener);
					convertView.setTag(lineItemHolder);
				}
				else {
					lineItemHolder = (ViewHolderItem) convertView.getTag();
				}
				
				// Tags are rewritten on every bind because a recycled row may now show a different
				// position; the click listeners unbox them into the index passed to OnQtyAdd or
				// OnQtyDel.
				lineItemHolder.line_btnQtyDel.setTag(Integer.valueOf(position));
				lineItemHolder.line_btnQtyAdd.setTag(Integer.valueOf(position));
				
				// When getBillLine returns null, only the button tags are updated for this row.
				DiningBillLineViewDb billDishItem = listItem.getBillLine();
				if(billDishItem != null){
					if(billDishItem.IsTempProduct){
						lineItemHolder.line_txtName.setText(billDishItem.TempProductName+"[临时]");
					}
					else {
						lineItemHolder.line_txtName.setText(billDishItem.ProductName);
					}
					// For example DiningNotes "no ice" and ReturnNotes "too cold" yield "no
					// ice,too cold".
					String notes=billDishItem.DiningNotes;
					// A comma is added only when both notes are non-empty. AddAmount is appended
					// only when positive.
					notes+=(Util.IsEmpty(notes)||Util.IsEmpty(billDishItem.ReturnNotes)?"":",")+billDishItem.ReturnNotes;
					if(billDishItem.AddAmount>0.0){
						notes+=" 加价:"+Util.FormatCurrency(billDishItem.AddAmount);
					}
					lineItemHolder.line_txtNotes.setText(notes);
					// Status text and colour are reset first, so a recycled row does not keep an
					// earlier line's status.
					lineItemHolder.line_txtStatus.setText("");
					lineItemHolder.line_txtStatus.setTextColor(context.getResources().getColorStateList(R.color.royalblue));
					// JI_QI shows no status text. JIJI_QI and RETURN are shown in red, the others in
					// the layout's royal blue.
					if(!"JI_QI".equals(billDishItem.StatusID)){
						lineItemHolder.line_txtStatus.setText(billDishItem.getStatusName());
						if("JIJI_QI".equals(billDishItem.StatusID)||"RETURN".equals(billDishItem.StatusID)){
							lineItemHolder.line_txtStatus.setTextColor(context.getResources().getColorStateList(R.color.red));
						}
					}
					
					
					
					// Discount is on a ten-point scale, 10 meaning full price: Price 50 with
					// Discount 8.5 gives 50 × 0.85 = 42.5, shown as yuan currency in the China
					// locale.
					double discountPrice=billDishItem.Price*(billDishItem.Discount/10.0);
					lineItemHolder.line_txtPrice.setText("价:"+NumberFormat.getCurrencyInstance(Locale.CHINA).format(discountPrice));
					String unitName=billDishItem.UnitName;
					// Weighed dishes show the weight unit followed by the sale unit in brackets,
					// such as "kg[plate]", after the formatted quantity.
					if(billDishItem.IsNeedWeight){
						unitName=String.format("%s[%s]", billDishItem.WeightUnitName,billDishItem.UnitName);
					}
					lineItemHolder.line_txtQty.setText(Util.FormatQty(billDishItem.Quantity)+""+unitName);
					lineItemHolder.line_txtAmount.setText(NumberFormat
							.getCurrencyInstance(Locale.CHINA).format(
									billDishItem.Amount));
					//赠送
					if(billDishItem.GiveQty>0.0){
						lineItemHolder.line_txtGift.setVisibility(View.VISIBLE);
						lineItemHolder.line_txtGift.setText("赠"+Util.FormatQty(billDishItem.GiveQty));
					}
					else {
						lineItemHolder.line_txtGift.setVisibility(View.GONE);
					}
					//退菜
					if(billDishItem.ReturnQty>0.0){
						lineItemHolder.line_txtReturn.setVisibility(View.VISIBLE);
						lineItemHolder.line_txtReturn.setText("退"+Util.FormatQty(billDishItem.ReturnQty));
					}
					else {
						lineItemHolder.line_txtReturn.setVisibility(View.GONE);
					}
					// New lines keep dark name text and the new badge; other lines get a grey
					// name. The checked-out styling further down may override this colour.
					if(billDishItem.IsNew){
						lineItemHolder.line_txtIsNew.setVisibility(View.VISIBLE);
						lineItemHolder.line_txtName.setTextColor(context.getResources().getColorStateList(R.color.lightblack));
					}
					else {
						lineItemHolder.line_txtIsNew.setVisibility(View.GONE);
						lineItemHolder.line_txtName.setTextColor(0xffACACAC);
					}
					
					// Below 10 the original price and the discount figure are shown struck
					// through. setFlags replaces the paint's flags, and the strike-through stays
					// on this TextView across recycling; the view is hidden when the line has no
					// discount.
					if(billDishItem.Discount<10.0){
						lineItemHolder.line_txtDiscount.setVisibility(View.VISIBLE);
						lineItemHolder.line_txtDiscount.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中间画横线
						lineItemHolder.line_txtDiscount.setText("("+Util.FormatCurrency(billDishItem.Price)+" "+Util.FormatQty(billDishItem.Discount)+"折)");
					}
					else {
						lineItemHolder.line_txtDiscount.setVisibility(View.GONE);
					}
					
					// Quantity buttons appear only on the selected row and only for new lines;
					// every other row hides them, so a recycled row shows no stale buttons.
					if (mSelectPosition == position) {
						lineItemHolder.line_rlItemBox.setSelected(true);
						if(lineItemHolder.line_btnQtyDel != null){
							lineItemHolder.line_btnQtyDel.setVisibility(billDishItem.IsNew?View.VISIBLE:View.GONE);
						}
						if(lineItemHolder.line_btnQtyAdd != null){
							lineItemHolder.line_btnQtyAdd.setVisibility(billDishItem.IsNew?View.VISIBLE:View.GONE);
						}
						
					} else {
						lineItemHolder.line_rlItemBox.setSelected(false);
						if(lineItemHolder.line_btnQtyDel != null){
							lineItemHolder.line_btnQtyDel.setVisibility(View.GONE);						
						}
						if(lineItemHolder.line_btnQtyAdd != null){
							lineItemHolder.line_btnQtyAdd.setVisibility(View.GONE);
						}
						
					}
					// Checked-out lines get the "[已结]" prefix on the name set above and grey text;
					// this step must follow the name and IsNew colour steps, or they would
					// overwrite it.
					if(billDishItem.IsCheckout){
						lineItemHolder.line_txtName.setText("[已结]"+lineItemHolder.line_txtName.getText());
						lineItemHolder.line_txtName.setTextColor(context.getResources().getColorStateList(R.color.lightgray));
						lineItemHolder.line_txtPrice.setTextColor(context.getResources().getColorStateList(R.color.lightgray));
						lineItemHolder.line_txtDiscount.setTextColor(context.getResources().getColorStateList(R.color.lightgray));
						lineItemHolder.line_txtQty.setTextColor(context.getResources().getColorStateList(R.color.lightgray));
						lineItemHolder.line_txtAmount.setTextColor(context.getResources().getColorStateList(R.color.lightgray));
					}
					else {
						// The layout's colours come back on a row that showed a checked-out line.
						lineItemHolder.line_txtPrice.setTextColor(context.getResources().getColorStateList(R.color.lightblack));
						lineItemHolder.line_txtDiscount.setTextColor(context.getResources().getColorStateList(R.color.gray));
						lineItemHolder.line_txtQty.setTextColor(context.getResources().getColorStateList(R.color.lightblack));
						lineItemHolder.line_txtAmount.setTextColor(context.getResources().getColorStateList(R.color.orangered));
					}
				}
				break;
			case 1:
				ViewHolderCate lineCateHolder=null;
				if(convertView==null){
					lineCateHolder=new ViewHolderCate();
					convertView = inflater.inflate(mLineCateLayoutId, null);
					lineCateHolder.cate_rlCateItemBox=(RelativeLayout) convertView.findViewById(R.id.rlCateItemBox);
					lineCateHolder.cate_txtCateName=(TextView) convertView.findViewById(R.id.txtCateName);
					lineCateHolder.cate_txtCateQty=(TextView) convertView.findViewById(R.id.txtCateQty);
					convertView.setTag(lineCateHolder);
				}
				else {
					lineCateHolder = (ViewHolderCate) convertView.getTag();
				}
				
				// Header rows show the category's total quantity followed by "份".
				lineCateHolder.cate_txtCateName.setText(listItem.CategoryName);
				lineCateHolder.cate_txtCateQty.setText(Util.FormatQty(listItem.CategoryQty)+"份");
				break;
			
		}
		return convertView;
	}
	@Override
	 public int getViewTypeCount() { 
		return 2;
	}
	 @Override
	 public int getItemViewType(int position) { 
		 // listItems must be non-null here; IsCategory alone decides the row kind, 1 for a header
		 // and 0 for a dish line.
		 return listItems.get(position).IsCategory?1:0;
	 }
	 
	public List<CateDishListItem> getListItems() {
		return listItems;
	}

	/**
	 * A null argument is ignored; a new list clears the selection, because the old index would
	 * point at another row.
	 */
	public void setListItems(List<CateDishListItem> listItems) {
		if (listItems != null) {
			this.listItems = listItems;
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
	 * The selected entry may be a category header as well as a dish line.
	 */
	public CateDishListItem getSelectListItem() {
		return (mSelectPosition >= 0 && mSelectPosition < listItems.size()) ? listItems
				.get(mSelectPosition) : null;
	}
	/**
	 * Receives the adapter position of the row whose add or delete button was pressed; the field
	 * is read when a click happens, so the listener can be set after rows are built.
	 */
	public interface OnQtyChangeListener{
		public void OnQtyAdd(int position);
		public void OnQtyDel(int position);
	}
	 protected class ViewHolderCate {  
         RelativeLayout cate_rlCateItemBox;
         TextView cate_txtCateName;
         TextView cate_txtCateQty;
        }  
	 protected class ViewHolderItem {
        RelativeLayout line_rlItemBox;
		TextView line_txtName;
		TextView line_txtPrice;
		TextView line_txtQty;
		TextView line_txtAmount;
		TextView line_txtNotes;
		Button line_btnQtyDel;
		Button line_btnQtyAdd;
		TextView line_txtDiscount;
		TextView line_txtStatus;
		TextView line_txtGift;
		TextView line_txtReturn;
		TextView line_txtIsNew;
       }

	public OnQtyChangeListener getOnQtyChangeListener() {
		return mOnQtyChangeListener;
	}
	public void setOnQtyChangeListener(OnQtyChangeListener onQtyChangeListener) {
		this.mOnQtyChangeListener = onQtyChangeListener;
	}
	private View.OnClickListener mOnQtyAddClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
		
			// The tag is the Integer set on the latest bind of this row; it is auto-unboxed when
			// passed on.
			Integer position=(Integer)v.getTag();
			if(mOnQtyChangeListener!=null){
				mOnQtyChangeListener.OnQtyAdd(position);
			}
		}
	};
	private View.OnClickListener mOnQtyDelClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
		
			Integer position=(Integer)v.getTag();			
			if(mOnQtyChangeListener!=null){
				mOnQtyChangeListener.OnQtyDel(position);
			}
		}
	};

}
