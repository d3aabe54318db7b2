/*
 * A modal dialog where the user edits how much of one bill line is given free. editGiftDiningLine
 * loads a line and prefills the fields. A numeric keyboard popup writes into the gift-quantity
 * text. Confirming, through the OK button or the keyboard's yes action, moves quantity between
 * Quantity and GiveQty on that same line object. It then dismisses and passes the changed line to
 * the close listener.
 */
package obmevex.pad.ui.service.dininghome;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import obmevex.common.Util;
import obmevex.common.ui.widget.NumericKeyboard;
import obmevex.common.ui.widget.OnNumericKeyboardChangedListener;
import obmevex.pad.R;
import obmevex.pad.db.entity.DiningBillLineViewDb;
import obmevex.pad.ui.diningmenu.OnLineEditDialogCloseListenner;

/**
 * 编辑赠菜数量对话框
 *
 */
public class DishLineGiftDialog extends Dialog {
	private Context context = null;
	/**
	 * The line being edited. Confirm changes it in place, so the caller's object holds the new
	 * quantities even before the listener runs.
	 */
	private DiningBillLineViewDb mDiningBillLineDb = null;
	private Button mBtnOk = null;// 确定
	private Button mBtnCancel = null;// 取消
	private Button mBtnCancel1 = null;// 取消
	private LinearLayout mLayKeyboard = null;
	private TextView mTextDishName = null;// 菜品名称
	private TextView mTextGiftQty = null;// 赠送数量
	private TextView mTextCanGiftQty = null;// 可赠数量
	/**
	 * The upper bound for the gift quantity, fixed when the line is loaded as Quantity plus the
	 * existing GiveQty.
	 */
	private double mCanGiftQty = 0;
	private NumericKeyboard numericKeyboard = null;
	private OnLineEditDialogCloseListenner mOnDialogCloseListenner = null;

	public DishLineGiftDialog(Context context) {
		super(context, R.style.NoTitleDialog);
		this.context = context;
		setContentView(R.layout.dialog_dish_line_gift);
		// Because the dialog is not cancelable, the framework does not close it on back or outside
		// touches. The back key is handled in onKeyDown instead.
		setCancelable(false);
		mBtnOk = (Button) findViewById(R.id.btnOk);
		mBtnCancel = (Button) findViewById(R.id.btnCancel);
		mBtnCancel1 = (Button) findViewById(R.id.btnCancel1);
		mBtnOk.setOnClickListener(onOkClickListener);
		mBtnCancel.setOnClickListener(onCancelClickListener);
		// Both cancel buttons only dismiss. The line is left as it was and the close listener is
		// not called.
		mBtnCancel1.setOnClickListener(onCancelClickListener);

		mLayKeyboard = (LinearLayout) findViewById(R.id.llay_Keyboard);
		mTextDishName = (TextView) findViewById(R.id.textDishName);
		mTextGiftQty = (TextView) findViewById(R.id.textGiftQty);
		mTextGiftQty.setOnClickListener(onGiftQtyClickListener);
		mTextCanGiftQty = (TextView) findViewById(R.id.textCanGiftQty);

		// The keyboard popup is built once and reused for every show. Its yes action leads to the
		// same confirm path as the OK button.
		numericKeyboard = new NumericKeyboard(getContext());
		numericKeyboard
				.setOnNumericKeyboardChangedListener(onNumericKeyboardChangedListener);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Simulates a tap on the quantity field so the keyboard opens when the dialog gains focus.
		// The call toggles, so gaining focus while the keyboard is showing hides it.
		if (hasFocus) {
			onGiftQtyClickListener.onClick(null);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back dismisses without telling the close listener. Every key, back included, is still
		// reported as not consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dismiss();
		}
		return false;
	}

	// 打开编辑赠菜数量对话框
	public void editGiftDiningLine(DiningBillLineViewDb billLineDb) {
		// This must run before confirming, because updateGiftQty reads both this line and
		// mCanGiftQty.
		this.mDiningBillLineDb = billLineDb;

		mTextDishName.setText(mDiningBillLineDb.ProductName);

		// Example: Quantity 3 with GiveQty 1 allows up to 4 to be given.
		mCanGiftQty = mDiningBillLineDb.Quantity + mDiningBillLineDb.GiveQty;
		mTextCanGiftQty.setText(Util.FormatQty(mCanGiftQty));

		// An existing gift amount is prefilled. Otherwise the whole remaining Quantity is proposed
		// as the gift.
		if (mDiningBillLineDb.GiveQty > 0) {
			mTextGiftQty.setText(Util
					.FormatQty(mDiningBillLineDb.GiveQty));
		} else {
			mTextGiftQty.setText(Util
					.FormatQty(mDiningBillLineDb.Quantity));
		}
	}

	// 更新赠菜数量
	private boolean updateGiftQty() {
		boolean result = false;
		// Parses the text that the keyboard popup wrote into the quantity view.
		double giftQty = Double.parseDouble(mTextGiftQty.getText().toString());
		// Input outside 0 through mCanGiftQty only shows a toast and returns false, so the dialog
		// stays open.
		if (giftQty > mCanGiftQty) {
			Toast.makeText(context, "您输入的赠送数量超过了可赠数量！",
					Toast.LENGTH_SHORT).show();
		} else if (giftQty < 0) {
			Toast.makeText(context, "您输入的赠送数量应该大于等于0！",
					Toast.LENGTH_SHORT).show();
		} else {
			// The total stays constant. Example: with a bound of 4 and input 3, Quantity becomes 1
			// and GiveQty becomes 3.
			mDiningBillLineDb.Quantity = mCanGiftQty - giftQty;
			mDiningBillLineDb.GiveQty = giftQty;
			// Amounts are recomputed only after both quantities are set, so they reflect the new
			// split.
			mDiningBillLineDb.cacluateAmount();
			result = true;
		}
		return result;
	}

	private View.OnClickListener onGiftQtyClickListener = new View.OnClickListener() {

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
					numericKeyboard.setInputTextView(mTextGiftQty);
					// The popup takes the size of the placeholder layout and is drawn at that
					// layout's window position, shifted 10 dp up.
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
			// Only the yes action has an effect; all other keyboard actions are ignored here.
			if (action == Action.acYes) {
				onOkClickListener.onClick(null);
			}
		}
	};

	private View.OnClickListener onOkClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The dialog dismisses and notifies only when the update was accepted.
			if (updateGiftQty()) {
				dismiss();
				// The listener is optional. Without one, the edit still lands in the line object.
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
