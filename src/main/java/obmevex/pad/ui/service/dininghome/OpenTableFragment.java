/*
 * Runs the screen for opening a dining table. Table types load first, and each table list that
 * arrives then triggers a fetch of the current business-time period. The user picks a table, a
 * party size on a keypad, a note and a waiter, each in its own panel. The open button checks the
 * choices in packageValue and sends them through mOpenBillThreadTask. On success it moves to
 * AddBillFragment with the returned BillID. The fields mCurrentTableViewDb, mBizTime and
 * mIsTextPersonsInit are shared by these steps, and each is filled by an earlier step before the
 * open request can be built.
 */
package obmevex.pad.ui.service.dininghome;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import obmevex.common.Util;
import obmevex.pad.R;
import obmevex.pad.common.ObmevexAppContext;
import obmevex.pad.common.ThreadTask;
import obmevex.pad.common.UtilHelper;
import obmevex.pad.db.ObmevexDbHelper;
import obmevex.pad.db.entity.BizTimeView;
import obmevex.pad.db.entity.DiningTableTypeDb;
import obmevex.pad.db.entity.DiningTableViewDb;
import obmevex.pad.db.entity.EmployeeDb;
import obmevex.pad.service.CommonService;
import obmevex.pad.service.DiningService;
import obmevex.pad.service.DiningTableService;
import obmevex.pad.ui.diningbill.GridViewTableAdapter;
import obmevex.pad.ui.diningbill.GridviewEmloyeeAdapter;
import obmevex.pad.ui.diningbill.ListViewVerticalTableTypeTabAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开台
 *
 */
public class OpenTableFragment extends FragmentBase {

	private static final String TAG="OpenBillFragment";

	/**
	 * Opened in onCreateView and closed and cleared in onDestroyView, so it is only non-null while
	 * the view exists.
	 */
	private SQLiteDatabase db=null;

	private DiningTableService mDiningTableService=new DiningTableService();
	private DiningService mDiningService=new DiningService();

	/**
	 * Set only when the business-time task returns a non-null result. packageValue refuses to
	 * build a request while this is still null.
	 */
	private BizTimeView mBizTime=null;

	//region 控件定义
	private ProgressBar mProgressBar=null;
	
	//桌子
	private GridView mGridviewTable=null; 
    /**
     * Created in onCreateView before any task runs, because the table task's onPostExecute writes
     * into it and reads the current selection back from it.
     */
    private GridViewTableAdapter mGridViewTableAdapter=null;  
	//员工
    private GridView mGridviewEmployee=null;
    private GridviewEmloyeeAdapter mGridViewEmployeeAdapter=null;
    /**
     * Keeps the employee fetch to once per fragment instance. The fetch is started the first time
     * the employee panel is shown, not at view creation.
     */
    private boolean mIsEmployeeLoad=false;
    //桌台类别选项卡
    private ListView mListviewTableType=null;
    private ListViewVerticalTableTypeTabAdapter mListViewVerticalTabAdapter=null;  
    
    //选择桌子 文本  
	private TextView mTextTableName=null;
	private TextView mTextBizTime=null;
	private TextView mTextPersons=null;
	private TextView mTextNote=null;
	/**
	 * Its tag carries the chosen EmployeeID, which packageValue sends as WaiterID. findViewById
	 * sets the tag to "" so an unchosen waiter is sent as an empty string.
	 */
	private TextView mTextEmployee=null;

	private EditText mEditNote=null;
	
	/**
	 * These three panels are switched so that only one is visible at a time, by the onLay*Click
	 * methods.
	 */
	private LinearLayout mLlayGridviewTable=null;
	private LinearLayout mLlayEditNote=null;
	private LinearLayout mLlayGridviewEmployee=null;

	private LinearLayout mLlayTableSelect=null;
	private LinearLayout mLlayEmployeeSelect=null;
	private LinearLayout mLlayNoteSelect=null;

	/**
	 * Disabled while an open request is pending, and re-enabled when validation fails or the
	 * server answers with null or a failure.
	 */
	private Button mOpenTable=null;
	private Button mBtnBack=null;
	//endregion end 控件定义
	
	ObmevexAppContext mAppContext=null;
	
	/**
	 * The table the request will open, set only through setSelectTableViewDb. Its TableID and
	 * DataVersion go into the request, and its Name goes into the success message.
	 */
	private DiningTableViewDb mCurrentTableViewDb=null;
	/**
	 * Stays true until the first keypad digit is entered. While true, each table selection
	 * overwrites the party size with the table's Capability, and the first digit replaces that
	 * prefilled value instead of appending to it.
	 */
	private boolean mIsTextPersonsInit=true;
	
