/*
 * Lets a waiter attach a dining table, party size, waiter, note and optional line status to the
 * cart bill held by the application context, then submit it as a new order or as dishes added to a
 * table's open bill. Background ThreadTasks fetch table types, tables, a single table, business
 * time, memos, employees and a default login, and their onPostExecute callbacks fill the adapters.
 * Choosing a table goes through setSelectTableViewDb, which stores mCurrentTableViewDb and enables
 * or locks inputs by dining status. Three header layouts act as tabs: clicking or focusing one
 * shows the table grid (or the locked table's info), the note editor, or the employee grid. On
 * submit, PackageValue validates the screen and copies it into the cart bill, and
 * mOpenBillThreadTask sends it; success clears the cart and finishes the activity.
 */
package obmevex.pad.ui.diningbill;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import obmevex.common.Util;
import obmevex.pad.R;
import obmevex.pad.common.ObmevexAppContext;
import obmevex.pad.common.ThreadTask;
import obmevex.pad.db.ObmevexDbHelper;
import obmevex.pad.db.entity.BizTimeView;
import obmevex.pad.db.entity.DiningBillLineViewDb;
import obmevex.pad.db.entity.DiningBillViewDb;
import obmevex.pad.db.entity.DiningTableTypeDb;
import obmevex.pad.db.entity.DiningTableViewDb;
import obmevex.pad.db.entity.EmployeeDb;
import obmevex.pad.service.CommonService;
import obmevex.pad.service.DiningService;
import obmevex.pad.service.DiningTableService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开台下单
 */
public class OpenBillActivity extends Activity  {

	private static final String TAG = "OpenBillActivity";
	/**
	 * Opened writable in onCreate, then closed and set to null in onDestroy.
	 */
	private SQLiteDatabase db = null;
	/** 餐台服务 */
	private DiningTableService mDiningTableService = new DiningTableService();
	/** 订单服务 */
	private DiningService mDiningService = new DiningService();
	/**点餐信息*/
	private DiningBillViewDb mDingingBill=null;
	/**营业时间信息*/
	private BizTimeView mBizTime=null;
	
	/**
	 * Shown when an order is submitted and hidden when mOpenBillThreadTask reports back, whatever
	 * the outcome.
	 */
	private ProgressBar mProgressBar = null;
	/** 合计金额 */
	private TextView mTextTotolAmount = null;
	/** 状态选择 */
	private RadioGroup mRadioGroupStatus = null;
	/**是否锁定组合框事件*/
	private boolean mLockRadioGroupStatusCheck=false;
	/**选择台号*/
	private GridView mGridviewTable = null;
	/**选择台号适配器*/
	private GridViewTableAdapter mGridViewTableAdapter=null;
	/**服务员选择*/
	private GridView mGridviewEmployee = null;
	/**服务员选择适配器*/
	private GridviewEmloyeeAdapter mGridViewEmployeeAdapter=null;
	/**是否加载对应的服务员*/
	private boolean mIsEmployeeLoad=false;
	/** 餐桌类型标签 */
	private ListView mListviewTableType = null;
	/**餐台类型选择适配器*/
	private ListViewVerticalTableTypeTabAdapter mListViewVerticalTabAdapter=null;
	
	/**餐桌名称1*/
	private TextView mTextTableName1 = null;
	/** 餐桌状态 */
	private TextView mTextTableStatus = null;
	/** 餐桌信息/无线网络提示 */
	private TextView mTextTableInfo = null;
	/** 餐桌详情、订单详情 */
	private TextView mTextTableInfo1 = null;
	/** 顶层显示的用户名 */
	private TextView mTextUserName = null;
	/** 餐桌名称 */
	private TextView mTextTableName = null;
	/** 餐桌特征 */
	private TextView mTextTableFlag = null;
	/**
	 * Cleared in onCreate and later filled with TimeInfo by mBizTimeThreadTask when business time
	 * loads.
	 */
	private TextView mTextBizTime = null;
	/**人数*/
	private TextView mTextPersons = null;
	/**人(固定)*/
	private TextView mTextPersonsUnit = null;
	/**服务员*/
	private TextView mTextEmployee = null;
	
	/** 备注 */
	private TextView mTextNote = null;
	/**
	 * Its text is mirrored into mTextNote on every change, and PackageValue copies it into
	 * BillNotes.
	 */
	private EditText mEditNote = null;
	/** 菜单备注标签 */
	private GridView gvDiningMemo = null;
	/**菜单备注适配器*/
	private ArrayAdapter<String> mMemoArrayAdapter=null;
	/**
	 * Stays null until the memo task succeeds, and onLayEditNoteClick uses null to decide whether
	 * to start a load. Its indexes match the memo grid positions.
	 */
	private List<String> mMemos=null;
	/**服务员标题*/
	private TextView mTextEmployeTitle = null;
	/**人数标题*/
	private TextView mTextPersonsTitle = null;
	
	/** 餐桌信息栏 */
	private LinearLayout mLlayGridviewTable = null;
	/**
	 * Container of the note editor and memo grid, made visible only by onLayEditNoteClick.
	 */
	private LinearLayout mLlayEditNote = null;
	/**
	 * Shown in place of the table grid when a table ID was passed in and the table is locked.
	 */
	private LinearLayout mLlayTableInfo = null;
	/**服务员信息栏*/
	private LinearLayout mLlayGridviewEmployee = null;
	/** 餐台选择标题格 */
	private LinearLayout mLlayTableSelect = null;
	/** 备注选择标题格 */
	private LinearLayout mLlayNoteSelect = null;
	/**点餐人选择标题格*/
	private LinearLayout mLlayEmployeeSelect = null;

