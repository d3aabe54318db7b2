/*
 * Lets staff add dishes to an existing dining bill and submit it. Category tabs on the left choose
 * which products fill the grid, and the grid feeds new lines into the bill list. onCreateView
 * opens the database, wires the views and adapters, loads the categories, and starts tasks that
 * load the out-dining items and the bill named by the "BillID" argument; the business-time task
 * starts only after the bill arrives. mDingingBill and mDiningDishSum are shared by the handlers
 * and both adapters, so each change recomputes amounts and notifies the adapters. On leaving
 * without a successful submit, new lines are kept in the application context and offered again on
 * the next visit.
 */
package obmevex.pad.ui.service.dininghome;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import obmevex.common.Util;
import obmevex.pad.R;
import obmevex.pad.common.DiningDishSum;
import obmevex.pad.common.ObmevexAppContext;
import obmevex.pad.common.ThreadTask;
import obmevex.pad.common.UtilHelper;
import obmevex.pad.db.DiningBillDbService;
import obmevex.pad.db.DiningTableDbService;
import obmevex.pad.db.ObmevexDbHelper;
import obmevex.pad.db.ProductAssembleDbService;
import obmevex.pad.db.ProductCategoryDbService;
import obmevex.pad.db.ProductDbService;
import obmevex.pad.db.entity.BizTimeView;
import obmevex.pad.db.entity.DiningBillLineViewDb;
import obmevex.pad.db.entity.DiningBillViewDb;
import obmevex.pad.db.entity.DiningTableDb;
import obmevex.pad.db.entity.ProductCategoryDb;
import obmevex.pad.db.entity.ProductDbView;
import obmevex.pad.service.DiningService;
import obmevex.pad.service.DiningTableService;
import obmevex.pad.ui.diningmenu.DishLineEditDialog;
import obmevex.pad.ui.diningmenu.OnLineEditDialogCloseListenner;

import org.json.JSONException;
import org.json.JSONObject;

public class AddBillFragment extends FragmentBase {
	
	private static final String TAG = "AddBillFragment";
    /**
     * Writable database opened in onCreateView and handed to every Db service field below;
     * onDestroyView closes it and sets it to null, so those services must not be used after the
     * view is destroyed.
     */
    private SQLiteDatabase db = null;
	private DiningService mDiningService = new DiningService();
	private DiningTableService mDiningTableService = new DiningTableService();
	private ProductCategoryDbService mProductCategoryDbService = null;
	private ProductDbService mProductDbService=null;
	private DiningTableDbService mDiningTableDbService = null;
	private DiningBillDbService mDiningBillDbService = null;
	private ProductAssembleDbService mProductAssembleDbService = null;
	private LinearLayout mllayGift = null;
	private LinearLayout mllayReturn = null;
	/**
	 * Bill being edited. It is null until mDiningBillThreadTask finishes, which is why most
	 * actions check it. A "CR" reply from the submit task replaces it with a reloaded bill, which
	 * may also be null.
	 */
	private DiningBillViewDb mDingingBill = null;
	/**
	 * One instance is given to both the grid adapter and the category tab adapter in onCreateView.
	 * It is recomputed from the bill in fillAmountInfo and after loading, and those adapters are
	 * notified each time so they show current counts.
	 */
	private DiningDishSum mDiningDishSum = null;
	private BizTimeView mBizTime = null;
	
	private ProgressBar mProgressBar = null;
	private GridView mGridviewProduct = null;
	private GridViewProductAdapter mGridViewProductAdapter = null;
	private ListView mListviewProductCategory = null;
	private ListViewCategoryVerticalTabAdapter mListViewCategoryVerticalTabAdapter = null;
	private ListView mListViewDiningBill = null;
	private ListViewAddBillLineAdapter mListViewDiningBillAdapter = null;
	private TextView mTextTableName = null;
	private TextView mTextBizTime = null;
	private TextView mTextPersons = null;
	private TextView mTextTotolAmount = null;
	private TextView mTextDiscount = null;
	private EditText mEditSearch = null;

	private TextView txtDiningNotes = null;
	private LinearLayout llayNoteArrow = null;

	private Button mBtnAddBill = null;
	private Button mBtnBack = null;
	private Button mBtnLineEdit = null;
	private Button mBtnLineJiaoqi = null;
	private Button mBtnLineDel = null;
	private Button mBtnLineGift = null;
	private Button mBtnAddOne = null;
	private Button mBtnAddMany = null;
	private Button mBtnSearch = null;
    private Button mBtnTempDiningBill = null;
    private LinearLayout mLlayTempDiningBill = null;
    private LinearLayout mLlayoutLineButton = null;
	
	/**
	 * Lets only one dish dialog open at a time. The load*Dialog methods set it, and the dismiss
	 * listener clears it. Both create* methods attach that listener, so every gated dialog resets
	 * the flag when it closes. The notes dialog is not gated by it.
	 */
	private Boolean mIsDishDialogShow = false;
	ObmevexAppContext mAppContext = null;
	
	/**
	 * Becomes true only after a successful submit. onDestroyView checks it so that lines already
	 * sent are not kept as unsubmitted lines.
	 */
	private Boolean mIsDiningBillDininged = false;
	
	
	// 加载厨打中的菜品
	private ThreadTask<String, HashMap<String, DiningService.OutDiningItem>> mOutDiningThreadTask = new ThreadTask<String, HashMap<String, DiningService.OutDiningItem>>() {
		@Override
		protected void onPreExecute(String... params)  {
		}

		@Override
		protected HashMap<String, DiningService.OutDiningItem> doInBackground(String... params) {
			return new DiningService().GetProductOutDiningItems();
		}

		@Override
		protected void onPostExecute(HashMap<String, DiningService.OutDiningItem> outDiningItems) {
			if(outDiningItems!=null) {
				// The map is stored even when the grid has no items yet, so products set later are
				// drawn with it.
				mGridViewProductAdapter.setOutDiningitems(outDiningItems);
                if(mGridViewProductAdapter.getDataItems()!=null) {  //加载完tab时这里为空
                    mGridViewProductAdapter.notifyDataSetChanged();
                }
			}
		}
	};
	
