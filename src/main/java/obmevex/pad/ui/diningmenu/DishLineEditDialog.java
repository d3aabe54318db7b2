/*
 * Lets a user add a product to a dining bill as a new line, edit an existing line, or view one
 * read-only. The caller picks the mode with addDiningLine, editDiningLine or ViewDiningLine. Each
 * entry method loads product data through services that share one database opened in the
 * constructor, then fills the views; edit and view also load the cook-note lists, package
 * components and the line's saved values. Three tabs switch between base info, cook notes (method
 * and flavor lists feeding a selected list capped at five) and package components. Quantity, unit
 * and price changes go through the shared fields mLastQty and mAddPrice and rescale package
 * components. On OK the line is built or updated from what the views show, the dialog closes and
 * the close listener receives the line.
 */
package obmevex.pad.ui.diningmenu;

import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import obmevex.common.Util;
import obmevex.common.ui.widget.NumericKeyboard;
import obmevex.common.ui.widget.OnNumericKeyboardChangedListener;
import obmevex.pad.R;
import obmevex.pad.common.ObmevexAppContext;
import obmevex.pad.db.CookNoteDbService;
import obmevex.pad.db.DiningBillDbService;
import obmevex.pad.db.ImageDbService;
import obmevex.pad.db.ObmevexDbHelper;
import obmevex.pad.db.ProductAssembleDbService;
import obmevex.pad.db.ProductDbService;
import obmevex.pad.db.UnitDbService;
import obmevex.pad.db.entity.CookNoteDb;
import obmevex.pad.db.entity.DiningBillLineAssembleViewDb;
import obmevex.pad.db.entity.DiningBillLineViewDb;
import obmevex.pad.db.entity.DiningBillViewDb;
import obmevex.pad.db.entity.ProductDbView;
import obmevex.pad.db.entity.ProductPropertyDb;
import obmevex.pad.db.entity.UnitDb;

/**
 * Callers choose the mode by calling one entry method after construction; the quantity, unit and
 * OK handlers read mProductDbView, and only those entry methods load it.
 */
public class DishLineEditDialog extends Dialog {
	/**
	 * Selects the OK branch: Add creates a line, Edit updates one, and View matches neither
	 * branch, so nothing is saved in that mode.
	 */
	private EditType mEditType = EditType.Add;
	private Context context = null;

	/**
	 * One readable database shared by every service built in the constructor and by the bill
	 * service made in createNewBillLine; onStop closes it and sets it to null.
	 */
	private SQLiteDatabase db = null;
	private ProductDbService mProductDbService = null;
	private UnitDbService mUnitDbService = null;
	private CookNoteDbService mCookNoteDbService = null;
	private ProductAssembleDbService mProductAssembleDbService = null;

	private LinearLayout mLlayDishbase = null;
	private LinearLayout mLlayDishMethod = null;
	private LinearLayout mLlayDishPackage = null;
	private Button mBtnOk = null;
	private Button mBtnCancel = null;

	private RadioGroup mRadioGroupTab = null;
	private RadioButton mRadioTabbase = null;
	private RadioButton mRadioTabMethod = null;
	private RadioButton mRadioTabPackage = null;

	private TextView mTextDishName = null;
	private TextView mTextDishAdd = null;
	private TextView mTextDishDel = null;
	private TextView mTextQty = null;
	private TextView mTextPrice = null;
	private TextView mTextAddPrice = null;
	private TextView mTextAddPrice1 = null;
	
	private TextView mTextDiscount = null;
	private TextView mTextUnit = null;

	private LinearLayout mLlayMaterial = null;
	private TextView mTextMaterial = null;
	private LinearLayout mLlayDishflaver = null;
	private TextView mTextDishflaver = null;
	private LinearLayout mLlayLadu = null;
	private RatingBar mRatingBarLadu = null;
	private TextView mTextHot = null;
	private TextView mTextDescription = null;

	private RadioGroup mRadioGroupStatus = null;
	private RadioGroup mRadioGroupUnit = null;
	private ImageView mImageDishImage = null;
	private LinearLayout mLlayUnits = null;

	private LinearLayout mLlayPrice = null;
	private LinearLayout mLlayProductName = null;
	private EditText mEditProductName = null;
	private ImageView mImgQty = null;
	private ImageView mImgPrice = null;

	private LinearLayout mLlayListviewMethod = null;
	private LinearLayout mLlayListviewFlaver = null;
	private ListView mListviewMethod = null;
	private ListView mListviewFlaver = null;
	private ListView mListviewMethodSelect = null;
	private ListView mListviewPackage = null;

	private EditText mEditDiningMethod = null;
	private Button mBtnAddMethod = null;

	private CookNoteAdapter mCookNoteMethodAdapter = null;
	private CookNoteAdapter mCookNoteFlaverAdapter = null;
	private CookNoteSelectAdapter mCookNoteSelectAdapter = null;
	private DishPackageAdapter mDishPackageAdapter = null;
	private NumericKeyboard numericKeyboard = null;

	private String mProductId = "";

	/**
	 * Stays null when the product id is not found, and loadProductInfo then leaves the views as
	 * inflated.
	 */
	private ProductDbView mProductDbView = null;
	/**
	 * Only addDiningLine sets the bill; createNewBillLine adds the new line to it.
	 */
	private DiningBillViewDb mDiningBill = null;
	/**
	 * Edit and View set this to the line being shown; after a successful OK it holds the created,
	 * merged or updated line passed to the close listener.
	 */
	private DiningBillLineViewDb mDiningBillLineDb = null;

	private OnLineEditDialogCloseListenner mOnDialogCloseListenner = null;

	private ObmevexAppContext mAppContext = null;
	
	/**
	 * Quantity shown before the latest change; adjustAssembleQtyValue scales package components
	 * from this value to the new one, so it must be updated only after that call.
	 */
	private double mLastQty = 1;
	/**
	 * Total surcharge of the selected cook notes; it is copied into the line's AddPrice on OK.
	 */
	private double mAddPrice = 0;