	/**
	 * Its children, and those of mLlayNumBtn1, are the party-size keypad buttons that
	 * setEnableNumButton toggles.
	 */
	private LinearLayout mLlayNumBtn = null;
	private LinearLayout mLlayNumBtn1 = null;
	/**
	 * Hidden detail area, revealed by onBtnDetailInfo.
	 */
	private LinearLayout mLlayDetailInfo = null;

	/** 下单按钮 */
	private Button mBtnDiningBill = null;
	/** 详情按钮 */
	private Button mBtnDetailInfo = null;
	/**Application上下文*/
	ObmevexAppContext mAppContext=null;
	
	/**当前餐台*/
	private DiningTableViewDb mCurrentTableViewDb=null;
	/**传入的餐台ID*/
	private String mRequstTableID="";
	/**传入的餐台类型ID*/
	private String mRequstTableTypeID="";
	/**人数仍为选择餐台时载入的初始值*/
	private boolean mIsTextPersonsInit=true;

	/**是否锁定餐台,上一次页面传入餐台ID*/
	private boolean mIsLockTable=false;
	/**是否受到授权数量限制*/
	private boolean mIsLicLimit=false;
	
	/**
	 * 初始化活动信息
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// findViewById must run before any listener or adapter setup below, because it fills every
		// view field those steps dereference.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_openbill);
		ObmevexDbHelper obmevexDbHelper = new ObmevexDbHelper(this);
		// Opened here and closed in onDestroy.
		db = obmevexDbHelper.getWritableDatabase();
		
		mAppContext=(ObmevexAppContext)getApplicationContext();
		// The cart bill is dereferenced without a null check in loadDiningBillStatus,
		// fillCalculateAmount and PackageValue, so the application context must already hold one.
		mDingingBill=mAppContext.getShopCartBill();
		
		findViewById();
		//菜单备注标签事件
		gvDiningMemo.setOnItemClickListener(onItemClickListener);
		// The memo adapter starts empty; mMemoThreadTask fills it the first time the note tab
		// opens.
		mMemoArrayAdapter = new ArrayAdapter<String>(OpenBillActivity.this, R.layout.listitem_diningnotes, R.id.ItemText, new ArrayList<String>());
		gvDiningMemo.setAdapter(mMemoArrayAdapter);
		
		// Cleared until mBizTimeThreadTask delivers the business time text.
		mTextBizTime.setText("");
		//备注输入框监听事件
		mEditNote.addTextChangedListener(mEditNoteTextWatcher);

		//各标题格获得焦点事件
		mLlayTableSelect.setOnFocusChangeListener(mOnLayTableFocusChangeListener);
		// Each header gets a focus listener that calls its click handler, so moving focus onto a
		// header switches panels the same way a click does.
		mLlayNoteSelect.setOnFocusChangeListener(mOnLayNoteFocusChangeListener);
		mLlayEmployeeSelect.setOnFocusChangeListener(mOnLayEmployeeFocusChangeListener);
		// This fires mOnLayTableFocusChangeListener, which shows the table grid. That runs before
		// mIsLockTable is set, so the locked branch below must hide the grid again itself.
		mLlayTableSelect.requestFocus();

		//初始台号选择
		mGridViewTableAdapter= new GridViewTableAdapter(OpenBillActivity.this);
		mGridviewTable.setAdapter(mGridViewTableAdapter);
		mGridviewTable.setOnItemClickListener(mOnTableItemClickListener);
		
		//服务员选择
		mGridViewEmployeeAdapter= new GridviewEmloyeeAdapter(OpenBillActivity.this);
		mGridviewEmployee.setAdapter(mGridViewEmployeeAdapter);
		mGridviewEmployee.setOnItemClickListener(mOnEmployeeItemClickListener);
		
		//初始餐台类别选择适配器
		mListViewVerticalTabAdapter=new ListViewVerticalTableTypeTabAdapter(OpenBillActivity.this);
		mListviewTableType.setAdapter(mListViewVerticalTabAdapter);
		//初始化餐台类别选择ListView的点击事件
		mListviewTableType.setOnItemClickListener(mOnTableTypeTabItemClickListener);
		
		// Initial panel state: only the table grid is visible.
		mLlayGridviewTable.setVisibility(View.VISIBLE);
		mLlayEditNote.setVisibility(View.GONE);
		mLlayTableInfo.setVisibility(View.GONE);
		mLlayGridviewEmployee.setVisibility(View.GONE);
		
		// RequstTableID and RequstTableTypeID only preselect a table and type in the grid flow.
		// Locking depends on a separate TableID extra.
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null){
			mRequstTableID=bundle.getString("RequstTableID");
			mRequstTableTypeID=bundle.getString("RequstTableTypeID");
		}
		
		//传入了餐台ID时锁定该餐台
		if (bundle != null && !Util.IsEmpty(bundle.getString("TableID"))) {
			String tableID = bundle.getString("TableID");
			mIsLockTable=true;
			mTextTableName1.setText(bundle.getString("TableName"));
			mLlayGridviewTable.setVisibility(View.GONE);
			mLlayTableInfo.setVisibility(View.VISIBLE);
			//根据餐台ID取餐台信息
			mTableViewThreadTask.execute(new String[] { tableID });
			
		} else {
			//初始化餐台类别选择界面
			mTableTypeThreadTask.execute(new String[] { "" });
		}
		// Shown right away from the context, and set again after a successful default login.
		mTextUserName.setText("[ "+mAppContext.getUserName()+" ]");
		
		// A login runs only when no operator ID exists yet. PackageValue refuses to submit while
		// the ID is still empty.
		if(Util.IsEmpty(mAppContext.getUserLoginID())){
			mUserLoginThreadTask.execute(new String[] { "" });
		}
		//加载营业时间
		mBizTimeThreadTask.execute(new String[]{""});
		
		//加载订单状态信息
		loadDiningBillStatus();
		
		//计算合计金额
		fillCalculateAmount();
	}

	/**
	 * 关闭数据库
	 */
	@Override
	protected void onDestroy() {
		// Releases the database opened in onCreate before the superclass tears the activity down.
		if (db != null) {
			db.close();
			db = null;
		}
		super.onDestroy();
	}

