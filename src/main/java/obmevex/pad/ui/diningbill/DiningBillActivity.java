/*
 * Shows the current dish order as category header rows and dish rows, and lets the user select,
 * edit, delete or change the quantity of new lines and set one status on every line. The bill
 * starts as the app's shop cart bill. Viewing history swaps in a fetched bill with the cart lines
 * appended to it. Each change to lines is followed by fillCalculateAmount so the total and the
 * app-wide dish sum stay current. Placing the order may first pass through UserLoginActivity or
 * CameraActivity, whose results come back to onActivityResult by request code and end in
 * OpenBillActivity.
 */
package obmevex.pad.ui.diningbill;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import obmevex.common.Util;
import obmevex.pad.R;
import obmevex.pad.common.AppSetting;
import obmevex.pad.common.ObmevexAppContext;
import obmevex.pad.common.ThreadTask;
import obmevex.pad.common.UtilHelper;
import obmevex.pad.db.DiningBillDbService;
import obmevex.pad.db.DiningTableDbService;
import obmevex.pad.db.ObmevexDbHelper;
import obmevex.pad.db.ProductAssembleDbService;
import obmevex.pad.db.entity.DiningBillLineViewDb;
import obmevex.pad.db.entity.DiningBillViewDb;
import obmevex.pad.db.entity.DiningTableDb;
import obmevex.pad.service.DiningService;
import obmevex.pad.ui.UserLoginActivity;
import obmevex.pad.ui.code.CameraActivity;
import obmevex.pad.ui.diningmenu.DishLineEditDialog;
import obmevex.pad.ui.diningmenu.OnLineEditDialogCloseListenner;

public class DiningBillActivity extends Activity {

	private static final String TAG = "DiningBillActivity";
	
	/**
	 * Writable database opened in onCreate and closed in onDestroy; used for table lookups and for
	 * adjusting package item quantities.
	 */
	private SQLiteDatabase db = null;

	/**
	 * Set when the line edit dialog opens and cleared by its dismiss listener, so a second tap on
	 * edit cannot open another dialog.
	 */
	private Boolean mIsDishDialogShow = false;
	/**
	 * Starts as the very object held as the app's shop cart bill, so line edits here change the
	 * cart; after history loads it is the fetched bill, which also holds the cart lines.
	 */
	private DiningBillViewDb mDingingBill = null;
	private ListView mListView = null;
	private ListViewDishAdapter mListViewAdapter = null;
	private TextView mTextTotolAmount = null;
	private TextView mTextTableName = null;
	
	private LinearLayout mLlayDiningBill2D = null;
	private LinearLayout mLlayDiningBill = null;			
	private Button mBtnDiningBill2D = null;
	private Button mBtnDiningBill = null;		
	private TextView mTextDiningBillTip = null;		

	private Button mBtnLineEdit = null;
	private Button mBtnLineDelete = null;
	private RadioGroup mRadioGroupStatus = null;
	/**
	 * True while code itself checks or unchecks a status radio, so onStatusCheckedChangeListener
	 * ignores that change instead of writing the status onto every line.
	 */
	private boolean mLockRadioGroupStatusCheck = false;

	private ObmevexAppContext mAppContext = null;
	
	/**
	 * Table and table type of the loaded history bill, passed to OpenBillActivity on a Normal
	 * order; the table ID stays empty until history loads.
	 */
	private String mHistroyTableID = "",mHistroyTableTypeID="";
	/**
	 * Table for a Lock order, taken from the settings or from the camera result; cleared before
	 * each new order attempt.
	 */
	private String mLockTableID = "", mLockTableName = "";
	
	private enum StartOpenBillActivityType {
		Lock,Normal
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diningbill);

		db = new ObmevexDbHelper(this).getWritableDatabase();
		mAppContext = (ObmevexAppContext) getApplicationContext();
		mDingingBill = mAppContext.getShopCartBill();
		List<CateDishListItem> listitems = DiningBillDbService.convertBillLineToCateDishListItem(mDingingBill);

		mListView = (ListView) findViewById(R.id.lvDiningBill);

		mTextTotolAmount = (TextView) findViewById(R.id.txtTotolAmount);
		mTextTableName = (TextView) findViewById(R.id.txtTableName);
		mTextTableName.setVisibility(View.GONE);