	/**
	 * Shows exactly one of the three panels and darkens the checked tab's label while greying the
	 * other two.
	 */
	private OnCheckedChangeListener onTabCheckedChangeListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId == mRadioTabbase.getId()) {
				mLlayDishbase.setVisibility(View.VISIBLE);
				mLlayDishMethod.setVisibility(View.GONE);
				mLlayDishPackage.setVisibility(View.GONE);

				mRadioTabbase.setTextColor(getContext().getResources()
						.getColor(R.color.darkgrey));
				mRadioTabMethod.setTextColor(getContext().getResources()
						.getColor(R.color.lightgray));
				mRadioTabPackage.setTextColor(getContext().getResources()
						.getColor(R.color.lightgray));
			} else if (checkedId == mRadioTabMethod.getId()) {
				// addDiningLine never loads the cook lists, so in Add mode the first visit to this
				// tab builds them; later calls return at once because an adapter already exists.
				loadCookList();
				mLlayDishbase.setVisibility(View.GONE);
				mLlayDishMethod.setVisibility(View.VISIBLE);
				mLlayDishPackage.setVisibility(View.GONE);

				mRadioTabbase.setTextColor(getContext().getResources()
						.getColor(R.color.lightgray));
				mRadioTabMethod.setTextColor(getContext().getResources()
						.getColor(R.color.darkgrey));
				mRadioTabPackage.setTextColor(getContext().getResources()
						.getColor(R.color.lightgray));

			} else if (checkedId == mRadioTabPackage.getId()) {
				mLlayDishbase.setVisibility(View.GONE);
				mLlayDishMethod.setVisibility(View.GONE);
				mLlayDishPackage.setVisibility(View.VISIBLE);

				mRadioTabbase.setTextColor(getContext().getResources()
						.getColor(R.color.lightgray));
				mRadioTabMethod.setTextColor(getContext().getResources()
						.getColor(R.color.lightgray));
				mRadioTabPackage.setTextColor(getContext().getResources()
						.getColor(R.color.darkgrey));
			}
		}

	};
	/**
	 * Fires when a unit radio is checked, including the setChecked calls made while units are
	 * built and while edit data loads, and refreshes the price, discount and unit labels from the
	 * radio's tags.
	 */
	private OnCheckedChangeListener onUnitsCheckedChangeListener = new OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			RadioButton radio = (RadioButton) mRadioGroupUnit.findViewById(checkedId);
			if (radio != null) {
				// The tag was stored as a Double in loadProductInfo, so this cast and unboxing
				// match that type.
				double price =(Double)radio.getTag(R.id.tag_unit_retailprice);
				mTextPrice.setText(Util.FormatCurrency(Double.valueOf(price)));
				
				// A discount of 10 is treated as full price and shows no discount text. Otherwise
				// price times discount/10 is shown, for example discount 8 on price 50 gives 8 /
				// 10.0 * 50 = 40.0, formatted as China-locale currency, then the discount value
				// and a suffix character.
				if (mProductDbView.getDiscount() != 10) {
					mTextDiscount.setText(NumberFormat.getCurrencyInstance(
							Locale.CHINA).format(
									mProductDbView.getDiscount() / 10.0 * price)
									+" "+Util.FormatIntQty(Double.valueOf(mProductDbView.getDiscount()))+'折');
				}
				// The display-name tag already carries the weight-unit prefix when the line is
				// weighed, so the label matches the radio text.
				mTextUnit.setText("/"+ radio.getTag(R.id.tag_unit_display_name).toString());
				if (mProductDbView.IsPackage) {
					adjustAssembleQtyValueByUnit();
				}
			}
			
		}
	};

	/**
	 * The five-note cap is checked only when an unchecked row is about to be checked; unchecking
	 * always goes through. The adapter keeps the checked state, and the note is added to or
	 * removed from the selected list.
	 */
	private OnItemClickListener OnListViewMethodItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position,
				long id) {
			CookNoteAdapter.ViewHolder lHolder = (CookNoteAdapter.ViewHolder) view.getTag();
			if (!lHolder.checkCooknote.isChecked()
					&& mCookNoteSelectAdapter.getCookList().size() >= 5) {
				Toast.makeText(context, "您已选择了5个做法口味了，不能再选了！",
						Toast.LENGTH_SHORT).show();
			} else {
				lHolder.checkCooknote.toggle();
				mCookNoteMethodAdapter.setIsChecked(position,lHolder.checkCooknote.isChecked());
				CookNoteDb cookNote = mCookNoteMethodAdapter.getCookList().get(position);
				updateCookNoteSelectValue(lHolder.checkCooknote.isChecked(), cookNote);
			}
		}

	};
	/**
	 * Works like the method list; the cap counts the shared selected list, so method and flavor
	 * picks together stay at five or fewer.
	 */
	private OnItemClickListener OnListViewFlaverItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position,
				long id) {
			CookNoteAdapter.ViewHolder lHolder = (CookNoteAdapter.ViewHolder) view.getTag();
			if (!lHolder.checkCooknote.isChecked()
					&& mCookNoteSelectAdapter.getCookList().size() >= 5) {
				Toast.makeText(context, "您已选择了5个做法口味了，不能再选了！",
						Toast.LENGTH_SHORT).show();
			} else {
				lHolder.checkCooknote.toggle();
				mCookNoteFlaverAdapter.setIsChecked(position,lHolder.checkCooknote.isChecked());
				CookNoteDb cookNote = mCookNoteFlaverAdapter.getCookList().get(position);
				updateCookNoteSelectValue(lHolder.checkCooknote.isChecked(), cookNote);
			}
		}

	};
	/**
	 * Tapping a selected note removes it, recomputes the surcharge only when that note carries a
	 * price, then unchecks it in whichever source list holds it. The flavor list is searched first
	 * and the search stops at the first match; typed notes are in neither list, so nothing is
	 * unchecked for them.
	 */
	private OnItemClickListener OnListViewSelectItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position,
				long id) {
			// The selected list holds the very objects taken from the source adapters, so the
			// indexOf lookups below find them.
			CookNoteDb cookNote = mCookNoteSelectAdapter.getCookList().remove(position);
			mCookNoteSelectAdapter.notifyDataSetChanged();
			if (cookNote.IsAddPrice) {
				calculateCookNoteAddPrice();
			}
			int index;
			if (mCookNoteFlaverAdapter != null) {
				index = mCookNoteFlaverAdapter.getCookList().indexOf(cookNote);
				if (index >= 0) {
					mCookNoteFlaverAdapter.setIsChecked(index, false);
					mCookNoteFlaverAdapter.notifyDataSetChanged();
					return;
				}
			}
			if (mCookNoteMethodAdapter != null) {
				index = mCookNoteMethodAdapter.getCookList().indexOf(cookNote);
				if (index >= 0) {
					mCookNoteMethodAdapter.setIsChecked(index, false);
					mCookNoteMethodAdapter.notifyDataSetChanged();
					return;
				}
			}
		}
	};
	/**
	 * Blank or whitespace-only input is ignored. The cap and the duplicate check run before
	 * anything is added, and the duplicate check compares the typed text exactly with each stored
	 * note.
	 */
	private View.OnClickListener onBtnAddMethodClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String cookName = mEditDiningMethod.getText().toString();
			if (!Util.IsEmpty(cookName) && !Util.IsEmpty(cookName.trim())) {
				if (mCookNoteSelectAdapter.getCookList().size() >= 5) {
					Toast.makeText(context, "已有5个做法口味了，不能再增加了！",
							Toast.LENGTH_SHORT).show();
					return;
				}
				for (CookNoteDb cook : mCookNoteSelectAdapter.getCookList()) {
					if (cookName.equals(cook.Note)) {
						Toast.makeText(context, "已经新增过这个口味了！",
								Toast.LENGTH_SHORT).show();
						return;
					}
				}

				CookNoteDb cookNote = new CookNoteDb();
				// Semicolons become commas because getSelectCookNote joins notes with ';' and
				// loadEditData splits on ';'. For example "less salt;no ice" is stored as "less
				// salt,no ice" and stays one note.
				cookNote.Note = cookName.replace(';', ',');
				updateCookNoteSelectValue(true, cookNote);

				mEditDiningMethod.setText("");
			}
		}
	};

	/**
	 * Records the tapped row in the package adapter and redraws, so the adapter can show which
	 * component is selected.
	 */
	private OnItemClickListener onPackageListViewItemClickListener =new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			mDishPackageAdapter.setSelectPosition(position);
			mDishPackageAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Toggles the shared keyboard. Binding it to the quantity view tells onChanged which field
	 * changed, and its height is half the dialog window, for example 400 px for an 800 px decor
	 * view.
	 */
	private View.OnClickListener onQtyClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (numericKeyboard != null) {
				if (numericKeyboard.isShowing()) {
					numericKeyboard.dismiss();
				} else {
					int dismissBackgroundHeight = getWindow().getDecorView().getHeight();
					numericKeyboard.setInputTextView(mTextQty);
					numericKeyboard.setHeight((int) (dismissBackgroundHeight * 0.5));
					numericKeyboard.showAtLocation(
							(View) findViewById(R.id.rlay_dish_body), Gravity.BOTTOM, 0, 0);
					
				}
			}
		}
	};
	/**
	 * onChanged acts on whichever view the keyboard is bound to. For price it only refreshes the
	 * discount text. For quantity it first rescales package components from the old mLastQty and
	 * then stores the new value.
	 */
	private OnNumericKeyboardChangedListener onNumericKeyboardChangedListener =new OnNumericKeyboardChangedListener() {
		@Override
		public void onChanged(double newValue) {
			if (numericKeyboard.getInputTextView() == mTextPrice) {
				if (mProductDbView.getDiscount() != 10) {
					mTextDiscount.setText(NumberFormat.getCurrencyInstance(
							Locale.CHINA).format(
							mProductDbView.getDiscount() / 10.0 * newValue)
							+" "+Util.FormatIntQty(Double.valueOf(mProductDbView.getDiscount()))+'折');
				}
			}else if (numericKeyboard.getInputTextView() == mTextQty) {
				if (mProductDbView.IsPackage) {
					adjustAssembleQtyValue();
				}
				mLastQty = Util.parseDouble(mTextQty.getText().toString());
			}
		}

		@Override
		public void onAction(Action action) {
			// The keyboard's confirm key runs the OK handler directly; the null view is never read
			// there.
			if (action == Action.acYes) {
				onOkClickListener.onClick(null);
			}
		}

	};

	/**
	 * Adds one to the shown quantity, for example "2" becomes 3.0 formatted by FormatQty, rescales
	 * package components from the old mLastQty and then records the new value.
	 */
	private View.OnClickListener onQytAddClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String qty = mTextQty.getText().toString();
			double qtyValue = Double.parseDouble(qty) + 1;
			mTextQty.setText(Util.FormatQty(qtyValue));
			if (mProductDbView.IsPackage) {
				adjustAssembleQtyValue();
			}
			mLastQty = qtyValue;
		}
	};
	/**
	 * Subtracts one; quantity may reach 0, and then the next change recomputes components from the
	 * unit rather than scaling from 0.
	 */
	private View.OnClickListener onQytDelClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String qty = mTextQty.getText().toString();
			double qtyValue = Double.parseDouble(qty) - 1;
			// The shown quantity never drops below 0, so at 0 a click changes nothing.
			if (qtyValue < 0) {
				return;
			}
			mTextQty.setText(Util.FormatQty(qtyValue));
			if (mProductDbView.IsPackage) {
				adjustAssembleQtyValue();
			}
			mLastQty = qtyValue;
		}
	};
	/**
	 * Attached only when the product allows a current price; it binds the shared keyboard to the
	 * price view so edits update the discount text.
	 */
	private View.OnClickListener onLlayPriceClickListener =new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (numericKeyboard != null) {
				if (numericKeyboard.isShowing()) {
					numericKeyboard.dismiss();
				} else {
					int dismissBackgroundHeight = getWindow().getDecorView().getHeight();
					numericKeyboard.setInputTextView(mTextPrice);
					numericKeyboard.setHeight((int) (dismissBackgroundHeight * 0.5));
					numericKeyboard.showAtLocation(
							(View) findViewById(R.id.rlay_dish_body), Gravity.BOTTOM, 0, 0);
				}
			}
		}
	};
	/**
	 * Dismisses and notifies only when the create or update step returns true. A package line with
	 * no chosen component returns false and keeps the dialog open.
	 */
	private View.OnClickListener onOkClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (mEditType == EditType.Add) {
				if (createNewBillLine()) {
					DishLineEditDialog.this.dismiss();
					if (mOnDialogCloseListenner != null) {
						mOnDialogCloseListenner.onDialogCloseSeccess(mDiningBillLineDb);
					}
				}
			} else if (mEditType == EditType.Edit) {
				if (updateBillLine()) {
					DishLineEditDialog.this.dismiss();
					if (mOnDialogCloseListenner != null) {
						mOnDialogCloseListenner.onDialogCloseSeccess(mDiningBillLineDb);
					}
				}
			}
			// Runs on every OK press, whether or not a line was saved and in every mode.
			mAppContext.calcluateDiningDishSum();
		}
	};
	private View.OnClickListener onCancelClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			DishLineEditDialog.this.dismiss();
		}
	};

	/**
	 * The application context must be an ObmevexAppContext or the cast throws. The dialog cannot
	 * be cancelled by default handling; back is handled in onKeyDown instead.
	 */
	public DishLineEditDialog(Context context) {
		super(context, R.style.NoTitleDialog);
		this.mAppContext = (ObmevexAppContext) context.getApplicationContext();
		
		this.db = new ObmevexDbHelper(context).getReadableDatabase();
		this.mProductDbService = new ProductDbService(this.db);
		this.mUnitDbService = new UnitDbService(this.db);
		this.mCookNoteDbService = new CookNoteDbService(this.db);
		this.mProductAssembleDbService = new ProductAssembleDbService(this.db);
		this.context = context;
	
		setContentView(R.layout.dialog_dish_line_edit);
		setCancelable(false);

		this.mLlayDishbase = (LinearLayout) this.findViewById(R.id.llay_dish_base);
		this.mLlayDishMethod = (LinearLayout) this.findViewById(R.id.llay_dining_method);
		this.mLlayDishPackage = (LinearLayout) this.findViewById(R.id.llay_dining_package);
		this.mBtnOk = (Button) this.findViewById(R.id.btnOk);
		this.mBtnCancel = (Button) this.findViewById(R.id.btnCancel);
		this.mBtnOk.setOnClickListener(onOkClickListener);
		this.mBtnCancel.setOnClickListener(onCancelClickListener);

		this.mTextDishName = (TextView) this.findViewById(R.id.textDishName);
		this.mTextDishAdd = (TextView) this.findViewById(R.id.textDishAdd);
		this.mTextDishDel = (TextView) this.findViewById(R.id.textDishDel);
		
		this.mTextDishAdd.setOnClickListener(onQytAddClickListener);
		this.mTextDishDel.setOnClickListener(onQytDelClickListener);
		this.mTextQty = (TextView) this.findViewById(R.id.textQty);
		this.mTextQty.setOnClickListener(onQtyClickListener);
		this.mTextPrice = (TextView) this.findViewById(R.id.textPrice);
		this.mTextAddPrice = (TextView) this.findViewById(R.id.textAddPrice);
		this.mTextAddPrice1 = (TextView) this.findViewById(R.id.textAddPrice1);
		this.mTextDiscount = (TextView) this.findViewById(R.id.textDiscount);
		// The surcharge labels stay hidden until a priced note is picked or a loaded line has an
		// AddPrice above 0.
		this.mTextAddPrice.setVisibility(View.GONE);
		this.mTextAddPrice1.setVisibility(View.GONE);
		this.mTextUnit = (TextView) this.findViewById(R.id.textUnit);

		this.mLlayMaterial = (LinearLayout) this.findViewById(R.id.llayMaterial);
		this.mTextMaterial = (TextView) this.findViewById(R.id.textMaterial);
		this.mLlayDishflaver = (LinearLayout) this.findViewById(R.id.llayDishflaver);
		this.mTextDishflaver = (TextView) this.findViewById(R.id.textDishflaver);
		this.mLlayLadu = (LinearLayout) this.findViewById(R.id.llayLadu);
		this.mRatingBarLadu = (RatingBar) this.findViewById(R.id.ratingBarLadu);
		this.mTextHot = (TextView) this.findViewById(R.id.textHot);
		this.mTextDescription = (TextView) this.findViewById(R.id.textDescription);

		this.mRadioGroupStatus = (RadioGroup) this.findViewById(R.id.radioGroupStatus);
		this.mRadioGroupUnit = (RadioGroup) this.findViewById(R.id.radioGroupUnit);
		this.mImageDishImage = (ImageView) this.findViewById(R.id.ivDishImage);
		this.mLlayUnits =  (LinearLayout) this.findViewById(R.id.llayUnits);
		
		// Attached before any unit radios exist, so checking the default or saved unit later fires
		// it and fills the price and unit labels.
		this.mRadioGroupUnit.setOnCheckedChangeListener(onUnitsCheckedChangeListener);

		this.mLlayListviewMethod = (LinearLayout) this.findViewById(R.id.llay_listview_method);
		this.mLlayListviewFlaver = (LinearLayout) this.findViewById(R.id.llay_listview_flaver);
		this.mListviewMethod = (ListView) this.findViewById(R.id.listview_method);
		this.mListviewFlaver = (ListView) this.findViewById(R.id.listview_flaver);
		this.mListviewMethodSelect = (ListView) this.findViewById(R.id.listview_dining_method_select);
		this.mListviewPackage = (ListView)this.findViewById(R.id.listview_package);
		
		this.mListviewPackage.setOnItemClickListener(onPackageListViewItemClickListener);

		this.mEditDiningMethod = (EditText) this.findViewById(R.id.editDiningMethod);
		this.mBtnAddMethod = (Button) this.findViewById(R.id.btnAddMethod);
		this.mBtnAddMethod.setOnClickListener(onBtnAddMethodClickListener);

		this.mRadioTabbase = (RadioButton) this.findViewById(R.id.rbTabbase);
		this.mRadioTabMethod = (RadioButton) this.findViewById(R.id.rbTabMethod);
		this.mRadioTabPackage = (RadioButton) this.findViewById(R.id.rbTabPackage);
		this.mRadioGroupTab = (RadioGroup) this.findViewById(R.id.radioGroupTab);
		this.mRadioGroupTab.setOnCheckedChangeListener(onTabCheckedChangeListener);

		this.mLlayPrice = (LinearLayout) this.findViewById(R.id.llayPrice);

		this.mLlayProductName = (LinearLayout) this.findViewById(R.id.llayProductName);
		this.mEditProductName = (EditText) this.findViewById(R.id.editProductName);

		this.mImgQty = (ImageView) this.findViewById(R.id.imgQty);
		this.mImgPrice =(ImageView) this.findViewById(R.id.imgPrice);
		this.mImgQty.setOnClickListener(onQtyClickListener);

		// One keyboard serves both quantity and price; each open rebinds its target view.
		numericKeyboard = new NumericKeyboard(this.getContext());
		numericKeyboard.setOnNumericKeyboardChangedListener(onNumericKeyboardChangedListener);
		
		this.mLlayDishMethod.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	/**
	 * Closes the shared database and recycles the dish bitmap set in loadProductInfo. getDrawable
	 * returns null when no image was set, and that case is skipped.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (this.db != null) {
			this.db.close();
			this.db = null;
		}
		BitmapDrawable image = (BitmapDrawable) mImageDishImage.getDrawable();
		if (image != null) {
			image.getBitmap().recycle();
		}
	}

	/**
	 * Fills the base tab for one product. It resets quantity to "1" and price to the retail price,
	 * builds unit radios, shows only the properties present, and enables price or name editing by
	 * product flags.
	 */
	private void loadProductInfo(String productId) {
		this.mProductDbView = mProductDbService.getProductById(productId);
		if (this.mProductDbView != null) {
			this.mTextDishName.setText(this.mProductDbView.Name);

			this.mTextQty.setText("1");
			this.mTextPrice.setText(Util.FormatCurrency(Double.valueOf(this.mProductDbView.RetailPrice)));
			String currentUnit =this.mProductDbView.UnitName;
			// Weighed display uses the product flag in Add and the line's IsNeedWeight in Edit;
			// View matches neither, so a viewed line shows the plain unit. For example weight unit
			// "kg" and unit "dish" give "/kg[dish]".
			if ((mEditType == EditType.Add && this.mProductDbView.IsWeight)
					|| (mEditType == EditType.Edit && this.mDiningBillLineDb != null && this.mDiningBillLineDb.IsNeedWeight)) {
				currentUnit = String.format("%s[%s]",this.mProductDbView.WeightUnitName,this.mProductDbView.UnitName);
			}
			this.mTextUnit.setText("/"+currentUnit);

			mTextDiscount.setVisibility(View.GONE);

			if (mProductDbView.getDiscount() != 10) {
				// setFlags replaces the paint's whole flag set with strike-through only.
				mTextPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				mTextPrice.setTextColor(getContext().getResources()
						.getColorStateList(R.color.green));
				mTextUnit.setTextColor(getContext().getResources()
						.getColorStateList(R.color.green));
				mTextDiscount.setVisibility(View.VISIBLE);
				mTextDiscount.setText(NumberFormat.getCurrencyInstance(
						Locale.CHINA).format(this.mProductDbView.getDiscountPrice())+" "
						+Util.FormatIntQty(Double.valueOf(mProductDbView.getDiscount()))+'折');
			}

			// For CWF products a new line's initial quantity is set to the bill's number of
			// persons when that is at least 1; an edited or viewed line keeps its own quantity.
			if (mEditType == EditType.Add && "CWF".equalsIgnoreCase(this.mProductDbView.ProductProp)) {
				if (this.mDiningBill.Persons >= 1) {
					this.mTextQty.setText(Util.FormatQty(Double.valueOf(this.mDiningBill.Persons)));
				}
			}
			// Syncs mLastQty with the shown quantity, for example 4 persons gives "4" and 4.0, so
			// later package scaling starts from it.
			mLastQty =  Util.parseDouble(mTextQty.getText().toString());
			// load材料、口味、辣度
			Map<String, ProductPropertyDb> propertys = mProductDbService
					.getPropertyByProductId(productId);
			this.mLlayMaterial.setVisibility(View.GONE);
			this.mLlayDishflaver.setVisibility(View.GONE);
			this.mLlayLadu.setVisibility(View.GONE);
			this.mTextDescription.setVisibility(View.GONE);
			// Properties are keyed by code, and each row is shown only when its key is present.
			if (propertys != null) {
				if (propertys.containsKey("PROD_MATERIAL")) {
					this.mLlayMaterial.setVisibility(View.VISIBLE);
					this.mTextMaterial.setText(propertys.get("PROD_MATERIAL").PropertyValue);
				}
				if (propertys.containsKey("PROD_TASTE")) {
					this.mLlayDishflaver.setVisibility(View.VISIBLE);
					this.mTextDishflaver.setText(propertys.get("PROD_TASTE").PropertyValue);
				}
				if (propertys.containsKey("PROD_LADU")) {
					this.mLlayLadu.setVisibility(View.VISIBLE);
					// parseInt throws on a non-integer value. Values below 1 hide the row. Values
					// 1 to 3 set both the rating and a label, and higher values set only the
					// rating.
					int ladu = Integer.parseInt(propertys.get("PROD_LADU").PropertyValue);
					if (ladu >= 1) {
						this.mRatingBarLadu.setRating(ladu);
						switch (ladu) {
						case 1:
							mTextHot.setText("微辣");
							break;
						case 2:
							mTextHot.setText("中辣");
							break;
						case 3:
							mTextHot.setText("重辣");
							break;
						}
					} else {
						this.mLlayLadu.setVisibility(View.GONE);
					}
				}
				if (propertys.containsKey("PROD_DESC")) {
					this.mTextDescription.setVisibility(View.VISIBLE);
					this.mTextDescription.setText(propertys.get("PROD_DESC").PropertyValue);
				}
			}
			
			// The units row stays hidden unless the product is multi-unit and at least one unit
			// comes back.
			this.mLlayUnits.setVisibility(View.GONE);
			if (this.mProductDbView.IsMultilUnit) {
				List<UnitDb> units = this.mUnitDbService.getUnitByProductId(productId);
				for (UnitDb unit : units) {
					RadioButton radio =(RadioButton) LayoutInflater.from(getContext()).inflate(R.layout.edit_unit_radiobutton, null);
					// The radio joins the group before its tags are set and before it may be
					// checked; the unit listener reads these tags, as do loadEditData and
					// updateBillLine.
					mRadioGroupUnit.addView(radio);
					
					radio.setTag(R.id.tag_unit_unitID,unit.UnitID);
					radio.setTag(R.id.tag_unit_name, unit.Name);
					radio.setTag(R.id.tag_unit_display_name,unit.Name);
					radio.setTag(R.id.tag_unit_retailprice, Double.valueOf(unit.RetailPrice));
					radio.setTag(R.id.tag_unit_factor, Integer.valueOf(unit.Factor));
					
					// Reused only as this radio's label; the unit text shown at the top was
					// already set above.
					currentUnit = unit.Name;
					
					if ((mEditType == EditType.Add && this.mProductDbView.IsWeight)
							|| (mEditType == EditType.Edit && this.mDiningBillLineDb != null && this.mDiningBillLineDb.IsNeedWeight)) {
						currentUnit = String.format("%s[%s]",this.mProductDbView.WeightUnitName,unit.Name);
						radio.setTag(R.id.tag_unit_display_name,currentUnit);
					}
					radio.setText(currentUnit);
					
					// Checking the default unit fires the unit listener. If several units are
					// flagged default, the last one stays checked because the group allows only
					// one.
					if(unit.IsDefault){
						radio.setChecked(true);
				
					}
					
					this.mLlayUnits.setVisibility(View.VISIBLE);
				}
			}

			if (!Util.IsEmpty(this.mProductDbView.ImageFile)) {
				Bitmap bitmap = ImageDbService
						.getImageBitmapFromFile(this.mProductDbView.ImageFile);
				if (bitmap != null) {
					this.mImageDishImage.setImageBitmap(bitmap);
				}
			}

			if (this.mProductDbView.IsPackage) {
				this.mRadioTabPackage.setVisibility(View.VISIBLE);
			} else {
				this.mRadioTabPackage.setVisibility(View.GONE);
			}

			// Current-price products get a tappable price area that opens the keyboard; other
			// products lose the area's background and click listener.
			if (this.mProductDbView.IsCurrentPrice) {
				this.mImgPrice.setVisibility(View.VISIBLE);
				mLlayPrice.setOnClickListener(onLlayPriceClickListener);
			} else {
				this.mImgPrice.setVisibility(View.GONE);
				mLlayPrice.setBackgroundDrawable(null);
				mLlayPrice.setOnClickListener(null);
			}

			// Temporary products show an editable name, prefilled with the product name, which is
			// copied into TempProductName on OK.
			if (this.mProductDbView.IsTempProduct) {
				this.mLlayProductName.setVisibility(View.VISIBLE);
				this.mEditProductName.setText(this.mProductDbView.Name);
			} else {
				this.mLlayProductName.setVisibility(View.GONE);
				this.mEditProductName.setText("");
			}

		}
	};

	/**
	 * Returns early once either source adapter exists. The method list is filtered by the
	 * product's category id (an empty string when no product was loaded), while the flavor list is
	 * not filtered. A new empty selection adapter is created here, and the click handlers and
	 * loadEditData depend on it.
	 */
	private void loadCookList() {
		if (mCookNoteMethodAdapter != null || mCookNoteFlaverAdapter !=  null) {
			return;
		}

		String categoryID = "";
		if (this.mProductDbView != null) {
			categoryID = this.mProductDbView.CategoryID;
		}
		List<CookNoteDb> cookNotes = this.mCookNoteDbService.getCookNoteMethod(categoryID);
		if (cookNotes != null) {
			mCookNoteMethodAdapter = new CookNoteAdapter(cookNotes,
					getContext());
			this.mListviewMethod.setAdapter(mCookNoteMethodAdapter);
			this.mListviewMethod.setOnItemClickListener(OnListViewMethodItemClickListener);
		}else {
			this.mListviewMethod.setAdapter(null);
		}

		cookNotes = this.mCookNoteDbService.getCookNoteFlaver();
		if (cookNotes != null) {
			mCookNoteFlaverAdapter = new CookNoteAdapter(cookNotes,getContext());
			this.mListviewFlaver.setAdapter(mCookNoteFlaverAdapter);
			this.mListviewFlaver.setOnItemClickListener(OnListViewFlaverItemClickListener);
			this.mLlayListviewFlaver.setVisibility(View.VISIBLE);
		}else {
			this.mLlayListviewFlaver.setVisibility(View.GONE);
			this.mListviewFlaver.setAdapter(null);
		}
		// Until this runs, mCookNoteSelectAdapter is null and getSelectCookNote returns an empty
		// string.
		List<CookNoteDb> selectNotes = new ArrayList<CookNoteDb>();
		mCookNoteSelectAdapter = new CookNoteSelectAdapter(selectNotes,getContext());
		this.mListviewMethodSelect.setAdapter(mCookNoteSelectAdapter);
		this.mListviewMethodSelect.setOnItemClickListener(OnListViewSelectItemClickListener);
	}

	/**
	 * Builds the component list once from the product's assemble rows; the adapter is read-only in
	 * View mode.
	 */
	private void loadProductPackageList(String productId) {
		if (mDishPackageAdapter == null) {
			List<DiningBillLineAssembleViewDb> assembles = mProductAssembleDbService.getAssembleViewByProductId(productId);
			this.mDishPackageAdapter = new DishPackageAdapter(assembles,(mEditType == EditType.View),getContext());
			this.mListviewPackage.setAdapter(mDishPackageAdapter);
		}
	}
	
	/**
	 * Overlays a saved line's components onto the product's component list by ProductID. Matches
	 * are replaced by a clone, so the adapter holds separate objects; unmatched entries are marked
	 * not needed. For example product components A, B and C with line components A and C give
	 * cloned A, B not needed, and cloned C. List order follows the product, and saved components
	 * not in it are dropped.
	 */
	private void loadAssembleLinesData(DiningBillLineViewDb billLineDb){
		if (this.mDishPackageAdapter ==null) {
			return;
		}
		
		List<DiningBillLineAssembleViewDb> productAssembles = this.mDishPackageAdapter.getAssembleListList();
		List<DiningBillLineAssembleViewDb> lineAssembles = billLineDb.getLineAssembles();
		for(int i=0;i<productAssembles.size();i++){
			boolean isFind =false;
			DiningBillLineAssembleViewDb productAssemble = productAssembles.get(i);
			for(DiningBillLineAssembleViewDb lineAssemble:lineAssembles ){
				if (Util.IsEqual(lineAssemble.ProductID, productAssemble.ProductID)) {
					productAssembles.set(i, (DiningBillLineAssembleViewDb)lineAssemble.clone());
					isFind=true;
					break;
				}
			}
			if (!isFind) {
				productAssemble.Needed=false;
			}
		}
	}
	
	/**
	 * Runs after loadProductInfo and loadCookList, so it can override the reset quantity, check
	 * the saved unit radio, and check notes in already-built adapters.
	 */
	private void loadEditData(DiningBillLineViewDb billLineDb) {
		this.mTextQty.setText(Util.FormatQty(billLineDb.Quantity));
		mLastQty = billLineDb.Quantity;
		if (billLineDb.IsMultilUnit) {
			for(int i=0;i<this.mRadioGroupUnit.getChildCount();i++){
				RadioButton radio = (RadioButton)this.mRadioGroupUnit.getChildAt(i);
				// Unit ids are compared as strings with the id stored in the radio's tag.
				if (radio.getTag(R.id.tag_unit_unitID).toString().equals(billLineDb.UnitID)) {
					radio.setChecked(true);
					this.mTextPrice.setText(Util.FormatCurrency((Double)radio.getTag(R.id.tag_unit_retailprice)));
					this.mTextUnit.setText("/"+ radio.getTag(R.id.tag_unit_display_name).toString());
					break;
				}
			}
		}
		if (billLineDb.IsTempProduct) {
			this.mEditProductName.setText(billLineDb.TempProductName);
		}
		
		// A current-price line keeps its saved price, replacing the retail or unit price just
		// shown.
		if (billLineDb.IsCurrentPrice) {
			this.mTextPrice.setText(Util.FormatCurrency(billLineDb.Price));
		}
		// Status radios carry their status id in the plain tag, and the first match is checked.
		for (int i = 0; i < this.mRadioGroupStatus.getChildCount(); i++) {
			RadioButton radio = (RadioButton) this.mRadioGroupStatus.getChildAt(i);
			if (radio.getTag().toString().equals(billLineDb.StatusID)) {
				radio.setChecked(true);
				break;
			}
		}

		// load做法、口味
		if (!Util.IsEmpty(billLineDb.DiningNotes)) {
			// Split on ';' to reverse getSelectCookNote. Each note is looked up in the method list
			// first and then the flavor list; a note in neither becomes a typed note. For example
			// "A;B" with A in the method list checks A and adds B as a new note. The five-note cap
			// is not applied here.
			String[] notes = billLineDb.DiningNotes.split(";");
			int position;
			CookNoteDb cookNoteDb;
			for (String note : notes) {
				position = -1;
				cookNoteDb = null;
				if (mCookNoteMethodAdapter != null) {
					position = mCookNoteMethodAdapter.getPositionByNote(note);
					if (position >= 0) {
						cookNoteDb = mCookNoteMethodAdapter.getCookList().get(position);
						mCookNoteMethodAdapter.setIsChecked(position, true);
					}
				}
				if (position < 0 && mCookNoteFlaverAdapter != null) {
					position = mCookNoteFlaverAdapter.getPositionByNote(note);
					if (position >= 0) {
						cookNoteDb = mCookNoteFlaverAdapter.getCookList().get(position);
						mCookNoteFlaverAdapter.setIsChecked(position, true);
					}
				}
				if (cookNoteDb == null) {
					cookNoteDb = new CookNoteDb();
					cookNoteDb.Note = note;
				}

				this.mCookNoteSelectAdapter.getCookList().add(cookNoteDb);
			}
		}
		// 如果有口味加点菜也加上；
		this.mAddPrice = billLineDb.AddPrice;
		if(mAddPrice>0){
			this.mTextAddPrice.setVisibility(View.VISIBLE);
			this.mTextAddPrice1.setVisibility(View.VISIBLE);
			this.mTextAddPrice.setText("加价:"+Util.FormatCurrency(mAddPrice));
			this.mTextAddPrice1.setText("加价:"+Util.FormatCurrency(mAddPrice));
		}
		//编辑套菜
		if (billLineDb.IsPackage) {
			loadAssembleLinesData(billLineDb);
		}
	}

	/**
	 * In Add mode the cook lists are not loaded here but on the first visit to the method tab. A
	 * package product's components are loaded at once and scaled for quantity 1.0 in the default
	 * unit.
	 */
	public void addDiningLine(DiningBillViewDb diningBill, String productId) {
		this.mEditType = EditType.Add;
		this.mDiningBill = diningBill;
		this.mProductId = productId;
		this.loadProductInfo(productId);
		if (mProductDbView != null && this.mProductDbView.IsPackage) {
			this.loadProductPackageList(this.mProductId);
			this.mProductAssembleDbService.adjustAssembleQtyByUnit(this.mDishPackageAdapter.getAssembleListList(),
					1.0,mProductDbView.getDiscount(), this.mProductDbView.ProductID,this.mProductDbView.DefaultUnitID);
			
		}
	}

	/**
	 * The call order matters: product info first, then cook lists and package list, then saved
	 * values that override them.
	 */
	public void editDiningLine(DiningBillLineViewDb billLineDb) {
		this.mEditType = EditType.Edit;
		this.mProductId = billLineDb.ProductID;
		this.mDiningBillLineDb = billLineDb;
		this.loadProductInfo(this.mProductId);
		this.loadCookList();
		if (mProductDbView != null && this.mProductDbView.IsPackage) {
			this.loadProductPackageList(this.mProductId);
		}
		this.loadEditData(billLineDb);
	}

	/**
	 * Loads the line like editDiningLine, then locks the inputs. The OK branch does nothing in
	 * this mode.
	 */
	public void ViewDiningLine(DiningBillLineViewDb billLineDb) {
		this.mEditType = EditType.View;
		this.mProductId = billLineDb.ProductID;
		this.mDiningBillLineDb = billLineDb;
		this.loadProductInfo(this.mProductId);
		this.loadCookList();
		if (mProductDbView != null && this.mProductDbView.IsPackage) {
			this.loadProductPackageList(this.mProductId);
		}
		this.loadEditData(billLineDb);
		this.disableEdit();
	}

	/**
	 * Hidden controls use INVISIBLE, so the layout keeps their space.
	 */
	private void disableEdit() {
		this.mRadioGroupStatus.setEnabled(false);
		this.mRadioGroupUnit.setEnabled(false);
		this.mBtnOk.setVisibility(View.INVISIBLE);
		this.mListviewMethod.setEnabled(false);
		this.mListviewFlaver.setEnabled(false);
		this.mTextDishAdd.setVisibility(View.INVISIBLE);
		this.mTextDishDel.setVisibility(View.INVISIBLE);
		this.mTextQty.setEnabled(false);
		this.mEditDiningMethod.setEnabled(false);
		this.mBtnAddMethod.setEnabled(false);
		this.mImgQty.setVisibility(View.INVISIBLE);
	}
	/**
	 * Recomputes package components from the current quantity, the checked unit (or the default
	 * unit for single-unit products) and the product discount, then redraws.
	 */
	private void adjustAssembleQtyValueByUnit(){
		if (mProductDbView.IsPackage && mDishPackageAdapter !=null) {
			String unitId = mProductDbView.DefaultUnitID;
			if (mProductDbView.IsMultilUnit) {
				unitId = getSelectRadioUnitId();
			}
			double quantity = Util.parseDouble(mTextQty.getText().toString());
			this.mProductAssembleDbService.adjustAssembleQtyByUnit(this.mDishPackageAdapter.getAssembleListList(),quantity,
					mProductDbView.getDiscount(),this.mProductDbView.ProductID, unitId);
			mDishPackageAdapter.notifyDataSetChanged();
		}
	}
	

	/**
	 * Scales components by the change from mLastQty to the shown quantity, for example 2 to 3.
	 * When mLastQty is 0 it recomputes by unit instead.
	 */
	private void adjustAssembleQtyValue() {
		if (mProductDbView.IsPackage && mDishPackageAdapter != null) {
			if (mLastQty == 0) {
				adjustAssembleQtyValueByUnit();
			}else {
				double quantity =Util.parseDouble(mTextQty.getText().toString());
				this.mProductAssembleDbService.adjustAssembleQty(this.mDishPackageAdapter.getAssembleListList(),quantity,mLastQty );
				mDishPackageAdapter.notifyDataSetChanged();
			}
		}
	}
	/**
	 * Adding appends without a duplicate check; callers check duplicates where needed. Removing
	 * drops the first equal entry, and the surcharge is recomputed only when this note carries a
	 * price.
	 */
	private void updateCookNoteSelectValue(Boolean IsAddValue,CookNoteDb cookNote){
		if (IsAddValue) {
			this.mCookNoteSelectAdapter.getCookList().add(cookNote);
		}else {
			int index =this.mCookNoteSelectAdapter.getCookList().indexOf(cookNote);
			if (index>=0) {
				this.mCookNoteSelectAdapter.getCookList().remove(index);
			}
		}
		if(cookNote.IsAddPrice){
			calculateCookNoteAddPrice();
		}
		this.mCookNoteSelectAdapter.notifyDataSetChanged();
	}
	/**
	 * Resets the surcharge to 0 first, so an empty selection hides the labels. Otherwise the
	 * service prices the whole quoted list, and the labels are shown only for a positive total.
	 */
	private void calculateCookNoteAddPrice(){
		List<CookNoteDb> cookNotes = this.mCookNoteSelectAdapter.getCookList();
		mAddPrice = 0;
		
		if(cookNotes.size()>0){
			// builds a quoted list of notes; single quotes are doubled so typed notes stay literal
			StringBuilder notes = new StringBuilder();
			for (CookNoteDb cookNote : cookNotes) {
				if (notes.length() > 0) {
					notes.append(",");
				}
				// A null Note appends the text null inside quotes, for example 'null'.
				notes.append("'").append(cookNote.Note == null ? null : cookNote.Note.replace("'", "''")).append("'");
			}
			mAddPrice = this.mCookNoteDbService.calculateAddPrice(notes.toString());
		}
		if(mAddPrice>0){
			this.mTextAddPrice.setText("加价:"+Util.FormatCurrency(mAddPrice));
			this.mTextAddPrice1.setText("加价:"+Util.FormatCurrency(mAddPrice));
			this.mTextAddPrice.setVisibility(View.VISIBLE);	
			this.mTextAddPrice1.setVisibility(View.VISIBLE);	
		}else{
			this.mTextAddPrice.setVisibility(View.GONE);
			this.mTextAddPrice1.setVisibility(View.GONE);	
		}
	}

	/**
	 * Returns the status id kept in the checked status radio's plain tag.
	 */
	private String getSelectRadioStatusId() {
		int radioStatusId = this.mRadioGroupStatus.getCheckedRadioButtonId();
		RadioButton radio = (RadioButton) this.findViewById(radioStatusId);
		return radio.getTag().toString();
	}

	/**
	 * Returns the unit id tag of the checked unit radio.
	 */
	private String getSelectRadioUnitId() {
		int radioUnitId = this.mRadioGroupUnit.getCheckedRadioButtonId();
		return ((RadioButton)this.findViewById(radioUnitId)).getTag(R.id.tag_unit_unitID).toString();
	}

	/**
	 * Joins notes with ';' and drops the trailing separator, for example A and B give "A;B"; an
	 * empty or unbuilt selection gives "".
	 */
	private String getSelectCookNote(){
		if (this.mCookNoteSelectAdapter != null) {
			List<CookNoteDb> cooks = this.mCookNoteSelectAdapter.getCookList();
			String cookNote = "";
			for (CookNoteDb cook : cooks) {
				cookNote = cookNote + cook.Note + ";";
			}
			if (cookNote.length() > 0) {
				cookNote = cookNote.substring(0, cookNote.length() - 1);
			}
			return cookNote;
		}
		return "";
	}
	
	/**
	 * Builds a line from what the views show: unit, notes, status, quantity, and price parsed back
	 * from its currency text. Amounts are computed before the line is added. A package line needs
	 * at least one needed component, or it shows a toast, switches to the package tab and returns
	 * false without touching the bill.
	 */
	private boolean createNewBillLine() {
		DiningBillDbService billDbService  = new DiningBillDbService(this.db);
		String unitId = this.mProductDbView.DefaultUnitID;
		if (mProductDbView.IsMultilUnit) {
			unitId = getSelectRadioUnitId();
		}

		String cookNote = getSelectCookNote();
		String statusId = getSelectRadioStatusId();
		double quantity = Util.parseDouble(this.mTextQty.getText().toString());
		double price = Util.parseCurrency(this.mTextPrice.getText().toString());
		DiningBillLineViewDb billLine = billDbService.createNewBillLine(this.mProductId, price, quantity, unitId);
		billLine.AddPrice =mAddPrice;
		billLine.DiningNotes = cookNote;
		billLine.StatusID = statusId;
		if (billLine.IsTempProduct) {
			billLine.TempProductName = this.mEditProductName.getText().toString();
		}
		if (this.mProductDbView.IsWeight) {
			billLine.WeightUnitName = this.mProductDbView.WeightUnitName;
		}
		billLine.cacluateAmount();
		
		if (billLine.IsPackage) {
			List<DiningBillLineAssembleViewDb> assembles = this.mDishPackageAdapter.getNeededAssembleListList();
			if (assembles == null || assembles.size() < 1) {
				Toast.makeText(context, "请选择套餐配菜！", Toast.LENGTH_SHORT).show();
				this.mRadioTabPackage.setChecked(true);
				return false;
			}else {
				// When the service reports false, the package line is added as a separate entry.
				// Otherwise, and for every non-package line, AddBilllineAutoMerge decides and
				// returns the line to keep.
				Boolean IsAssembleEdit = !this.mProductAssembleDbService.getProductAssembleIsNeeded(billLine.ProductID);
				billLine.setLineAssembles(assembles);
				if (IsAssembleEdit) {
					mDiningBill.AddBillline(billLine);
					mDiningBillLineDb = billLine;
				}else {
					mDiningBillLineDb = mDiningBill.AddBilllineAutoMerge(billLine);
				}
			}
		}else {
			mDiningBillLineDb = mDiningBill.AddBilllineAutoMerge(billLine);
		}
		Toast.makeText(context, "您新点了菜品["+billLine.ProductName+"]", Toast.LENGTH_SHORT).show();
		return true;
	}

	/**
	 * The component check runs first, so a rejected update changes nothing. Otherwise the shown
	 * line object is changed in place and the amount is recalculated before the components are
	 * set.
	 */
	private boolean updateBillLine() {
		boolean result = false;
		if (mDiningBillLineDb.IsPackage) {
			List<DiningBillLineAssembleViewDb> assembles = this.mDishPackageAdapter.getNeededAssembleListList();
			if (assembles == null || assembles.size() < 1) {
				Toast.makeText(context, "请选择套餐配菜！", Toast.LENGTH_SHORT).show();
				this.mRadioTabPackage.setChecked(true);
				return result;
			}
		}

		String unitId = this.mDiningBillLineDb.UnitID;
		if (mDiningBillLineDb.IsMultilUnit) {
			unitId = getSelectRadioUnitId();
			RadioButton radio = (RadioButton) this.findViewById(this.mRadioGroupUnit.getCheckedRadioButtonId());
			// Multi-unit lines take the name and factor of the checked unit from its tags, along
			// with its id.
			this.mDiningBillLineDb.UnitName = radio.getTag(R.id.tag_unit_name).toString();
			this.mDiningBillLineDb.UnitFactor = (Integer) radio.getTag(R.id.tag_unit_factor);
		}
		
		String cookNote = getSelectCookNote();
		String statusId = getSelectRadioStatusId();
		double quantity = Double.parseDouble(this.mTextQty.getText().toString());
		this.mDiningBillLineDb.DiningNotes = cookNote;
		this.mDiningBillLineDb.StatusID = statusId;
		this.mDiningBillLineDb.Quantity = quantity;
		this.mDiningBillLineDb.UnitID = unitId;
		double price = Util.parseCurrency(this.mTextPrice.getText().toString());
		// The price is read back from the display, which holds the unit price or the saved current
		// price.
		this.mDiningBillLineDb.Price = price;
		
		this.mDiningBillLineDb.AddPrice =mAddPrice;
		if (mDiningBillLineDb.IsTempProduct) {
			this.mDiningBillLineDb.TempProductName = this.mEditProductName
					.getText().toString();
		}
		mDiningBillLineDb.cacluateAmount();
		
		if (mDiningBillLineDb.IsPackage) {
			this.mDiningBillLineDb.setLineAssembles(this.mDishPackageAdapter.getNeededAssembleListList());
		}
		return true;
	}
	
	public OnLineEditDialogCloseListenner getOnDialogCloseListenner() {
		return mOnDialogCloseListenner;
	}

	public void setOnDialogCloseListenner(OnLineEditDialogCloseListenner mOnDialogCloseListenner) {
		this.mOnDialogCloseListenner = mOnDialogCloseListenner;
	}
	
	/**
	 * Back dismisses without saving; returning false leaves the event unconsumed, and because the
	 * dialog cannot be cancelled, default handling does not close it again.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK) { 
			this.dismiss();
		} 
		return false;
	}
	/**
	 * The dialog's mode: Add, Edit or View.
	 */
	private enum EditType{
		Add,Edit,View
	};
}
