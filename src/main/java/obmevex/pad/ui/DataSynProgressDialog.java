/*
 * Runs a data sync inside a modal dialog: the constructor opens a writable database, hands it to a
 * DataSyn, fills the password field from shared preferences and sets the title and change checkbox
 * by sync type. Pressing the sync button swaps the start panel for the progress panel and starts a
 * worker thread. That thread checks the client version with CommonService first, then calls
 * DataSyn.SynData with the typed password and checkbox state. The worker reports only through
 * dataSynHandler messages, so widget updates happen on the handler's thread. Cancel and back both
 * flag DataSyn to stop and wait for the worker before dismissing, and onStop then closes the
 * database.
 */
package obmevex.pad.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import obmevex.common.Util;
import obmevex.common.service.ServiceValue;
import obmevex.pad.R;
import obmevex.pad.common.ObmevexAppContext;
import obmevex.pad.db.DataSyn;
import obmevex.pad.db.ObmevexDbHelper;
import obmevex.pad.service.CommonService;

public class DataSynProgressDialog extends Dialog {

    /**
     * Chooses the initial title and checkbox state; allSyn leaves both as the layout defines them.
     */
    public enum SynType{
        allSyn,
        ContentChangeSyn,//菜谱内容发生变化
        DbChangeSyn//服务器即将替换数据库
    }

    public enum DimissResult {
        Cancel,
        Ok
    }

    /**
     * Stays Cancel unless the OK button is used, so every other way out reports Cancel to the
     * caller.
     */
    private DimissResult mDimissResult = DimissResult.Cancel;

	private Context context = null;
	private Button btnCancel = null;
	private Button btnOk = null;
    private Button btnDataSyn = null;
	private ProgressBar progressBarDataSyn = null;
	private TextView textSynInfo = null;
	private TextView textTitle = null;
	private EditText mEditPassword = null;
    private CheckBox mChkSynChange = null;
    private LinearLayout mLlayStartSynData = null;
    private LinearLayout mLlayStartSynProccess = null;
	private SQLiteDatabase db = null;
	private DataSyn dataSyn = null;
	
	
	public DataSynProgressDialog(Context context, final SynType synType){
		super(context,R.style.NoTitleDialog);
		this.context = context;

        //初始化数据库对象
        ObmevexDbHelper dbHelper = new ObmevexDbHelper(context);
        // This one connection is shared with DataSyn and so with the worker thread; it stays open
        // until onStop.
        db = dbHelper.getWritableDatabase();

		setContentView(R.layout.dialog_datasyn_progress);
		// Not cancelable, so the only exits are the buttons and the back-key handler, which all
		// let the worker end first.
		setCancelable(false);
		
		dataSyn = new DataSyn(db);

		mEditPassword = (EditText)findViewById(R.id.editPassword);
        mChkSynChange = (CheckBox)findViewById(R.id.chkSynChange);
		textSynInfo = (TextView)findViewById(R.id.textSynInfo);
		textTitle = (TextView)findViewById(R.id.textTitle);
		btnCancel = (Button)findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(onBtnCancelClickListener);
        btnDataSyn = (Button)findViewById(R.id.btnDataSyn);
        btnDataSyn.setOnClickListener(onBtnDataSynClickListener);
		btnOk = (Button)findViewById(R.id.btnOk);
		btnOk.setOnClickListener(onBtnOkClickListener);
		btnOk.setEnabled(false);
		progressBarDataSyn = (ProgressBar)findViewById(R.id.progressBarDataSyn);
        mLlayStartSynData = (LinearLayout)findViewById(R.id.llayStartSynData);
        mLlayStartSynProccess = (LinearLayout)findViewById(R.id.llayStartSynProccess);
		
		//默认密码
        SharedPreferences sp = ObmevexAppContext.getcurrentContext().getSharedPreferences(
				"obmevex.pad.setting", Context.MODE_PRIVATE);
		// Pre-fills the password from the stored setting, falling back to a built-in default when
		// none has been saved.
		String password = sp.getString("obmevex.pad.setting.datasyn_password", "123456");
		mEditPassword.setText(password);

		setDialogSize(context);

        // ContentChangeSyn checks the change box, so SynData later receives true for isSynChanged;
        // DbChangeSyn clears it, so SynData receives false.
        if (synType == SynType.ContentChangeSyn){
            mChkSynChange.setChecked(true);
            textTitle.setText("请求同步服务端的菜谱新数据");
        }else if(synType == SynType.DbChangeSyn){
            mChkSynChange.setChecked(false);
            textTitle.setText("发现新的服务端帐套，菜谱需要重新下载");
        }
	}