	/**
	 * 初始Activity的控件
	 */
	private void findViewById() {
		// An overload with no arguments, separate from Activity.findViewById(int), which it calls
		// for every view field.
		mTextTableName1 = (TextView) findViewById(R.id.txtTableName1);
		mTextTableStatus = (TextView) findViewById(R.id.txtTableStatus);
		mTextTableInfo = (TextView) findViewById(R.id.txtTableInfo);
		mTextTableInfo1= (TextView) findViewById(R.id.txtTableInfo1);
		mTextTotolAmount = (TextView) findViewById(R.id.txtTotolAmount);
		mRadioGroupStatus = (RadioGroup) findViewById(R.id.radioGroupStatus); 
		mTextUserName = (TextView) findViewById(R.id.txtUserName);
		mTextTableName = (TextView) findViewById(R.id.textTableName);
		mTextTableFlag = (TextView) findViewById(R.id.textTableFlag);
		
		mTextBizTime= (TextView) findViewById(R.id.txtBizTime);
		
		mTextPersons = (TextView) findViewById(R.id.textPersons);
		mTextPersonsUnit = (TextView) findViewById(R.id.textPersonsUnit);
		
		mLlayGridviewTable = (LinearLayout) findViewById(R.id.llay_gridviewTable);
		mTextNote = (TextView) findViewById(R.id.textNote);
		mEditNote = (EditText) findViewById(R.id.editNote);
		gvDiningMemo = (GridView) findViewById(R.id.gvMemo);
		
		mTextEmployeTitle = (TextView) findViewById(R.id.textEmployeTitle);
		mTextPersonsTitle = (TextView) findViewById(R.id.textPersonsTitle);
		
		mLlayGridviewEmployee = (LinearLayout) findViewById(R.id.llay_gridviewEmployee);
		mTextEmployee = (TextView) findViewById(R.id.textEmploye);
		mLlayEditNote = (LinearLayout) findViewById(R.id.llay_editNote);
		mBtnDiningBill = (Button) findViewById(R.id.btnDiningBill);
		mLlayDetailInfo = (LinearLayout) findViewById(R.id.llayDetailInfo);
		mBtnDetailInfo = (Button) findViewById(R.id.btnDetailInfo);
		mLlayTableInfo = (LinearLayout) findViewById(R.id.llayTableInfo);
		mLlayTableSelect = (LinearLayout) findViewById(R.id.llayTableSelect);
		mLlayNoteSelect = (LinearLayout) findViewById(R.id.llayNoteSelect);
		mLlayEmployeeSelect = (LinearLayout) findViewById(R.id.llayEmployeeSelect);
		mLlayNumBtn = (LinearLayout) findViewById(R.id.llayNumBtn);
		mLlayNumBtn1 = (LinearLayout) findViewById(R.id.llayNumBtn1);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		
		mGridviewTable = (GridView) findViewById(R.id.gvTable);
		mGridviewEmployee= (GridView) findViewById(R.id.gvEmployee);
		mListviewTableType= (ListView) findViewById(R.id.listviewTableType);
		
		// Blank starting values. The waiter tag is set to "" so PackageValue reads an empty waiter
		// ID until someone is chosen.
		mTextTableName.setText("");
		mTextTableFlag.setText("");
		mTextPersons.setText("");
		mTextNote.setText("");
		mTextEmployee.setText("");
		mTextEmployee.setTag("");
		mTextTableStatus.setText("");
		
		// Placeholder shown until mTableViewThreadTask replaces it in the locked-table flow.
		mTextTableInfo.setText("正在通过无线网络获取餐台信息...");
		mTextTableInfo1.setText("");
	}

	/** 计算合计金额 */
	private void fillCalculateAmount() {
		
		// calculateAmount refreshes the bill totals before PayableAmount is formatted, so the
		// label reflects the current lines.
		mDingingBill.calculateAmount();
		mTextTotolAmount.setText(Util.FormatCurrency(mDingingBill.PayableAmount));
	}

