/*
 * Shows a splash with the app version, starts the background services, and after one second
 * prepares the license and default image before handing over to StartActivity. The screensaver
 * service starts only when its saved flag is on, which is the default, while NotifyService is
 * always started. onDestroy recycles the splash bitmaps.
 */
package obmevex.pad.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import obmevex.common.Util;
import obmevex.common.service.notify.NotifyService;
import obmevex.pad.R;
import obmevex.pad.common.ObmevexAppContext;
import obmevex.pad.db.ImageDbService;
import obmevex.pad.db.ObmevexDbHelper;
import obmevex.pad.service.LicenseService;
import obmevex.pad.service.ObmevexScreenService;

public class SplashActivity extends Activity {
	private TextView textVersion = null;

	private ImageView mImagesplash = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		final ObmevexAppContext appContext = (ObmevexAppContext)ObmevexAppContext.getcurrentContext();
		appContext.getAppSetting();
		
		SharedPreferences sp = getSharedPreferences("obmevex.pad.setting", Context.MODE_PRIVATE);
		if(sp.getBoolean("obmevex.pad.setting.screensaver",true)){
			Intent screenService =new Intent(this,ObmevexScreenService.class);
			startService(screenService);
		}

		Intent service=new Intent(SplashActivity.this,NotifyService.class);
		startService(service);
		
		mImagesplash = (ImageView) findViewById(R.id.imagesplash);
		textVersion = (TextView) findViewById(R.id.txtVersion);
		textVersion.setText("V" + Util.getVersionName(this));
		// The Handler is created on the main thread, so this task runs there 1000 ms later. The
		// license and database work below therefore runs on the UI thread.
		new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
			    LicenseService license = new LicenseService();

			    // A trial license is generated only when no license file exists, so later launches
			    // skip this step.
			    if (!license.isLicenseFileExist()) {
				   license.generateTrialLicense();
			    }
			    LicenseService.LicenseInfo licenseInfo = license.getLicenseInfo();
			    // Stored on the app context so later screens can read the license state.
			    appContext.setLicenseInfo(licenseInfo);
          
            	//确保平板图片存在 
            	SQLiteDatabase db = new ObmevexDbHelper(SplashActivity.this).getWritableDatabase();
			    ImageDbService dbService = new ImageDbService(db);
			    dbService.ensureDefualtFaceImage(SplashActivity.this);
            	if(db!=null){
            		db.close();
            	}
			    
				// Finishing removes the splash from the back stack, so pressing back in
				// StartActivity does not return here.
				Intent intent = new Intent(SplashActivity.this,StartActivity.class);
				SplashActivity.this.startActivity(intent);
				SplashActivity.this.finish();
            }

        }, 1000);
	}

	@Override
	protected void onDestroy() {
		// 不再使用时，释放掉背景图，防止内存溢出
		BitmapDrawable bitmapDrawable = (BitmapDrawable) mImagesplash
				.getBackground();
		// After recycle the bitmap must not be drawn again, so the view reference is cleared
		// below.
		if (bitmapDrawable != null) {
			bitmapDrawable.getBitmap().recycle();
		}
		bitmapDrawable = (BitmapDrawable) mImagesplash.getDrawable();
		if (bitmapDrawable != null) {
			bitmapDrawable.getBitmap().recycle();
		}
		mImagesplash = null;
		textVersion = null;
		super.onDestroy();
	}
}
