/*
 * Shows the operator login screen: a horizontal list of operators loaded from the local database,
 * a four-digit keypad, and a network icon that reflects whether the bound notification service is
 * running. onCreate opens the database, loads the operator list, restores the last selection and
 * binds the service. Each keypad press appends a digit; the fourth digit checks the password
 * either against the local database or through a background server login, chosen by the IsNetAuth
 * extra. A correct password finishes with RESULT_OK; a failure shows a message and resets the
 * input after 1.8 seconds.
 */
package obmevex.pad.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.StrictMode;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;

import obmevex.common.Util;
import obmevex.common.service.notify.NotifyService;
import obmevex.common.ui.widget.HorizontalListView;
import obmevex.pad.R;
import obmevex.pad.common.ObmevexAppContext;
import obmevex.pad.common.ThreadTask;
import obmevex.pad.db.ObmevexDbHelper;
import obmevex.pad.db.UserLoginDbService;
import obmevex.pad.db.entity.UserLoginViewDb;
import obmevex.pad.service.CommonService;

public class UserLoginActivity extends Activity {

	private SQLiteDatabase db = null;
	/**
	 * Four password dots; setPassIndexer selects one dot per typed digit.
	 */
	private TextView[] mTextIndexers = new TextView[4];
	private TextView mTextPassTip = null;
	private Button mBtnNum0 = null;
	private Button mBtnNum1 = null;
	private Button mBtnNum2 = null;
	private Button mBtnNum3 = null;
	private Button mBtnNum4 = null;
	private Button mBtnNum5 = null;
	private Button mBtnNum6 = null;
	private Button mBtnNum7 = null;
	private Button mBtnNum8 = null;
	private Button mBtnNum9 = null;
	private Button mBtnNumC = null;
	private ImageView mImageNet = null;

	private ListViewUserLoginAdapter mListViewUserLoginAdapter = null;
	private HorizontalListView mListViewUserLogin = null;
	private UserLoginDbService mUserLoginDbService = null;
	/**
	 * Digits typed so far; OnNumBtnClick stops appending at four characters, and "D" removes the
	 * last one.
	 */
	private String mPassword = "";
	// 是否联网验证
	private Boolean mIsNetAuth = false;
	// 监听服务
	private NotifyService mNotifyService = null;

	private ObmevexAppContext mAppContext = null;
	
