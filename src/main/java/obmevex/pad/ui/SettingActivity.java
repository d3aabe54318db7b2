/*
 * Lets the user edit the tablet's server address, sync password, locked table and auto-sync and
 * screensaver flags, and shows read-only summaries of the ordering mode, the waiter and service
 * checks, and the license. onCreate opens a writable database, fetches the shared app context,
 * fills the views from preferences and AppSetting, and binds NotifyService. Each dialog or
 * checkbox listener commits its own key as soon as it is confirmed or toggled. Both ways of
 * leaving, the back text and the back key, run one handler that applies the screensaver flag and
 * finishes. onStop then restarts the notify listener, and onDestroy closes the database and
 * unbinds.
 */
package obmevex.pad.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.IBinder;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import obmevex.common.Util;
import obmevex.common.service.notify.NotifyService;
import obmevex.pad.R;
import obmevex.pad.common.AppSetting;
import obmevex.pad.common.ObmevexAppContext;
import obmevex.pad.db.DiningTableDbService;
import obmevex.pad.db.ObmevexDbHelper;
import obmevex.pad.db.entity.DiningTableDb;
import obmevex.pad.service.LicenseService;
import obmevex.pad.service.ObmevexScreenService;

/**
 * Settings screen for the server address, sync password, locked table and screensaver. Each change
 * is written straight to the "obmevex.pad.setting" preferences, and the app context reloads them in
 * onStop.
 */
public class SettingActivity extends Activity {

	/**
	 * Holds the AppSetting that supplies the dining type, the check flags and the locked table ID
	 * read throughout this screen.
	 */
	private ObmevexAppContext mAppContext = null;

	private RelativeLayout rlayIP = null;
	private RelativeLayout rlayPort = null;
	private RelativeLayout rlayDataSyn = null;
	private RelativeLayout rlayLockTable = null;
	private RelativeLayout rlayExternalSd = null;

	private TextView txtIP = null;
	private TextView txtPort = null;
	private TextView txtLockTable = null;
	private TextView textVersion = null;
	private TextView textLicense = null;
	private TextView txtBack = null;
	private CheckBox chkAutoDataSyn = null;
	private CheckBox chkScreenSaver =null;
	private TextView textDiningTypeInfo = null;
	private TextView textDiningTypeInfo1 = null;
	private TextView textDiningTypeInfo2 = null;
	private TextView textServiceCheckInfo = null;
	private TextView textServiceCheckInfo1 = null;

	/**
	 * Non-null only while the bind made in BinderNotifyService is connected, so onStop must check
	 * it before use.
	 */
	private NotifyService mNotifyService = null;

