/*
 * Receives NumericKeyboard value updates and its OK (acYes) or close (acClose) actions.
 */
package obmevex.common.ui.widget;

public interface OnNumericKeyboardChangedListener {
	enum Action {
		acClose, acYes
	};
    public void onChanged(double value);

    public void onAction(Action action);
}
