/*
 * Popup numeric keypad with a small running add/subtract calculator that edits the value shown in
 * an attached TextView. Digit keys append to inputText, an unformatted string; the view shows it
 * with grouping and up to two decimals, and the listener gets onChanged after each display update.
 * Add and subtract fold the current entry into lastCalValue through CalculateValue, then record
 * the operator and set IsFlagCalc so the next digit starts a fresh entry. OK applies the pending
 * operator, dismissing the popup only when none is pending. Digit keys read inputText, so
 * setInputTextView or setNumeric must run before the first digit.
 */
package obmevex.common.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.text.DecimalFormat;

import obmevex.common.R;
import obmevex.common.Util;

public class NumericKeyboard extends PopupWindow {

	/**
	 * Pending operation for CalculateValue; with Null the entry simply replaces lastCalValue.
	 */
	private enum Operator{
		Null,
		Add,
		Subt
	}
	private LinearLayout mLayout;
	
	private Context mContext = null;
	
	private Button btnClose = null;
	
	private Button btn0 = null;
	private Button btn1 = null;
	private Button btn2 = null;
	private Button btn3 = null;
	private Button btn4 = null;
	private Button btn5 = null;
	private Button btn6 = null;
	private Button btn7 = null;
	private Button btn8 = null;
	private Button btn9 = null;
	private Button btn_dot = null;
	private Button btn_subt = null;
	private Button btn_add = null;
	private Button btn_clear = null;
	
	private Button btn_Ok = null;
	
	/**
	 * Raw entry without grouping, such as "1234.5"; every key edits it and every report parses it.
	 */
	private String inputText;
	
	/**
	 * Running total that the next operator combines with the current entry.
	 */
	private double lastCalValue = 0.0;
	private Operator operator = Operator.Null;
	/**
	 * True right after an operator key or setInputTextView: the next digit clears the entry first,
	 * and further operator keys only swap the operator.
	 */
	private boolean IsFlagCalc = false;
	

	private TextView inputTextView = null;
	private OnNumericKeyboardChangedListener onNumericKeyboardChangedListener = null;
	
	
	public NumericKeyboard(Context context) {
		super(context);
		
		this.mContext = context;
		LayoutInflater mInflater = LayoutInflater.from(context);
		this.mLayout = (LinearLayout) mInflater.inflate(R.layout.numerickeyboard, null);
        
        this.btn0 	 = (Button) this.mLayout.findViewById(R.id.keyboard_btn0);
        this.btn1 	 = (Button) this.mLayout.findViewById(R.id.keyboard_btn1);
        this.btn2 	 = (Button) this.mLayout.findViewById(R.id.keyboard_btn2);
        this.btn3 	 = (Button) this.mLayout.findViewById(R.id.keyboard_btn3);
        this.btn4 	 = (Button) this.mLayout.findViewById(R.id.keyboard_btn4);
        this.btn5 	 = (Button) this.mLayout.findViewById(R.id.keyboard_btn5);
        this.btn6 	 = (Button) this.mLayout.findViewById(R.id.keyboard_btn6);
        this.btn7 	 = (Button) this.mLayout.findViewById(R.id.keyboard_btn7);
        this.btn8 	 = (Button) this.mLayout.findViewById(R.id.keyboard_btn8);
        this.btn9 	 = (Button) this.mLayout.findViewById(R.id.keyboard_btn9);
        this.btn_subt = (Button) this.mLayout.findViewById(R.id.keyboard_btn_subt);
        this.btn_add = (Button) this.mLayout.findViewById(R.id.keyboard_btn_add);
        this.btn_clear = (Button) this.mLayout.findViewById(R.id.keyboard_btn_c);
        this.btn_dot = (Button) this.mLayout.findViewById(R.id.keyboard_btn_dot);
        this.btn_Ok  = (Button) this.mLayout.findViewById(R.id.keyboard_btn_ok);
        this.btnClose = (Button) this.mLayout.findViewById(R.id.btnClose);
        
        
        this.btn0.setOnClickListener(this.onBtnNumClickListener);
        this.btn1.setOnClickListener(this.onBtnNumClickListener);
        this.btn2.setOnClickListener(this.onBtnNumClickListener);
        this.btn3.setOnClickListener(this.onBtnNumClickListener);
        this.btn4.setOnClickListener(this.onBtnNumClickListener);
        this.btn5.setOnClickListener(this.onBtnNumClickListener);
        this.btn6.setOnClickListener(this.onBtnNumClickListener);
        this.btn7.setOnClickListener(this.onBtnNumClickListener);
        this.btn8.setOnClickListener(this.onBtnNumClickListener);
        this.btn9.setOnClickListener(this.onBtnNumClickListener);
        
        this.btn_dot.setOnClickListener(this.onBtnDotClickListener);
        this.btn_clear.setOnClickListener(this.onBtnClearClickListener);
        this.btn_subt.setOnClickListener(this.onBtnSubtClickListener);
        this.btn_add.setOnClickListener(this.onBtnAddClickListener);
        this.btn_Ok.setOnClickListener(this.onBtnOkClickListener);
        this.btnClose.setOnClickListener(this.onBtnCloseClickListener);
        this.setOnDismissListener(this.onDismissListener);
        
        setContentView(mLayout);
        this.setWidth(LayoutParams.FILL_PARENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);
        Drawable dw = mContext.getResources().getDrawable(R.color.untransparent);
        this.setBackgroundDrawable(dw);
        this.setOutsideTouchable(true);
	}
	