	/**
	 * Filled from the fragment arguments "TableID" and "TableTypeID" to preselect a table. They
	 * stay "" when no arguments are passed.
	 */
	private String mRequstTableID="";
	private String mRequstTableTypeID="";

	//region ThreadTask 定义
	/**
	 * 取得餐台类别
	 */
	private ThreadTask<String,List<DiningTableTypeDb>> mTableTypeThreadTask=new ThreadTask<String,List<DiningTableTypeDb>>(){

		@Override
		protected List<DiningTableTypeDb> doInBackground(String... params) {
			return mDiningTableService.getTableTypes();
		}

		// Fills the type tabs. When a type was requested, it loads that type's tables and selects
		// the tab by ID; otherwise it uses the first type. With a null or empty list no table load
		// starts, so the business time is never fetched and opening is refused.
		@Override
		protected void onPostExecute(List<DiningTableTypeDb> types) {
			mListViewVerticalTabAdapter.setListItems(types);
			
			if (types!=null &&types.size()>0) {
				
				if (!Util.IsEmpty(mRequstTableTypeID)) {
					mTableThreadTask.execute(mRequstTableTypeID);
					mListViewVerticalTabAdapter.setSelectPosition(mRequstTableTypeID);
				}else {
					mTableThreadTask.execute(types.get(0).TableTypeID);
					mListViewVerticalTabAdapter.setSelectPosition(0);
				}
			}
			
			mListViewVerticalTabAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * 取得当前的餐段信息
	 */
	private ThreadTask<String,BizTimeView> mBizTimeThreadTask=new ThreadTask<String,BizTimeView>(){

		@Override
		protected BizTimeView doInBackground(String... params) {
			return mDiningTableService.GetBizTimeInfo();
		}

		@Override
		protected void onPostExecute(BizTimeView bizTime) {

			if (bizTime!=null){
				mTextBizTime.setText(bizTime.TimeInfo);
				mBizTime=bizTime;
			}
		}
	};

	/**
	 * 取当前 可用的餐台
	 */
	private ThreadTask<String,List<DiningTableViewDb>> mTableThreadTask=new ThreadTask<String,List<DiningTableViewDb>>(){

		@Override
		protected List<DiningTableViewDb> doInBackground(String... tableTypeID) {
			// Only the first argument is used, as the table type to filter by.
			return mDiningTableService.getWaitingTable(tableTypeID[0],"");
		}

		@Override
		protected void onPostExecute(List<DiningTableViewDb> tables) {
			//取餐段信息
			mBizTimeThreadTask.execute("");

			mGridViewTableAdapter.setListItems(tables);
			
			// With a requested table ID the selection is made by ID, otherwise by position 0. The
			// chosen row only becomes the current table if the adapter returns a non-null selected
			// item.
			if (tables!=null &&tables.size()>0){
				if (!Util.IsEmpty(mRequstTableID)) {
					mGridViewTableAdapter.setSelectPosition(mRequstTableID);
				}else {
					mGridViewTableAdapter.setSelectPosition(0);
				}
				
				DiningTableViewDb tableViewDb=mGridViewTableAdapter.getSelectItem();
				if (tableViewDb!=null){
					setSelectTableViewDb(tableViewDb);
				}
					
			}
			
			mGridViewTableAdapter.notifyDataSetChanged();
		}
	};


	/**
	 * 取员工
	 */
	private ThreadTask<String,List<EmployeeDb>> mEmployeeThreadTask=new ThreadTask<String,List<EmployeeDb>>(){

		@Override
		protected List<EmployeeDb> doInBackground(String... params) {
			CommonService service=new CommonService();
			return service.GetEmployees();
		}

		@Override
		protected void onPostExecute(List<EmployeeDb> employees) {
			mGridViewEmployeeAdapter.setListItems(employees);
			
			mGridViewEmployeeAdapter.notifyDataSetChanged();
		}
	};
	//endregion end ThreadTask 定义

	//region 控件事件(倾听者)
	private AdapterView.OnItemClickListener mOnTableTypeTabItemClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			//设置选择位置
			mListViewVerticalTabAdapter.setSelectPosition(position);
			
			DiningTableTypeDb tableTypeViewDb=mListViewVerticalTabAdapter.getSelectItem();
			if (tableTypeViewDb!=null){
				mTableThreadTask.execute(tableTypeViewDb.TableTypeID);
			}
			
			mListViewVerticalTabAdapter.notifyDataSetChanged();

		}

	};