	//使用订单详细来设置，订单状态，形成状态
	private void loadDiningBillStatus(){
		//1.清空组合框的选择
		//先获取当前选中的组合框，不为空时把它的checked属性设置为false
		int radioStatusId=mRadioGroupStatus.getCheckedRadioButtonId();
		// When nothing is checked, getCheckedRadioButtonId gives -1, no view matches, and radio is
		// null, so the clearing step is skipped.
		RadioButton radio=(RadioButton) findViewById(radioStatusId);
		if (radio != null) {
			// The flag brackets the programmatic change so onStatusCheckedChangeListener returns
			// early and does not rewrite every line's status.
			mLockRadioGroupStatusCheck=true;
			radio.setChecked(false);
			mLockRadioGroupStatusCheck=false;
		}
		
		List<DiningBillLineViewDb> billlines= mDingingBill.getBilllines();
		// An empty cart leaves no status selected.
		if(!(billlines.size()>=1) ){
			return;
		}
		// The first line's status is the reference. For example, line statuses A, A, B return at
		// the third line and leave every radio unchecked.
		String statusId=billlines.get(0).StatusID;
		//[1]每个菜的状态都一样
		for(int i=1;i<billlines.size();i++){
			DiningBillLineViewDb line=billlines.get(i);
			if(!line.StatusID.equals(statusId)){
				return;
			}
		}
		//[2]选择相同的状态
		for(int i=0;i<mRadioGroupStatus.getChildCount();i++){
			RadioButton statusRadio=(RadioButton) mRadioGroupStatus.getChildAt(i);
			// Each radio's tag holds a status ID, and the first tag equal to the shared status is
			// checked.
			if(statusRadio.getTag().toString().equals(statusId)){
				mLockRadioGroupStatusCheck=true;
				statusRadio.setChecked(true);
				mLockRadioGroupStatusCheck=false;
				break;
			}
		}
	}
	
	/**
	 * 设置数字按钮是否可用
	 * @param enabled
	 */
	private void setEnableNumButton(boolean enabled){
		// Toggles every child of both keypad rows, so a disabled keypad blocks all digit and clear
		// presses.
		for(int i=0;i<mLlayNumBtn.getChildCount();i++){
			mLlayNumBtn.getChildAt(i).setEnabled(enabled);
		}
		for(int i=0;i<mLlayNumBtn1.getChildCount();i++){
			mLlayNumBtn1.getChildAt(i).setEnabled(enabled);
		}
	}
	/**
	 * 选择餐台,设置餐台信息
	 * @param tableViewDb
	 */
	private void setSelectTableViewDb(DiningTableViewDb tableViewDb){
		// Stored here and read by PackageValue, and by the "CR" retry path, as the target table.
		mCurrentTableViewDb=tableViewDb;
		//设置人数
		if(mIsTextPersonsInit){
			// While mIsTextPersonsInit is true, the party size follows the selected table's
			// Capability. Once the user types a digit, table changes stop overwriting it.
			mTextPersons.setText(String.valueOf(tableViewDb.Capability));
		}
		//设置餐台名
		mTextTableName.setText(tableViewDb.Name);
		//餐台状态
		if("WAITING".equalsIgnoreCase(tableViewDb.DiningStatus)){
			// A waiting table opens a new bill: the keypad and waiter choice are enabled, and the
			// waiter is cleared and then preset from the table's own waiter if it has one.
			this.setEnableNumButton(true);
			//设置人数是否可用
			mTextPersons.setEnabled(true);
			mTextPersonsUnit.setEnabled(true);
			mTextTableFlag.setText("[开新台]");
			//设置服务员
			mTextEmployee.setText("");
			mTextEmployee.setTag("");
			if(!Util.IsEmpty(tableViewDb.WaiterID)){
				mTextEmployee.setText(tableViewDb.WaiterName);
				mTextEmployee.setTag(tableViewDb.WaiterID);
			}
			mLlayEmployeeSelect.setEnabled(true);
			mTextEmployeTitle.setEnabled(true);
			mTextEmployee.setEnabled(true);
			
			mTextPersonsTitle.setEnabled(true);
		}else if("DINING".equalsIgnoreCase(tableViewDb.DiningStatus)){
			// A dining table takes added dishes: the party size is fixed to the table's Persons
			// and the keypad is disabled.
			setEnableNumButton(false);
			mTextPersons.setEnabled(false);
			mTextPersonsTitle.setEnabled(false);
			mTextPersonsUnit.setEnabled(false);
			//设置人数
			mTextPersons.setText(String.valueOf(tableViewDb.Persons));
			mTextTableFlag.setText("[加菜]");
			//设置服务员
			mTextEmployee.setText(tableViewDb.WaiterName);
			mTextEmployee.setTag(tableViewDb.WaiterID);
			// The waiter can still be chosen only when the open table has none assigned yet.
			if (!Util.IsEmpty(tableViewDb.WaiterID)) {
				mLlayEmployeeSelect.setEnabled(false);
				mTextEmployeTitle.setEnabled(false);
				mTextEmployee.setEnabled(false);
			} else {
				mLlayEmployeeSelect.setEnabled(true);
				mTextEmployeTitle.setEnabled(true);
				mTextEmployee.setEnabled(true);
			}
		}else{
			// Any other status only clears the flag label. Enable states and the waiter stay as
			// the previous selection left them.
			mTextTableFlag.setText("");
		}
	}
	
	/**
	 * 返回Acticity事件
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * 添加点击后的数字到内容中
	 *
	 * @param view
	 */
	public void OnNumBtnClick(View view) {
		if ("0".equals(mTextPersons.getText())) {
			mTextPersons.setText("");
		}
		// Each keypad button's tag holds either its digit or "C" for clear.
		String num = view.getTag().toString();

		if ("C".equalsIgnoreCase(num)) {
			mTextPersons.setText("");
		} else {
			// At most four characters are accepted. For example, with "1234" shown, a fifth digit
			// is ignored.
			if (mTextPersons.getText().length() < 4) {
				// The first digit typed replaces the capacity preset. For example, a preset of 8
				// followed by pressing 2 gives "2", not "82"; later digits append.
				if(mIsTextPersonsInit){
					mTextPersons.setText("");
				}
				mIsTextPersonsInit=false;
				mTextPersons.setText(mTextPersons.getText() + num);
			}
		}
	}

