/*
 * Shows the open dining bills of a service screen: a grid of tables, the selected table's bill
 * lines in a list, header labels with totals, and buttons to return a dish, undo a return, view a
 * line, call the kitchen, add to the bill or go back. Loading is chained through ThreadTask
 * fields: mDiningThreadTask fills the table grid and, when no bill was requested, selects the
 * first table and starts mDiningBillThreadTask. That task stores the result in mDingingBill,
 * rebuilds the line list and refreshes the header and buttons. A return or an undo edits a line
 * inside mDingingBill, then mSaveBillThreadTask sends the whole bill and reloads it on success.
 */
package obmevex.pad.ui.service.dininghome;

import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import obmevex.common.Util;
import obmevex.pad.R;
import obmevex.pad.common.Constants;
import obmevex.pad.common.ThreadTask;
import obmevex.pad.db.DiningBillDbService;
import obmevex.pad.db.ObmevexDbHelper;
import obmevex.pad.db.ProductAssembleDbService;
import obmevex.pad.db.entity.DiningBillLineViewDb;
import obmevex.pad.db.entity.DiningBillViewDb;
import obmevex.pad.db.entity.DiningTableViewDb;
import obmevex.pad.service.DiningService;
import obmevex.pad.service.DiningTableService;
import obmevex.pad.ui.diningbill.CateDishListItem;
import obmevex.pad.ui.diningbill.ListViewDishAdapter;
import obmevex.pad.ui.diningmenu.DishLineEditDialog;
import obmevex.pad.ui.diningmenu.OnLineEditDialogCloseListenner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Navigation to other screens goes through mFragmentNavigatorInterface, which this class uses but
 * does not declare.
 */
public class DiningBillFragment extends FragmentBase {
	// 退菜功能
	private static final String TAG = "DiningBillFragment";
	/**
	 * Opened writable in onCreateView and closed and nulled in onDestroyView; only unReturnProduct
	 * reads it, to adjust package contents.
	 */
	private SQLiteDatabase db = null;
	/**
	 * Bill currently shown; null until the first bill load finishes. The return dialog,
	 * unReturnProduct and the save task all change this same object in place.
	 */
	private DiningBillViewDb mDingingBill = null;
	private ListView mBillListView = null;
	private ListViewDishAdapter mBillListViewAdapter = null;
	private DiningService mDiningService = new DiningService();
	private ProgressBar mProgressBar = null;
	// 营业台号
	private GridView mGridviewDiningBill = null;
	private GridViewDiningBillAdapter mGridViewDiningBillAdapter = null;
	private TextView mTextTotolAmount = null;
	private TextView mTextTableName = null;
	private TextView mTextPersons = null;
	private TextView mTextBizTime = null;
	private TextView mTextDiningTime = null;
	private TextView mTextTotolQty = null;
	private TextView mTextNote = null;
	private TextView mTextWaiter = null;
	private Button mBtnAddBill = null;
	// 呼叫厨房
	private Button mBtnCallDining = null;
	// 退菜
	private Button mBtnReturn = null;
	// 查看
	private Button mBtnViewBill = null;

	private Button mBtnBack = null;
	// 前页面取得菜单号
	private String mRequestBillId = "";

	/**
	 * Set by the two loadDishLine methods and cleared only by mOnDishDialogDismissListener, so a
	 * second tap cannot open another line dialog while one is showing.
	 */
	private Boolean mIsDishDialogShow = false;

