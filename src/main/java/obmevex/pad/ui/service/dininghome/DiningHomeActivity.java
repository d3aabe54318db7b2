/*
 * Runs the dining service screen. It swaps fragments in one container, either from the navigation
 * radio buttons or when a fragment asks through FragmentNavigatorInterface. It binds to
 * NotifyService and registers a receiver for its broadcast action. Each broadcast becomes a
 * NotifyMessage: dining messages are stored in the app context and passed to the shown
 * DiningHomeFragment so it can refresh tables, and network messages change the status icon and
 * play a sound. Every fragment is committed under the tag "fragment", so getCurrentFragment always
 * finds the one most recently placed in the container.
 */
package obmevex.pad.ui.service.dininghome;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import obmevex.common.ObmevexContext;
import obmevex.common.service.notify.NotifyConst;
import obmevex.common.service.notify.NotifyMessage;
import obmevex.common.service.notify.NotifyService;
import obmevex.pad.R;
import obmevex.pad.common.ObmevexAppContext;
import obmevex.pad.db.entity.DiningTableViewDb;
import obmevex.pad.service.ObmevexScreenService;
import obmevex.pad.ui.AudioPlay;
import obmevex.pad.ui.UserLoginActivity;
import obmevex.pad.ui.diningmenu.DiningMenuActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class DiningHomeActivity extends Activity implements FragmentNavigatorInterface {

	private final static String TAG = "DiningHomeActivity";
	private RadioGroup mRadioNaviButtonGroup = null;
	/**
	 * True only while onFragmentNavigated syncs the radio group. The checked-change listener then
	 * skips loading, so that syncing a button does not push a second copy of the fragment just
	 * shown.
	 */
	private boolean mLockNavibutton = false;
	/**
	 * Set by the exit dialog; onDestroy reads it to decide whether to stop the services and end
	 * the process.
	 */
	private boolean mIsExit = false;

	private Button btnMessage = null;
	private TextView txtAppName = null;
	private TextView txtUserName = null;
	private AudioPlay audioPlay = new AudioPlay();
	private ImageView mImageNet = null;
	private NotifyService notifyService = null;
	private NotifyReceiver notifyReceiver = null;
	private ObmevexAppContext mAppContext = null;
	
	/**
	 * Saved fragment state, keyed by fragment class name. It is created in onCreate and nulled in
	 * onDestroy, so it lasts only as long as this activity instance.
	 */
	private Bundle mStateFragment=null;
	
	/**
	 * Set to null in onDestroy after unbinding, so the null check there unbinds at most once.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			notifyService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is cast to NotifyService.NotifyBinder, so the service must return that
			// type from onBind.
			notifyService = ((NotifyService.NotifyBinder) service).getService();
			if (!notifyService.getIsRunning()) {
				notifyService.startLintener();
			}
			// A listener that is already online sends no notice, so its state is shown here.
			if (notifyService.getIsRunning()) {
				mImageNet.setImageResource(R.drawable.icon_online);
				txtAppName.setTextColor(getResources().getColorStateList(R.color.white));
			}
		}
	};	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_dinghome);
		mStateFragment=new Bundle();	
		
		mAppContext = (ObmevexAppContext) ObmevexAppContext.getcurrentContext();
		// Replaces the main thread's StrictMode policy with one that permits network access on
		// that thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitNetwork().build();
		StrictMode.setThreadPolicy(policy);
		// Must run before the listener setup below, because those lines use the view fields it
		// fills.
		findViewById();

		btnMessage.setOnClickListener(mOnBtnMessageClickListener);
		mRadioNaviButtonGroup
				.setOnCheckedChangeListener(onNaviButtonGroupCheckedChangeListener);
		// The first fragment also gets a back-stack entry, which is why onBackPressed treats a
		// count of one as the bottom of the stack.
		loadDiningHomeFragment(null);
		txtUserName.setOnClickListener(mOnUserNameClickListener);
		// onServiceConnected is called later on the main thread, so the views it touches are
		// already found by this point.
		BinderNotifyService();
		notifyReceiver = new NotifyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(NotifyService.BroadcastAction);
		registerReceiver(notifyReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		Log.w("DiningHomeActivity", "onDestroy~~~");
		if(serviceConnection!=null){
			this.unbindService(serviceConnection);
			serviceConnection = null;
		}
		// The receiver must be unregistered before notifyReceiver is nulled, because
		// unregisterReceiver needs the same instance that was registered.
		unregisterReceiver(notifyReceiver);
		audioPlay=null;
		mStateFragment=null;
		notifyService=null;
		notifyReceiver=null;
		super.onDestroy();
		// Only after the exit dialog: the screen and notify services are stopped once this
		// activity has unbound, then the process ends 200 ms later from a Handler on the main
		// thread.
		if (mIsExit) {
			Intent service = new Intent(this, ObmevexScreenService.class);
			stopService(service);
			Intent notifyServiceIntent = new Intent(this, NotifyService.class);
			stopService(notifyServiceIntent);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// 退出代码
					System.exit(0);
				}
			}, 200);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every return to the foreground, so a new login shows at once; for example, user
		// admin shows as "[ admin ]".
		txtUserName.setText("[ " + mAppContext.getUserName() + " ]");
	}

	protected void findViewById() {
		this.mRadioNaviButtonGroup = (RadioGroup) findViewById(R.id.radioNaviButtonGroup);
		this.mImageNet = (ImageView) this.findViewById(R.id.imageNet);
		this.txtAppName = (TextView) findViewById(R.id.txtServiceAppName);
		this.txtUserName = (TextView) this.findViewById(R.id.txtUserName);
		this.btnMessage = (Button) this.findViewById(R.id.btnMessage);
	}

	private Fragment getCurrentFragment() {
		// replace() removes the previous fragment, so at most one fragment holds this tag.
		// commit() runs later, so just after a load call this can still return the old fragment.
		return getFragmentManager().findFragmentByTag("fragment");
	}

	/**
	 * Each load method follows the same pattern: replace the container content and push a
	 * back-stack entry named after the fragment class. The bundle may be null.
	 */
	protected void loadDiningHomeFragment(Bundle bundle) {
		DiningHomeFragment fragment = new DiningHomeFragment();
		fragment.setArguments(bundle);
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction().replace(R.id.rlayFragmentContainer,
						fragment, "fragment");
		transaction.addToBackStack(DiningHomeFragment.class.getName());
		transaction.commit();
	}

	protected void loadOpenTableFragment(Bundle bundle) {
		OpenTableFragment fragment = new OpenTableFragment();
		fragment.setArguments(bundle);
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction().replace(R.id.rlayFragmentContainer,
						fragment, "fragment");
		transaction.addToBackStack(OpenTableFragment.class.getName());
		transaction.commit();
	}

	protected void loadAddBillSelectTableFragment(Bundle bundle) {
		AddBillSelectTableFragment fragment = new AddBillSelectTableFragment();
		fragment.setArguments(bundle);
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction().replace(R.id.rlayFragmentContainer,
						fragment, "fragment");
		transaction.addToBackStack(AddBillSelectTableFragment.class.getName());
		transaction.commit();
	}

	protected void loadAddBillFragment(Bundle bundle) {
		AddBillFragment fragment = new AddBillFragment();
		fragment.setArguments(bundle);
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction().replace(R.id.rlayFragmentContainer,
						fragment, "fragment");
		transaction.addToBackStack(AddBillFragment.class.getName());
		transaction.commit();
	}

	protected void loadDiningBillFragment(Bundle bundle) {
		DiningBillFragment fragment = new DiningBillFragment();
		fragment.setArguments(bundle);
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction().replace(R.id.rlayFragmentContainer,
						fragment, "fragment");
		transaction.addToBackStack(DiningBillFragment.class.getName());
		transaction.commit();
	}

	private void BinderNotifyService() {
		Intent serviceIntent = new Intent(this, NotifyService.class);
		// BIND_AUTO_CREATE creates the service if it is not running; the result arrives in
		// serviceConnection.
		bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	public class NotifyReceiver extends BroadcastReceiver {

		public NotifyReceiver() {
			Log.v("DiningHomeActivity", "NotifyReceiver Create");
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.v("DiningHomeActivity", "NotifyReceiver OnReceiver");
			// The message arrives as a JSON string in the extra "NofityMessage" and is parsed by
			// the NotifyMessage constructor.
			String nofityMessageJss = intent.getExtras().getString(
					"NofityMessage");
			NotifyMessage nofityMessage = new NotifyMessage(nofityMessageJss);
			int notifyType = nofityMessage.getNotifyType();
			// dining notifications are kept for the message dialog
			if (notifyType == NotifyConst.Notify_OpenTable
					|| notifyType == NotifyConst.Notify_AddBill
					|| notifyType == NotifyConst.Notify_ChangeTable
					|| notifyType == NotifyConst.Notify_CheckBill) {
				mAppContext.getNotifyMessageList().add(nofityMessage);
			}
			// Every message is processed, whether or not it was stored above.
			ProcessNofityMessage(nofityMessage);
		}
	}

	private void ProcessNofityMessage(NotifyMessage nofityMessage) {
		// Notification types not listed here are ignored.
		switch (nofityMessage.getNotifyType()) {
		case NotifyConst.Notify_OpenTable:
		case NotifyConst.Notify_AddBill:
		case NotifyConst.Notify_ChangeTable:
		case NotifyConst.Notify_CheckBill:
			ProcessDiningNofityMessage(nofityMessage);
			break;
		case NotifyConst.Notify_NetOnline:
			mImageNet.setImageResource(R.drawable.icon_online);
			txtAppName.setTextColor(getResources().getColorStateList(
					R.color.white));
			audioPlay.playSound(this, R.raw.online);
			break;
		case NotifyConst.Notify_NetOffline:
			mImageNet.setImageResource(R.drawable.icon_offline);
			txtAppName.setTextColor(getResources().getColorStateList(
					R.color.midgrey));
			audioPlay.playSound(this, R.raw.offline);
			break;
		}
	}
	
	private void ProcessDiningNofityMessage(NotifyMessage nofityMessage) {
		ObmevexContext appContext = ObmevexContext.getcurrentContext();
		JSONObject nofityJson = null;
		try {
			// The notify sound plays only when the message's POS site ID differs from this
			// device's, so changes made on this device stay silent here.
			if (!appContext.getPosSiteID().equals(
					nofityMessage.getPosSiteID())) {
				audioPlay.playSound(this, R.raw.notify);

			}
			// optString gives an empty string when a key is missing. getJSONObject and the
			// getString below throw instead. The catch then skips the button highlight and the
			// animation.
			nofityJson = new JSONObject(nofityMessage.getNotifyJss());
			String tableID=nofityJson.getJSONObject("Value").optString("TableID");
			String tableTypeID=nofityJson.getJSONObject("Value").optString("TableTypeID");
			ProcessDiningNofityUpdateTable(tableID, tableTypeID);
			// a table change also refreshes the second table
			if(nofityMessage.getNotifyType() == NotifyConst.Notify_ChangeTable){
				String TableID1=nofityJson.getJSONObject("Value").getString("TableID1");
				ProcessDiningNofityUpdateTable(TableID1, "");
			}
			btnMessage
					.setBackgroundResource(R.drawable.button_mail_selector);
			// The button swings between -10 and 10 degrees around its centre for 100 ms per run. A
			// repeat count of 20 means 21 runs, about 2.1 s in all.
			RotateAnimation rotateAnimation = new RotateAnimation(-10, 10, Animation.RELATIVE_TO_SELF,
					0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation.setDuration(100);
			rotateAnimation.setRepeatCount(20);
			rotateAnimation.setRepeatMode(Animation.REVERSE);
			btnMessage.startAnimation(rotateAnimation);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}	
	
	private void ProcessDiningNofityUpdateTable(String tableID,String TableTypeID) {
		// Only DiningHomeFragment shows tables; while another fragment is shown, the table refresh
		// is dropped.
		Fragment fragment = getCurrentFragment();
		if (fragment instanceof DiningHomeFragment) {
			((DiningHomeFragment) fragment).ProcessDiningNofityUpdateTable(tableID, TableTypeID);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
		// A successful login starts a new instance of this activity and finishes this one. That
		// resets the fragment stack and the saved fragment state.
		case UserLoginActivity.RESULT_REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				Intent intent = new Intent(DiningHomeActivity.this,
						DiningHomeActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// With only the first fragment on the stack, popping would leave the container empty, so
		// the activity finishes instead.
		if (getFragmentManager().getBackStackEntryCount() <= 1) {
			finish();
		} else {
			getFragmentManager().popBackStack();
		}
	}

	@Override
	public void fragmentNavigtorGo(Class<?> cls, Bundle bundle) {
		// Classes are matched by name; a class not listed here loads nothing.
		if (cls.getName().equals(DiningHomeFragment.class.getName())) {
			loadDiningHomeFragment(bundle);
		} else if (cls.getName().equals(OpenTableFragment.class.getName())) {
			loadOpenTableFragment(bundle);
		} else if (cls.getName().equals(
				AddBillSelectTableFragment.class.getName())) {
			loadAddBillSelectTableFragment(bundle);
		} else if (cls.getName().equals(AddBillFragment.class.getName())) {
			loadAddBillFragment(bundle);
		} else if (cls.getName().equals(DiningBillFragment.class.getName())) {
			loadDiningBillFragment(bundle);
		}
	}

	@Override
	public void onFragmentNavigated(Fragment fragment) {
		// The try/finally clears the lock even if check() throws, so later taps on the buttons are
		// not ignored.
		mLockNavibutton = true;
		try {
			int checkedId = mRadioNaviButtonGroup.getCheckedRadioButtonId();
			if (fragment instanceof DiningHomeFragment) {
				// check() is called only when the wanted button is not already checked.
				if (checkedId != R.id.rbDininghome) {
					mRadioNaviButtonGroup.check(R.id.rbDininghome);
				}
			} else if (fragment instanceof OpenTableFragment) {
				if (checkedId != R.id.rbOpentable) {
					mRadioNaviButtonGroup.check(R.id.rbOpentable);
				}
			} else if (fragment instanceof AddBillFragment
					|| fragment instanceof AddBillSelectTableFragment) {
				if (checkedId != R.id.rbAddBill) {
					mRadioNaviButtonGroup.check(R.id.rbAddBill);
				}
			} else if (fragment instanceof DiningBillFragment) {
				if (checkedId != R.id.rbBill) {
					mRadioNaviButtonGroup.check(R.id.rbBill);
				}
			}
		} finally {
			mLockNavibutton = false;
		}
	}

	@Override
	public void fragmentOnBack(Fragment fragment) {
		onBackPressed();
	}
	
	@Override
	public void saveStateFragment(Fragment fragment, Bundle saveState) {
		// One bundle is kept per fragment class, so a later save from the same class overwrites
		// the earlier one. getStateFragment returns null when nothing has been saved.
		mStateFragment.putBundle(fragment.getClass().getName(), saveState);
	}
	
	@Override
	public Bundle getStateFragment(Fragment fragment) {
		return mStateFragment.getBundle(fragment.getClass().getName());
	}

	private RadioGroup.OnCheckedChangeListener onNaviButtonGroupCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (!mLockNavibutton) {
				Bundle bundle = new Bundle();
				switch (checkedId) {
				case R.id.rbDininghome:
					// The home fragment gets null arguments; the other tabs get a new, empty
					// bundle.
					loadDiningHomeFragment(null);
					break;
				case R.id.rbOpentable:
					loadOpenTableFragment(bundle);
					break;
				case R.id.rbAddBill:
					loadAddBillSelectTableFragment(bundle);
					break;
				case R.id.rbBill:
					// A BillID is passed only when the home fragment is shown and its selected
					// table has DiningStatus "DINING". Otherwise DiningBillFragment gets an empty
					// bundle.
					Fragment fragment = getCurrentFragment();
					if (fragment instanceof DiningHomeFragment) {
						DiningTableViewDb tableViewDb = ((DiningHomeFragment) fragment)
								.getSelectTableViewDb();
						if (tableViewDb != null
								&& "DINING".equals(tableViewDb.DiningStatus)) {
							bundle.putString("BillID", tableViewDb.DiningBillID);
						}
					}
					loadDiningBillFragment(bundle);

					break;
				}
			}
		}
	};
	public View.OnClickListener mOnBtnMessageClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The dialog is built from this activity only; the stored notifications are in the app
			// context's message list.
			NotifyMessageDialog dialog = new NotifyMessageDialog(
					DiningHomeActivity.this);
			dialog.show();
		}
	};

	/**
	 * 切换用户登录
	 */
	public View.OnClickListener mOnUserNameClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(DiningHomeActivity.this,
					UserLoginActivity.class);
			// The result comes back in onActivityResult under RESULT_REQUEST_CODE.
			intent.putExtra("IsNetAuth", true);
			startActivityForResult(intent, UserLoginActivity.RESULT_REQUEST_CODE);
		}
	};	

	public void onMenuDiningClick(View view) {
		// This activity finishes after the menu starts, so going back from the menu does not
		// return here.
		Intent intent = new Intent(this, DiningMenuActivity.class);
		startActivity(intent);
		finish();
	}

	public void onBackHomeClick(View view) {
		finish();
	}

	/**
	 * In the confirm handler, finish() comes before mIsExit is set. That still works because
	 * onDestroy runs only after the click handler returns, so it sees the flag.
	 */
	public void onExitClick(View view) {
		new AlertDialog.Builder(this)
				.setTitle("确认退出吗？")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DiningHomeActivity.this.finish();
						mIsExit = true;
					}
				}).setNegativeButton("返回", null).show();
	}
}
