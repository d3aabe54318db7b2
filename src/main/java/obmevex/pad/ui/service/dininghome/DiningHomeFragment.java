/*
 * Shows dining tables grouped by table type: a vertical list of types, a grid of the chosen type's
 * tables, and action buttons whose enabled state follows the selected table's DiningStatus.
 * onCreateView picks the type and table to preselect. It uses fragment arguments first, and
 * otherwise the state bundle held by mFragmentNavigatorInterface, then starts
 * mTableTypeThreadTask. That task's result starts mTableThreadTask for the chosen type, which
 * selects a table and calls setButtonEnable. onDestroyView writes the current type and table IDs
 * back into the state bundle so a later visit can reselect them. The buttons open other fragments
 * or a ChangeTableDialog, passing table or bill IDs in a Bundle.
 */
package obmevex.pad.ui.service.dininghome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.List;

import obmevex.common.Util;
import obmevex.pad.R;
import obmevex.pad.common.ThreadTask;
import obmevex.pad.common.UtilHelper;
import obmevex.pad.db.entity.BizTimeView;
import obmevex.pad.db.entity.DiningTableTypeDb;
import obmevex.pad.db.entity.DiningTableViewDb;
import obmevex.pad.service.DiningTableService;
import obmevex.pad.ui.diningbill.GridViewTableAdapter;
import obmevex.pad.ui.diningbill.ListViewVerticalTableTypeTabAdapter;

/*
 *  1、如果上次选择有选择某一个区域、TableType记录，进入本界面时，将自动选中对应区域，和餐台。
 *  
 */
public class DiningHomeFragment extends FragmentBase {
	private static final String TAG = "DiningHomeFragment";

	/**
	 * Shared by both load tasks; ProcessDiningNofityUpdateTable creates its own DiningTableService
	 * instances instead.
	 */
	private DiningTableService mDiningTableService = new DiningTableService();
	private ProgressBar mProgressBar = null;
	private GridView mGridviewTable = null;
	private GridViewTableAdapter mGridViewTableAdapter = null;

	private ListView mListviewTableType = null;
	private ListViewVerticalTableTypeTabAdapter mListViewVerticalTabAdapter = null;

	private Button mBtnOpenTable = null;  //开台
	private Button mBtnDining = null;  //加菜
	private Button mBtnChangeTable = null;  //换台
	private Button mBtnCallDining = null;  //叫起
	private Button mBtnViewDining = null;  //查看
	
	private BizTimeView mBizTime = null;

	/**
	 * Table currently selected in the grid, kept in step with the adapter's selection;
	 * setButtonEnable reads only this field, so it must be updated before each call.
	 */
	private DiningTableViewDb mSelectTableViewDb = null;

	/**
	 * Type and table IDs to preselect once the lists load; an empty ID means none was requested,
	 * and then the first type and first table are chosen.
	 */
	private String mRequestTableTypeID = "";  //id
	private String mRequestTableID = "";  //id

	/**
	 * A non-null arguments bundle takes precedence over saved state, even when it lacks the ID
	 * keys.
	 */
	private Bundle mBundleArguments = null;

	public DiningHomeFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragView = inflater.inflate(R.layout.fragment_service_dinghome, container, false);
		mBundleArguments = getArguments();

		//接收参数
		if (mBundleArguments != null) {
			mRequestTableTypeID = mBundleArguments.getString("TableTypeID", "");
			mRequestTableID = mBundleArguments.getString("TableID", "");
		}

		//恢复状态
		Bundle savedState = mFragmentNavigatorInterface.getStateFragment(this);
		if (savedState != null) {
			// Saved IDs are used only when no arguments bundle exists at all; a bundle without
			// these keys leaves both IDs empty, so the first type and table get selected.
			if (mBundleArguments == null) {  //如果没有参数值，取上一次的状态值
				mRequestTableTypeID = savedState.getString("SaveTableTypeID", "");
				mRequestTableID = savedState.getString("SaveTableID", "");
			}
		}

		// Views must be bound before the listeners and adapters below are attached to them.
		findViewById(fragView);

		//注册按钮事件
		mBtnOpenTable.setOnClickListener(OnOpenTableClickListener);
		mBtnDining.setOnClickListener(OnDiningClickListener);
		mBtnChangeTable.setOnClickListener(OnChangeTableClickListener);

		mBtnViewDining.setOnClickListener(OnViewDiningClickListener);
		//设置GridView
		mGridViewTableAdapter = new GridViewTableAdapter(getActivity());
		mGridviewTable.setAdapter(mGridViewTableAdapter);
		mGridviewTable.setOnItemClickListener(mOnTableItemClickListener);