	/**
	 * Opened in onCreate and closed in onDestroy; LoadLockTableInfo queries tables through it on
	 * every refresh.
	 */
	private SQLiteDatabase db = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_preference);

		ObmevexDbHelper dbHelper = new ObmevexDbHelper(this);
		db = dbHelper.getWritableDatabase();

		mAppContext = (ObmevexAppContext) ObmevexAppContext.getcurrentContext();

		// The file name and keys must match SplashActivity and whatever
		// ObmevexAppContext.LoadFromPerferences reads, or saved values will not be picked up.
		sp = getSharedPreferences("obmevex.pad.setting", Context.MODE_PRIVATE);

		rlayIP = (RelativeLayout) this.findViewById(R.id.rlayIP);
		rlayPort = (RelativeLayout) this.findViewById(R.id.rlayPort);
		rlayDataSyn = (RelativeLayout) this.findViewById(R.id.rlayDataSyn);
		rlayLockTable = (RelativeLayout) this.findViewById(R.id.rlayLockTab);

		rlayIP.setOnClickListener(onIPClickListener);
		rlayPort.setOnClickListener(onPortClickListener);
		rlayDataSyn.setOnClickListener(onDataSynListener);
		rlayLockTable.setOnClickListener(onLockTableClickListener);

		txtIP = (TextView) this.findViewById(R.id.txtIP);
		txtPort = (TextView) this.findViewById(R.id.txtPort);
		txtBack = (TextView) this.findViewById(R.id.txtBack);
		textLicense = (TextView) findViewById(R.id.textLicense);
		textVersion = (TextView) findViewById(R.id.textVersion);

		// Keys never saved fall back to fixed defaults here; nothing is written until the user
		// confirms a dialog.
		txtIP.setText(sp.getString("obmevex.pad.setting.serverip",
				"192.168.1.200"));
		txtPort.setText(sp.getString("obmevex.pad.setting.serverport", "9980"));
		txtBack.setOnClickListener(onBackClickListener);
		textVersion.setText("V"+Util.getVersionName(this));
		LicenseService license = new LicenseService();
		LicenseService.LicenseInfo licenseInfo = license.getCacheLicenseInfo();

		// Three outcomes: an authorized license, a still-valid free license, or an expired trial.
		// When no cached info exists, the label keeps its layout text.
		if(licenseInfo !=null){
			if(licenseInfo.isAuthLicense()){	 
				textLicense.setText("饭菜先生平板菜谱[正式版]");
			}else{
				if(licenseInfo.isValidate()){
					textLicense.setText("饭菜先生平板菜谱[免费版]");
				}else{ 
					textLicense.setText("饭菜先生平板菜谱[免费版,试用过期]");
				}
			}
		}
		 

		txtLockTable = (TextView) findViewById(R.id.txtLockTable);
		// Must follow the txtLockTable lookup, since LoadLockTableInfo writes to that view.
		LoadLockTableInfo();
		
		textDiningTypeInfo = (TextView) findViewById(R.id.textDiningCheckInfo);
		textDiningTypeInfo1 = (TextView) findViewById(R.id.textDiningCheckInfo1);
		textDiningTypeInfo2 = (TextView) findViewById(R.id.textDiningCheckInfo2);
		// The mode comes from AppSetting and can only be viewed here. A dining type other than
		// these three leaves both labels at their layout text.
		if(mAppContext.getAppSetting().DiningType == AppSetting.CustomerDiningType.Select){
			textDiningTypeInfo.setText("[手动选择餐台下单]");
			textDiningTypeInfo1.setText("下单时自由选择下单餐台");
		}else if(mAppContext.getAppSetting().DiningType == AppSetting.CustomerDiningType.Fix){
			textDiningTypeInfo.setText("[平板固定餐台下单]");
			textDiningTypeInfo1.setText("需要在本平板中设置指定餐台才生效，但也可长按“下单”按钮，进入服务员验证下单方式");
		}else if(mAppContext.getAppSetting().DiningType == AppSetting.CustomerDiningType.Only2d){
			textDiningTypeInfo.setText("[扫餐台二维码下单]");
			textDiningTypeInfo1.setText("客户下单只能扫描二维码下单，但也可长按“扫描二维码下单”按钮，进入服务员验证下单方式");
		}
		if(mAppContext.getAppSetting().IsWaiterCheck){
			textDiningTypeInfo2.setText("[需要验证]");
		}else{
			textDiningTypeInfo2.setText("[无需验证]");
		}

		textServiceCheckInfo = (TextView) findViewById(R.id.textServiceCheckInfo);
		textServiceCheckInfo1 = (TextView) findViewById(R.id.textServiceCheckInfo1);
		if(mAppContext.getAppSetting().IsServiceCheck){
			textServiceCheckInfo.setText("[验证]");
			textServiceCheckInfo1.setText("登录服务员后台每次都需要验证密码");
		}else{
			textServiceCheckInfo.setText("[不验证]");
			textServiceCheckInfo1.setText("客户下单不验证密码，登录服务员后台只需验证一次");
		}

		chkAutoDataSyn = (CheckBox) findViewById(R.id.chkAutoDataSyn);
		// Both flags default to checked when their key is absent. The listeners are attached after
		// setChecked, so the initial state is not written back as a change.
		chkAutoDataSyn.setChecked(sp.getBoolean("obmevex.pad.setting.auto.datasyn",true));
		chkAutoDataSyn.setOnCheckedChangeListener(onAutoDataSynChangeListener);
		
		chkScreenSaver = (CheckBox) findViewById(R.id.chkScreenSaver);
		chkScreenSaver.setChecked(sp.getBoolean("obmevex.pad.setting.screensaver",true));
		chkScreenSaver.setOnCheckedChangeListener(onScreenSaverListener);

		// Binding is asynchronous, so mNotifyService is still null when onCreate returns.
		this.BinderNotifyService();
	}

	private SharedPreferences sp;

	public static final int RESULT_REQUEST_CODE = 10;

	/**
	 * The dialog is pre-filled from the shown label. On confirm, the trimmed text updates the
	 * label and is committed synchronously; cancel changes nothing. An empty entry is saved as an
	 * empty string.
	 */
	private View.OnClickListener onIPClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			final EditText editText = new EditText(SettingActivity.this);
			editText.setText(txtIP.getText());
			editText.setSingleLine(true);
			editText.setInputType(InputType.TYPE_CLASS_TEXT);
			LinearLayout lay = new LinearLayout(SettingActivity.this);
			lay.setOrientation(LinearLayout.VERTICAL);
			lay.setPadding(5, 5, 5, 5);
			lay.addView(editText);

			AlertDialog.Builder builder = new AlertDialog.Builder(
					SettingActivity.this);
			builder.setTitle("服务端IP地址")
					.setIcon(android.R.drawable.ic_dialog_info).setView(lay)
					.setNegativeButton("取消", null);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					String ip = editText.getText().toString().trim();
					txtIP.setText(ip);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("obmevex.pad.setting.serverip", ip);
					editor.commit();
				}
			});
			builder.show();
		}
	};

	private View.OnClickListener onPortClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			final EditText editText = new EditText(SettingActivity.this);
			editText.setText(txtPort.getText());
			editText.setSingleLine(true);
			// The number input type only selects the keyboard; the port is still stored as a
			// string.
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
			LinearLayout lay = new LinearLayout(SettingActivity.this);
			lay.setOrientation(LinearLayout.VERTICAL);
			lay.setPadding(5, 5, 5, 5);
			lay.addView(editText);

			AlertDialog.Builder builder = new AlertDialog.Builder(
					SettingActivity.this);
			builder.setTitle("服务端端口号")
					.setIcon(android.R.drawable.ic_dialog_info).setView(lay)
					.setNegativeButton("取消", null);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					String port = editText.getText().toString().trim();
					txtPort.setText(port);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("obmevex.pad.setting.serverport", port);
					editor.commit();
				}
			});
			builder.show();
		}
	};

	/**
	 * The password has no label on screen, so the dialog is pre-filled straight from preferences,
	 * with a built-in default. Confirming writes only the preference.
	 */
	private View.OnClickListener onDataSynListener = new View.OnClickListener() {
		public void onClick(View v) {
			final EditText editText = new EditText(SettingActivity.this);
			editText.setText(sp.getString("obmevex.pad.setting.datasyn_password", "123456"));
			editText.setSingleLine(true);
			editText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
			LinearLayout lay = new LinearLayout(SettingActivity.this);
			lay.setOrientation(LinearLayout.VERTICAL);
			lay.setPadding(5, 5, 5, 5);
			lay.addView(editText);

			AlertDialog.Builder builder = new AlertDialog.Builder(
					SettingActivity.this);
			builder.setTitle("服务端数据同步密码").setIcon(android.R.drawable.ic_dialog_info)
					.setView(lay).setNegativeButton("取消", null);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					String pass = editText.getText().toString().trim();
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("obmevex.pad.setting.datasyn_password", pass);
					editor.commit();
				}
			});
			builder.show();
		}
	};

	/**
	 * Runs however the selection dialog closes, so a table chosen inside SelectLockTableDialog
	 * appears in the label at once.
	 */
	private DialogInterface.OnDismissListener mOnLockTableDialogDismissListener = new DialogInterface.OnDismissListener() {
		public void onDismiss(DialogInterface dialog) {
			LoadLockTableInfo();
		}
	};

	private View.OnClickListener onLockTableClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			SelectLockTableDialog dialog = new SelectLockTableDialog(
					SettingActivity.this);
			dialog.setParameter(mAppContext.getAppSetting().LockTableID);
			dialog.setOnDismissListener(mOnLockTableDialogDismissListener);
			dialog.show();
		}
	};

	private CompoundButton.OnCheckedChangeListener onAutoDataSynChangeListener = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Each toggle is committed immediately; the screensaver flag is only stored here and
			// is acted on when leaving.
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("obmevex.pad.setting.auto.datasyn", isChecked);
			editor.commit();
		}
	};
	
	private CompoundButton.OnCheckedChangeListener onScreenSaverListener = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("obmevex.pad.setting.screensaver", isChecked);
			editor.commit();
		}
	};
	
	private View.OnClickListener onBackClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The screensaver service is started or stopped here, on leaving, rather than on each
			// checkbox toggle.
			if(!sp.getBoolean("obmevex.pad.setting.screensaver",true)){
				Intent service=new Intent(SettingActivity.this,ObmevexScreenService.class);
				stopService(service);
			}else{
				Intent service =new Intent(SettingActivity.this,ObmevexScreenService.class);
				// startService on an already running ObmevexScreenService delivers another start
				// command rather than creating a second instance.
				service.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			    //startService 可以多次调用 Service 的 onStart 方法 
				startService(service);
			}
			
			// Finishing triggers onStop, which applies the committed values.
			finish();
		}
	};

	@Override
	public void onBackPressed() {
		// Sends the hardware back key through the same handler, so the screensaver flag is applied
		// on either exit path. The View argument is never read.
		onBackClickListener.onClick(null);
	}

	@Override
	protected void onStop() {
		// The cast requires the application object to be an ObmevexAppContext.
		ObmevexAppContext appContext = (ObmevexAppContext) getApplicationContext();
		appContext.LoadFromPerferences();

		// Restarts the listener only when the bind has connected; if it has not, no restart
		// happens.
		if (mNotifyService != null) {
			mNotifyService.stopLintener();
			mNotifyService.startLintener();
		}

		super.onStop();
	}
 
	@Override
	protected void onDestroy() {
		if(db!=null){
			db.close();
		}
		super.onDestroy();

		if (serviceConnection != null) {
			unbindService(serviceConnection);
		}
	}
  
	// 绑定notifreService
	private ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
			mNotifyService = null;
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			mNotifyService = ((NotifyService.NotifyBinder) service).getService();
		}
	};

	/**
	 * BIND_AUTO_CREATE creates NotifyService if it is not running; SplashActivity also starts it
	 * explicitly.
	 */
	private void BinderNotifyService() {
		Intent serviceIntent = new Intent(this, NotifyService.class);
		bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
	}

	/**
	 * Starts from the "no table locked" text and replaces it only when LockTableID is non-empty
	 * and matches a row. In Fix mode the table is shown as locked. In any other mode the label
	 * warns that the server is not set to fixed tables, so the lock has no effect. An ID with no
	 * matching row keeps the default text.
	 */
	private void LoadLockTableInfo() {
		txtLockTable.setText("没有选择锁定餐台");
		if (!Util.IsEmpty(mAppContext.getAppSetting().LockTableID)) {
			DiningTableDbService dbService = new DiningTableDbService(db);
			DiningTableDb tableDb = dbService.getDiningTableById(mAppContext
					.getAppSetting().LockTableID);
			if (tableDb != null) {
				if(mAppContext.getAppSetting().DiningType == AppSetting.CustomerDiningType.Fix){
					txtLockTable.setText("锁定[" + tableDb.Name + "]");
				}else{
					txtLockTable.setText("锁定[" + tableDb.Name + "],但服务端没有设置为固定餐台，锁定不生效");
				}
			}
		}
	}
}