	/**
	 * Appends the pressed button's tag string. Two-decimal check: for "12.3", indexOf('.') is 2
	 * and 4-2=2 is not over 2, so "12.34" is built; then 5-2=3 blocks further digits.
	 */
	private View.OnClickListener onBtnNumClickListener = new View.OnClickListener() {
		public void onClick(View arg0) {
			// Starting a new operand: the cleared entry is shown directly, so this step does not
			// call onChanged.
			if(IsFlagCalc){
				inputText = "";
				if(inputTextView != null)
					inputTextView.setText(new DecimalFormat("#,##0.0#").format(Util.parseDouble(inputText)));
				IsFlagCalc = false;
			}
			// At most two digits after the decimal point
			if (!(inputText.indexOf('.')>=0 && (inputText.length()-inputText.indexOf('.'))>2)){
				String tag = (String) arg0.getTag();
				inputText = inputText + tag;
				setInputTextViewValue();
			}
		}
	};
	
	/**
	 * Only edits inputText; the display updates with the next digit. A second dot is ignored.
	 */
	private View.OnClickListener onBtnDotClickListener = new View.OnClickListener() {
		public void onClick(View arg0) {
			if(!(inputText.indexOf('.') >=0)){
				inputText = inputText + '.';
			}
		}
	};
	
	
	private View.OnClickListener onBtnAddClickListener = new View.OnClickListener() {
		public void onClick(View arg0) {
			// With IsFlagCalc set no operand was typed since the last operator, so only the
			// operator changes: 5, +, -, 3, OK gives 2.
			if(IsFlagCalc){
				
			}else{
				CalculateValue();
			}
			
			operator = Operator.Add;
			IsFlagCalc = true;
		}
	};

	private View.OnClickListener onBtnSubtClickListener = new View.OnClickListener() {
		public void onClick(View arg0) {
			if(IsFlagCalc){
				
			}else{
				CalculateValue();
			}
			
			operator = Operator.Subt;
			IsFlagCalc = true;
		}
	};
	
	/**
	 * With an operator pending, OK evaluates and leaves the popup open; a second OK finds Null and
	 * dismisses. Dismissing also runs onDismissListener, which reports the value as well.
	 */
	private View.OnClickListener onBtnOkClickListener = new View.OnClickListener() {
		public void onClick(View arg0) {
			CalculateValue();
			if(operator == Operator.Null){
				dismiss();
			}
			else
				operator = Operator.Null;
			
			if(onNumericKeyboardChangedListener != null){
				onNumericKeyboardChangedListener.onChanged(Util.parseDouble(inputText));
				onNumericKeyboardChangedListener.onAction(OnNumericKeyboardChangedListener.Action.acYes);
			}
		}
	};
	
