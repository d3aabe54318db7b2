/*
 * A modal dialog for returning some of one bill line's quantity with a reason.
 * editReturnDiningLine loads the line, the quantity prefill and any saved notes. The quantity
 * field opens a numeric keyboard popup, and the notes row opens a DiningReturnNotesDialog whose
 * callback writes the memo back. Confirming checks the amount and requires notes for a non-zero
 * return. It then moves quantity from Quantity to ReturnQty, adjusts package component quantities
 * in the local database for package lines, and passes the changed line to the close listener.
 */
package obmevex.pad.ui.service.dininghome;

import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import obmevex.common.Util;
import obmevex.common.ui.widget.NumericKeyboard;
import obmevex.common.ui.widget.OnNumericKeyboardChangedListener;
import obmevex.pad.R;
import obmevex.pad.db.ObmevexDbHelper;
import obmevex.pad.db.ProductAssembleDbService;
import obmevex.pad.db.entity.DiningBillLineViewDb;
import obmevex.pad.ui.diningmenu.OnLineEditDialogCloseListenner;

/**
 * 退菜弹出界面
 * 
 */
public class DishLineReturnDialog extends Dialog {
	private Context context = null;
	/**
	 * The line being edited. Confirm changes it in place, so the caller's object holds the new
	 * values.
	 */
	private DiningBillLineViewDb mDiningBillLineDb = null;
	private Button mBtnOk = null;// 确定
	private Button mBtnCancel = null;// 取消
	private Button mBtnCancel1 = null;// 取消
	private LinearLayout mLayKeyboard = null;
	private TextView mTextDishName = null;// 菜品名称
	private TextView mTextReturnQty = null;// 退菜数量
	private TextView mTextCanReturnQty = null;// 可退数量
	private TextView mTextReturnNotes = null;// 退菜理由
	private RelativeLayout mRlayReturnNotes = null;

	/**
	 * The upper bound for the return amount, fixed at load time as Quantity plus the existing
	 * ReturnQty.
	 */
	private double mCanReturnQty = 0;
	private NumericKeyboard numericKeyboard = null;
	private OnLineEditDialogCloseListenner mOnDialogCloseListenner = null;