		mRadioGroupStatus = (RadioGroup) findViewById(R.id.radioGroupStatus);
		mRadioGroupStatus.setOnCheckedChangeListener(onStatusCheckedChangeListener);

		mBtnLineEdit = (Button) findViewById(R.id.btnLineEdit);
		mBtnLineDelete = (Button) findViewById(R.id.btnLineDelete);
		mBtnLineEdit.setEnabled(false);
		mBtnLineDelete.setEnabled(false);


		mLlayDiningBill2D = (LinearLayout) findViewById(R.id.llayDiningBill2D);
		mLlayDiningBill = (LinearLayout) findViewById(R.id.llayDiningBill);	
		mBtnDiningBill2D = (Button) findViewById(R.id.btnDiningBill2D);
		mBtnDiningBill = (Button) findViewById(R.id.btnDiningBill);		
		mTextDiningBillTip = (TextView) findViewById(R.id.textDiningBillTip);		
		
		mBtnDiningBill2D.setOnLongClickListener(OnDiningBill2DLongClickListener);
		mBtnDiningBill.setOnLongClickListener(OnDiningBillLongClickListener);
		
		fillCalculateAmount();
		
		mListViewAdapter = new ListViewDishAdapter(DiningBillActivity.this, listitems);
		
		mListView.setAdapter(mListViewAdapter);// 为ListView绑定适配器.

		mListView.setOnItemClickListener(onListViewItemClickListener);		

		mListViewAdapter.setOnQtyChangeListener(mOnQtyChangeListener);
		
		
		loadDiningBillStatus();
		