	/**
	 * params[0] is the bill ID taken from the fragment arguments.
	 */
	private ThreadTask<String, DiningBillViewDb> mDiningBillThreadTask = new ThreadTask<String, DiningBillViewDb>() {
		@Override
		protected void onPreExecute(String... params)  {
			mProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected DiningBillViewDb doInBackground(String... params) {
			return new DiningService().GetDiningBillByID(params[0],false,true);
		}

		@Override
		protected void onPostExecute(DiningBillViewDb bill) {
			// Runs whether or not a bill came back. fillDiningBillInfo below first shows the
			// bill's TimeName, and a non-null business-time result later overwrites it with
			// TimeInfo.
			mBizTimeThreadTask.execute("");   // 异步加载营业时段
			mDingingBill = bill;
			if (mDingingBill != null) {
				List<DiningBillLineViewDb> listItems = mDingingBill.getBilllines();
				// 汇总信息
				mDiningDishSum.calculateDining(mDingingBill);
				
				// The dish sum is recalculated before the adapters are notified, so the tab and
				// grid counts match the bill's lines.
				mListViewDiningBillAdapter.setListItems(listItems);
				mListViewDiningBillAdapter.notifyDataSetChanged();  // 刷新当前账单数据
				mListViewCategoryVerticalTabAdapter.notifyDataSetChanged();   // 刷新汇总信息
				fillDiningBillInfo();
				// Lines kept by saveTempDiningBillLine on an earlier visit reveal the reload
				// banner. With none stored, it stays hidden as set in onCreateView.
				List<DiningBillLineViewDb> tempBillLines = mAppContext.getServiceTempDiningBillLines();
                if(tempBillLines!=null&&tempBillLines.size()>0) {
                    mLlayTempDiningBill.setVisibility(View.VISIBLE);
                }
			}
			// Hidden on both paths, including when no bill was found.
			mProgressBar.setVisibility(View.GONE);
		}
	};
	
	/**
	 * Shows the business-time text. With a null result, both the label and mBizTime keep their
	 * current values.
	 */
	private ThreadTask<String, BizTimeView> mBizTimeThreadTask = new ThreadTask<String, BizTimeView>() {

		@Override
		protected BizTimeView doInBackground(String... params) {
			return mDiningTableService.GetBizTimeInfo();
		}

		@Override
		protected void onPostExecute(BizTimeView bizTime) {
			if (bizTime != null) {
				mTextBizTime.setText(bizTime.TimeInfo);
				mBizTime = bizTime;
			}
		}
	};
	
	
	/**
	 * Selecting a tab loads that category's products. Setting the grid selection to -1 means no
	 * product is preselected, so add-one and add-many show the "choose a dish" toast until one is
	 * tapped.
	 */
	private AdapterView.OnItemClickListener mOnCategoryTabItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
            mListViewCategoryVerticalTabAdapter.setSelectPosition(position);
            ProductCategoryDb categoryDb = mListViewCategoryVerticalTabAdapter.getSelectItem();
            if (categoryDb != null) {
            	
                List<ProductDbView> products = mProductDbService.getProductByCategoryId(categoryDb.CategoryID);
                mGridViewProductAdapter.setSelectPosition(-1);
                mGridViewProductAdapter.setDataItems(products);
                mGridViewProductAdapter.notifyDataSetChanged();
            }
            mListViewCategoryVerticalTabAdapter.notifyDataSetChanged();
        }
	};
	
	/**
	 * A long press opens the quantity dialog for the pressed product. Returning true consumes the
	 * event, so the click listener does not also count it as a tap toward a double tap.
	 */
	private AdapterView.OnItemLongClickListener mOnItemLongClickListener=new AdapterView.OnItemLongClickListener(){
		@Override
		public boolean onItemLongClick(AdapterView parent, View view, int position,long id) {
			mGridViewProductAdapter.setSelectPosition(position);
			view.setSelected(true);
			ProductDbView productDbView = mGridViewProductAdapter.getSelectItem();
			// Products with OutQty 0 are ignored here, as they are in addOneProduct and
			// addManyProduct.
			if(productDbView!=null&&productDbView.OutQty!=0) {
				loadAddDishLineEditDialog(productDbView.ProductID);
			}
			return true;
		}
	};

	/**
	 * Time of the previous tap on a product. Zero means no tap is waiting to become a double tap.
	 */
	private long mLastClickTime = 0;
	private AdapterView.OnItemClickListener mOnProductItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			// IsSelectOne is computed before setSelectPosition moves the selection. Otherwise the
			// selection would always match the tapped position.
			boolean IsSelectOne = false;
			if(mGridViewProductAdapter.getSelectPosition()==position) {
				IsSelectOne=true;
			}
			mGridViewProductAdapter.setSelectPosition(position);
			// Clears the selected state on every visible grid cell, then marks only the tapped
			// cell.
			UtilHelper.gridViewChildUnSelected(mGridviewProduct, R.id.rlProductBox);
			View rlProductBox = view.findViewById(R.id.rlProductBox);
			rlProductBox.setSelected(true);

			// Trace: tap item 3 at t=5000 when item 3 is not selected, and 5000 is recorded. Tap
			// item 3 again at t=5600: IsSelectOne is true and 600<1000, so one portion is added
			// and the time resets to 0. A third tap at t=5900 then gives 5900-0≥1000, so it only
			// records the time.
			if(IsSelectOne&&(System.currentTimeMillis()-mLastClickTime)<1000) { // 双击了这个菜，才点一份
				ProductDbView productDbView = mGridViewProductAdapter.getSelectItem();
				if(productDbView!=null&&productDbView.OutQty!=0) {
					addOneProduct();
				}
				mLastClickTime=0;
			} else {
				mLastClickTime = System.currentTimeMillis();
			}
		}
	};
	
	/**
	 * Selecting a bill line refreshes the highlight and the edit, delete and gift buttons for that
	 * line.
	 */
	private AdapterView.OnItemClickListener onListViewDiningBillItemClickListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView parent, View view, int position,long id) {
			mListViewDiningBillAdapter.setSelectPosition(position);
			mListViewDiningBillAdapter.notifyDataSetChanged();
			changeLineButtonState();
		}
	};
	
    /**
     * Submits only when the bill has at least one line. The button stays disabled until
     * mAddBillThreadTask reports back, which blocks a second submit. The operator ID and the notes
     * text are copied onto the bill just before it is sent.
     */
    private View.OnClickListener mOnAddBillClickListener = new View.OnClickListener(){
    	@Override
		public void onClick(View view) {
    		if(mDingingBill!=null&&mDingingBill.getBilllines()!=null&&mDingingBill.getBilllines().size()>0) {
    			mBtnAddBill.setEnabled(false);
    			mDingingBill.OperatorID = mAppContext.getUserLoginID();
    			mDingingBill.BillNotes=txtDiningNotes.getText().toString();
    			mAddBillThreadTask.execute(mDingingBill);
			} else {
				Toast.makeText(getActivity(), "不能下单哦，您还没有点菜！", Toast.LENGTH_SHORT).show();
			}
    	}
    };
	
    private View.OnClickListener mOnAddOneClickListener = new View.OnClickListener(){
    	@Override
		public void onClick(View view) {
			addOneProduct();
    	}
    };
    
    
    private View.OnClickListener mOnAddManyClickListener = new View.OnClickListener(){
    	@Override
		public void onClick(View view) {
			addManyProduct();
    	}
    };
    
    /**
     * Toggles the whole-bill hold. The button's tag holds the current state as a Boolean, set to
     * false in onCreateView; a missing tag would break the cast in onClick.
     */
    private View.OnClickListener mOnLineJiaoqiListener = new View.OnClickListener(){
    	
    	// Lines with StatusID JI_QI or JIJI_QI become JIAO_QI. The marker "整单叫起;" is put in front
    	// of the notes unless they already contain "叫起" anywhere. Example: notes "少辣" become
    	// "整单叫起;少辣". Nothing is sent until the bill is submitted.
    	private void allJiaoqi() {
    		List<DiningBillLineViewDb> billlines = mListViewDiningBillAdapter.getListItems();
    		for(DiningBillLineViewDb billline:billlines) {
    			if("JI_QI".equals(billline.StatusID)||"JIJI_QI".equals(billline.StatusID)) {
    				billline.StatusID="JIAO_QI";
    			}
    		}
    		mListViewDiningBillAdapter.notifyDataSetChanged();
    		
    		String notes = txtDiningNotes.getText().toString();
    		if(notes==null) {notes="";}
    		if(!notes.contains("叫起")) {
    		   txtDiningNotes.setText("整单叫起;"+notes);
    		}
    		
    		
    		Toast.makeText(getActivity(), "菜品叫起了，下单后生效！", Toast.LENGTH_SHORT).show();
    	}
    	
    	// Only JIAO_QI lines go back, and always to JI_QI, so a line that was JIJI_QI before the
    	// hold comes back as JI_QI. The marker is removed with or without its semicolon, so
    	// "整单叫起;少辣" becomes "少辣".
    	private void allUnJiaoqi() {
    		List<DiningBillLineViewDb> billlines = mListViewDiningBillAdapter.getListItems();
    		for(DiningBillLineViewDb billline:billlines) {
    			if("JIAO_QI".equals(billline.StatusID)) {
    				billline.StatusID="JI_QI";
    			}
    		}
    		mListViewDiningBillAdapter.notifyDataSetChanged();
    		
    		String notes = txtDiningNotes.getText().toString();
    		if(notes==null) {notes="";}
    		if(notes.contains("整单叫起")) {
    		   notes=notes.replace("整单叫起;", "").replace("整单叫起", "");
    		   txtDiningNotes.setText(notes);
    		}
    		
    		Toast.makeText(getActivity(), "菜品取消了整单叫起了！", Toast.LENGTH_SHORT).show();
    	}
    	
		@Override
		public void onClick(View view) {
			
    		if((Boolean)mBtnLineJiaoqi.getTag()) {
    			allUnJiaoqi();
    			mBtnLineJiaoqi.setTag(false);
    			mBtnLineJiaoqi.setText("整单叫起");
    		} else {
    			allJiaoqi();
    			mBtnLineJiaoqi.setTag(true);
    			mBtnLineJiaoqi.setText("取消叫起");
    		}
    	}
    };
	
    /**
     * New lines open in the edit dialog. Lines already on the bill open read-only in the view
     * dialog.
     */
    private View.OnClickListener mOnLineEditClickListener = new View.OnClickListener(){
    	@Override
		public void onClick(View view) {
    		DiningBillLineViewDb billLineViewDb = mListViewDiningBillAdapter.getSelectListItem();
    		if(billLineViewDb!=null) {
    			if(billLineViewDb.IsNew) {
	        		loadDishLineEditDialog(billLineViewDb);
    			} else {
    				loadDishLineViewDialog(billLineViewDb);
    			}
    		}
    	}
    };

    /**
     * Only new lines can be deleted. The line is removed at the adapter's selected position, and
     * fillAmountInfo then recomputes totals and dish counts.
     */
    private View.OnClickListener mOnLineDelClickListener = new View.OnClickListener(){
    	@Override
		public void onClick(View view) {
    		DiningBillLineViewDb billLineViewDb = mListViewDiningBillAdapter.getSelectListItem();
    		if(billLineViewDb!=null) {
    			if(billLineViewDb.IsNew) {
    				mListViewDiningBillAdapter.getListItems().remove(mListViewDiningBillAdapter.getSelectPosition());
    				mListViewDiningBillAdapter.notifyDataSetChanged();
    				fillAmountInfo();
    				Toast.makeText(getActivity(), "删除了\"" + billLineViewDb.ProductName + "\"菜品！", Toast.LENGTH_SHORT).show();
    			} else {
    				Toast.makeText(getActivity(), "已下单的菜品不能删除！", Toast.LENGTH_SHORT).show();
    			}
    		}
    	}
    };
    
    /**
     * The gift button toggles. A line with GiveQty>0 has its gift undone at once, and any other
     * line opens the gift dialog.
     */
    private View.OnClickListener mOnLineGiftClickListener = new View.OnClickListener(){
    	@Override
		public void onClick(View view) {
    		DiningBillLineViewDb billLineViewDb = mListViewDiningBillAdapter.getSelectListItem();
    		if(billLineViewDb!=null) {
    			if(billLineViewDb.GiveQty>0) {
    				unGiftProduct(billLineViewDb);
    			} else {
    				loadDishLineGiftDialog(billLineViewDb);
    			}
    		}
    	}
    };
    
	private View.OnClickListener mOnSearchClickListener = new View.OnClickListener(){
    	@Override
		public void onClick(View view) {
			searchProduct(mEditSearch.getText().toString());
    	}
    };

    /**
     * Asks whether to add the lines kept from the earlier visit. Cancel leaves the banner visible,
     * so the user can choose again.
     */
    private View.OnClickListener mOnTempDiningBillClickListener = new View.OnClickListener(){
    	@Override
		public void onClick(View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.DialogAlertCustom));
            builder.setTitle("加载未下单菜品").setIcon(android.R.drawable.ic_dialog_info)
                    .setMessage("您上次点菜后未下单就离开了点菜界面，是否重新加载到本次点菜单中？")
                    .setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                }
                            });
            builder.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            List<DiningBillLineViewDb> tempBillLines = mAppContext.getServiceTempDiningBillLines();
                            // mDingingBill is non-null here, because the banner is only revealed
                            // after a non-null bill has loaded.
                            mDingingBill.getBilllines().addAll(tempBillLines);
                            mListViewDiningBillAdapter.notifyDataSetChanged();
                            // Scrolls to the last line so the appended lines are visible.
                            mListViewDiningBill.setSelection(mDingingBill.getBilllines().size()-1);
                            fillDiningBillInfo();
                            // addAll has already copied the references into the bill's list, so
                            // clearing the stored list empties only the context copy. This stops
                            // the same lines being offered twice.
                            tempBillLines.clear();
                            mLlayTempDiningBill.setVisibility(View.GONE);
                        }
                    });
            builder.show();
    	}
    };
	
    private View.OnClickListener mOnBackClickListener = new View.OnClickListener(){
    	@Override
		public void onClick(View view) {
    			mFragmentNavigatorInterface.fragmentOnBack(AddBillFragment.this);
    	}
    };

    /**
     * Runs a product search on every edit of the search box, including deleting the text down to
     * empty.
     */
    private TextWatcher mEditNoteTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        @Override
        public void afterTextChanged(Editable s) {
            searchProduct(s.toString());
        }
    };
    
    /**
     * Called with the line that a dish dialog saved. If the adapter's list contains it, the line
     * is selected and scrolled to, and totals and buttons are refreshed; otherwise only the list
     * is redrawn.
     */
    private OnLineEditDialogCloseListenner mOnDialogCloseListenner = new OnLineEditDialogCloseListenner() {
		@Override
		public void onDialogCloseSeccess(DiningBillLineViewDb billLineDb) {
			int index = mListViewDiningBillAdapter.getListItems().indexOf(billLineDb);
			if(index>=0) {
				mListViewDiningBillAdapter.setSelectPosition(index);
				mListViewDiningBillAdapter.notifyDataSetChanged();
				mListViewDiningBill.smoothScrollToPosition(index);
				fillAmountInfo();
				changeLineButtonState();
			} else {
				mListViewDiningBillAdapter.notifyDataSetChanged();
			}
		}
	};
	
	private DialogInterface.OnDismissListener mOnDishDialogDismissListener = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			mIsDishDialogShow = false;
		}
	};
	/**
	 * Order matters. The Db services need db. findViewById must run before the tag, listeners and
	 * adapters are set. Both adapters must exist before loadCategory and the tasks, whose
	 * callbacks use them. getArguments() must contain "BillID".
	 */
	@Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
        View fragView = inflater.inflate(R.layout.fragment_service_addbill,container, false);
        db = new ObmevexDbHelper(getActivity()).getWritableDatabase();
        mProductCategoryDbService = new ProductCategoryDbService(db);
        mProductDbService = new ProductDbService(db);
        mDiningTableDbService = new DiningTableDbService(db);
        mDiningBillDbService = new DiningBillDbService(db);
        mProductAssembleDbService = new ProductAssembleDbService(db);
        mDiningDishSum = new DiningDishSum();
        mAppContext = (ObmevexAppContext)getActivity().getApplicationContext();
        findViewById(fragView);
        // Starts the whole-bill hold toggle in the not-held state that mOnLineJiaoqiListener
        // reads.
        mBtnLineJiaoqi.setTag(false);
        mTextBizTime.setText("");
        mBtnAddBill.setOnClickListener(mOnAddBillClickListener);
        mBtnBack.setOnClickListener(mOnBackClickListener);
        mBtnAddOne.setOnClickListener(mOnAddOneClickListener);
        mBtnAddMany.setOnClickListener(mOnAddManyClickListener);
		mEditSearch.addTextChangedListener(mEditNoteTextWatcher);
		//備註
		txtDiningNotes.setOnClickListener(onDiningNotesClickListener);
		llayNoteArrow.setOnClickListener(onDiningNotesClickListener);


        mBtnLineEdit.setOnClickListener(mOnLineEditClickListener);
        mBtnLineJiaoqi.setOnClickListener(mOnLineJiaoqiListener);
        mBtnLineDel.setOnClickListener(mOnLineDelClickListener);
        mBtnLineGift.setOnClickListener(mOnLineGiftClickListener);
        mBtnSearch.setOnClickListener(mOnSearchClickListener);
        mBtnTempDiningBill.setOnClickListener(mOnTempDiningBillClickListener);
        mLlayTempDiningBill.setVisibility(View.GONE);

        // Stay disabled until a bill line is selected and changeLineButtonState enables them.
        mBtnLineEdit.setEnabled(false);
        mBtnLineDel.setEnabled(false);
        
        // Starts with an empty list; mDiningBillThreadTask swaps in the bill's lines once they
        // load.
        mListViewDiningBillAdapter = new ListViewAddBillLineAdapter(getActivity(),Collections.synchronizedList(new ArrayList<>()));
		mListViewDiningBill.setAdapter(mListViewDiningBillAdapter);
		mListViewDiningBill.setOnItemClickListener(onListViewDiningBillItemClickListener);
        
        // 加载产品GridView数据适配器
        mGridViewProductAdapter = new GridViewProductAdapter(getActivity(),null);
        mGridviewProduct.setAdapter(mGridViewProductAdapter);
        mGridviewProduct.setOnItemClickListener(mOnProductItemClickListener);
        mGridviewProduct.setOnItemLongClickListener(mOnItemLongClickListener);
        mGridViewProductAdapter.setDiningDishSum(mDiningDishSum);
        
        
        // List VerticalTab 数据适配器
        mListViewCategoryVerticalTabAdapter = new ListViewCategoryVerticalTabAdapter(getActivity());
        mListviewProductCategory.setAdapter(mListViewCategoryVerticalTabAdapter);
        mListviewProductCategory.setOnItemClickListener(mOnCategoryTabItemClickListener);
        mListViewCategoryVerticalTabAdapter.setDiningDishSum(mDiningDishSum);
        
        // Started before loadCategory, so the out-dining map may arrive while the grid still has
        // no items; that case is handled in onPostExecute.
        mOutDiningThreadTask.execute("");
        
        // 加载左边产品分组VerticalTab
        loadCategory();
        
        // 加载订单信息
        
        String billId = getArguments().getString("BillID");
        mDiningBillThreadTask.execute(billId);
        
        return fragView;
    }


	/**
	 * Closes the database. If the bill was not submitted, its new lines are stashed in the
	 * application context, where mDiningBillThreadTask finds them on the next visit.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (db != null) {
			db.close();
			db = null;
		}

        if(!mIsDiningBillDininged) {
            saveTempDiningBillLine();
        }
	}

	/**
	 * Binds every view field and sets blank starting values. The add-bill button stays disabled
	 * until fillDiningBillInfo finds a loaded bill.
	 */
	private void findViewById(View fragView) {
		mTextTableName = (TextView) fragView.findViewById(R.id.txtTableName);
		mTextBizTime = (TextView) fragView.findViewById(R.id.txtBizTime);
		mTextPersons = (TextView) fragView.findViewById(R.id.txtPersons);
		mTextTotolAmount = (TextView) fragView.findViewById(R.id.txtTotalAmount);
		mTextDiscount = (TextView) fragView.findViewById(R.id.txtDiscount);
		mEditSearch = (EditText) fragView.findViewById(R.id.editSearch);

		txtDiningNotes = (TextView) fragView.findViewById(R.id.txtDiningNotes);
		llayNoteArrow = (LinearLayout) fragView.findViewById(R.id.llayNoteArrow);


		mBtnAddBill = (Button) fragView.findViewById(R.id.btnAddBill);
		mBtnBack = (Button) fragView.findViewById(R.id.btnBack);
		mBtnLineEdit = (Button) fragView.findViewById(R.id.btnLineEdit);
		mBtnLineJiaoqi = (Button) fragView.findViewById(R.id.btnLineJiaoqi);
		mBtnLineDel = (Button) fragView.findViewById(R.id.btnLineDel);
		mBtnLineGift = (Button) fragView.findViewById(R.id.btnLineGift);
		mBtnAddOne = (Button) fragView.findViewById(R.id.btnAddOne);
		mBtnAddMany = (Button) fragView.findViewById(R.id.btnAddMany);
		mBtnSearch = (Button) fragView.findViewById(R.id.btnSearch);
        mBtnTempDiningBill = (Button) fragView.findViewById(R.id.btnTempDiningBill);
        mLlayTempDiningBill = (LinearLayout) fragView.findViewById(R.id.llayTempDiningBill);
        mLlayoutLineButton = (LinearLayout) fragView.findViewById(R.id.llayoutLineButton);
		
		mGridviewProduct = (GridView) fragView.findViewById(R.id.gvProduct);
		mListviewProductCategory = (ListView) fragView.findViewById(R.id.listviewCategory);
		mListViewDiningBill = (ListView) fragView.findViewById(R.id.lvDiningBill);
		mProgressBar = (ProgressBar) fragView.findViewById(R.id.progressBar);
		
		mTextTableName.setText("");
		mTextPersons.setText("");
		mTextBizTime.setText("");
		
		mTextTotolAmount.setText("￥0.00");
		mBtnAddBill.setEnabled(false);
	}

    /**
     * Adds a "_search" category at the end of the list, and searchProduct relies on it being last
     * (getCount()-1). The first tab is selected and its products fill the grid, with the first
     * product preselected when there is one.
     */
    private void loadCategory() {
        List<ProductCategoryDb> categorys = mProductCategoryDbService.getProductCategorys();
        ProductCategoryDb categoryDb = new ProductCategoryDb();
        categoryDb.CategoryID = "_search";
        categoryDb.Name = "搜索";
        categorys.add(categoryDb);
        mListViewCategoryVerticalTabAdapter.setListItems(categorys);
        if(categorys!=null&&categorys.size()>0) {
        	mListViewCategoryVerticalTabAdapter.setSelectPosition(0);
            List<ProductDbView> products = mProductDbService.getProductByCategoryId(categorys.get(0).CategoryID);
            if(products!=null&&products.size()>0) {
            	mGridViewProductAdapter.setSelectPosition(0); 
            }
            mGridViewProductAdapter.setDataItems(products);
            mGridViewProductAdapter.notifyDataSetChanged();
        }
        mListViewCategoryVerticalTabAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces the stored lines only when the bill has new lines. Example: a bill with 2 new lines
     * clears the stored list and puts those 2 in. With no new lines, any earlier stored lines are
     * kept.
     */
    private void saveTempDiningBillLine() {
        if(mDingingBill!=null) {
            List<DiningBillLineViewDb> newBillLines = mDingingBill.getNewBilllines();
            if(newBillLines!=null&&newBillLines.size()>0) {
                List<DiningBillLineViewDb> tempBillLines = mAppContext.getServiceTempDiningBillLines();
                tempBillLines.clear();
                tempBillLines.addAll(newBillLines);
            }
        }
    }

	/**
	 * A null bill resets every header field and disables submit. Otherwise it recalculates the
	 * amount, shows notes, table, persons and time name, and enables submit.
	 */
	private void fillDiningBillInfo() {
		if (mDingingBill == null) {
            txtDiningNotes.setText("");
            mTextTableName.setText("");
			mTextPersons.setText("");
			mTextBizTime.setText("");
            mTextTotolAmount.setText("￥0.00");
            mTextDiscount.setVisibility(View.INVISIBLE);
			mBtnAddBill.setEnabled(false);
		} else {
			mDingingBill.calculateAmount();
            txtDiningNotes.setText(mDingingBill.BillNotes);
			mTextTableName.setText(mDingingBill.TableName);
			// Example: Persons 4 gives "(就餐4人)".
			mTextPersons.setText("(就餐"
					+ String.valueOf(mDingingBill.Persons) + "人)");
			mTextBizTime.setText(mDingingBill.TimeName);
			fillAmountInfo();
			mBtnAddBill.setEnabled(true);
		}
	}

	/**
	 * Shows PayableAmount as the total. When DiscountAmount>0, the ExpendAmount is shown struck
	 * through beside it. It then recomputes the dish sum and notifies the grid and tab adapters so
	 * their counts follow the bill.
	 */
	private void fillAmountInfo() {
		if (mDingingBill != null) {
			mDingingBill.calculateAmount();
            mTextTotolAmount.setText(Util.FormatCurrency(mDingingBill.PayableAmount));
            if(mDingingBill.DiscountAmount>0) {
                mTextDiscount.setText("原价:"+ Util.FormatCurrency(mDingingBill.ExpendAmount));
                mTextDiscount.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 加中划线
                mTextDiscount.setVisibility(View.VISIBLE);
            } else {
                mTextDiscount.setVisibility(View.INVISIBLE);
            }
			mDiningDishSum.calculateDining(mDingingBill);
			mGridViewProductAdapter.notifyDataSetChanged();
			mListViewCategoryVerticalTabAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * With no selected line nothing changes, so the buttons keep their last state. New lines allow
	 * edit and delete. Saved lines allow only viewing, with delete disabled.
	 */
	private void changeLineButtonState() {

    	DiningBillLineViewDb billLineViewDb = mListViewDiningBillAdapter.getSelectListItem();
		if(billLineViewDb!=null) {
			if(billLineViewDb.IsNew) {
	    		mBtnLineEdit.setEnabled(true);
	    		mBtnLineEdit.setText("修改");
	    		mBtnLineDel.setEnabled(true);
			} else {
				mBtnLineEdit.setEnabled(true);
				mBtnLineEdit.setText("查看");
				mBtnLineDel.setEnabled(false);
			}
			// The gift button's label and colour follow whether the line already has a gift
			// quantity.
			if(billLineViewDb.GiveQty>0) {
				mBtnLineGift.setText("不赠");
				mBtnLineGift.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.button_blue_shadow_selector));
			} else {
				mBtnLineGift.setText("赠菜");
				mBtnLineGift.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.button_green_shadow_selector));
			}
		}
	}
	
	/**
	 * Always goes through the quantity dialog, unless no product is selected or its OutQty is 0.
	 */
	private void addManyProduct() {
		ProductDbView productDbView = mGridViewProductAdapter.getSelectItem();
		if(productDbView == null) {
			Toast.makeText(getActivity(), "请选择一个菜品", Toast.LENGTH_SHORT).show();
		} else if (productDbView.OutQty!=0) {
			loadAddDishLineEditDialog(productDbView.ProductID);
        }
	}
	
	/**
	 * Picks one of four paths. With no selection, a toast is shown. With OutQty 0, nothing
	 * happens. A plain product (not a package, not current-price) on a loaded bill gets a
	 * 1.0-quantity line added directly. Every other case opens the dialog, and there a null bill
	 * produces the "not loaded" toast.
	 */
	private void addOneProduct() {
		ProductDbView productDbView = mGridViewProductAdapter.getSelectItem();
		if(productDbView == null) {
			Toast.makeText(getActivity(), "请选择一个菜品", Toast.LENGTH_SHORT).show();
		} else if (productDbView.OutQty==0) {
		} else if (!productDbView.IsPackage&&!productDbView.IsCurrentPrice&&mDingingBill!=null) {
        	DiningBillLineViewDb billLine = mDiningBillDbService.AddNewBillLine(productDbView.ProductID, 1.0);
	        if (billLine != null) {
	        	// AddBilllineAutoMerge returns the line that ends up in the bill, which may be an
	        	// existing line it merged into. The index lookup below uses that returned line.
	        	billLine = mDingingBill.AddBilllineAutoMerge(billLine);
	        	Toast.makeText(getActivity(), "您新点了菜品[" + billLine.ProductName + "]", Toast.LENGTH_SHORT).show();
	        	int index = mListViewDiningBillAdapter.getListItems().indexOf(billLine);
	        	if(index>=0) {
		        	mListViewDiningBillAdapter.setSelectPosition(index);
		        	mListViewDiningBillAdapter.notifyDataSetChanged();
		        	mListViewDiningBill.smoothScrollToPosition(index);
					fillAmountInfo();
		        	changeLineButtonState();
	        	} else {
	        		mListViewDiningBillAdapter.notifyDataSetChanged();
	        	}
	        }
        } else {
			loadAddDishLineEditDialog(productDbView.ProductID);
        }
	}

	/**
	 * Fills the grid with the search results and preselects the first one. It then moves the tab
	 * selection to the last tab, the "_search" entry, without reloading that tab's products.
	 */
	private void searchProduct(String keyword) {
		List<ProductDbView> products = mProductDbService.getSearchProduct(keyword);
		mGridViewProductAdapter.setDataItems(products);
		if(products!=null&&products.size()>0) { 
        	mGridViewProductAdapter.setSelectPosition(0);
        }
		mGridViewProductAdapter.notifyDataSetChanged();

		int searchIndex = mListViewCategoryVerticalTabAdapter.getCount()-1;
		if(mListViewCategoryVerticalTabAdapter.getSelectPosition()!=searchIndex) {
			mListViewCategoryVerticalTabAdapter.setSelectPosition(searchIndex);
			mListViewCategoryVerticalTabAdapter.notifyDataSetChanged();
			mListviewProductCategory.smoothScrollToPosition(searchIndex);
		}
	}
	
	/**
	 * Moves the gifted quantity back into the charged quantity before recalculating the line.
	 * Example: Quantity 2 and GiveQty 1 become Quantity 3 and GiveQty 0.
	 */
	private void unGiftProduct(DiningBillLineViewDb billLineViewDb) {
		if (billLineViewDb != null) {
			billLineViewDb.Quantity+=billLineViewDb.GiveQty;
			billLineViewDb.GiveQty = 0;
			billLineViewDb.cacluateAmount();
			mListViewDiningBillAdapter.notifyDataSetChanged();
			fillAmountInfo();
			changeLineButtonState();
		}

	}
	

	/**
	 * The flag is set only when a bill exists. The "not loaded" toast path therefore leaves it
	 * false, and later attempts are not blocked.
	 */
	public synchronized void loadAddDishLineEditDialog(String productID) {
		if(!mIsDishDialogShow) {
			if(mDingingBill==null) {
				Toast.makeText(getActivity(), "点菜单还没加载完成！", Toast.LENGTH_SHORT).show();
			} else {
				mIsDishDialogShow=true;
		        DishLineEditDialog dishDialog = createDishLineEditDialog();
		        dishDialog.addDiningLine(mDingingBill,productID);
			    dishDialog.show();
			}
		}
	}
	
	public synchronized void loadDishLineGiftDialog(DiningBillLineViewDb billLineDb) {
		if(!mIsDishDialogShow) {
			mIsDishDialogShow=true;
			DishLineGiftDialog dishDialog = createDishLineGiftDialog();
			dishDialog.editGiftDiningLine(billLineDb);
			dishDialog.show();
		}
	}
	
	public synchronized void loadDishLineEditDialog(DiningBillLineViewDb billLineDb) {
		if(!mIsDishDialogShow) {
			mIsDishDialogShow=true;
			DishLineEditDialog dishDialog = createDishLineEditDialog();
			dishDialog.editDiningLine(billLineDb);
			dishDialog.show();
		}
	}
	
	 public synchronized void loadDishLineViewDialog(DiningBillLineViewDb billLineDb) {
			if(!mIsDishDialogShow) {
				mIsDishDialogShow=true;
				DishLineEditDialog dishDialog = createDishLineEditDialog();
				dishDialog.ViewDiningLine(billLineDb);
				dishDialog.show();
			}
		}
	 
	/**
	 * Sizes the dialog to 90% of the screen in each direction. Example: a 1280×800 display gives
	 * 1152×720. The close and dismiss listeners are attached here, so every dialog made this way
	 * refreshes the list and clears mIsDishDialogShow.
	 */
	private DishLineEditDialog createDishLineEditDialog() {
		DishLineEditDialog dishDialog = new DishLineEditDialog(getActivity());
		Window dialogWindow = dishDialog.getWindow();       
        WindowManager.LayoutParams lp =  dialogWindow.getAttributes(); 
        dialogWindow.setGravity(Gravity.CENTER);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        lp.width = (int) (dm.widthPixels * 0.9F);  
        lp.height = (int) (dm.heightPixels * 0.9F);
        dialogWindow.setAttributes(lp);
        dishDialog.setOnDialogCloseListenner(mOnDialogCloseListenner);
		dishDialog.setOnDismissListener(mOnDishDialogDismissListener);
		return dishDialog;
	}
	
	/**
	 * When Util.getScreenSize reports under 7, the dialog fills the screen except 4 dp of width
	 * and 30 dp of height. Otherwise it takes 80%, so 1280×800 gives 1024×640.
	 */
	private DishLineGiftDialog createDishLineGiftDialog() {
		DishLineGiftDialog dishDialog = new DishLineGiftDialog(getActivity());
		Window dialogWindow = dishDialog.getWindow();       
        WindowManager.LayoutParams lp =  dialogWindow.getAttributes(); 
        dialogWindow.setGravity(Gravity.CENTER);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        if(Util.getScreenSize(getActivity())<7) { //7英寸以下屏幕
        	lp.width = dm.widthPixels - Util.dip2px(getActivity(), 4.0F); 
        	lp.height = dm.heightPixels - Util.dip2px(getActivity(), 30.0F);
        } else {
            lp.width = (int) (dm.widthPixels * 0.8F);  
            lp.height = (int) (dm.heightPixels * 0.8F);
        }
        dialogWindow.setAttributes(lp);
        dishDialog.setOnDialogCloseListenner(mOnDialogCloseListenner);
        dishDialog.setOnDismissListener(mOnDishDialogDismissListener);
		return dishDialog;
	}

	/**
	 * Opens the notes dialog with the current notes, and a changed memo is written back to
	 * txtDiningNotes. The bill only receives it on submit.
	 */
	private View.OnClickListener onDiningNotesClickListener = new View.OnClickListener(){
		
		@Override
		public void onClick(View v) {
			DiningNotesDialog dialog = new DiningNotesDialog(getActivity());
			dialog.setOnMemoChangeListener(onChangeListener);
			dialog.setMemo(txtDiningNotes.getText().toString());
			dialog.show();
		}
	};
	private DiningNotesDialog.OnMemoChangeListener onChangeListener = new DiningNotesDialog.OnMemoChangeListener() {
		
		@Override
		public void onChanged(String memo) {
			txtDiningNotes.setText(memo);
		}
	};

	/**
	 * Sends the bill with SaveDiningBill and handles the JSON reply. A null reply means a network
	 * toast and submit is enabled again. When Success is true, the temp lines are cleared and the
	 * view moves to DiningHomeFragment. Any other reply shows ErrMessage, reloads the bill when
	 * ErrCode is "CR", and enables submit again.
	 */
	private ThreadTask<DiningBillViewDb, JSONObject> mAddBillThreadTask = new ThreadTask<DiningBillViewDb, JSONObject>() {
		
		@Override
		protected void onPreExecute(DiningBillViewDb... params)  {
			mProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected JSONObject doInBackground(DiningBillViewDb... params) {
			
			return mDiningService.SaveDiningBill(params[0]);
			
		}
		@Override
		protected void onPostExecute(JSONObject jsonObj) {
			
			mProgressBar.setVisibility(View.GONE);
			
			if (jsonObj == null) {
		        Toast.makeText(getActivity(), "网络已断开，请查看Wifi信号是否正常！", Toast.LENGTH_SHORT).show();
		        mBtnAddBill.setEnabled(true);
		        return;
			} else if (jsonObj != null) {
				try {
					if (jsonObj.getBoolean("Success")) {
						
						Bundle bundle = new Bundle();
						bundle.putString("TableID", mDingingBill.TableID);
						// The table lookup uses db, so it has to happen before fragmentNavigtorGo,
						// which can destroy this view and close the database.
						DiningTableDb diningTableDb = mDiningTableDbService.getDiningTableById(mDingingBill.TableID);
						if(diningTableDb!=null) {
							bundle.putString("TableTypeID", diningTableDb.TableTypeID);
						}
						
						List<DiningBillLineViewDb> tempBillLines = mAppContext.getServiceTempDiningBillLines();
						tempBillLines.clear();

                        // Set before navigating, so onDestroyView does not stash lines that have
                        // just been submitted.
                        mIsDiningBillDininged = true;
				        mFragmentNavigatorInterface.fragmentNavigtorGo(DiningHomeFragment.class, bundle);
						String message = "\""+mDingingBill.TableName+"\" 餐台下单成功！";
						// With ErrCode "W" the submit still succeeded, and ErrMessage is added to
						// the success toast.
						if("W".equals(jsonObj.optString("ErrCode"))) {
							message+="\n"+jsonObj.optString("ErrMessage");
						}
						Toast.makeText(getActivity(),message, Toast.LENGTH_LONG).show();

					} else {
						if("CR".equalsIgnoreCase(jsonObj.optString("ErrCode"))) {
							// 重新加载账单
							mDingingBill = mDiningService.ReLoadDiningBill(mDingingBill);
							if (mDingingBill != null) {
								List<DiningBillLineViewDb> listItems = mDingingBill.getBilllines();
								mListViewDiningBillAdapter.setListItems(listItems);
								mListViewDiningBillAdapter.notifyDataSetChanged();
								fillDiningBillInfo();
							}
							mBtnAddBill.setEnabled(true);
							
						}
						String errorMsg = jsonObj.optString("ErrMessage");
						Toast toast = Toast.makeText(getActivity(),errorMsg, Toast.LENGTH_LONG);
						toast.show();
						mBtnAddBill.setEnabled(true);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
}
