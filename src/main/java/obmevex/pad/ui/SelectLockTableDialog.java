/*
 * Lets the user pick the dining table that guest ordering is locked to. The constructor loads all
 * tables from the database into a grid, and a tapped table becomes the adapter's selected item. OK
 * stores that table's TableID in the application's setting object and writes the setting back
 * through SettingDbService; the no-lock button stores an empty ID the same way. setParameter
 * preselects a table by ID and works only after construction, since the adapter is created there.
 * The database opened in the constructor is closed in onStop.
 */
package obmevex.pad.ui;

import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import java.util.List;

import obmevex.common.Util;
import obmevex.pad.R;
import obmevex.pad.common.ObmevexAppContext;
import obmevex.pad.common.UtilHelper;
import obmevex.pad.db.DiningTableDbService;
import obmevex.pad.db.ObmevexDbHelper;
import obmevex.pad.db.SettingDbService;
import obmevex.pad.db.entity.DiningTableViewDb;
import obmevex.pad.ui.diningbill.GridViewTableAdapter;

public class SelectLockTableDialog extends Dialog{
	
	private Button btnCancel = null;
	private Button btnOk = null;
    private Button btnNoLock = null;
	private SQLiteDatabase db = null;
	private GridView mGridViewDiningTable = null;
	private GridViewTableAdapter mGridViewTableAdapter = null;
	private List<DiningTableViewDb> mTables = null;
	
	private Context mContext = null;

	public SelectLockTableDialog(Context context){
		super(context,R.style.NoTitleDialog);
		mContext = context;

        //初始化数据库对象
        ObmevexDbHelper dbHelper = new ObmevexDbHelper(mContext);
        // The connection serves both the table query here and the setting updates from the
        // buttons, so it stays open until onStop.
        db = dbHelper.getWritableDatabase();

        //显示锁定餐台列表
		setContentView(R.layout.dialog_select_locktable);
		
		mGridViewDiningTable = (GridView)findViewById(R.id.gvTable);

		btnCancel = (Button)findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(onBtnCloseClickListener);

		btnOk = (Button)findViewById(R.id.btnOk);
		btnOk.setOnClickListener(onBtnOkClickListener);

        btnNoLock = (Button)findViewById(R.id.btnNoLock);
        btnNoLock.setOnClickListener(onBtnNoLockClickListener);

		mGridViewDiningTable.setOnItemClickListener(onTableItemClickListener);

        DiningTableDbService diningTableDbService = new DiningTableDbService(db);
        // The list is loaded once; the grid shows this snapshot for the dialog's whole life.
        mTables = diningTableDbService.getAllDiningTable();

        //初始化加载餐台数据
		mGridViewTableAdapter = new GridViewTableAdapter(mContext, mTables);
		mGridViewDiningTable.setAdapter(mGridViewTableAdapter);
		
		//处理显示对话框的宽度和高度
		WindowManager m = this.getWindow().getWindowManager(); 
		Display d = m.getDefaultDisplay();  //为获取屏幕宽、高 
		android.view.WindowManager.LayoutParams p = this.getWindow().getAttributes();  //获取对话框当前的参数值 
		// Each side is 80% of the default display, truncated to int; for example a 1280 by 800
		// screen gives a 1024 by 640 dialog.
		p.width = (int) (d.getWidth() * 0.8);    //宽度设置为屏幕的80% 
		p.height = (int) (d.getHeight() * 0.8);   //高度设置为屏幕的80% 
		this.getWindow().setAttributes(p);
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
		//关闭数据库
		if(db!=null){
			db.close();
			db = null;
		}
	}
	
	
	private AdapterView.OnItemClickListener onTableItemClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> gridView, View view, int position, long id){
			// The selection is stored in the adapter first, because OK reads the chosen table from
			// there.
			mGridViewTableAdapter.setSelectPosition(position);
			//处理其他项的背景
			UtilHelper.gridViewChildUnSelected(mGridViewDiningTable, R.id.rlTableBox);
			view.setSelected(true);
		}
		
	};
	
	private View.OnClickListener onBtnCloseClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View view) {
			// Closing leaves the stored lock setting unchanged.
			dismiss();
		}
		
	};

    private View.OnClickListener onBtnNoLockClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View view) {

            //清空锁定餐台
            final ObmevexAppContext appContext = (ObmevexAppContext)mContext.getApplicationContext();
            // An empty ID stands for no locked table; the setting is saved at once so the change
            // persists.
            appContext.getAppSetting().LockTableID = "";
            new SettingDbService(db).update(appContext.getAppSetting());

            dismiss();
        }

    };

	private View.OnClickListener onBtnOkClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View view){
			// Null when no table has been chosen, in which case the dialog stays open and only
			// shows a hint.
			final DiningTableViewDb diningTableViewDb = mGridViewTableAdapter.getSelectItem();
			if(diningTableViewDb ==null){
				Toast.makeText(mContext, "请选择一个需要锁定的餐台！", Toast.LENGTH_SHORT).show();
			}else{

                //设置锁定餐台
                final ObmevexAppContext appContext = (ObmevexAppContext)mContext.getApplicationContext();
                // The in-memory setting is changed first, then the same object is written to the
                // settings table.
                appContext.getAppSetting().LockTableID = diningTableViewDb.TableID;

                Toast.makeText(mContext, "客人点菜锁定到餐台["+diningTableViewDb.Name+"]", Toast.LENGTH_SHORT).show();

                //更新参数配置表
                final SettingDbService settingDbService = new SettingDbService(db);
                settingDbService.update(appContext.getAppSetting());

				dismiss();
			}
		}
		
	};

	/**
	 * Does nothing for an empty ID or one not found in the grid; otherwise selects that row and
	 * redraws so the cell shows as selected.
	 */
	public void setParameter(String selcetTableID){
		if(!Util.IsEmpty(selcetTableID)){
			int position = mGridViewTableAdapter.getPositionByTableId(selcetTableID);
			if(position>=0){
				mGridViewTableAdapter.setSelectPosition(position);
				mGridViewTableAdapter.notifyDataSetChanged();
			}
		}
	}


}
