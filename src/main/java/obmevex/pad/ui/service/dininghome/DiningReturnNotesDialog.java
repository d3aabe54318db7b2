/*
 * Lets the user enter a memo through the same flow as DiningNotesDialog, but stored memos are
 * fetched and saved with DiningService under the REFUND_DISH_MEMO key. It uses its own layout and
 * a wider window. Tapping a stored memo copies it into the field. OK passes the text to SaveMemo
 * and to an optional OnMemoChangeListener, then closes.
 */
package obmevex.pad.ui.service.dininghome;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import java.util.List;

import obmevex.common.Util;
import obmevex.pad.R;
import obmevex.pad.service.DiningService;

public class DiningReturnNotesDialog extends Dialog {
	private EditText editMemo = null;
	private GridView gvDiningMemo = null;
	private Button btnCancel = null;
	private Button btnOk = null;
	private Button btnClear = null;
	private ArrayAdapter<String> arrayAdapter = null;
	private List<String> mMemos = null;

	private Context mContext = null;

	/**
	 * A separate nested type from DiningNotesDialog's listener, so callers implement this one for
	 * this dialog.
	 */
	public interface OnMemoChangeListener {
		public void onChanged(String memo);
	}

	private OnMemoChangeListener onMemoChangeListener = null;

	public DiningReturnNotesDialog(Context context) {
		super(context, R.style.NoTitleDialog);
		mContext = context;
		this.setContentView(R.layout.dialog_dish_line_returnnotes);

		editMemo = (EditText) this.findViewById(R.id.editMemo);
		gvDiningMemo = (GridView) this.findViewById(R.id.gvMemo);
		btnCancel = (Button) this.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(onBtnCloseClickListener);
		btnOk = (Button) this.findViewById(R.id.btnOk);
		btnOk.setOnClickListener(onBtnOkClickListener);
		btnClear = (Button) this.findViewById(R.id.btnClear);
		btnClear.setOnClickListener(onClearClickListener);

		gvDiningMemo.setOnItemClickListener(onItemClickListener);

		DiningService diningService = new DiningService();
		// Null is the only case that shows the connection toast; the grid then has no adapter, so
		// there are no items to tap.
		mMemos = diningService.getMemos("REFUND_DISH_MEMO");
		if (mMemos == null) {
			Toast.makeText(mContext, "网络已断开，请查看Wifi信号是否正常！",
					Toast.LENGTH_SHORT).show();
		} else {
			arrayAdapter = new ArrayAdapter<String>(context,
					R.layout.listitem_diningnotes, R.id.ItemText, mMemos);
			gvDiningMemo.setAdapter(arrayAdapter);

			WindowManager m = getWindow().getWindowManager();
			Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
			android.view.WindowManager.LayoutParams p = getWindow()
					.getAttributes(); // 获取对话框当前的参数值
			// Example: on a 1280 by 800 display the dialog becomes 1228 by 640, since the int cast
			// truncates 1228.8.
			p.width = (int) (d.getWidth() * 0.96); // 宽度设置为屏幕的0.96
			p.height = (int) (d.getHeight() * 0.8); // 高度设置为屏幕的0.8
			getWindow().setAttributes(p); // 设置生效
		}
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position indexes mMemos directly because the adapter was built on that same
			// list.
			String memo = mMemos.get(position);
			if (!Util.IsEmpty(memo)) {
				editMemo.setText(memo);
			}
		}
	};

	private View.OnClickListener onBtnCloseClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			dismiss();
		}
	};

	private View.OnClickListener onBtnOkClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			String memo = editMemo.getText().toString();
			// 数据存储起来，是为了下次打开NOTES时出现
			DiningService diningService = new DiningService();
			// Passed to SaveMemo even if empty; the listener gets the identical string before the
			// dialog is dismissed.
			diningService.SaveMemo(memo, "REFUND_DISH_MEMO");
			if (onMemoChangeListener != null) {
				onMemoChangeListener.onChanged(memo);
			}
			dismiss();
		}
	};

	private View.OnClickListener onClearClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Clears only the field; nothing is saved or reported until OK is pressed.
			editMemo.setText("");
		}
	};

	public void setOnMemoChangeListener(OnMemoChangeListener onChangeListener) {
		this.onMemoChangeListener = onChangeListener;
	}

	public void setMemo(String memo) {
		// Overwrites the field; call after construction, once editMemo has been bound.
		editMemo.setText(memo);
	}

}
