/*
 * Lets the user pick a dining table from a list of table types on one side and a grid of tables of
 * the selected type, then move on to ordering. On creation it loads the table types. When they
 * arrive, the first type is selected and its tables are loaded into the grid, with the first table
 * preselected. Tapping a type reloads the grid for that type. Add Bill passes the selected table's
 * bill ID to AddBillFragment, and Back hands this fragment to the navigator's back handling.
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

import obmevex.pad.R;
import obmevex.pad.common.ThreadTask;
import obmevex.pad.db.entity.DiningTableTypeDb;
import obmevex.pad.db.entity.DiningTableViewDb;
import obmevex.pad.service.DiningTableService;
import obmevex.pad.ui.diningbill.ListViewVerticalTableTypeTabAdapter;

public class AddBillSelectTableFragment extends FragmentBase {
	
	private static final String TAG = AddBillSelectTableFragment.class.getSimpleName();
	
	private ListView mListviewTableType = null;
	private ListViewVerticalTableTypeTabAdapter mListViewVerticalTabAdapter = null;
	private ProgressBar mProgressBar = null ;
	private GridView  mGridviewDiningBill = null; 
	private GridViewDiningBillAdapter mGridViewDiningBillAdapter = null; 
	private DiningTableService mDiningTableService = new DiningTableService();
	private Button mBtnAddBill = null;
	private Button mBtnBack = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragView = inflater.inflate(
				R.layout.fragment_service_addbill_table, container, false);
		// The view fields stay null until this lookup runs, so it must come before any listener or
		// adapter is attached below.
		findViewById(fragView);
		mBtnAddBill.setOnClickListener(mOnAddBillClickListener);
		mBtnBack.setOnClickListener(mOnBackClickListener);
		mListViewVerticalTabAdapter = new ListViewVerticalTableTypeTabAdapter(
				getActivity());
		mListviewTableType.setAdapter(mListViewVerticalTabAdapter);
		
		mListviewTableType.setOnItemClickListener(mOnTableTypeTabItemClickListener);
		
		mGridViewDiningBillAdapter = new GridViewDiningBillAdapter(getActivity()); 
		mGridviewDiningBill.setAdapter(mGridViewDiningBillAdapter);
		
		mGridviewDiningBill.setOnItemClickListener(mOnDiningBillItemClickListener);
		
		// Starts the load chain: the type task's completion starts the table task, so the grid
		// stays empty until both have finished.
		mTableTypeThreadTask.execute("");
		return fragView;
	}
	private void findViewById(View fragView){
		mProgressBar = (ProgressBar) fragView.findViewById(R.id.progressBar);
		mBtnAddBill = (Button) fragView.findViewById(R.id.btnAddBill);
		mBtnBack = (Button) fragView.findViewById(R.id.btnBack);
		mGridviewDiningBill = (GridView) fragView.findViewById(R.id.gvDiningBill);
		mListviewTableType = (ListView) fragView.findViewById(R.id.listviewTableType);
	}
	private ThreadTask<String, List<DiningTableTypeDb>>  mTableTypeThreadTask = new ThreadTask<String, List<DiningTableTypeDb>>() {  
		 
		 
		@Override
		protected List<DiningTableTypeDb> doInBackground(String... params) {
			return mDiningTableService.getTableTypes();
		}
		@Override
		protected void onPostExecute(List<DiningTableTypeDb> types){ 
			// The adapter gets the list even when it is null or empty, so the tab list always
			// shows the latest result. Selecting a row and loading tables happen only when at
			// least one type exists.
			mListViewVerticalTabAdapter.setListItems(types);
			if (types != null && types.size() > 0) {
				// Example: types [A, B] load A's tables and highlight row 0, which matches the
				// grid contents.
				mDiningThreadTask.execute(types.get(0).TableTypeID);
				mListViewVerticalTabAdapter.setSelectPosition(0);
			}
	
			mListViewVerticalTabAdapter.notifyDataSetChanged();
		}

		 
	};
	
	private ThreadTask<String, List<DiningTableViewDb>>mDiningThreadTask = new ThreadTask<String, List<DiningTableViewDb>>() {
		@Override
		protected List<DiningTableViewDb> doInBackground(
				String... params) {
			return new DiningTableService().getDiningTable(params[0]);
		}

		protected void onPostExecute(List<DiningTableViewDb> diningBills) {
			mGridViewDiningBillAdapter.setListItems(diningBills);
			// Preselecting the first table lets Add Bill work without a tap. An empty or null
			// result leaves the selection as it was.
			if (diningBills != null && diningBills.size() > 0) {
				mGridViewDiningBillAdapter.setSelectPosition(0);
			}
			mGridViewDiningBillAdapter.notifyDataSetChanged();
		}
		
	};
	
	private AdapterView.OnItemClickListener mOnTableTypeTabItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView parent, View view, int position,
				long id) {
 
			// The position is stored first because getSelectItem reads it on the next line. A null
			// item skips the reload but still refreshes the highlight.
			mListViewVerticalTabAdapter.setSelectPosition(position);
			DiningTableTypeDb tableTypeViewDb = mListViewVerticalTabAdapter.getSelectItem();
			if (tableTypeViewDb != null) {
				mDiningThreadTask.execute(tableTypeViewDb.TableTypeID);	
			}
			mListViewVerticalTabAdapter.notifyDataSetChanged();
		}

	};
	
	private AdapterView.OnItemClickListener mOnDiningBillItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView parent, View view, int position,
				long id) {
			mGridViewDiningBillAdapter.setSelectPosition(position);
			mGridViewDiningBillAdapter.notifyDataSetChanged();
		}

	};
	public View.OnClickListener mOnAddBillClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
 
			// The selection is set only by the preselect after loading or by a grid tap. When
			// nothing is selected, the else branch shows a toast instead of navigating.
			DiningTableViewDb diningTableViewDb = mGridViewDiningBillAdapter
					.getSelectItem();
			if (diningTableViewDb != null) {
				Bundle bundle = new Bundle();
				// Only the bill ID goes to the next screen, under the key "BillID". The table ID
				// is not passed.
				bundle.putString("BillID", diningTableViewDb.DiningBillID);
				mFragmentNavigatorInterface.fragmentNavigtorGo(AddBillFragment.class, bundle);
				
			} else {
				Toast.makeText(getActivity(), "请选择已开台的餐台进行点菜！", Toast.LENGTH_SHORT)
						.show();
			}
		}
 
	};
	
	public View.OnClickListener mOnBackClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View view) {
			mFragmentNavigatorInterface.fragmentOnBack(AddBillSelectTableFragment.this); 	
		}
	}; 
}