	/**
	 * 点击选择台号列表
	 * @param view
	 */
	public void onLayTableClick(View view){
		// A locked table shows its info panel instead of the grid, which was never loaded.
		if(mIsLockTable){
			mLlayTableInfo.setVisibility(View.VISIBLE);
		}else{
			mLlayGridviewTable.setVisibility(View.VISIBLE);
		}
		mLlayEditNote.setVisibility(View.GONE);
		mLlayGridviewEmployee.setVisibility(View.GONE);
	}
	
	/**
	 * 点击备注按钮
	 * @param view
	 */
	public void onLayEditNoteClick(View view){
		mLlayGridviewTable.setVisibility(View.GONE);
		mLlayTableInfo.setVisibility(View.GONE);
		mLlayGridviewEmployee.setVisibility(View.GONE);
		mLlayEditNote.setVisibility(View.VISIBLE);
		// Loading only while mMemos is null means a failed load is retried the next time the note
		// tab opens.
		if(mMemos==null){
			mMemoThreadTask.execute(new String[] { });
		}
	}
	
	/**
	 * 点击服务员按钮
	 * @param view
	 */
	public void onLayEmployeeClick(View view){
		mLlayGridviewTable.setVisibility(View.GONE);
		mLlayTableInfo.setVisibility(View.GONE);
		mLlayGridviewEmployee.setVisibility(View.VISIBLE);
		mLlayEditNote.setVisibility(View.GONE);
		if(!mIsEmployeeLoad){
			// The flag is set before the task starts, so employees are requested at most once per
			// activity, even if that request returns nothing.
			mIsEmployeeLoad=true;
			mEmployeeThreadTask.execute(new String[]{""});
		}
	}
	
	/**
	 * 点击详细按钮
	 * @param view
	 */
	public void onBtnDetailInfo(View view){
		// Reveals the detail area and hides the button, so this works only once.
		mLlayDetailInfo.setVisibility(View.VISIBLE);
		mBtnDetailInfo.setVisibility(View.GONE);
	}
	
	/**
	 * 返回按钮
	 * @param view
	 */
	public void onBackClick(View view){
		finish();	
	}
	
	/**获取选择的状态,未选择时返回""*/
	private String getSelectRadioStatusId(){
		// Reads the status ID from the checked radio's tag, the same tag loadDiningBillStatus
		// matches against.
		int radioStatusId = mRadioGroupStatus.getCheckedRadioButtonId();
		RadioButton radio = (RadioButton) findViewById(radioStatusId);
		if(radio!=null){
			return radio.getTag().toString();
		}
		return "";
	}
	/**
	 * 打包数据
	 */
	private boolean PackageValue(){
		// Checks run in order: cart lines, table, operator, party size, then business time. The
		// first failure shows its toast and returns false before anything is written to the bill.
		if ( mDingingBill.getBilllines() == null || mDingingBill.getBilllines().size() <= 0) {
			Toast.makeText(this, "您还没有点菜，不能下单哦！", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(mCurrentTableViewDb==null){
			Toast.makeText(this, "请选择一个点菜的餐台", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(Util.IsEmpty(mAppContext.getUserLoginID())){
			Toast.makeText(this, "没有默认的下单操作员！ \n 请检查网络是否正常，已获取默认下单员！", Toast.LENGTH_LONG).show();
			return false;
		}
		
		if(mTextPersons.getText()==null || Util.IsEmpty(mTextPersons.getText().toString())){
			Toast.makeText(this, "请设置人数",  Toast.LENGTH_SHORT).show();
			return false;
		}
		
		//餐段信息不能为空
		if(Util.IsEmpty(mDingingBill.TimeID)){
			if(mBizTime==null){
				Toast.makeText(this, "未能获取餐段信息，请保证网络通畅！",  Toast.LENGTH_SHORT).show();
				return false;
			}else{
				mDingingBill.TimeID=mBizTime.TimeID;
			}
		}
		//餐台号，餐台名称
		mDingingBill.TableID=mCurrentTableViewDb.TableID;
		mDingingBill.TableName=mCurrentTableViewDb.Name;
		//人数
		mDingingBill.Persons=Integer.valueOf(mTextPersons.getText().toString());
		//备注
		mDingingBill.BillNotes=mEditNote.getText().toString();
		//订单ID
		mDingingBill.BillID=mCurrentTableViewDb.DiningBillID;
		//订单的服务员
		mDingingBill.WaiterID= mTextEmployee.getTag()!=null?mTextEmployee.getTag().toString():"";
		//餐台版本号
		mDingingBill.TableDataVersion=mCurrentTableViewDb.DataVersion;
		//操作员ID
		mDingingBill.OperatorID=mAppContext.getUserLoginID();
		//计算金额
		mDingingBill.calculateAmount();
		//设置账单项的状态
		String statusId=getSelectRadioStatusId();
		// A checked status overrides every line. With no radio checked, each line keeps its own
		// status.
		if(!Util.IsEmpty(statusId)){
			for (DiningBillLineViewDb billLineView : mDingingBill.getBilllines()) {
				billLineView.StatusID=statusId;
			}
		}
		return true;
	}
	
	/**
	 * 提交订单
	 *
	 * @param view
	 */
	public void onOpenBillClick(View view) {
		// mIsLicLimit is set by the login task when the login fails with a "LIC" code.
		if(mIsLicLimit){
			Toast.makeText(this, "许可授权限制，不能下单！", Toast.LENGTH_LONG).show();
			return;
		}
		// The button is disabled before validation so repeated taps cannot submit twice. Every
		// failure path enables it again, while on success it stays disabled as the activity
		// finishes.
		mBtnDiningBill.setEnabled(false);

		if(!PackageValue()){
			mBtnDiningBill.setEnabled(true);
			return;
		}
		
		
		mProgressBar.setVisibility(View.VISIBLE);
		mOpenBillThreadTask.execute(new DiningBillViewDb[] { mDingingBill });
	}

	/** 菜单备注标签的监听事件 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// The position indexes mMemos. Items exist only after the memo task has set mMemos and
			// filled the adapter. A blank memo leaves the note unchanged.
			String noteText=mMemos.get(position);
			if (!Util.IsEmpty(noteText)) {
				mEditNote.setText(noteText);
			}
		}
	};
	
	
	/**
	 * 备注输入监听事件
	 */
	private TextWatcher mEditNoteTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			// Mirrors the edited note into the summary label after every change.
			mTextNote.setText(s.toString());
		}
	};

	/**
	 * 设置下单状态改变时候的监听事件
	 */
	private RadioGroup.OnCheckedChangeListener onStatusCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Returns early for changes made by loadDiningBillStatus under the lock flag.
			if(mLockRadioGroupStatusCheck){
				return;
			}
			RadioButton radio = (RadioButton) mRadioGroupStatus.findViewById(checkedId);
			if (radio != null) {
				String statusId=radio.getTag().toString();
				// A user's choice applies the selected status to every cart line immediately.
				for(DiningBillLineViewDb billLineView:mDingingBill.getBilllines()){
					billLineView.StatusID=statusId;
				}
			}
		}
	};