		//设置tab类型
		mListViewVerticalTabAdapter = new ListViewVerticalTableTypeTabAdapter(getActivity());
		mListviewTableType.setAdapter(mListViewVerticalTabAdapter);
		mListviewTableType.setOnItemClickListener(mOnTableTypeTabItemClickListener);

		//加载餐台类型
		mTableTypeThreadTask.execute("");

		return fragView;
	}

	private void findViewById(View fragView) {
		mProgressBar = (ProgressBar) fragView.findViewById(R.id.progressBar);
		mGridviewTable = (GridView) fragView.findViewById(R.id.gvTable);
		mListviewTableType = (ListView) fragView.findViewById(R.id.listviewTableType);
		mBtnOpenTable = (Button) fragView.findViewById(R.id.btnOpenTable);  
		mBtnDining = (Button) fragView.findViewById(R.id.btnDining);
		mBtnChangeTable = (Button) fragView.findViewById(R.id.btnChangeTable);
		mBtnCallDining = (Button) fragView.findViewById(R.id.btnCallDining);
		mBtnViewDining = (Button) fragView.findViewById(R.id.btnViewDining);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		//保存状态
		Bundle savedState = mFragmentNavigatorInterface.getStateFragment(this);
		// When no state bundle exists yet, an empty one is created and handed to saveStateFragment
		// before the IDs are put into it.
		if (savedState == null) {
			savedState = new Bundle();
			mFragmentNavigatorInterface.saveStateFragment(this, savedState);  //初始化第一次的内存恢复参数
		}
		// A null selection leaves any previously saved ID in place rather than removing it.
		DiningTableTypeDb tableTypeTag = mListViewVerticalTabAdapter.getSelectItem();
		if(tableTypeTag != null) {
			savedState.putString("SaveTableTypeID",
					tableTypeTag.TableTypeID);
		}
		DiningTableViewDb dining = mGridViewTableAdapter.getSelectItem();
		if(dining != null) {
			savedState.putString("SaveTableID", dining.TableID);
		}
		
	}

	/**
	 * Loads all table types into the list, then picks the type to open: the requested type if the
	 * adapter finds it, otherwise the first. Example: with types A, B, C and mRequestTableTypeID
	 * equal to C's ID, position 2 is selected and scrolled to, and C's tables load. With an
	 * unknown ID the position stays -1, so A is selected and loaded.
	 */
	private ThreadTask<String, List<DiningTableTypeDb>> mTableTypeThreadTask = new ThreadTask<String, List<DiningTableTypeDb>>() {
		@Override
		protected void onPreExecute(String... params) {
			mProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<DiningTableTypeDb> doInBackground(String... params) {
			return mDiningTableService.getTableTypes();
		}

		@Override
		protected void onPostExecute(List<DiningTableTypeDb> result) {
			mListViewVerticalTabAdapter.setListItems(result);
			mListViewVerticalTabAdapter.notifyDataSetChanged();
			// With a null or empty result no table load starts, so setButtonEnable is not called
			// and the grid keeps whatever it had.
			if (result != null && result.size() > 0) {
				int requestTypeIDPosition = -1;
				if (!Util.IsEmpty(mRequestTableTypeID)) {
					requestTypeIDPosition = mListViewVerticalTabAdapter
							.getPositionByTypeID(mRequestTableTypeID);
				}
				if (requestTypeIDPosition >= 0) {
					mListViewVerticalTabAdapter.setSelectPosition(requestTypeIDPosition);
					// setSelectPosition updates the adapter's own selection, while
					// ListView.setSelection scrolls the list to that row.
					mListviewTableType.setSelection(requestTypeIDPosition);
					//如果用户传递了餐台类型
					mTableThreadTask.execute(mRequestTableTypeID);
				} else {
					mTableThreadTask.execute(result.get(0).TableTypeID);
					mListViewVerticalTabAdapter.setSelectPosition(0);
				}
			}
			mProgressBar.setVisibility(View.GONE);
		}
	};

	/**
	 * Loads the tables of the type ID passed as params[0], with the second query argument left
	 * empty, then selects the requested table or, if it is absent, the first one.
	 */
	private ThreadTask<String, List<DiningTableViewDb>> mTableThreadTask = new ThreadTask<String, List<DiningTableViewDb>>() {
		@Override
		protected void onPreExecute(String... params) {
			mProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<DiningTableViewDb> doInBackground(String... params) {
			return mDiningTableService.getTableByTypeID(params[0],
					"");
		}

		@Override
		protected void onPostExecute(List<DiningTableViewDb> result) {
			mGridViewTableAdapter.setListItems(result);

			// Example: for tables T1, T2, T3 with mRequestTableID naming T3, position 2 is
			// selected. With no request, or an ID not in this list, the position is -1, which
			// becomes 0, so T1 is selected. mRequestTableID is only assigned in onCreateView, so
			// switching types reselects that table wherever it appears.
			if (result != null && result.size() > 0) {
				int requestTableIDPosition = -1;
				if (!Util.IsEmpty(mRequestTableID)) {
					requestTableIDPosition = mGridViewTableAdapter
							.getPositionByTableId(mRequestTableID);
				}
				if (requestTableIDPosition < 0) {
					requestTableIDPosition = 0;
				}
				mGridViewTableAdapter.setSelectPosition(requestTableIDPosition);
				mSelectTableViewDb = mGridViewTableAdapter.getSelectItem();
				setButtonEnable();
			} else {
				// With no tables the selection is cleared, and setButtonEnable's null branch
				// disables the open, add, change and view buttons.
				mGridViewTableAdapter.setSelectPosition(-1);
				mSelectTableViewDb = null;
				setButtonEnable();
			}

			// Called after the selection is set, so the grid redraws its data and highlight
			// together.
			mGridViewTableAdapter.notifyDataSetChanged();
			mProgressBar.setVisibility(View.GONE);
		}
	};

	/**
	 * 类型项目单击事件
	 */
	private AdapterView.OnItemClickListener mOnTableTypeTabItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			// The adapter's selection changes before the load, so the list highlight moves at
			// once; getSelectItem reads it back to get the type ID to query.
			mListViewVerticalTabAdapter.setSelectPosition(position);
			DiningTableTypeDb tableTypeViewDb = mListViewVerticalTabAdapter.getSelectItem();
			if (tableTypeViewDb != null) {
				mTableThreadTask.execute(tableTypeViewDb.TableTypeID);
			}
			mListViewVerticalTabAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * 餐桌GradView事件
	 */
	private AdapterView.OnItemClickListener mOnTableItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			// The adapter selection and mSelectTableViewDb are updated first so setButtonEnable
			// sees the tapped table. Then every grid child's rlTableBox is unselected and only the
			// tapped one is marked, without a full notifyDataSetChanged.
			mGridViewTableAdapter.setSelectPosition(position);
			mSelectTableViewDb = mGridViewTableAdapter.getSelectItem();
			setButtonEnable();
			UtilHelper.gridViewChildUnSelected(mGridviewTable, R.id.rlTableBox);
			view.findViewById(R.id.rlTableBox).setSelected(true);
		}
	};

    /**
     * 开台事件
     */
    public View.OnClickListener OnOpenTableClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //需要选中一个WAITING的状态才可以
            DiningTableViewDb diningTableViewDb = mGridViewTableAdapter.getSelectItem();
            // A tap with no table selected does nothing, and a table in any status other than
            // WAITING is ignored as well; the target fragment receives the table ID and its type
            // ID.
            if (diningTableViewDb == null) {
                return;
            }
            if ("WAITING".equals(diningTableViewDb.DiningStatus)) {
                Bundle bundle = new Bundle();
                bundle.putString("TableTypeID", diningTableViewDb.TableTypeID);
                bundle.putString("TableID", diningTableViewDb.TableID);
                mFragmentNavigatorInterface.fragmentNavigtorGo(OpenTableFragment.class, bundle);
            }
        }
    };

	/**
	 * 加菜事件
	 */
	public View.OnClickListener OnDiningClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
            //需要选中一个DINNING的状态才可以
			DiningTableViewDb diningTableViewDb = mGridViewTableAdapter.getSelectItem();
            if (diningTableViewDb == null) {
                return;
            }
            // Only a DINING table has a bill to add dishes to; its DiningBillID is the sole
            // argument passed on.
            if ("DINING".equals(diningTableViewDb.DiningStatus)) {
                Bundle bundle = new Bundle();
                bundle.putString("BillID", diningTableViewDb.DiningBillID);
                mFragmentNavigatorInterface.fragmentNavigtorGo(AddBillFragment.class, bundle);
            }
		}
	};

    //换台Listener
    private ChangeTableDialog.OnTableChangeListener onTableChangeListener = new ChangeTableDialog.OnTableChangeListener() {
        // Called by ChangeTableDialog after a move; it only redraws the grid from the adapter's
        // current items and does not query DiningTableService again.
        @Override
        public void onChanged(String sourceTableId, String targetTableId) {
            //刷新GridViewAdapter
            mGridViewTableAdapter.notifyDataSetChanged();
        }
    };

	/**
	 * 换台事件
	 */
	public View.OnClickListener OnChangeTableClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			//需要选中一个DINNING的状态才可以
			DiningTableViewDb diningTableViewDb = mGridViewTableAdapter.getSelectItem();
			// Unlike the open and add handlers, this one shows a long toast when the selection is
			// missing or not DINING.
			if(diningTableViewDb !=null && "DINING".equals(diningTableViewDb.DiningStatus)) {
				//换台
				ChangeTableDialog dialog = new ChangeTableDialog(getActivity());
				dialog.setOnTableChangeListener(onTableChangeListener);
				dialog.setParameter(diningTableViewDb.TableID, diningTableViewDb.DiningBillID);
				dialog.show();
			}else{
				Toast.makeText(getActivity(),
						"请选择一个开台的餐台！",
						Toast.LENGTH_LONG).show();
			}
		}
	};
	
	/**
	 *  叫起事件
	 */
	public View.OnClickListener OnCallDiningClickListener = new View.OnClickListener() {
		@Override
        public void onClick(View v) {
		}
	};
	
	/**
	 * 查看事件
	 */
	public View.OnClickListener OnViewDiningClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			//查看台位菜单
			DiningTableViewDb diningTableViewDb = mGridViewTableAdapter.getSelectItem();
			// Opens DiningBillFragment with the bill of a DINING table; any other selection is
			// ignored without a message.
			if(diningTableViewDb !=null && "DINING".equals(diningTableViewDb.DiningStatus)) {
				//查看账单
				Bundle bundle = new Bundle();
				bundle.putString("BillID", diningTableViewDb.DiningBillID);
				mFragmentNavigatorInterface.fragmentNavigtorGo(DiningBillFragment.class, bundle);
			}
		}
	};
	
	/**
	 * Maps the table status to the buttons. DINING enables add, change and view but not open;
	 * WAITING enables only open; no selection disables all four. Status is compared
	 * case-insensitively here, while the click handlers compare exactly. Any other status leaves
	 * the buttons as they were.
	 */
	private void setButtonEnable() {
		if (mSelectTableViewDb != null) {
			if ("DINING".equalsIgnoreCase(mSelectTableViewDb.DiningStatus)) {  //开台
				this.mBtnOpenTable.setEnabled(false);
				this.mBtnDining.setEnabled(true);
				this.mBtnChangeTable.setEnabled(true);
				this.mBtnViewDining.setEnabled(true);
			} else if ("WAITING".equalsIgnoreCase(mSelectTableViewDb.DiningStatus)) {
				this.mBtnOpenTable.setEnabled(true);
				this.mBtnDining.setEnabled(false);
				this.mBtnChangeTable.setEnabled(false);
				this.mBtnViewDining.setEnabled(false);
			}
		} else {
			this.mBtnOpenTable.setEnabled(false);
			this.mBtnDining.setEnabled(false);
			this.mBtnChangeTable.setEnabled(false);
			this.mBtnViewDining.setEnabled(false);
		}
	}
	
	/**
	 * Returns the table last chosen by a tap, a load or a refresh; it is null before any table
	 * loads or when the loaded type has none.
	 */
	public DiningTableViewDb getSelectTableViewDb() {
		return this.mSelectTableViewDb;
	}

	/**
	 * 下单通知更新台位状态
	 */
	public void ProcessDiningNofityUpdateTable(String tableId, String tableTypeID) {
		int position = mGridViewTableAdapter.getPositionByTableId(tableId);
		if (position >= 0) {
			//TableID search by,only get a record
			if(Util.IsEmpty(tableTypeID)){
				DiningTableService dbService = new DiningTableService();
				List<DiningTableViewDb> list_item = dbService.getTableByTypeID("", tableId);
				if (list_item != null && list_item.size() > 0) {
					// Only the first returned row is used, written into the adapter's list at the
					// table's current position.
					mGridViewTableAdapter.getListItems().set(position, list_item.get(0));	
				}				
			}else{
				DiningTableService dbService = new DiningTableService();
				List<DiningTableViewDb> list_item = dbService.getTableByTypeID(tableTypeID, "");
				// The reloaded list need not keep the old order, which is why the selection is
				// looked up again by table ID below.
				mGridViewTableAdapter.setListItems(list_item);
			}
			// The selected table is found again by its ID, so the buttons follow its new state.
			if (mSelectTableViewDb != null) {
				mGridViewTableAdapter.setSelectPosition(mGridViewTableAdapter.getPositionByTableId(mSelectTableViewDb.TableID));
				mSelectTableViewDb = mGridViewTableAdapter.getSelectItem();
				setButtonEnable();
			}

			mGridViewTableAdapter.notifyDataSetChanged();
		}
	}
}
