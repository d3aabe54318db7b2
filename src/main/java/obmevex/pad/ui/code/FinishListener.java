package obmevex.pad.ui.code;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Closes the activity from a dialog, whether its button is pressed or the dialog is cancelled.
 */
public class FinishListener implements DialogInterface.OnClickListener,
		DialogInterface.OnCancelListener {

	private final Activity mActivity;

	public FinishListener(Activity activity) {
		mActivity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		mActivity.finish();
	}

	public void onCancel(DialogInterface dialog) {
		mActivity.finish();
	}
}