 	private AdapterView.OnItemClickListener mOnTableItemClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			mGridViewTableAdapter.setSelectPosition(position);
			
			DiningTableViewDb tableViewDb=mGridViewTableAdapter.getSelectItem();
			if (tableViewDb!=null){
				setSelectTableViewDb(tableViewDb);
			}
			
			// After the helper pass over the grid's children, only the tapped cell is marked
			// selected. This puts the highlight on the cell without a notifyDataSetChanged.
			UtilHelper.gridViewChildUnSelected(mGridviewTable,R.id.rlTableBox);
			view.setSelected(true);
		}

	};

 	private AdapterView.OnItemClickListener mOnEmployeeItemClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			mGridViewEmployeeAdapter.setSelectPosition(position);
			
			EmployeeDb employeeDb=mGridViewEmployeeAdapter.getSelectItem();
			if (employeeDb!=null){
				// The label shows Code and Name joined by "-", for example code "07" gives "07-"
				// followed by the name. The tag holds the EmployeeID that is actually sent.
				mTextEmployee.setText(employeeDb.Code + "-" + employeeDb.Name);
				mTextEmployee.setTag(employeeDb.EmployeeID);
			}
			
			mGridViewEmployeeAdapter.notifyDataSetChanged();
		}

	};


	/**
	 * Each keypad button's tag is its digit or "C". With a prefilled "4", pressing 6 and then 2
	 * gives "6" and then "62". "C" empties the field but leaves mIsTextPersonsInit as it is.
	 * Digits are ignored once the text reaches 4 characters, so the value stays at most 9999.
	 */
	public View.OnClickListener mOnNumBtnClickListener=new View.OnClickListener(){
		
		@Override
		public void onClick(View v) {
			if ("0".equals(mTextPersons.getText())){
				mTextPersons.setText("");
			}
			
			String num=v.getTag().toString();
			if ("C".equalsIgnoreCase(num) ){
				mTextPersons.setText("");
			}else if (mTextPersons.getText().length()<4){
				
				if (mIsTextPersonsInit) {
					mTextPersons.setText("");
				}
				
				mIsTextPersonsInit=false;
				mTextPersons.setText(mTextPersons.getText() + num);
			}
			
		}

	};


	//endregion end控件事件(倾听者)

	private TextWatcher mEditNoteTextWatcher =new TextWatcher(){

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

		// Only afterTextChanged does anything: it mirrors the note being edited into the summary
		// label on every change.
		@Override
		public void afterTextChanged(Editable s) {
			mTextNote.setText(s.toString());
		}
		
	};
	
	/**
	 * Giving focus to a selector row opens that row's panel. Losing focus does nothing, since the
	 * next row's listener switches the panels.
	 */
	private View.OnFocusChangeListener mOnLayTableFocusChangeListener=new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				onLayTableClick(v);
			}
		}
	};
	
	private View.OnFocusChangeListener mOnLayNoteFocusChangeListener=new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				onLayEditNoteClick(v);
			}
		}
	};
	
	private View.OnFocusChangeListener mOnLayEmployeeFocusChangeListener=new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			
			if (hasFocus) {
				onLayEmployeeClick(v);
			}
			
		}
	};
	
	/**
	 * The checks run in a fixed order: table, logged-in operator, party size, business time. The
	 * first one that fails shows its toast and returns null. Only when all of them pass are the
	 * fields filled.
	 */
	private OpenTableValue packageValue(){

		//打包散客开台数据
		OpenTableValue value=new OpenTableValue();
		
		if (mCurrentTableViewDb==null){

            Toast.makeText(getActivity(),"\u8bf7\u9009\u62e9\u4e00\u4e2a\u70b9\u83dc\u7684\u9910\u53f0",Toast.LENGTH_SHORT).show();

			value=null;
		}else if (Util.IsEmpty(mAppContext.getUserLoginID())) {

			Toast.makeText(getActivity(),"\u6ca1\u6709\u9ed8\u8ba4\u7684\u4e0b\u5355\u64cd\u4f5c\u5458\uff01 \n \u8bf7\u68c0\u67e5\u7f51\u7edc\u662f\u5426\u6b63\u5e38\uff0c\u5df2\u83b7\u53d6\u9ed8\u8ba4\u4e0b\u5355\u5458\uff01",Toast.LENGTH_LONG).show();
			value=null;
		}else if (mTextPersons.getText()==null || Util.IsEmpty(mTextPersons.getText().toString())) {

			Toast.makeText(getActivity(),"\u8bf7\u8bbe\u7f6e\u4eba\u6570",Toast.LENGTH_SHORT).show();
			value=null;
		}else if (mBizTime==null) {
			
			Toast.makeText(getActivity(),"\u672a\u80fd\u83b7\u53d6\u9910\u6bb5\u4fe1\u606f\uff0c\u8bf7\u4fdd\u8bc1\u7f51\u7edc\u901a\u7545\uff01",Toast.LENGTH_SHORT).show();
			value=null;
		}else {

			value.TableID=mCurrentTableViewDb.TableID;
			// Integer.valueOf cannot fail here on length, because the keypad only produces digits
			// and at most four of them.
			value.Persons=Integer.valueOf(mTextPersons.getText().toString());
			value.CheckOutNotes=mEditNote.getText().toString();
			value.TimeID=mBizTime.TimeID;
			value.OperatorID=mAppContext.getUserLoginID();
			value.DataVersion=mCurrentTableViewDb.DataVersion;
			// Falls back to "" when the tag is null. A table's own WaiterID, copied in by
			// setSelectTableViewDb, is used unless the user picks another waiter.
			value.WaiterID=(mTextEmployee.getTag()!=null)? mTextEmployee.getTag().toString():"";

		}
		
		return value;
	}

	//region 开台 ThreadTask 定义
	private ThreadTask<OpenTableValue,JSONObject> mOpenBillThreadTask=new ThreadTask<OpenTableValue,JSONObject>(){

		@Override
		protected JSONObject doInBackground(OpenTableValue... params) {
			OpenTableValue value=params[0];

			return mDiningService.DiningOpenTable(value.TableID,value.Persons,value.CheckOutNotes,value.WaiterID,
                    value.TimeID,value.OperatorID,value.DataVersion);
		}

		@Override
		protected void onPostExecute(JSONObject jsonObj) {
			// The progress bar is hidden first, so it is hidden whatever the outcome.
			mProgressBar.setVisibility(View.GONE);
			
			// A null result is handled as a lost connection: the user sees a toast and can press
			// the button again.
			if (jsonObj==null){

				Toast toast=Toast.makeText(getActivity(),"\u7f51\u7edc\u5df2\u65ad\u5f00\uff0c\u8bf7\u67e5\u770bWifi\u4fe1\u53f7\u662f\u5426\u6b63\u5e38\uff01", Toast.LENGTH_SHORT);
				toast.show();

				mOpenTable.setEnabled(true);

				return;
			}
			
			if (jsonObj!=null) {
				
				try {
					// On success the open button stays disabled, because navigation to
					// AddBillFragment replaces this screen. The BillID is read from the
					// "DataValue" object, and optString gives "" if it is absent.
					if (jsonObj.getBoolean("Success")) {
						Bundle bundle = new Bundle();
		                bundle.putString("BillID", jsonObj.getJSONObject("DataValue").optString("BillID"));
		            	mFragmentNavigatorInterface.fragmentNavigtorGo(AddBillFragment.class, bundle);

                        Toast.makeText(getActivity(), "\"" + mCurrentTableViewDb.Name + "\" \u9910\u53f0\u5f00\u53f0\u6210\u529f",Toast.LENGTH_LONG).show();

					}else {

						String errorMsg=jsonObj.getString("ErrMessage");
						Toast toast=Toast.makeText(getActivity(),errorMsg, Toast.LENGTH_LONG);
						toast.show();
						
						mOpenTable.setEnabled(true);

						//ErrCode CR 重新取可用的餐位
						if ("CR".equalsIgnoreCase(jsonObj.optString("ErrCode"))) {
							DiningTableTypeDb tableTypeViewDb=mListViewVerticalTabAdapter.getSelectItem();
							if (tableTypeViewDb!=null){
								mTableThreadTask.execute(tableTypeViewDb.TableTypeID);
							}
						}
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}				
				
			}

			
		}
	};
	//endregion end 开台 ThreadTask 定义

	private class OpenTableValue{
		String TableID;
		int Persons;
		String CheckOutNotes;
		String TimeID;
		String OperatorID;
		String DataVersion;
		String WaiterID;
	}
	//region onCreate/onCreateView/onCreateOptionsMenu/onDestroyView
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The order matters: views are bound before listeners are attached, and all adapters exist
		// before the first task starts, because the tasks' onPostExecute methods use them.
		View fragView = inflater.inflate(R.layout.fragment_service_opentable, container, false);

		//实例化本地数据库
		db=new ObmevexDbHelper(getActivity()).getWritableDatabase();;
		
		mAppContext=(ObmevexAppContext) getActivity().getApplicationContext();
		findViewById(fragView);

		mTextBizTime.setText("");
		
        mOpenTable.setOnClickListener(mOnOpenTableClickListener);
        mBtnBack.setOnClickListener(mOnBackClickListener);
        
        mEditNote.addTextChangedListener(mEditNoteTextWatcher);
        
        mLlayTableSelect.setOnFocusChangeListener(mOnLayTableFocusChangeListener);
        mLlayNoteSelect.setOnFocusChangeListener(mOnLayNoteFocusChangeListener);
        mLlayEmployeeSelect.setOnFocusChangeListener(mOnLayEmployeeFocusChangeListener);
        
        // The focus listener is attached before this call, so gaining focus here can also show the
        // table panel. The next two visibility settings show it either way.
        mLlayTableSelect.requestFocus();
        
        mGridViewTableAdapter=new GridViewTableAdapter(getActivity());
        mGridviewTable.setAdapter(mGridViewTableAdapter);
        mGridviewTable.setOnItemClickListener(mOnTableItemClickListener);

        mGridViewEmployeeAdapter=new GridviewEmloyeeAdapter(getActivity());
        mGridviewEmployee.setAdapter(mGridViewEmployeeAdapter);
        mGridviewEmployee.setOnItemClickListener(mOnEmployeeItemClickListener);
	      
        mListViewVerticalTabAdapter=new ListViewVerticalTableTypeTabAdapter(getActivity());
        mListviewTableType.setAdapter(mListViewVerticalTabAdapter);
        mListviewTableType.setOnItemClickListener(mOnTableTypeTabItemClickListener);
        
        mLlayGridviewTable.setVisibility(View.VISIBLE);
        mLlayEditNote.setVisibility(View.GONE);
	        
        // Both branches start the table-type load. Only the arguments branch sets the preselection
        // IDs, which the type and table tasks then read.
        Bundle bundle=getArguments();
        if (bundle!=null) {
        	mRequstTableID=bundle.getString("TableID");
        	mRequstTableTypeID=bundle.getString("TableTypeID");
		    
	        //异步 取服务器数据（可用餐台类别）
	        mTableTypeThreadTask.execute("");
		}else {

			//异步 取服务器数据（可用餐台类别）
			mTableTypeThreadTask.execute("");
		}
        	  

		return fragView;
	}
	
	@Override    
	public void onDestroyView(){    
	    // Closing the database here pairs with opening it in onCreateView, so each new view opens
	    // its own handle.
	    super.onDestroyView();

		if (db!=null){    
			db.close();    
			db=null;    
		}    
	}  
	//endregion

	private void findViewById(View view) {
		// Besides binding views, this wires all eleven keypad buttons to one listener and clears
		// the summary labels. The empty employee tag set here makes WaiterID "" until a waiter is
		// chosen.
		mTextTableName=(TextView)view.findViewById(R.id.textTableName);
        mTextBizTime=(TextView)view.findViewById(R.id.txtBizTime);
		mTextPersons=(TextView)view.findViewById(R.id.textPersons);

        mLlayGridviewTable=(LinearLayout)view.findViewById(R.id.llay_gridviewTable);
        mTextNote=(TextView)view.findViewById(R.id.textNote);
        mEditNote=(EditText)view.findViewById(R.id.editNote);
        mLlayEditNote=(LinearLayout)view.findViewById(R.id.llay_editNote);
        
        mOpenTable=(Button)view.findViewById(R.id.btnOpenTable);
        
        mBtnBack=(Button)view.findViewById(R.id.btnBack);
        
        mLlayGridviewEmployee=(LinearLayout)view.findViewById(R.id.llay_gridviewEmployee);
        mTextEmployee=(TextView)view.findViewById(R.id.textEmploye);
        
        mLlayTableSelect=(LinearLayout)view.findViewById(R.id.llayTableSelect);
        mLlayNoteSelect=(LinearLayout)view.findViewById(R.id.llayNoteSelect);
        mLlayEmployeeSelect=(LinearLayout)view.findViewById(R.id.llayEmployeeSelect);
        
        mProgressBar=(ProgressBar)view.findViewById(R.id.progressBar);

        mGridviewTable=(GridView)view.findViewById(R.id.gvTable);

		mGridviewEmployee=(GridView)view.findViewById(R.id.gvEmployee);

        mListviewTableType=(ListView)view.findViewById(R.id.listviewTableType);
        
        view.findViewById(R.id.btnNum1).setOnClickListener(mOnNumBtnClickListener); 
        view.findViewById(R.id.btnNum2).setOnClickListener(mOnNumBtnClickListener); 
        view.findViewById(R.id.btnNum3).setOnClickListener(mOnNumBtnClickListener); 
        view.findViewById(R.id.btnNum4).setOnClickListener(mOnNumBtnClickListener); 
        view.findViewById(R.id.btnNum5).setOnClickListener(mOnNumBtnClickListener); 
        view.findViewById(R.id.btnNum6).setOnClickListener(mOnNumBtnClickListener); 
        view.findViewById(R.id.btnNum7).setOnClickListener(mOnNumBtnClickListener); 
        view.findViewById(R.id.btnNum8).setOnClickListener(mOnNumBtnClickListener); 
        view.findViewById(R.id.btnNum9).setOnClickListener(mOnNumBtnClickListener); 
        view.findViewById(R.id.btnNum0).setOnClickListener(mOnNumBtnClickListener); 
        view.findViewById(R.id.btnNumC).setOnClickListener(mOnNumBtnClickListener); 
	    
	   
        mTextTableName.setText("");
        mTextPersons.setText("");
        mTextNote.setText("");
        
        mTextEmployee.setText("");
        mTextEmployee.setTag("");
        
	}
	
	
    /**
     * Any table selection, from a tap or from a task, goes through here. If the new table has no
     * WaiterID, the waiter chosen before is kept. For example, moving from a table with a waiter
     * to one without leaves the first waiter in place.
     */
    private void setSelectTableViewDb(DiningTableViewDb tableViewDb) {

		mCurrentTableViewDb=tableViewDb;
		
		if (mIsTextPersonsInit){
			mTextPersons.setText(String.valueOf(tableViewDb.Capability));
		}

		if (!Util.IsEmpty(tableViewDb.WaiterID)) {
			mTextEmployee.setText(tableViewDb.WaiterName);
			mTextEmployee.setTag(tableViewDb.WaiterID);
		}


		mTextTableName.setText(tableViewDb.Name);
		
	}

	/**
	 * 选择餐台
	 * @param view
	 */
	public void onLayTableClick(View view){
        // The three panel methods each show one panel and hide the other two. The focus listeners
        // call them, and the Bundle-style signature also lets a layout attribute call them.
        mLlayGridviewTable.setVisibility(View.VISIBLE);    
        mLlayEditNote.setVisibility(View.GONE);    
        mLlayGridviewEmployee.setVisibility(View.GONE);   
	}
	

	/**
	 * 选择备注
	 * @param view
	 */
	public void onLayEditNoteClick(View view){  
        mLlayGridviewTable.setVisibility(View.GONE);    
        mLlayEditNote.setVisibility(View.VISIBLE);  
        mLlayGridviewEmployee.setVisibility(View.GONE);   
	}
	
	
	/**
	 * 选择员工
	 * @param view
	 */
	public void onLayEmployeeClick(View view){  
        mLlayGridviewTable.setVisibility(View.GONE);    
        mLlayGridviewEmployee.setVisibility(View.VISIBLE);   
        mLlayEditNote.setVisibility(View.GONE);  

		// The flag is set before the fetch starts, so opening the employee panel again never
		// starts a second fetch, even while the first is still running.
		if (!mIsEmployeeLoad) {
			mIsEmployeeLoad=true;
			mEmployeeThreadTask.execute("");
		}
	}

	/**
	 * 开台(按钮)
	 */
	public View.OnClickListener mOnOpenTableClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The button is disabled before validation, so a second tap cannot start another
			// request. It is re-enabled at once if packageValue returns null.
			mOpenTable.setEnabled(false);
			
			OpenTableValue value=packageValue();
			if (value!=null){

				mProgressBar.setVisibility(View.VISIBLE);
				mOpenBillThreadTask.execute(value);
			}else {
				mOpenTable.setEnabled(true);
			}
		}
	};

	/**
	 * 返回 上一页
	 * 
	 */
	public View.OnClickListener mOnBackClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Going back is handed to the navigator with this fragment as the one to leave.
			mFragmentNavigatorInterface.fragmentOnBack(OpenTableFragment.this);
		}
	};

	


}