	public static final int RESULT_REQUEST_CODE = 1;
	public static final int RESULT_REQUEST_CODE_LOCK = 2;
	public static final int RESULT_REQUEST_CODE_2D = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userlogin);

		// 解决链接服务器的阻塞问题
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitNetwork().build();
		// Allows network calls on the UI thread for the whole thread, not only for this screen.
		StrictMode.setThreadPolicy(policy);

		mAppContext = (ObmevexAppContext) getApplicationContext();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mIsNetAuth = bundle.getBoolean("IsNetAuth");
		}

		// Preset to canceled so that back, or the cancel key finishing the screen, reports no
		// login; only a successful check replaces it with RESULT_OK.
		setResult(RESULT_CANCELED);

		ObmevexDbHelper dbHelper = new ObmevexDbHelper(this);
		db = dbHelper.getWritableDatabase();
		// The same open database is used for the operator list and for local password checks until
		// onDestroy closes it.
		mUserLoginDbService = new UserLoginDbService(db);
		findViewById();
		loadUserLogin();
		BinderNotifyService();
	}

	// Activity 完全结束调用
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (db != null) {
			db.close();
			db = null;
		}
		// 解除服务绑定
		if (serviceConnection != null) {
			// serviceConnection is assigned when the field is initialized, so this unbind matches
			// the bind made in onCreate.
			unbindService(serviceConnection);
		}

		List<UserLoginViewDb> userLogins = mListViewUserLoginAdapter
				.getListItems();

		// Frees the operator images the adapter still holds once the screen is gone.
		for (UserLoginViewDb user : userLogins) {
			if (user.ImageUserLogin != null) {
				user.ImageUserLogin.recycle();
			}
		}
	}

	// 窗体加载完成调用
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Position 0 is already visible at the start, so scrolling happens only for a later
			// selection.
			if (mListViewUserLoginAdapter.getCount() > 0
					// 最后一设置成第一画面
					&& mListViewUserLoginAdapter.getSelectPosition() > 0) {
				mListViewUserLogin.scrollToPosition(mListViewUserLoginAdapter
						.getSelectPosition());
			}
		}
	}

	private void findViewById() {
		mTextIndexers[0] = (TextView) findViewById(R.id.textIndexer1);
		mTextIndexers[1] = (TextView) findViewById(R.id.textIndexer2);
		mTextIndexers[2] = (TextView) findViewById(R.id.textIndexer3);
		mTextIndexers[3] = (TextView) findViewById(R.id.textIndexer4);
		mTextPassTip = (TextView) findViewById(R.id.textPassTip);
		mImageNet = (ImageView) findViewById(R.id.imageNet);
		mBtnNum0 = (Button) findViewById(R.id.btnNum0);
		mBtnNum1 = (Button) findViewById(R.id.btnNum1);
		mBtnNum2 = (Button) findViewById(R.id.btnNum2);
		mBtnNum3 = (Button) findViewById(R.id.btnNum3);
		mBtnNum4 = (Button) findViewById(R.id.btnNum4);
		mBtnNum5 = (Button) findViewById(R.id.btnNum5);
		mBtnNum6 = (Button) findViewById(R.id.btnNum6);
		mBtnNum7 = (Button) findViewById(R.id.btnNum7);
		mBtnNum8 = (Button) findViewById(R.id.btnNum8);
		mBtnNum9 = (Button) findViewById(R.id.btnNum9);
		mBtnNumC = (Button) findViewById(R.id.btnNumC);
		mListViewUserLogin = (HorizontalListView) findViewById(R.id.listviewUserLogin);
	}

	/**
	 * 加载用户列表
	 */
	private void loadUserLogin() {
		// 设置最大宽度
		mListViewUserLogin.setMaxWidth(Util.dip2px(this, 320));

		// 得到操作员
		List<UserLoginViewDb> userLogins = mUserLoginDbService
				.getUserLoginViews();
		mListViewUserLoginAdapter = new ListViewUserLoginAdapter(this,
				userLogins);
		mListViewUserLogin.setAdapter(mListViewUserLoginAdapter);
		// 设定列表选择行事件
		mListViewUserLogin.setOnItemClickListener(mOnUserLoginItemClickListener);
		// The last login ID is read from the application context first and then from the settings
		// file. If the adapter cannot find it (negative position), the first operator is selected
		// instead; for example, a saved ID that was deleted from the list gives position 0.
		if (userLogins != null && userLogins.size() > 0) {
			String lastUserLogin = mAppContext.getSaveUserLoginID();
			if (Util.IsEmpty(lastUserLogin)) {
				SharedPreferences sharedPreferences = getSharedPreferences(
						"obmevex.pad.setting", MODE_PRIVATE);
				lastUserLogin = sharedPreferences.getString(
						"obmevex.pad.setting.last.userlogoinid", "");
			}
			int position = mListViewUserLoginAdapter
					.getPositionByLoginID(lastUserLogin);
			if (position >= 0) {
				// 选择上次登录
				mListViewUserLoginAdapter.setSelectPosition(position);
			} else {
				mListViewUserLoginAdapter.setSelectPosition(0);
			}
			// Redraws the list so the chosen operator appears highlighted.
			mListViewUserLoginAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 绑定服务
	 */
	private void BinderNotifyService() {
		Intent service = new Intent(UserLoginActivity.this, NotifyService.class);
		bindService(service, serviceConnection, BIND_AUTO_CREATE);
	}

	/**
	 * 绑定服务接口
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// 服务不再
			mNotifyService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// 服务绑定成功执行,获得服务对象进行方法调用
			NotifyService.NotifyBinder binder = (NotifyService.NotifyBinder) service;
			// Updates the icon as soon as the service is known, because before this mNotifyService
			// is null and the icon shows offline.
			mNotifyService = binder.getService();
			setNetIconStatus();
		}
	};

	/**
	 * 列表选择行事件
	 */
	private AdapterView.OnItemClickListener mOnUserLoginItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView parent, View view, int position,
				long id) {
			// 选择行变更
			mListViewUserLoginAdapter.setSelectPosition(position);
			// Only the highlight changes here; the typed digits are kept for the newly chosen
			// operator.
			mListViewUserLoginAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * 设置网络图标状态
	 */
	private void setNetIconStatus() {
		// Shows offline both when the service is not bound and when it is bound but reports that
		// it is not running.
		if (mNotifyService != null && mNotifyService.getIsRunning()) {
			mImageNet.setImageResource(R.drawable.icon_online);
		} else {
			mImageNet.setImageResource(R.drawable.icon_offline);
		}
	}

	/**
	 * 密码指示器
	 */
	private void setPassIndexer() {
		// For example, with "12" typed, dots 0 and 1 are selected and dots 2 and 3 are cleared.
		for (int i = 0; i < 4; i++) {
			if (i < mPassword.length()) {
				mTextIndexers[i].setSelected(true);
			} else {
				mTextIndexers[i].setSelected(false);
			}
		}
	}

	/**
	 * 设置按钮是否有效
	 */
	private void setBtnNumEnable(boolean isEnable) {
		// The cancel/delete key is left out, so it stays usable while the digits are locked.
		mBtnNum0.setEnabled(isEnable);
		mBtnNum1.setEnabled(isEnable);
		mBtnNum2.setEnabled(isEnable);
		mBtnNum3.setEnabled(isEnable);
		mBtnNum4.setEnabled(isEnable);
		mBtnNum5.setEnabled(isEnable);
		mBtnNum6.setEnabled(isEnable);
		mBtnNum7.setEnabled(isEnable);
		mBtnNum8.setEnabled(isEnable);
		mBtnNum9.setEnabled(isEnable);
	}

	/**
	 * 恢复初始状态
	 */
	private void restorePasswordInput() {
		// 恢复初始状态
		mTextPassTip.setTextColor(getResources().getColorStateList(
				R.color.white));
		mTextPassTip.setText("请输入密码");
		mPassword = "";
		mBtnNumC.setText("取消");
		// Tag "C" makes OnNumBtnCancelClick close the screen instead of deleting a digit.
		mBtnNumC.setTag("C");
		setBtnNumEnable(true);
		setPassIndexer();
	}

	/**
	 * 数字按钮事件
	 */
	public synchronized void OnNumBtnClick(View view) {
		// Refreshes the network icon on every press, because the service state can change without
		// any callback here.
		setNetIconStatus();
		if (mPassword.length() < 4) {
			// Each digit button's tag holds its digit, which is appended as text.
			String num = view.getTag().toString();
			mPassword = mPassword + num;
			// 设置密码指示器
			setPassIndexer();
		}

		if (mPassword.length() >= 4) {
			// Locks the keypad once four digits are entered; each branch below either re-enables
			// it or leaves the screen.
			setBtnNumEnable(false);
			// mNotifyService is set only while the service is bound; unbound, the login goes
			// straight to the server, which reports a lost connection itself.
			if (mNotifyService != null && !mNotifyService.getIsRunning()) {
				// The service is bound but not running, so its error reason is shown and the input
				// is reset after 1.8 seconds without trying a login.
				mTextPassTip.setText(mNotifyService.getErrReason());
				mTextPassTip.setTextColor(getResources().getColorStateList(
						R.color.orange));
				// 延迟1.8秒后恢复到初始状态
				Handler handler = new Handler();
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						// 恢复初始状态
						restorePasswordInput();
					}
				};
				handler.postDelayed(runnable, 1800);
			} else {
				// An empty operator list means there is no one to log in as, so only the keypad is
				// unlocked and the four typed digits are kept.
				if (mListViewUserLoginAdapter.getListItems().size() <= 0) {
					Toast.makeText(this, "没有操作员信息，请先返回首页，下载服务端数据！",
							Toast.LENGTH_LONG).show();
					setBtnNumEnable(true);
				} else {
					UserLoginViewDb userLogin = mListViewUserLoginAdapter
							.getSelectItem();
					if (userLogin == null) {
						setBtnNumEnable(true);
						return;
					}

					if (mIsNetAuth) {
						// 网络验证
						mUserLoginThreadTask.execute(userLogin.LoginName,
								mPassword);
					} else {
						// 本地验证
						localAuthUserLogin(userLogin);
					}
				}
			}
		} else if (mPassword.length() >= 1) {
			// 变更为删除
			mBtnNumC.setText("删除");
			// After the first digit the cancel key becomes a delete key; for example, "1" sets tag
			// "D".
			mBtnNumC.setTag("D");
		}
	}

	/**
	 * 本地用户核对
	 */
	private void localAuthUserLogin(UserLoginViewDb userLogin) {
		// Compares the selected operator's login name with the four typed digits through the
		// database service.
		boolean isRightPass = mUserLoginDbService.AuthUserLogin(
				userLogin.LoginName, mPassword);
		if (isRightPass) {
			// 登录成功
			setResult(RESULT_OK, null);
			finish();
		} else {
			// 密码错误
			mPassword = "";
			// mPassword is already cleared, but the dots keep their state until
			// restorePasswordInput runs 1.8 seconds later.
			mTextPassTip.setText("密码错误，请重新输入！");
			mTextPassTip.setTextColor(getResources().getColorStateList(
					R.color.orange));
			// 延迟1.8秒后恢复到初始状态
			Handler handler = new Handler();
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					// 恢复初始状态
					restorePasswordInput();
				}
			};
			handler.postDelayed(runnable, 1800);
		}
	}

	// 密码登陆线程
	private ThreadTask<String, HashMap<String, String>> mUserLoginThreadTask = new ThreadTask<String, HashMap<String, String>>() {
		// Login ID held before this login, so that onPostExecute can tell whether a different
		// operator has signed in.
		private String loginNameOld = "";

		@Override
		protected void onPreExecute(String... params) {
			loginNameOld = mAppContext.getUserLoginID();
			mTextPassTip.setText("正在连接网络验证密码...");
		}

		@Override
		protected HashMap<String, String> doInBackground(String... params) {
			HashMap<String, String> errValue = new HashMap<String, String>();
			CommonService service = new CommonService();
			String message = service
					.UserLoginIn(params[0], params[1], errValue);
			// An empty message counts as success and is returned as null; any other message
			// returns the error details filled in by UserLoginIn.
			if (Util.IsEmpty(message))
				return null;
			return errValue;
		}

		@Override
		protected void onPostExecute(HashMap<String, String> errValue) {
			if (errValue != null) {
				// ErrType "V" is the update-prompt case: a dialog shows the server's message and
				// can open the download page in a browser.
				if ("V".equalsIgnoreCase(errValue.get("ErrType"))) {
					final String softVersion = errValue.get("SoftVersion");
					AlertDialog.Builder builder = new AlertDialog.Builder(
							UserLoginActivity.this);
					builder.setTitle("更新版本提示")
							.setIcon(android.R.drawable.ic_dialog_info)
							.setMessage(errValue.get("ErrMessage"))
							.setNegativeButton("取消", null);
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Uri uri = Uri
											.parse("http://www.pad-vendor.example/paddown.php");
									Intent it = new Intent(Intent.ACTION_VIEW,
											uri);
									startActivity(it);
								}
							});
					builder.show();

					// Resets the input at once so that the keypad is usable while the dialog is
					// open; the delayed restore below runs as well.
					mPassword = "";
					mBtnNumC.setText("取消");
					mBtnNumC.setTag("C");
					setBtnNumEnable(true);
					setPassIndexer();
				} else {
					mTextPassTip.setText(errValue.get("ErrMessage"));
				}

				mTextPassTip.setTextColor(getResources().getColorStateList(
						R.color.orange));
				// 延迟1.8秒后恢复到初始状态
				Handler handler = new Handler();
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						// 恢复初始状态
						restorePasswordInput();
					}
				};
				handler.postDelayed(runnable, 1800);
			} else {
				// 用户名变更时重启监控服务
				if (!loginNameOld.equals(mAppContext.getUserLoginID())) {
					if (mNotifyService != null) {
						mNotifyService.stopLintener();
						mNotifyService.startLintener();
					}
				}
				// 登录成功
				setResult(RESULT_OK, null);
				finish();
			}
		}
	};

	/**
	 * 取消按钮事件
	 */
	public void OnNumBtnCancelClick(View view) {
		String num = view.getTag().toString();
		// "C" closes the screen with the result preset in onCreate; "D" removes one digit, and
		// deleting the last digit turns the key back into cancel, so "12" becomes "1", then empty,
		// and the next press closes the screen.
		if ("C".equalsIgnoreCase(num)) {
			finish();
		} else if ("D".equalsIgnoreCase(num)) {
			if (!Util.IsEmpty(mPassword)) {
				mPassword = mPassword.substring(0, mPassword.length() - 1);
				setPassIndexer();
				if (Util.IsEmpty(mPassword)) {
					mBtnNumC.setText("取消");
					mBtnNumC.setTag("C");
				}
			}
		}
	}

}
