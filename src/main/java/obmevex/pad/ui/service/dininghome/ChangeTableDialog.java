/*
 * A dialog that moves a dining bill from its current table to another table. The constructor loads
 * the waiting tables into a grid and sizes the window. setParameter must then supply the source
 * table and bill, which also fetches the bill's data version and shows its table name. OK sends
 * the source table, target table, bill and data version to DiningChangeTable. If that succeeds,
 * the registered listener is notified and the dialog closes. If it fails, the error message is
 * shown and the dialog stays open.
 */
package obmevex.pad.ui.service.dininghome;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import obmevex.common.service.ServiceValue;
import obmevex.pad.R;
import obmevex.pad.common.UtilHelper;
import obmevex.pad.db.entity.DiningBillViewDb;
import obmevex.pad.db.entity.DiningTableViewDb;
import obmevex.pad.service.DiningService;
import obmevex.pad.service.DiningTableService;
import obmevex.pad.ui.diningbill.GridViewTableAdapter;

public class ChangeTableDialog extends Dialog {

	private Button btnCancel = null;
	private Button btnOk = null;
	private TextView textTableName = null;

	private GridView mGridViewDiningTable = null;
	private GridViewTableAdapter mGridViewTableAdapter = null;

	/**
	 * This is sent with the change request. It keeps its initial value unless setParameter finds
	 * the bill.
	 */
	private String dataVersion = "";

	private List<DiningTableViewDb> waitingTables = null;
	private Context mContext = null;
	private String sourceTableID = "";
	private String billID = "";

	private OnTableChangeListener onTableChangeListener = null;
	private AdapterView.OnItemClickListener onTableItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The adapter's position drives getSelectItem in the OK handler. The view's selected
			// flag only controls the on-screen highlight after the helper call on the grid.
			mGridViewTableAdapter.setSelectPosition(position);
			UtilHelper.gridViewChildUnSelected(mGridViewDiningTable,
					R.id.rlTableBox);
			view.setSelected(true);
		}
	};
	private android.view.View.OnClickListener onBtnCloseClickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dismiss();
		}
	};
	private android.view.View.OnClickListener onBtnOkClickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The adapter is null when the table list failed to load, so that case is handled the
			// same as having no selection.
			DiningTableViewDb diningTableViewDb = mGridViewTableAdapter == null ? null : mGridViewTableAdapter.getSelectItem();
			if (diningTableViewDb == null)
			{
				Toast.makeText(mContext, "请选择一个需要换台的餐台！", Toast.LENGTH_LONG).show();
			}
			else
			{
				String targetTableID = diningTableViewDb.TableID;
				// The call is made inline in the click handler, so the dialog waits for the
				// service result before reacting.
				ServiceValue serviceValue = new DiningService().DiningChangeTable(sourceTableID, targetTableID,billID,dataVersion);
				if (!serviceValue.Success)
				{
					Toast.makeText(mContext, serviceValue.ErrMessage, Toast.LENGTH_LONG).show();
				}
				else
				{
					// The listener runs before the dialog is dismissed and gets the IDs that were
					// sent to the service.
					if (onTableChangeListener != null)
					{
						onTableChangeListener.onChanged(sourceTableID, targetTableID);
					}
					Toast.makeText(mContext, "您已成功的更换餐台到["+diningTableViewDb.Name+"]", Toast.LENGTH_LONG).show();
					dismiss();
				}
			}
			
		}
	};
	
	public ChangeTableDialog(Context context) {
		super(context, R.style.NoTitleDialog);
		mContext = context;
		setContentView(R.layout.dininghome_changetabledialog);

		mGridViewDiningTable = (GridView) findViewById(R.id.gvTable);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(onBtnCloseClickListener);

		btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(onBtnOkClickListener);

		mGridViewDiningTable.setOnItemClickListener(onTableItemClickListener);
		textTableName = (TextView) findViewById(R.id.textTableName);

		// A null list is treated as lost connectivity. In that case no adapter is set, and the OK
		// handler finds no selected table.
		waitingTables = new DiningTableService().getWaitingTable("", "");
		if (this.waitingTables == null)
			Toast.makeText(mContext, "网络已断开，请查看Wifi信号是否正常！",
					Toast.LENGTH_SHORT).show();
		else {
			mGridViewTableAdapter = new GridViewTableAdapter(mContext,
					waitingTables);
			mGridViewTableAdapter.setIsShowTypeName(true);
			mGridViewDiningTable.setAdapter(mGridViewTableAdapter);
			
			// Resizing happens only when the tables loaded. Example: a 1280×800 display gives a
			// 1024×640 dialog, because the integer cast truncates each dimension.
			WindowManager m = getWindow().getWindowManager();  
			Display d = m.getDefaultDisplay();  //为获取屏幕宽、高  
			android.view.WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值 
			p.width = (int) (d.getWidth() * 0.8); 
			p.height = (int) (d.getHeight() * 0.8); 
			getWindow().setAttributes(p);

		}
	}

	/**
	 * Must be called before OK is pressed. Otherwise the change request is sent with the initial
	 * empty source table and bill IDs.
	 */
	public void setParameter(String tableID,String billID) {
		this.sourceTableID = tableID;
		this.billID = billID;
		DiningBillViewDb dingingBill = new DiningService().GetDiningBillByID(billID);
		// If the bill is not found, the data version and the shown table name both keep their
		// earlier values.
		if (dingingBill != null)
		{
			this.dataVersion = dingingBill.DataVersion;
			textTableName.setText("["+dingingBill.TableName+"]");
		}
	}

	/**
	 * Only one listener is kept: a later call replaces the earlier one, and passing null turns off
	 * notification.
	 */
	public void setOnTableChangeListener(OnTableChangeListener onChangeListener)
	{
		this.onTableChangeListener = onChangeListener;
	}
	public interface OnTableChangeListener
	{
		public void onChanged(String sourceTableID,String targetTableID);
	}

}