	public DishLineReturnDialog(Context context) {
		super(context, R.style.NoTitleDialog);
		this.context = context;
		setContentView(R.layout.dialog_dish_line_return);
		// Because the dialog is not cancelable, the framework ignores outside touches and its own
		// back handling. onKeyDown deals with back instead.
		setCancelable(false);
		mBtnOk = (Button) findViewById(R.id.btnOk);
		mBtnCancel = (Button) findViewById(R.id.btnCancel);
		mBtnCancel1 = (Button) findViewById(R.id.btnCancel1);
		mBtnOk.setOnClickListener(onOkClickListener);
		mBtnCancel.setOnClickListener(onCancelClickListener);
		// Both cancel buttons only dismiss, leaving the line unchanged and the listener uncalled.
		mBtnCancel1.setOnClickListener(onCancelClickListener);

		mLayKeyboard = (LinearLayout) findViewById(R.id.llay_Keyboard);
		mTextDishName = (TextView) findViewById(R.id.textDishName);
		mTextReturnQty = (TextView) findViewById(R.id.textReturnQty);
		mTextReturnQty.setOnClickListener(onReturnQtyClickListener);
		mTextCanReturnQty = (TextView) findViewById(R.id.textCanReturnQty);
		mTextReturnNotes = (TextView) findViewById(R.id.textReturnNotes);
		mRlayReturnNotes = (RelativeLayout) findViewById(R.id.rlayReturnNotes);
		mRlayReturnNotes.setOnClickListener(onReturnNotesClickListener);
		// The keyboard popup is built once and reused. Its yes action confirms the same way as the
		// OK button.
		numericKeyboard = new NumericKeyboard(getContext());
		numericKeyboard
				.setOnNumericKeyboardChangedListener(onNumericKeyboardChangedListener);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Toggles the keyboard whenever the dialog window gains focus. This includes regaining
			// focus after the notes dialog closes, and it hides the keyboard if it is already
			// showing.
			onReturnQtyClickListener.onClick(null);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back dismisses without notifying the listener. False is returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dismiss();
		}
		return false;
	}

	private DiningReturnNotesDialog.OnMemoChangeListener onNotesChangeListener = new DiningReturnNotesDialog.OnMemoChangeListener() {

		@Override
		public void onChanged(String memo) {
			// The chosen memo only updates the visible text. It reaches the line object on a
			// successful confirm.
			mTextReturnNotes.setText(memo);
		}
	};

	private View.OnClickListener onReturnNotesClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			DiningReturnNotesDialog notesDialog = new DiningReturnNotesDialog(
					DishLineReturnDialog.this.getContext());
			notesDialog.setOnMemoChangeListener(onNotesChangeListener);
			// Seeds the notes dialog with the current text so an earlier reason can be edited.
			notesDialog.setMemo(mTextReturnNotes.getText().toString());
			notesDialog.show();
		}
	};

	// 打开退菜对话框
	public void editReturnDiningLine(DiningBillLineViewDb billLineDb) {
		this.mDiningBillLineDb = billLineDb;

		mTextDishName.setText(mDiningBillLineDb.ProductName);

		// Example: Quantity 5 with ReturnQty 2 allows up to 7 to be returned.
		mCanReturnQty = mDiningBillLineDb.Quantity + mDiningBillLineDb.ReturnQty;
		mTextCanReturnQty.setText(Util.FormatQty(mCanReturnQty));

		// An existing return amount is prefilled; otherwise the whole remaining Quantity is
		// proposed.
		if (mDiningBillLineDb.ReturnQty > 0) {
			mTextReturnQty.setText(Util
					.FormatQty(mDiningBillLineDb.ReturnQty));
		} else {
			mTextReturnQty.setText(Util
					.FormatQty(mDiningBillLineDb.Quantity));
		}

		// Saved notes are loaded together with the quantity, so reopening the dialog keeps the
		// earlier reason.
		mTextReturnNotes.setText(billLineDb.ReturnNotes);
	}

	// 更新退菜数量
	private boolean updateReturnQty() {
		boolean result = false;
		double returnQty = Double.parseDouble(mTextReturnQty.getText()
				.toString());
		// Input outside 0 through mCanReturnQty only shows a toast, and the dialog stays open.
		if (returnQty > mCanReturnQty) {
			Toast.makeText(context, "您输入的退菜数量超过了可退数量！",
					Toast.LENGTH_SHORT).show();
		} else if (returnQty < 0) {
			Toast.makeText(context, "您输入的退菜数量应该大于等于0！",
					Toast.LENGTH_SHORT).show();
		} else {
			String returnNotes = mTextReturnNotes.getText().toString();
			// A reason is required only when something is returned. An input of 0 can be confirmed
			// with empty notes. When the reason is missing, this branch opens the notes dialog for
			// the user.
			if (Util.IsEmpty(returnNotes) && returnQty > 0) {
				Toast.makeText(context, "请输入退菜原因！", Toast.LENGTH_SHORT)
						.show();
				mRlayReturnNotes.performClick();
			} else {
				// The total stays constant. Example: with a bound of 7 and input 3, Quantity
				// becomes 4 and ReturnQty becomes 3.
				mDiningBillLineDb.Quantity = mCanReturnQty - returnQty;
				mDiningBillLineDb.ReturnQty = returnQty;
				mDiningBillLineDb.cacluateAmount();
				mDiningBillLineDb.ReturnNotes = returnNotes;
				// For package lines, the component quantities are scaled to the new Quantity. That
				// is why Quantity is assigned before this call.
				if(mDiningBillLineDb.IsPackage) {
					//update assemble
					SQLiteDatabase db = new ObmevexDbHelper(context).getWritableDatabase();
					ProductAssembleDbService productAssembleDbService = new ProductAssembleDbService(db);
					productAssembleDbService.adjustAssembleQtyByUnit(
							mDiningBillLineDb.getLineAssembles(),
							mDiningBillLineDb.Quantity,
							mDiningBillLineDb.Discount,
							mDiningBillLineDb.ProductID,
							mDiningBillLineDb.UnitID);
					db.close();
				}
				result = true;
			}
		}
		return result;
	}

	private View.OnClickListener onReturnQtyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (numericKeyboard != null) {
				// Tapping the quantity field while the keyboard is visible hides it; otherwise the
				// keyboard is shown.
				if (numericKeyboard.isShowing()) {
					numericKeyboard.dismiss();
				} else {
					int[] location = new int[2];
					mLayKeyboard.getLocationInWindow(location);
					numericKeyboard.setInputTextView(mTextReturnQty);
					// The popup takes the size of the placeholder layout and is drawn at its
					// window position, 10 dp higher.
					numericKeyboard.setWidth(mLayKeyboard.getWidth());
					numericKeyboard.setHeight(mLayKeyboard.getHeight());
					numericKeyboard
							.showAtLocation(
									mLayKeyboard,
									Gravity.NO_GRAVITY,
									location[0],
									location[1]
											- Util.dip2px(context, 10));
				}
			}
		}
	};

	private OnNumericKeyboardChangedListener onNumericKeyboardChangedListener = new OnNumericKeyboardChangedListener() {
		@Override
		public void onChanged(double newValue) {
			// 不用处理
		}

		@Override
		public void onAction(Action action) {
			// Only the yes action confirms; all other keyboard actions are ignored.
			if (action == Action.acYes) {
				onOkClickListener.onClick(null);
			}
		}
	};
	private View.OnClickListener onOkClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Dismiss and notification happen only after a fully accepted update, including the
			// notes check and the package adjustment.
			if (updateReturnQty()) {
				dismiss();
				if (mOnDialogCloseListenner != null) {
					mOnDialogCloseListenner
							.onDialogCloseSeccess(mDiningBillLineDb);
				}
			}
		}
	};

	private View.OnClickListener onCancelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};

	public OnLineEditDialogCloseListenner getOnDialogCloseListenner() {
		return mOnDialogCloseListenner;
	}

	public void setOnDialogCloseListenner(
			OnLineEditDialogCloseListenner mOnDialogCloseListenner) {
		this.mOnDialogCloseListenner = mOnDialogCloseListenner;
	}

}