    @Override
    protected void onStop() {
        super.onStop();
        //关闭数据库
        if (db != null) {
            db.close();
            db = null;
        }
    }

    /**
     * Centers the window, sizes it to 580 by 330 dp converted to pixels by Util.dip2px, and draws
     * it at 70% opacity.
     */
    private void setDialogSize(Context context){
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		dialogWindow.setGravity(Gravity.CENTER);

        lp.width = Util.dip2px(context, 580);
		lp.height = Util.dip2px(context, 330);
		lp.alpha = 0.7f;
		dialogWindow.setAttributes(lp);
	}
	
	public DimissResult getDimissResult(){
		return mDimissResult;
	}
	
	private View.OnClickListener onBtnCancelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
            //处理取消
            if (dataSynThread != null) {
                // Only raises the cancel flag; the worker ends once DataSyn notices it, and the
                // dismissal below waits for that.
                dataSyn.setCancel(true);
                textSynInfo.setText("正在取消数据同步！");
            }
            // Called directly rather than posted, so when no worker is running the dialog closes
            // at once.
            dismissRunnable.run();
		}
	};

	/**
	 * Dismisses the dialog once the worker has ended, checking again every 200 ms without holding
	 * up the UI thread; onStop closes the database the worker uses, so it must not run earlier.
	 */
	private Runnable dismissRunnable = new Runnable() {
		public void run() {
			//等待线程结束
			if (dataSynThread != null && dataSynThread.isAlive()) {
				dataSynHandler.postDelayed(this, 200);
			} else {
				dismiss();
			}
		}
	};

    private View.OnClickListener onBtnDataSynClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            //处理隐藏键盘
            InputMethodManager imm =(InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard from the password field before the start panel disappears.
            imm.hideSoftInputFromWindow(mEditPassword.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            mLlayStartSynData.setVisibility(View.GONE);
            mLlayStartSynProccess.setVisibility(View.VISIBLE);

            //打开后台数据同步线程
            dataSynThread = new Thread(dataSynRunnable);
            // A new thread on each press; Cancel and back use this reference to decide whether a
            // cancel flag must be set.
            dataSynThread.start();
        }
    };

	private View.OnClickListener onBtnOkClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View view) {
			// Set before dismiss so the result is already Ok when any dismiss listener reads
			// getDimissResult.
			mDimissResult = DimissResult.Ok;
			dismiss();
		}
	};

    private Thread dataSynThread = null;
	/**
	 * Built with the no-argument constructor, so it runs handleMessage on the thread that created
	 * the dialog; the worker and the DataSyn listener only post messages to it.
	 */
	Handler dataSynHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DataSyn.MSG_PROGRESS_BAR:
				Bundle bundle = msg.getData();
				// The maximum is reset on every progress message, so the total may change between
				// stages; for example DataSize 40 with Progress 10 shows a quarter-full bar.
				progressBarDataSyn.setMax(bundle.getInt("DataSize"));	
				progressBarDataSyn.setProgress(bundle.getInt("Progress"));
				textSynInfo.setText(bundle.getString("SynInfo"));
				break;
			case DataSyn.MSG_DATASYN_SUCCESS:
				// The only place OK is enabled, which makes this the one path to a DimissResult of
				// Ok.
				btnOk.setEnabled(true);	
				progressBarDataSyn.setProgress(progressBarDataSyn.getMax());
				textSynInfo.setText("数据同步完成！");
				break;
			case DataSyn.MSG_NETWARE_ERROR:
				textSynInfo.setText("网络错误，不能完成同步！请设置正确的服务器地址！");
                Toast.makeText(context, "网络连接不正确，进入设置页面，设置正确的服务器地址！", Toast.LENGTH_LONG).show();
				break;
			case DataSyn.MSG_PASSWORD_ERROR:
                // The message text changes at once, and the start panel comes back after 1.5 s so
                // the user can retype the password and press sync again.
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        mLlayStartSynData.setVisibility(View.VISIBLE);
                        mLlayStartSynProccess.setVisibility(View.GONE);
                    }
                }, 1500);
				textSynInfo.setText("验证同步密码错误，请与管理员联系！");
                Toast.makeText(context, "验证同步密码错误，请与管理员联系！", Toast.LENGTH_LONG).show();
                break;
            case DataSyn.MSG_VERSION_ERROR:
                textSynInfo.setText("与服务端版本不一致！");
                //显示更新版本提示
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // msg.obj holds the ErrMessage from the version check; the positive button opens a
                // download page through an ACTION_VIEW intent.
                builder.setTitle("更新版本提示")
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setMessage(String.valueOf(msg.obj))
                        .setNegativeButton("取消", null);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Uri uri = Uri.parse("http://www.download.example/paddown.php");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(intent);
                    }
                });
                builder.show();
                break;
			default:
				break;
			}
		}
		
	};
	
	Runnable dataSynRunnable = new Runnable(){
		
		// Called from the worker thread, so it only packs values into messages for dataSynHandler.
		private DataSyn.OnDataSynListener onDataSynListener = new DataSyn.OnDataSynListener(){

			@Override
			public void OnProgress(int Progress, int DataSize, String SynInfo) {
				Message msg = dataSynHandler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putInt("Progress", Progress);
				bundle.putInt("DataSize", DataSize);
				bundle.putString("SynInfo", SynInfo);
				msg.setData(bundle);
				msg.what = DataSyn.MSG_PROGRESS_BAR;
				dataSynHandler.sendMessage(msg);
			}

			@Override
			public void OnError(int Error, String ErrorInfo) {

				Message msg = dataSynHandler.obtainMessage();
				// The error code is used directly as the message code, so only codes matching a
				// case above change the display; any other falls to default and is ignored.
				msg.what = Error;
				dataSynHandler.sendMessage(msg);

			}
			
		};

		@Override
		public void run() {

            Message msg;

            //验证版本是否一致
            CommonService service = new CommonService();
            ServiceValue serviceValueCheckVersion = service.CheckWireClientVersion();
            // A failed check stops here without calling SynData; ErrCode V means a version
            // mismatch and any other failure is shown as a network error.
            if (!serviceValueCheckVersion.Success) {
                if ("V".equals(serviceValueCheckVersion.ErrCode)) {
                    msg = dataSynHandler.obtainMessage();
                    msg.what = DataSyn.MSG_VERSION_ERROR;
                    msg.obj = serviceValueCheckVersion.ErrMessage;
                    dataSynHandler.sendMessage(msg);
                } else {
                    //网络异常
                    msg = dataSynHandler.obtainMessage();
                    msg.what = DataSyn.MSG_NETWARE_ERROR;
                    dataSynHandler.sendMessage(msg);
                }
            }else{
                String password = mEditPassword.getText().toString();
                boolean isSynChanged = mChkSynChange.isChecked();
                dataSyn.setOnDataSynListener(onDataSynListener);
                // A false result sends no message from this method, so the dialog shows only what
                // the listener has already posted.
                if(dataSyn.SynData(password, isSynChanged)){
                    msg = dataSynHandler.obtainMessage();
                    msg.what = DataSyn.MSG_DATASYN_SUCCESS;
                    dataSynHandler.sendMessage(msg);
                }
            }
        }

	};

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {//如果返回键按下
            //处理取消
            if (dataSynThread != null) {
                dataSyn.setCancel(true);
                // Shows the progress panel even when back is pressed from the start panel, so the
                // cancelling text is visible while the dialog waits.
                mLlayStartSynData.setVisibility(View.GONE);
                mLlayStartSynProccess.setVisibility(View.VISIBLE);

                textSynInfo.setText("正在取消数据同步！");
            }
            dismissRunnable.run();
            event.startTracking();
            // Consumes the key so the default back handling cannot close the dialog before the
            // worker has ended.
            return true;
        }else{
            return false;
        }
    }

}