	private ThreadTask<String, List<DiningTableViewDb>> mDiningThreadTask = new ThreadTask<String, List<DiningTableViewDb>>() {

		@Override
		protected List<DiningTableViewDb> doInBackground(String... params) {
			return new DiningTableService().getDiningTable("");
		}

		@Override
		protected void onPostExecute(List<DiningTableViewDb> tables) {
			// The adapter receives the result even when it is null or empty; selection, loading
			// and the refresh below only happen for a non-empty list.
			mGridViewDiningBillAdapter.setListItems(tables);
			if (tables != null && tables.size() > 0) {
				if (!Util.IsEmpty(mRequestBillId)) {
					// A requested bill is already being loaded by onCreateView, so this branch
					// only moves the highlight and scroll position and starts no second load.
					int position = mGridViewDiningBillAdapter.getPostionById(mRequestBillId);
					mGridViewDiningBillAdapter.setSelectPosition(position);
					// Tell the grid view to scroll to the top of this item.
					mGridviewDiningBill.setSelection(position);

				} else {
					// With no requested bill, the first table is highlighted and its DiningBillID
					// is loaded.
					mGridViewDiningBillAdapter.setSelectPosition(0);
					mDiningBillThreadTask.execute(new String[] { mGridViewDiningBillAdapter.getSelectItem().DiningBillID });
				}
				mGridViewDiningBillAdapter.notifyDataSetChanged();
			}
		}
	};