	/**
	 * Resets entry, operator and total; onChanged fires only when a view is attached.
	 */
	private View.OnClickListener onBtnClearClickListener = new View.OnClickListener() {
		public void onClick(View arg0) {
			IsFlagCalc = false;
			inputText = "";
			setInputTextViewValue();
			operator = Operator.Null;
			lastCalValue = 0.0;
		}
	};
	
	/**
	 * Closes without applying a pending operator; onDismiss still reports the current entry, then
	 * acClose follows.
	 */
	private View.OnClickListener onBtnCloseClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			dismiss();
			if(onNumericKeyboardChangedListener != null)
				onNumericKeyboardChangedListener.onAction(OnNumericKeyboardChangedListener.Action.acClose);
		}
	};
	
	private PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {
		public void onDismiss() {
			if(onNumericKeyboardChangedListener != null)
				onNumericKeyboardChangedListener.onChanged(Util.parseDouble(inputText));
		}
	};

	
	/**
	 * Both display and onChanged are skipped without a view. "#,##0.0#" shows 1234 as "1,234.0"
	 * and 1234.567 as "1,234.57".
	 */
	private void setInputTextViewValue(){
		if(inputTextView != null){
			inputTextView.setText(new DecimalFormat("#,##0.0#").format(Util.parseDouble(inputText)));

			if(onNumericKeyboardChangedListener != null)
				onNumericKeyboardChangedListener.onChanged(Util.parseDouble(inputText));
		}
	}
	
	/**
	 * Returns 0.0 when parsing throws NumberFormatException.
	 */
	public double getNumeric() {
		double d = 0.0;
		try { d = Util.parseDouble(inputText); } catch(NumberFormatException e) { }
		return d;
	}

	/**
	 * Zero becomes an empty entry so the first digit replaces it; other values use "#.##" without
	 * grouping, e.g. 3.456 becomes "3.46" and 12.0 becomes "12".
	 */
	public void setNumeric(double numeric) {
		if(numeric == 0){
			inputText = "";
		}
		else
			inputText = new DecimalFormat("#.##").format(numeric);
		
	}

	public TextView getInputTextView() {
		return inputTextView;
	}

	/**
	 * The view must be non-null. Text starting with a digit is parsed as a number, anything else
	 * as currency. Setting IsFlagCalc and lastCalValue makes the seeded value the first operand:
	 * the first digit starts a new entry, and + or - skips recalculation.
	 */
	public void setInputTextView(TextView inputTextView) {
		this.inputTextView = inputTextView;
		double value = 0;
		String textValue = inputTextView.getText().toString();
		if(!Util.IsEmpty(textValue)){
			if(Character.isDigit(textValue.charAt(0))){
				value = Util.parseDouble(textValue);
			}else
			{
				value = Util.parseCurrency(textValue);
			}
		}
		
		setNumeric(value);
		IsFlagCalc = true;
		lastCalValue = value;
	}


	public void setOnNumericKeyboardChangedListener(OnNumericKeyboardChangedListener onNumericKeyboardChangedListener) {
		this.onNumericKeyboardChangedListener = onNumericKeyboardChangedListener;
	}


	/**
	 * Example: lastCalValue 10, operator Subt, inputText "2.5" gives 7.5, stored as the new total
	 * and shown as "7.5" ("0.##" would show 7 as "7"). The operator is left unchanged for the
	 * caller to reset.
	 */
	private void CalculateValue(){
		Double value = Util.parseDouble(inputText);
		if(operator == Operator.Add)
			value = lastCalValue + value;
		else if(operator == Operator.Subt){
			value = lastCalValue - value;
		}
		lastCalValue = value;				
		DecimalFormat df = new DecimalFormat("0.##");
		inputText = df.format(value);
		setInputTextViewValue();
	}
}