	/**
	 * 加载相关的服务菜单备注标签
	 */
	private ThreadTask<String, List<String>> mMemoThreadTask = new ThreadTask<String, List<String>>() {

		@Override
		protected List<String> doInBackground(String... tableTypeid) {
			DiningService diningService = new DiningService();
			// "DINING_MEMO" is the same category key that mOpenBillThreadTask uses when saving a
			// note.
			return diningService.getMemos("DINING_MEMO");
		}

		@Override
		protected void onPostExecute(List<String> memoList) {
			// A null list is reported as a network failure. mMemos stays null, so the next tab
			// open tries again.
			if (memoList == null) {
				Toast.makeText(OpenBillActivity.this, "网络已断开，请查看Wifi信号是否正常！", Toast.LENGTH_SHORT).show();
			} else {
				mMemos=memoList;
				mMemoArrayAdapter.clear();
				mMemoArrayAdapter.addAll(memoList);
				mMemoArrayAdapter.notifyDataSetChanged();
			}
		}
	};
	/**
	 * 下单
	 */
	private ThreadTask<DiningBillViewDb, JSONObject> mOpenBillThreadTask = new ThreadTask<DiningBillViewDb,JSONObject>() {

		@Override
		protected JSONObject doInBackground(DiningBillViewDb... params) {
			// Runs off the UI thread on the cart bill that PackageValue already filled.
			DiningBillViewDb diningBill = params[0];
			//已有订单时(加菜)，重新加载订单
			if (!Util.IsEmpty(diningBill.BillID)) {
				// For an existing bill, the server copy supplies the current DataVersion, amounts
				// and TotalQty before sending. If that reload fails, the result is null and the
				// user sees the network toast.
				DiningBillViewDb reloadedBill = mDiningService.ReLoadDiningBill(diningBill);
				if (reloadedBill == null)
					return null;
				//订单版本号
				diningBill.DataVersion=reloadedBill.DataVersion;
				//金额信息
				diningBill.ExpendAmount = reloadedBill.ExpendAmount;
				diningBill.DiscountAmount = reloadedBill.DiscountAmount;
				diningBill.PayableAmount = reloadedBill.PayableAmount;
				//设置账单的数量
				diningBill.TotalQty=reloadedBill.TotalQty;
				
			}else{
				// A new bill is sent with an empty data version.
				diningBill.DataVersion="";
			}
			// 下单
			JSONObject openBillJson = mDiningService.OpenAddDiningBill(diningBill);
			// The note is saved to the memo list after the order call, whatever the order result,
			// using the same bill object.
			mDiningService.SaveMemo(params[0].BillNotes,"DINING_MEMO");
			return openBillJson;
		}

		@Override
		protected void onPostExecute(JSONObject jsonObj) {
			// Hidden first, so every outcome below ends with the spinner gone.
			mProgressBar.setVisibility(View.GONE);
			if (jsonObj == null) {
				Toast.makeText(OpenBillActivity.this,"网络已断开，请查看Wifi信号是否正常！",Toast.LENGTH_SHORT).show();
				mBtnDiningBill.setEnabled(true);
			} else if (jsonObj != null) {
				try {
					// A missing "Success" key throws JSONException, which is only logged and
					// leaves the button disabled.
					boolean isSuccess = jsonObj.getBoolean("Success");
					if (isSuccess) {
						ObmevexAppContext appContext = (ObmevexAppContext) OpenBillActivity.this.getApplicationContext();
						//清除购物车
						appContext.setShopCartBill(null);
						//计算菜品数量
						appContext.calcluateDiningDishSum();
						//获取订单ID，并保存到应用中
						String billID=jsonObj.getJSONObject("DataValue").optString("BillID");
						// The new or existing bill ID from "DataValue" is kept in the application
						// context.
						appContext.setLastCustomerDiningBillID(billID);
						
						// 下单成功消息
						OpenBillActivity.this.finish();
						String message="\""+mCurrentTableViewDb.Name+"\" 餐台下单成功！";
						String errCode=jsonObj.optString("ErrCode");
						//有警告信息时附加到提示中
						if ("W".equals(errCode)) {
							message += "\n"+jsonObj.optString("ErrMessage");
						}
						Toast.makeText(OpenBillActivity.this, message, Toast.LENGTH_LONG).show();
					} else {
						String errorMsg = jsonObj.getString("ErrMessage");
						Toast toast = Toast.makeText(OpenBillActivity.this,errorMsg, Toast.LENGTH_LONG);
						toast.show();
						mBtnDiningBill.setEnabled(true);
						//错误码为CR时重新加载餐台信息
						if("CR".equalsIgnoreCase(jsonObj.optString("ErrCode"))){
							
							//锁定了台号
							if(mIsLockTable){
								if(mCurrentTableViewDb!=null){
									mTableViewThreadTask.execute(new String[]{mCurrentTableViewDb.TableID});
								}
							}else{
								DiningTableTypeDb tableTypeViewDb = mListViewVerticalTabAdapter.getSelectItem();
								if(tableTypeViewDb!= null){
									//如果之前选择了台号，就设置上一次选择的台号ID
									if(mCurrentTableViewDb!=null){
										mRequstTableID=mCurrentTableViewDb.TableID;
									}
									//重新加载餐台
									mTableThreadTask.execute(new String[] { tableTypeViewDb.TableTypeID });
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	
	/**
	 * 加载相关联的餐台类别
	 */
	private ThreadTask<String, List<DiningTableTypeDb>> mTableTypeThreadTask = new ThreadTask<String, List<DiningTableTypeDb>>() {

		@Override
		protected List<DiningTableTypeDb> doInBackground(String... tableTypeid) {
			// Table types feed the vertical tab list in the unlocked flow.
			return mDiningTableService.getTableTypes();
		}

		@Override
		protected void onPostExecute(List<DiningTableTypeDb> types) {
			//给适配器ListViewVerticalTableTypeTabAdapter设置值
			mListViewVerticalTabAdapter.setListItems(types);
			
			// With a null or empty list, the adapter gets the value but no table load starts.
			if (types != null && types.size() > 0) {
				//设置请求的餐桌类别
				if(!Util.IsEmpty(mRequstTableTypeID)){
					mTableThreadTask.execute(new String[] { mRequstTableTypeID });
					mListViewVerticalTabAdapter.setSelectPosition(mRequstTableTypeID);
				}else{	
					mTableThreadTask.execute(new String[] { types.get(0).TableTypeID });
					mListViewVerticalTabAdapter.setSelectPosition(0);
				}
			}
			//适配器更新
			mListViewVerticalTabAdapter.notifyDataSetChanged();
		}
	};
	/**
	 * 加载营业时间段信息
	 */
	private ThreadTask<String, BizTimeView> mBizTimeThreadTask=new ThreadTask<String, BizTimeView>() {
		@Override
		protected BizTimeView doInBackground(String... params) {
			return mDiningTableService.GetBizTimeInfo();
		}

		@Override
		protected void onPostExecute(BizTimeView timeView) {
			// On failure mBizTime stays null, and PackageValue then blocks submission when the
			// cart has no TimeID.
			if(timeView!=null){
				mTextBizTime.setText(timeView.TimeInfo);
				mBizTime=timeView;
			}
		}
	};

	/**
	 * 用户登录任务
	 */
	private ThreadTask<String,  HashMap<String, String>>  mUserLoginThreadTask = new ThreadTask<String,HashMap<String, String>>() {

		@Override
		protected  HashMap<String, String>  doInBackground(String... params) {
			 HashMap<String, String>  errValue =new HashMap<String, String>();
			// The service fills errValue with ErrCode, ErrType and ErrMessage. An empty returned
			// message means success, and the result becomes null.
			String errMsg = new CommonService().DefualtDiningCustomerUserLoginIn(errValue);
			if(!Util.IsEmpty(errMsg)){
				if("LIC".equals(errValue.get("ErrCode"))){
					// Written on the background thread and read later by onOpenBillClick to refuse
					// orders.
					mIsLicLimit=true;
				}
			}else{
				errValue=null;
			}
			return errValue;
		}

		@Override
		protected void onPostExecute( HashMap<String, String>   errValue) {
			//如果登录失败
			if (errValue !=null ) {
				//版本更新提示
				if("V".equalsIgnoreCase(errValue.get("ErrType"))){
					AlertDialog.Builder builder = new AlertDialog.Builder(OpenBillActivity.this);
					builder.setTitle("更新版本提示").setIcon(android.R.drawable.ic_dialog_info).setMessage(errValue.get("ErrMessage"))
						.setNegativeButton("取消",null);
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Uri uri = Uri.parse("http://www.pad-download.example/paddown.php");  
					        Intent it = new Intent(Intent.ACTION_VIEW, uri);  
					        startActivity(it);
						}
					});
					builder.show();
				}else{
					Toast.makeText(OpenBillActivity.this, errValue.get("ErrMessage"), Toast.LENGTH_LONG).show();
				}
				
			}else{
				// The login stored a user name in the context, so the header is refreshed.
				mTextUserName.setText("[ "+mAppContext.getUserName()+" ]");
			}
		}
	};
	/**
	 * 加载餐台
	 */
	private ThreadTask<String, List<DiningTableViewDb>> mTableThreadTask = new ThreadTask<String, List<DiningTableViewDb>>() {

		@Override
		protected List<DiningTableViewDb> doInBackground(String... params) {
			
			// An empty second argument asks for every table of the given type.
			// mTableViewThreadTask does the reverse to fetch one table by ID.
			return mDiningTableService.getTableByTypeID(params[0], "");
		}

		@Override
		protected void onPostExecute(List<DiningTableViewDb> tables) {
			mGridViewTableAdapter.setListItems(tables);
			//选中请求的餐台,并设置餐台信息
			if(!Util.IsEmpty(mRequstTableID)){
				mGridViewTableAdapter.setSelectPosition(mRequstTableID);
				DiningTableViewDb tableViewDb = mGridViewTableAdapter.getSelectItem();
				if(tableViewDb!=null){
					setSelectTableViewDb(tableViewDb);
				}
			}
			mGridViewTableAdapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * 加载服务员
	 */
	private ThreadTask<String, List<EmployeeDb>> mEmployeeThreadTask = new ThreadTask<String, List<EmployeeDb>>() {

		@Override
		protected List<EmployeeDb> doInBackground(String... params) {
			
			return new CommonService().GetEmployees();
		}

		@Override
		protected void onPostExecute(List<EmployeeDb> employees) {
			mGridViewEmployeeAdapter.setListItems(employees);
			mGridViewEmployeeAdapter.notifyDataSetChanged();
		}
	};
	/**
	 * 根据餐台ID加载餐台
	 */
	private ThreadTask<String,  DiningTableViewDb > mTableViewThreadTask = new ThreadTask<String, DiningTableViewDb>() {

		@Override
		protected DiningTableViewDb doInBackground(String... params) {
			
			// Null means the request failed. An empty list becomes a blank table whose empty
			// TableID triggers the not-found message.
			List<DiningTableViewDb> tableList = mDiningTableService.getTableByTypeID("", params[0]);
			if(tableList==null){
				return null;
			}else if(tableList.size()>0){
				return tableList.get(0);
			}else{
				return new DiningTableViewDb();
			}
		}

		@Override
		protected void onPostExecute(DiningTableViewDb table) {
			if(table==null){
				mTextTableInfo.setText("无线网络不通，未能获取到餐台信息！");
				return;
			}
			if(Util.IsEmpty(table.TableID) ){
				mTextTableInfo.setText("未能找到指定的餐台！");
				return;
			}
			mTextTableName1.setText(table.Name);
			mTextTableInfo.setText(table.Info);
			mTextTableInfo1.setText(table.Info1);
			// Colour and status text apply only to DINING and WAITING. Other statuses keep the
			// defaults.
			if("DINING".equalsIgnoreCase(table.DiningStatus)){
				mTextTableName1.setTextColor(getResources().getColorStateList(R.color.orangered));
				mTextTableStatus.setText("就餐中");
			}else if("WAITING".equalsIgnoreCase(table.DiningStatus)){
				mTextTableName1.setTextColor(getResources().getColorStateList(R.color.green));
				mTextTableStatus.setText("待开台");
			}
			//设置餐台的信息
			setSelectTableViewDb(table);
		}
	};
	/**
	 * 餐台类别选择监听事件
	 * */
	private AdapterView.OnItemClickListener mOnTableTypeTabItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView parent, View view, final int position, long id) {
			// Loads the clicked type's tables. A leftover mRequstTableID reselects that table if
			// it appears in the new list.
			mListViewVerticalTabAdapter.setSelectPosition(position);
			DiningTableTypeDb tableTypeViewDb = mListViewVerticalTabAdapter.getSelectItem();
			if(tableTypeViewDb!= null){
				mTableThreadTask.execute(new String[] { tableTypeViewDb.TableTypeID });
			}
			mListViewVerticalTabAdapter.notifyDataSetChanged();
		}
	};
	/**
	 * 餐台选择监听事件
	 * */
	private AdapterView.OnItemClickListener mOnTableItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView parent, View view, final int position, long id) {
			// Selecting a grid table sets mCurrentTableViewDb and the inputs through
			// setSelectTableViewDb.
			mGridViewTableAdapter.setSelectPosition(position);
			DiningTableViewDb tableViewDb =mGridViewTableAdapter.getSelectItem();
			if(tableViewDb!= null){
				setSelectTableViewDb(tableViewDb);
			}
			mGridViewTableAdapter.notifyDataSetChanged();
		}
	};
	/**
	 * 服务员选择监听事件
	 * */
	private AdapterView.OnItemClickListener mOnEmployeeItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView parent, View view, final int position, long id) {
			mGridViewEmployeeAdapter.setSelectPosition(position);
			EmployeeDb employeeDb =mGridViewEmployeeAdapter.getSelectItem();
			if(employeeDb!= null){
				// The label shows "Code-Name", while the tag holds the EmployeeID that
				// PackageValue sends as WaiterID.
				mTextEmployee.setText(employeeDb.Code+"-"+employeeDb.Name);
				mTextEmployee.setTag(employeeDb.EmployeeID);
			}
			mGridViewEmployeeAdapter.notifyDataSetChanged();
		}
	};

	
	/**餐台标题格的获取焦点事件*/
	private View.OnFocusChangeListener mOnLayTableFocusChangeListener=new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Gaining focus acts like clicking the table header. Losing focus does nothing.
			if (hasFocus) {
				onLayTableClick(v);
			}
		}
	};
	/**备注标题格的获取焦点事件*/
	private View.OnFocusChangeListener mOnLayNoteFocusChangeListener=new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Gaining focus opens the note panel and may start the first memo load.
			if (hasFocus) {
				onLayEditNoteClick(v);
			}
		}
	};
	/**服务员标题格的获取焦点事件*/
	private View.OnFocusChangeListener mOnLayEmployeeFocusChangeListener=new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Gaining focus opens the waiter panel and may start the single employee load.
			if (hasFocus) {
				onLayEmployeeClick(v);
			}
		}
	};
}
