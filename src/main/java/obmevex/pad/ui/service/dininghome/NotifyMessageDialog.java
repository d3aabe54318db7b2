/*
 * Shows the notification list in a modal dialog with no title, sized to 80% of the screen in each
 * dimension. Tapping an unread message marks it as viewed and greys its icon at once. The close
 * and cancel buttons both just dismiss the dialog.
 */
package obmevex.pad.ui.service.dininghome;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import obmevex.common.service.notify.NotifyMessage;
import obmevex.pad.R;

public class NotifyMessageDialog  extends Dialog {
	private Context context = null;

	private ListView lvMessage = null;
	private Button btnClose = null;
	private Button btnCancel = null;
	private NotifyMessageAdapter adapter = null;
	


	public NotifyMessageDialog(Context ctx) {
		super(ctx, R.style.NoTitleDialog);
		this.context = ctx;
		// The content view must be set before the findViewById calls below, because they look up
		// views in this layout.
		setContentView(R.layout.dialog_notify_message);
		// The back key and taps outside the dialog do not close it; only the two buttons do.
		setCancelable(false);

		lvMessage  = (ListView) this.findViewById(R.id.lvMessage);
		lvMessage.setOnItemClickListener(onMessageItemClickListener);
		btnClose = (Button) this.findViewById(R.id.btnClose);
		btnClose.setOnClickListener(onBtnCloseClickListener);
		btnCancel = (Button) this.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(onBtnCloseClickListener);
		adapter = new NotifyMessageAdapter(ctx);
		lvMessage.setAdapter(adapter);
	
		WindowManager windowManager = getWindow().getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// On a 1280 by 800 display this gives 1024 by 640; the int cast drops any fraction.
		lp.width = (int) (display.getWidth() * 0.8);
		lp.height = (int) (display.getHeight() * 0.8);
		getWindow().setAttributes(lp);
	}

 
	/**
	 * Field initializers run before the constructor body, so this listener already exists when the
	 * constructor attaches it.
	 */
	private AdapterView.OnItemClickListener onMessageItemClickListener = new AdapterView.OnItemClickListener(){

		public void onItemClick(AdapterView parent, View view, int position,
				long id) {
			 
			NotifyMessage message = (NotifyMessage)parent.getItemAtPosition(position);
			// Messages that are already viewed are left alone. The icon is changed directly on the
			// tapped row because the adapter is not notified; the adapter would also pick the grey
			// icon from the flag on its next bind.
			if(!message.isViewed()){	
				message.setViewed(true);
				ImageView imgMessageIcon  = (ImageView)view.findViewById(R.id.imgMessageIcon);		
				imgMessageIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.icon_mail_gray));
			 
			}
		 
			
		}
		
	};

	/**
	 * Shared by both buttons, so closing and cancelling behave the same.
	 */
	private View.OnClickListener onBtnCloseClickListener = new View.OnClickListener(){

		public void onClick(View v) {
			dismiss();
			
		}
		
	};


}