		// Only2d shows only the scan layout; otherwise the plain order layout is used and its tip
		// text depends on whether orders go to the locked table, need a waiter password, or go
		// through directly.
		if(mAppContext.getAppSetting().DiningType==AppSetting.CustomerDiningType.Only2d)
		{
			mLlayDiningBill2D.setVisibility(View.VISIBLE);
			mLlayDiningBill.setVisibility(View.GONE);	
		}
		else
		{
				if(mAppContext.getAppSetting().isLockTable())
				{  
					mLlayDiningBill2D.setVisibility(View.GONE);
					mLlayDiningBill.setVisibility(View.VISIBLE);		
					mTextDiningBillTip.setText("锁定餐台下单");
				}
				else
				{
		            if( mAppContext.getAppSetting().IsWaiterCheck == true)
		            {
			            mTextDiningBillTip.setText("验证操作员密码下单");    
		    		}
		            else
		            {
		            	mTextDiningBillTip.setText("直接下单");    			        
		    		}
				}
		}		
		
	}	

	/* 在activity摧毁的时候，设置销毁的变量 */
	@Override
	protected void onDestroy() {
		if (db != null) {
			db.close();
			db = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Recomputes the bill totals, shows PayableAmount and refreshes the app-wide dish sum; call it
	 * after any change to lines, quantities or amounts.
	 */
	private void fillCalculateAmount()
	{
		mDingingBill.calculateAmount();	
		
		mTextTotolAmount.setText(Util.FormatCurrency(mDingingBill.PayableAmount));			
		mAppContext.calcluateDiningDishSum();
	}

	/*
	 * 填充订单状态
	 */
	private void loadDiningBillStatus() {
		// Unchecks the current radio under the lock flag so the listener does not push a status
		// onto the lines.
		int radioStatusId = mRadioGroupStatus.getCheckedRadioButtonId();
		RadioButton radio = (RadioButton) findViewById(radioStatusId);
		if (radio != null) {
			mLockRadioGroupStatusCheck = true;
			mRadioGroupStatus.clearCheck();
			mLockRadioGroupStatusCheck = false;
		}
		List<DiningBillLineViewDb> billlines = mDingingBill.getBilllines();
		

		// With no lines the group is left with nothing checked.
		if (billlines.size() < 1) {
			return;
		}

		// 检查所有行订单是否相同的状态ID
		String statusId = "";
		// Only new lines are compared; if two of them differ the group stays unchecked. Example:
		// new lines with statuses A, A, B return at the B line.
		for (int i = 0; i < billlines.size(); i++) {
			DiningBillLineViewDb line = billlines.get(i);
			if(line.IsNew)
			{
				if (Util.IsEmpty(statusId)) {
					statusId = line.StatusID;
				} else {
					if (!line.StatusID.equals(statusId)) {
						return;
					}
				}
			}
		}

		// 所有订单行的状态都是相同的
		for (int i = 0; i < mRadioGroupStatus.getChildCount(); i++) {
			radio = (RadioButton) mRadioGroupStatus.getChildAt(i);
			if (radio.getTag().toString().equals(statusId)) {
				mLockRadioGroupStatusCheck = true;
				radio.setChecked(true);
				mLockRadioGroupStatusCheck = false;
				return;
			}
		}

	}

	
	private AdapterView.OnItemClickListener onListViewItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			CateDishListItem item = (CateDishListItem) mListViewAdapter.getItem(position);
			// Category rows and lines that are not new cannot be selected, so edit and delete only
			// ever reach new lines.
			if (item == null || item.IsCategory || !item.getBillLine().IsNew) {
				return;
			}
			// Tapping the selected row again clears the selection and disables both buttons.
			if (mListViewAdapter.getSelectPosition() == position) {
				mListViewAdapter.setSelectPosition(-1);
				mListViewAdapter.notifyDataSetChanged();
				mBtnLineEdit.setEnabled(false);
				mBtnLineDelete.setEnabled(false);
			} else {
				mListViewAdapter.setSelectPosition(position);
				mListViewAdapter.notifyDataSetChanged();
				mBtnLineEdit.setEnabled(true);
				mBtnLineDelete.setEnabled(true);
			}
		}
	};

	private RadioGroup.OnCheckedChangeListener onStatusCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (mLockRadioGroupStatusCheck) {
				return;
			}
			
			RadioButton radio = (RadioButton) mRadioGroupStatus.findViewById(checkedId);
			if (radio != null) {
				String statusId = radio.getTag().toString();

				// The chosen status goes onto every line of the bill, not only the new ones.
				for (DiningBillLineViewDb billLineView : mDingingBill.getBilllines()) {
					billLineView.StatusID = statusId;
				}
				mListViewAdapter.notifyDataSetChanged();
			}

		}
	};

	@Override
	public void onBackPressed() {  
		this.finish();	
	}

	/**通过该函数实现回退按键，在这里也可以自己实现返回逻辑,需要按退后返回才实现*/
	public void onBackClick(View view) {
		this.finish();	
	}	

	public View.OnLongClickListener OnDiningBill2DLongClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			// Long press opens the login only when this layout is the active one; request code 1
			// leads to a Normal order once the login returns RESULT_OK.
			if(mAppContext.getAppSetting().DiningType==AppSetting.CustomerDiningType.Only2d)
			{
				Intent intent = new Intent(DiningBillActivity.this, UserLoginActivity.class);	
				intent.putExtra("IsNetAuth", true);
				startActivityForResult(intent, UserLoginActivity.RESULT_REQUEST_CODE);				
			}
			return true;
		}
	};	
	
	public View.OnLongClickListener OnDiningBillLongClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			if(mAppContext.getAppSetting().isLockTable())
			{
				Intent intent = new Intent(DiningBillActivity.this, UserLoginActivity.class);	
				intent.putExtra("IsNetAuth", true);
				startActivityForResult(intent, UserLoginActivity.RESULT_REQUEST_CODE);				
			}
			return true;
		}
	};
	

	/**
	 * synchronized together with mIsDishDialogShow keeps repeated taps from stacking dialogs. The
	 * dialog gets 90% of the screen size: on a 1280 by 800 display it is 1152 by 720.
	 */
	public synchronized void onBillLineEditClick(View view) {
		CateDishListItem listItem = mListViewAdapter.getSelectListItem();
		if (listItem != null) {			
			if (mIsDishDialogShow == false) {
				mIsDishDialogShow = true;				
				DishLineEditDialog dishDialog = new DishLineEditDialog(this);
				Window dialogWindow = dishDialog.getWindow();
				WindowManager.LayoutParams lp = dialogWindow.getAttributes();
				dialogWindow.setGravity(Gravity.CENTER);
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				lp.width = (int) (dm.widthPixels * 0.9f); // 宽度
				lp.height = (int) (dm.heightPixels * 0.9f); // 高度
				dialogWindow.setAttributes(lp);
				dishDialog.editDiningLine(listItem.getBillLine());
				dishDialog.setOnDismissListener(mOnDishDialogDismissListener);
				dishDialog.setOnDialogCloseListenner(mOnDialogCloseListenner);
				dishDialog.show();
			}
		}
	}

	public void onBillLineDeleteClick(View view) {
		CateDishListItem item = mListViewAdapter.getSelectListItem();		
		if (item != null && item.IsCategory == false) {
			List<CateDishListItem> listItems = mListViewAdapter.getListItems();
			// The row is removed by the selected position, then the line from the shown bill and
			// from the shop cart. While the shown bill is the cart both are one list, so the
			// second check finds nothing; after history loads the cart line sits in both and is
			// removed from each.
			listItems.remove(mListViewAdapter.getSelectPosition());
			if (mDingingBill.getBilllines().indexOf(item.getBillLine()) >= 0) {
				mDingingBill.getBilllines().remove(item.getBillLine());
				fillCalculateAmount();
			}
			
			DiningBillViewDb dingingBill = mAppContext.getShopCartBill();
			if (dingingBill.getBilllines().indexOf(item.getBillLine()) >= 0) {
				dingingBill.getBilllines().remove(item.getBillLine());
			}

			mListViewAdapter.setSelectPosition(-1);
			mBtnLineEdit.setEnabled(false);
			mBtnLineDelete.setEnabled(false);

			mListViewAdapter.notifyDataSetChanged();
		}
	}
	

	public void onDishBillClick(View view) {
		this.finish();
	}

	public void onViewHistoryClick(View view) {
		String lastBillID = mAppContext.getLastCustomerDiningBillID();
		if (Util.IsEmpty(lastBillID)) {
			UtilHelper.MakeToast(this,
					"没有找到本次点菜单的历史点菜信息！", Toast.LENGTH_SHORT).show();
		} else {
			// The search runs on the background task; the result replaces the shown bill only if
			// it passes the check in onPostExecute.
			mDiningBillThreadTask.execute(lastBillID);
		}
	}

	/**
	 * Lock passes the lock table; Normal passes the history table only if history was loaded. This
	 * activity finishes after starting OpenBillActivity, so back does not return here.
	 */
	protected void startOpenBillActivity(StartOpenBillActivityType startType){
		Intent intent = new Intent(DiningBillActivity.this, OpenBillActivity.class);
		switch(startType)
		{
			case Lock:
			{
				intent.putExtra("TableID", mLockTableID);
				intent.putExtra("TableName", mLockTableName);
				break;
			}
			case Normal:
			{
				if (!Util.IsEmpty(mHistroyTableID)) {
					intent.putExtra("RequstTableID", mHistroyTableID);
					intent.putExtra("RequstTableTypeID", mHistroyTableTypeID);
				}						
				break;
			}
		}
		startActivity(intent);
		finish();
	}		


	private ThreadTask<String, DiningBillViewDb> mDiningBillThreadTask = new ThreadTask<String, DiningBillViewDb>() {
		@Override
		protected DiningBillViewDb doInBackground(String... params) {
			// Runs off the UI thread; params[0] is the last customer bill ID.
			return new DiningService().GetDiningBillByID(params[0]);
		}

		@Override
		protected void onPostExecute(DiningBillViewDb dining) {
			// The screen closed while the bill was fetched: onDestroy closed db, nothing is shown.
			if (db == null) {
				return;
			}
			// Only a bill whose StatusID equals BILL_STATUS is shown; anything else gives a toast
			// and keeps the current bill.
			if (dining == null || "BILL_STATUS".equals(dining.StatusID) == false) {
				UtilHelper.MakeToast(DiningBillActivity.this, "没有找到本次点菜单的历史点菜信息！",
						Toast.LENGTH_SHORT).show();
				return;
			}

			mDingingBill = dining;

			// 将购物车条目加入到历史单据中
			DiningBillViewDb dingingBill = mAppContext.getShopCartBill();			
			// Cart lines are appended as the same objects, so later quantity edits and deletions
			// keep the cart in step.
			mDingingBill.getBilllines().addAll(dingingBill.getBilllines());

			List<CateDishListItem> listItems = DiningBillDbService.convertBillLineToCateDishListItem(mDingingBill);
			mListViewAdapter.setListItems(listItems);
			mListViewAdapter.notifyDataSetChanged();
			fillCalculateAmount();			
			mTextTableName.setVisibility(View.VISIBLE);
			mTextTableName.setText(mDingingBill.TableName);				
			mHistroyTableID = mDingingBill.TableID;
			// The table type comes from the local database; if the table is not found the type ID
			// keeps its earlier value.
			DiningTableDb diningTableDb = new DiningTableDbService(db).getDiningTableById(mHistroyTableID);
			if(diningTableDb!=null)
			{
				mHistroyTableTypeID = diningTableDb.TableTypeID;
			}
		}
	};
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 1, 2 and 3 come from UserLoginActivity and go on only with RESULT_OK: 1 opens a
		// Normal order, 2 and 3 a Lock order. Code 10 comes from CameraActivity and carries the
		// scanned table.
		switch (requestCode) {
		case UserLoginActivity.RESULT_REQUEST_CODE: { // 普通下单
			// 如果是授权
			if (resultCode == RESULT_OK) {
				this.startOpenBillActivity(StartOpenBillActivityType.Normal);
			}
		}
			break;			
		case UserLoginActivity.RESULT_REQUEST_CODE_LOCK: { // 锁定台号
			// 如果是授权
			if (resultCode == RESULT_OK) {
				this.startOpenBillActivity(StartOpenBillActivityType.Lock);
			}
		}
			break;	
		case UserLoginActivity.RESULT_REQUEST_CODE_2D: { // 锁定台号
			// 如果是授权
			if (resultCode == RESULT_OK) {
				this.startOpenBillActivity(StartOpenBillActivityType.Lock);
			}
		}
			break;
		case CameraActivity.RESULT_REQUEST_CODE: { // 锁定台号
			if (resultCode == RESULT_OK) {
				// The scanned table becomes the lock table; with waiter check on, login follows
				// under code 3, otherwise the login is cleared unless it is _DINNING_CUSTOMER and
				// the order opens at once.
				mLockTableID = data.getStringExtra("TableID");
				mLockTableName = data.getStringExtra("TableName");	
				if(mAppContext.getAppSetting().IsWaiterCheck)
				{
					Intent intent = new Intent(DiningBillActivity.this, UserLoginActivity.class);	
					intent.putExtra("IsNetAuth", true);
					startActivityForResult(intent, UserLoginActivity.RESULT_REQUEST_CODE_2D);				
				}
				else
				{
					if(!"_DINNING_CUSTOMER".equalsIgnoreCase(mAppContext.getUserLoginID())){
						mAppContext.clearUserLogin();
					}
					this.startOpenBillActivity(StartOpenBillActivityType.Lock);
				}
			}
		}
			break;			
		}
	}

	public void on2DCodeDiningBillClick(View view) {
		// Clears any earlier lock table so only a table from this scan can be used.
		mLockTableID = "";
		mLockTableName = "";
		Intent intent = new Intent(DiningBillActivity.this, CameraActivity.class);
		startActivityForResult(intent,CameraActivity.RESULT_REQUEST_CODE);
	}		
	
	public void onDiningBillClick(View view) {
		mLockTableID = "";
		mLockTableName = "";			
		// Lock path: the table comes from the settings and its name from the local database; the
		// login is cleared unless it is _DINNING_CUSTOMER, then waiter check decides between login
		// under code 2 and opening at once.
		if(mAppContext.getAppSetting().isLockTable())
		{
			mLockTableID = mAppContext.getAppSetting().LockTableID;
			mLockTableName = new DiningTableDbService(db).getDiningTableNameById(mAppContext.getAppSetting().LockTableID);
			if(!"_DINNING_CUSTOMER".equalsIgnoreCase(mAppContext.getUserLoginID())){
				mAppContext.clearUserLogin();
			}
			if(mAppContext.getAppSetting().IsWaiterCheck){
				Intent intent = new Intent(DiningBillActivity.this, UserLoginActivity.class);	
				intent.putExtra("IsNetAuth", true);
				startActivityForResult(intent, UserLoginActivity.RESULT_REQUEST_CODE_LOCK);
			}
			else{
				this.startOpenBillActivity(StartOpenBillActivityType.Lock);
			}
		}
		else
		{
            // Without a locked table, waiter check sends the user to login under code 1; otherwise
            // the order opens as Normal at once.
            if( mAppContext.getAppSetting().IsWaiterCheck == true)
            {
            	Intent intent = new Intent(DiningBillActivity.this, UserLoginActivity.class);	
				intent.putExtra("IsNetAuth", true);
				startActivityForResult(intent, UserLoginActivity.RESULT_REQUEST_CODE);        
    		}
            else
            {
				if(!"_DINNING_CUSTOMER".equalsIgnoreCase(mAppContext.getUserLoginID())){
					mAppContext.clearUserLogin();
				}
				this.startOpenBillActivity(StartOpenBillActivityType.Normal);                       
    		}
		}
	}	

	public ListViewDishAdapter.OnQtyChangeListener mOnQtyChangeListener = new ListViewDishAdapter.OnQtyChangeListener() {

		public void OnQtyAdd(int position) {
			List<CateDishListItem> listItems = mListViewAdapter.getListItems();
			CateDishListItem item = listItems.get(position);

			DiningBillLineViewDb billLine = item.getBillLine();
			billLine.Quantity += 1;
			// Discount is out of 10: price 20, quantity 3, discount 8 gives 20 × 3 × 0.8 = 48,
			// while discount 10 gives the full 60.
			billLine.Amount = billLine.Price * billLine.Quantity * (billLine.Discount / 10);
			mListViewAdapter.notifyDataSetChanged();		
			fillCalculateAmount();

			// 如果是套餐，同步设置所以细项
			if (billLine.IsPackage) {
				// A package that just went from 0 to 1 has its items set from its product and
				// unit; any other quantity passes the new quantity and the one before it.
				if (Util.IsEqual(billLine.Quantity,1)) {
					new ProductAssembleDbService(db).adjustAssembleQtyByUnit(
							billLine.getLineAssembles(), billLine.Quantity,
							billLine.Discount, billLine.ProductID,
							billLine.UnitID);
				} else {
					new ProductAssembleDbService(db).adjustAssembleQty(
							billLine.getLineAssembles(), billLine.Quantity,
							billLine.Quantity - 1);
				}

			}

		}

		public void OnQtyDel(int position) {
			List<CateDishListItem> listItems = mListViewAdapter.getListItems();
			CateDishListItem item = listItems.get(position);

			DiningBillLineViewDb billLine = item.getBillLine();
			billLine.Quantity -= 1;
			// Quantity never goes below 0, so a line at 0 stays at 0 with amount 0.
			if (billLine.Quantity < 0) {
				billLine.Quantity = 0;
			}
			billLine.Amount = billLine.Price * billLine.Quantity * (billLine.Discount / 10);

			fillCalculateAmount();
			mListViewAdapter.notifyDataSetChanged();

			// Package items get the new quantity and that quantity plus one as the earlier value.
			if (billLine.IsPackage) {
				new ProductAssembleDbService(db).adjustAssembleQty(
						billLine.getLineAssembles(), billLine.Quantity,
						billLine.Quantity + 1);
			}

		}

	};

	private OnLineEditDialogCloseListenner mOnDialogCloseListenner = new OnLineEditDialogCloseListenner() {

		@Override
		public void onDialogCloseSeccess(DiningBillLineViewDb billLineDb) {
			// After a saved edit the status radios are reloaded, since the edited line's status
			// may now differ from the others.
			fillCalculateAmount();
			loadDiningBillStatus();
			mListViewAdapter.notifyDataSetChanged();
		}

	};

	/**
	 * 下单对话框关闭监听
	 */
	private DialogInterface.OnDismissListener mOnDishDialogDismissListener = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			// Runs however the dialog closes, so the edit button works again.
			mIsDishDialogShow = false;
		}
	};	
	
}