	private ThreadTask<String, DiningBillViewDb> mDiningBillThreadTask = new ThreadTask<String, DiningBillViewDb>() {
		@Override
		protected void onPreExecute(String... params) {
			// 按钮取消
			mBtnCallDining.setEnabled(false);
			// Both line buttons stay disabled while the load runs, so kitchen calls and returns
			// cannot act on a line from the previous bill.
			mBtnReturn.setEnabled(false);
			// 显示进度条
			mProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected DiningBillViewDb doInBackground(String... params) {
			return mDiningService.GetDiningBillByID(params[0], true, false);
		}

		@Override
		protected void onPostExecute(DiningBillViewDb bill) {
			mDingingBill = bill;
			List<CateDishListItem> listItems = DiningBillDbService.convertBillLineToCateDishListItem(mDingingBill);
			// The old selection index is read before the list is replaced and re-applied only if
			// it still fits; for example, index 5 is restored after a reload with 8 items but not
			// with 4.
			int position = mBillListViewAdapter.getSelectPosition();
			mBillListViewAdapter.setListItems(listItems);
			if (position >= 0 && position < listItems.size()) {
				mBillListViewAdapter.setSelectPosition(position);
			}
			mBillListViewAdapter.notifyDataSetChanged();
			fillDiningBillInfo();
			// 按钮还原
			mBtnCallDining.setEnabled(true);
			mBtnReturn.setEnabled(true);
			// Runs after the unconditional enable above so the return button's enabled state and
			// its return/undo label match the selected line.
			changeLineButtonState();
			// 隐藏进度条
			mProgressBar.setVisibility(View.GONE);

		}
	};

	private ThreadTask<DiningBillViewDb, JSONObject> mSaveBillThreadTask = new ThreadTask<DiningBillViewDb, JSONObject>() {
		// Holds the bill passed to execute so a successful save reloads it by its own BillID.
		DiningBillViewDb mDiningBillViewDb = null;

		@Override
		protected void onPreExecute(DiningBillViewDb... params) {
			mDiningBillViewDb = params[0];
			// 清除已结账的明细
			mDiningBillViewDb.clearCheckoutLines();
			mDiningBillViewDb.calculateAmount();
			mProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected JSONObject doInBackground(DiningBillViewDb... params) {
			return mDiningService.SaveDiningBill(params[0]);
		}

		@Override
		protected void onPostExecute(JSONObject jsonObj) {
			mProgressBar.setVisibility(View.GONE);
			// The caller disabled the return button before execute; it is re-enabled here whatever
			// the outcome.
			mBtnReturn.setEnabled(true);
			// A null result is treated as no network response and only a toast is shown; the local
			// edits stay in mDingingBill.
			if (jsonObj == null) {
				Toast.makeText(getActivity(), "网络已断开，请查看Wifi信号是否正常！", Toast.LENGTH_SHORT).show();
			} else if (jsonObj != null) {
				try {
					// On success the bill is reloaded from the service, which restores the list,
					// header and button state from saved data.
					if (jsonObj.getBoolean("Success")) {
						mDiningBillThreadTask.execute(mDiningBillViewDb.BillID);
						Toast.makeText(getActivity(), "退菜成功", Toast.LENGTH_LONG).show();
					} else {
						// On failure the bill is reloaded only when ErrCode is "CR" (any letter
						// case); the server's ErrMessage is shown in every failure case. A missing
						// field throws JSONException, which is only printed, so no toast appears.
						if ("CR".equalsIgnoreCase(jsonObj.optString("ErrCode"))) {
							mDiningBillThreadTask.execute(mDingingBill.BillID);
						}
						String errorMsg = jsonObj.getString("ErrMessage");
						Toast toast = Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG);
						toast.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	};

	private OnLineEditDialogCloseListenner mOnDialogCloseListenner = new OnLineEditDialogCloseListenner() {

		@Override
		public void onDialogCloseSeccess(DiningBillLineViewDb billLineDb) {
			// The whole mDingingBill is saved, not just the edited line; a negative position means
			// no row is selected and nothing is saved.
			int position = mBillListViewAdapter.getSelectPosition();
			if (position >= 0) {
				// 退菜前时先按不可点击，保存完成后再可点击
				mBtnReturn.setEnabled(false);
				mSaveBillThreadTask.execute(mDingingBill);
				// The selection is re-applied and the header refilled from the locally changed
				// bill at once, before the save result comes back.
				mBillListViewAdapter.setSelectPosition(position);
				mBillListViewAdapter.notifyDataSetChanged();
				mBillListView.smoothScrollToPosition(position);
				fillDiningBillInfo();
			}

		}
	};

	private OnDismissListener mOnDishDialogDismissListener = new OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			mIsDishDialogShow = false;

		}
	};

	private OnItemClickListener onListViewItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Clicking the row that is already selected does nothing, so no redraw or button
			// update happens.
			if (mBillListViewAdapter.getSelectPosition() != position) {
				mBillListViewAdapter.setSelectPosition(position);
				mBillListViewAdapter.notifyDataSetChanged();
				changeLineButtonState();
			}
		}
	};

	private OnItemClickListener mOnDiningBillItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Selecting a table loads its bill through DiningBillID; the line list keeps its old
			// selection index until that load decides whether it still fits.
			mGridViewDiningBillAdapter.setSelectPosition(position);
			mGridViewDiningBillAdapter.notifyDataSetChanged();
			DiningTableViewDb tableViewDb = mGridViewDiningBillAdapter.getSelectItem();
			if (tableViewDb != null) {
				mDiningBillThreadTask.execute(tableViewDb.DiningBillID);
			}
		}
	};

	public OnClickListener mOnAddBillClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			Bundle bundle = new Bundle();
			// Reads mDingingBill.BillID directly; the add button is enabled only by
			// fillDiningBillInfo when a bill is loaded.
			bundle.putString("BillID", mDingingBill.BillID);
			mFragmentNavigatorInterface.fragmentNavigtorGo(AddBillFragment.class, bundle);

		}
	};

	/**
	 * 退菜
	 */
	private OnClickListener mOnReturnClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			// The button toggles: a line with ReturnQty above 0 is restored by unReturnProduct,
			// any other line opens the return dialog. Settled lines are ignored without a message.
			CateDishListItem dishListItem = mBillListViewAdapter.getSelectListItem();
			if (dishListItem != null) {
				DiningBillLineViewDb billLineViewDb = dishListItem.getBillLine();
				if (billLineViewDb != null && !billLineViewDb.IsCheckout) {
					if (billLineViewDb.ReturnQty > 0) {
						unReturnProduct(billLineViewDb);
					} else {
						loadDishLineReturnDialog(billLineViewDb);
					}
				}
			} else {
				Toast.makeText(getActivity(), "请选择一个需要退菜的菜品！", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * 查看菜单信息
	 */
	private OnClickListener mOnViewBillClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			CateDishListItem dishListItem = mBillListViewAdapter.getSelectListItem();
			if (dishListItem != null) {
				DiningBillLineViewDb billLineViewDb = dishListItem.getBillLine();
				if (billLineViewDb != null) {
					loadDishLineViewDialog(billLineViewDb);
				}
			} else {
				Toast.makeText(getActivity(), "请选择一个菜品查看！", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * 点击呼叫厨位
	 */
	public OnClickListener mOnCallDiningClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			CateDishListItem dishListItem = mBillListViewAdapter.getSelectListItem();
			if (dishListItem != null && dishListItem.getBillLine() != null) {
				// The call runs directly in the click handler; its return value is not read, and
				// the toast follows right after it.
				new DiningService().billPrintCall(dishListItem.getBillLine().BillID, dishListItem.getBillLine().BillLineID);
				Toast.makeText(getActivity(), "已成功发送了\"" + dishListItem.getBillLine().ProductName + "\"的催菜通知到后厨", Toast.LENGTH_SHORT)
				.show();
			} else {
				Toast.makeText(getActivity(), "请选择一个需要催菜的菜品！", Toast.LENGTH_SHORT).show();
			}

		}
	};

	public OnClickListener mOnBackClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			mFragmentNavigatorInterface.fragmentOnBack(DiningBillFragment.this);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragView = inflater.inflate(
				R.layout.fragment_service_diningbill, container,false);

		// 数据库连接
		db = new ObmevexDbHelper(getActivity()).getWritableDatabase();
		// Must run before the tasks start, because the bill task's pre-execute step touches the
		// buttons and the progress bar.
		findViewById(fragView);
		// 设置事件
		mBtnAddBill.setEnabled(false);
		mBtnAddBill.setOnClickListener(mOnAddBillClickListener);
		mBtnCallDining.setOnClickListener(mOnCallDiningClickListener);
		mBtnBack.setOnClickListener(mOnBackClickListener);
		mBtnReturn.setOnClickListener(mOnReturnClickListener);
		mBtnViewBill.setOnClickListener(mOnViewBillClickListener);
		// 前页面取得单号
		mRequestBillId = getArguments().getString("BillID");
		if (!Util.IsEmpty(mRequestBillId)) {// 判断前页面是否传递单号
			mDiningBillThreadTask.execute(mRequestBillId);
		}
		// The post-execute steps of both tasks use mBillListViewAdapter and
		// mGridViewDiningBillAdapter, which are created in the lines below.
		mDiningThreadTask.execute("");
		mBillListViewAdapter = new ListViewDishAdapter(getActivity(), Collections.synchronizedList(new ArrayList<CateDishListItem>()), R.layout.listitem_diningbill_line_cate,
				R.layout.listitem_service_diningbill_line_item);
		mBillListView.setAdapter(mBillListViewAdapter);
		mBillListView.setOnItemClickListener(onListViewItemClickListener);
		mGridViewDiningBillAdapter = new GridViewDiningBillAdapter(getActivity());
		mGridviewDiningBill.setAdapter(mGridViewDiningBillAdapter);
		mGridviewDiningBill.setOnItemClickListener(mOnDiningBillItemClickListener);
		return fragView;
	}

	private void findViewById(View fragView) {
		mProgressBar = (ProgressBar) fragView.findViewById(R.id.progressBar);
		mBillListView = (ListView) fragView.findViewById(R.id.lvDiningBill);
		mTextTableName = (TextView) fragView.findViewById(R.id.txtTableName);
		mTextPersons = (TextView) fragView.findViewById(R.id.txtPersons);
		mTextBizTime = (TextView) fragView.findViewById(R.id.txtBizTime);
		mTextDiningTime = (TextView) fragView.findViewById(R.id.txtDiningTime);
		mTextTotolAmount = (TextView) fragView.findViewById(R.id.txtTotalAmount);
		mTextTotolQty = (TextView) fragView.findViewById(R.id.txtTotolQty);
		mTextNote = (TextView) fragView.findViewById(R.id.txtNote);
		mTextWaiter = (TextView) fragView.findViewById(R.id.txtWaiter);
		mBtnAddBill = (Button) fragView.findViewById(R.id.btnAddBill);
		mBtnCallDining = (Button) fragView.findViewById(R.id.btnCallDining);
		mBtnBack = (Button) fragView.findViewById(R.id.btnBack);
		mGridviewDiningBill = (GridView) fragView.findViewById(R.id.gvDiningBill);
		mBtnReturn = (Button) fragView.findViewById(R.id.btnReturn);
		mBtnViewBill = (Button) fragView.findViewById(R.id.btnViewBill);
		// Labels start empty so no layout placeholder text shows before the first bill arrives.
		mTextTableName.setText("");
		mTextPersons.setText("");
		mTextBizTime.setText("");
		mTextDiningTime.setText("");
		mTextTotolAmount.setText("");
		mTextTotolQty.setText("");
		mTextNote.setText("");
		mTextWaiter.setText("");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Nulling the field keeps a second onDestroyView from closing the database twice.
		if (db != null) {
			db.close();
			db = null;
		}
	}

	private void fillDiningBillInfo() {

		// With no bill the header shows zero totals and the add button is disabled, so
		// mOnAddBillClickListener never reads a null bill.
		if (mDingingBill == null) {
			mTextTableName.setText("");
			mTextPersons.setText("");
			mTextBizTime.setText("");
			mTextDiningTime.setText("");
			mTextTotolAmount.setText("￥0.00");
			mTextTotolQty.setText("0份");
			mTextNote.setText("");
			mTextWaiter.setText("");
			mBtnAddBill.setEnabled(false);
		} else {
			// Amounts are recalculated first so totals include local edits made before the server
			// confirms them.
			mDingingBill.calculateAmount();
			mTextTableName.setText(mDingingBill.TableName);
			mTextPersons.setText("(就餐" + String.valueOf(mDingingBill.Persons) + "人)");
			mTextBizTime.setText(mDingingBill.TimeName);
			// Only hours and minutes of DiningDate are shown; a 18:05 arrival becomes "(进店18:05)".
			mTextDiningTime.setText("(进店" + new SimpleDateFormat("HH:mm").format(mDingingBill.DiningDate) + ")");
			mTextTotolAmount.setText(Util.FormatCurrency(Double.valueOf(mDingingBill.PayableAmount)));
			mTextTotolQty.setText("(" + Util.FormatQty(Double.valueOf(mDingingBill.TotalQty)) + "份)");
			mTextNote.setText(mDingingBill.CheckOutNotes);
			mTextWaiter.setText("[" + mDingingBill.WaiterName + "]");
			mBtnAddBill.setEnabled(true);
		}
	}

	public synchronized void loadDishLineReturnDialog(DiningBillLineViewDb billLineDb) {
		if (!mIsDishDialogShow) {
			mIsDishDialogShow = true;
			DishLineReturnDialog dishDialog = createDishLineReturnDialog();
			// 绑定明细
			dishDialog.editReturnDiningLine(billLineDb);
			dishDialog.show();
		}
	}

	/**
	 * When Util.getScreenSize is below 7, the dialog nearly fills the screen, minus 4 dp in width
	 * and 30 dp in height; otherwise it takes 80% of each side, for example 1024 px of a 1280 px
	 * wide display.
	 */
	private DishLineReturnDialog createDishLineReturnDialog() {
		DishLineReturnDialog dishDialog = new DishLineReturnDialog(getActivity());
		Window dialogWindow = dishDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		if (Util.getScreenSize(getActivity()) < 7) {
			lp.width = dm.widthPixels - Util.dip2px(getActivity(), 4);
			lp.height = dm.heightPixels - Util.dip2px(getActivity(), 30);
		} else {
			lp.width = (int) (dm.widthPixels * 0.8f);
			lp.height = (int) (dm.heightPixels * 0.8f);
		}
		dialogWindow.setAttributes(lp);

		dishDialog.setOnDialogCloseListenner(mOnDialogCloseListenner);
		dishDialog.setOnDismissListener(mOnDishDialogDismissListener);
		return dishDialog;

	}

	/**
	 * The return button is disabled when Quantity plus ReturnQty is at most Constants.Epsilon or
	 * the line is settled; its label reads "不退" while ReturnQty is above 0. For example, Quantity
	 * 0 and ReturnQty 2 gives a sum of 2, so the button stays enabled as an undo. With no selected
	 * row, nothing changes.
	 */
	private void changeLineButtonState() {
		CateDishListItem dishListItem = mBillListViewAdapter.getSelectListItem();
		if (dishListItem != null) {
			DiningBillLineViewDb billLineViewDb = dishListItem.getBillLine();
			if (billLineViewDb != null) {
				// 菜品已结算或数量小于等于0时，退菜按钮不可用
				if (billLineViewDb.Quantity + billLineViewDb.ReturnQty <= Constants.Epsilon || billLineViewDb.IsCheckout) {
					mBtnReturn.setEnabled(false);
				} else {
					mBtnReturn.setEnabled(true);
				}
				if (billLineViewDb.ReturnQty > 0) {
					mBtnReturn.setText("不退");
				} else {
					mBtnReturn.setText("退菜");
				}
			}
		}
	}

	/**
	 * The view dialog shares mOnDialogCloseListenner, so if it reports a successful close, the
	 * bill is saved the same way as after a return.
	 */
	public synchronized void loadDishLineViewDialog(DiningBillLineViewDb billLineDb) {
		if (!mIsDishDialogShow) {
			mIsDishDialogShow = true;
			DishLineEditDialog dishDialog = createDishLineEditDialog();
			// 绑定明细
			dishDialog.ViewDiningLine(billLineDb);
			dishDialog.show();
		}
	}

	private DishLineEditDialog createDishLineEditDialog() {
		DishLineEditDialog dishDialog = new DishLineEditDialog(getActivity());
		Window dialogWindow = dishDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Always sizes the dialog to 90% of each screen side, regardless of screen size.
		lp.width = (int) (dm.widthPixels * 0.9f);
		lp.height = (int) (dm.heightPixels * 0.9f);
		dialogWindow.setAttributes(lp);

		dishDialog.setOnDialogCloseListenner(mOnDialogCloseListenner);
		dishDialog.setOnDismissListener(mOnDishDialogDismissListener);
		return dishDialog;

	}

	/**
	 * Returned units go back onto the line: Quantity 1 with ReturnQty 2 becomes Quantity 3 with
	 * ReturnQty 0. For a package, its components are rescaled to the new quantity through the
	 * database before the line amount is recalculated. The save starts only when a row is
	 * selected; the return click path always has one.
	 */
	private void unReturnProduct(DiningBillLineViewDb billLineViewDb) {
		if (billLineViewDb != null) {
			billLineViewDb.Quantity = billLineViewDb.Quantity + billLineViewDb.ReturnQty;
			billLineViewDb.ReturnQty = 0d;
			if (billLineViewDb.IsPackage) {
				new ProductAssembleDbService(db).adjustAssembleQtyByUnit(billLineViewDb.getLineAssembles(), billLineViewDb.Quantity, billLineViewDb.Discount, billLineViewDb.ProductID,
						billLineViewDb.UnitID);
			}
			billLineViewDb.cacluateAmount();
			int position = mBillListViewAdapter.getSelectPosition();
			if (position >= 0) {
				mBtnReturn.setEnabled(false);
				mSaveBillThreadTask.execute(mDingingBill);
			}
		}
	}
}
