/*
 * Shows a splash screen, asks the aggregation SDK for a server id, and hands off to AppActivity
 * once it arrives. onCreate loads the native library named in the manifest meta-data, then sets
 * the layout and splash bitmap, and only then initialises JuHeSdk and requests the server id. The
 * success callback passes the id to mLittleHelper, starts AppActivity and finishes this activity.
 * A second path through onRequestPermissionsResult and sdkPrepare first checks connectivity and
 * offers a retry dialog before making the same request. onResume hides the system bars on every
 * resume.
 */
package org.cocos2dx.lua;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import cn.zenvomex.littlegame.LittleGameHelper;

import com.gartavia.callback.OnGetServerIdCallBack;
import com.gartavia.juhesdk.JuHeSdk;
import com.evteria.qwer.R;

import java.io.IOException;
import java.io.InputStream;

import org.cocos2dx.lib.Cocos2dxReflectionHelper;

public class LaunchActivity extends Activity {

	/**
	 * Receives the server id from the success callback before AppActivity is started.
	 */
	LittleGameHelper mLittleHelper = new LittleGameHelper();
	private String[] permissions = {    						//读写和电话权限
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_PHONE_STATE
	};
	/**
	 * Only this request code is handled in onRequestPermissionsResult, and it is the only route
	 * into sdkPrepare.
	 */
	private final int REQUEST_CODE_ADDRESS = 100;

	/**
	 * The native library is loaded before any view or SDK work, so engine code is ready when
	 * AppActivity starts.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("JuheLaunch", "LaunchActivity onCreate");
		super.onCreate(savedInstanceState);
		//加载 meta-data 中指定的so库
		onLoadNativeLibraries();
		// The layout must be set first, or findViewById below finds no splash view.
		setContentView(R.layout.launch);

        {
            ImageView view = findViewById(R.id.juhe_splash_imageview);
            String temp = "juhe_splash_image/splash1.png";
            // Try-with-resources closes the asset stream; if the asset is missing, only a stack
            // trace is printed and the launch continues with an empty splash.
            try (InputStream in = getAssets().open(temp)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                view.setImageBitmap(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

		// The SDK gets onCreate before the server id request that depends on it.
		JuHeSdk.getInstance().onCreate(this);

		Log.d("JuheLaunch", "juhe doGetJuHeServerId");
		JuHeSdk.getInstance().doGetJuHeServerId(new OnGetServerIdCallBack() {

			@Override
			public void onGetServerIdSuccess(String serverId, String channelId) {
				Log.d("JuheLaunch", "juhe onGetServerIdSuccess result serverId:"+serverId+" channelId:"+channelId);
				// A failure in setCpServerId is caught so that navigation to AppActivity still
				// happens.
				try{
					mLittleHelper.setCpServerId(serverId);
				}catch (Exception e){
					e.printStackTrace();
				}
				Intent intent = new Intent(LaunchActivity.this,AppActivity.class);
				startActivity(intent);

				// Finishing takes the launcher off the back stack, so Back in AppActivity does not
				// return to the splash.
				finish();
			}
		});
	}

	/**
	 * Reports a connection only when an active network exists and is in the CONNECTED state; if
	 * the query throws, it returns true so startup is not blocked.
	 */
	private boolean isInternetConnectionAvailable(){
		boolean result = false;
		try{
			ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			if(manager != null)
			{
				NetworkInfo networkinfo = manager.getActiveNetworkInfo();
				if(networkinfo != null && networkinfo.isConnected())
				{
					if(networkinfo.getState() == NetworkInfo.State.CONNECTED)
					{
						result = true;
					}
				}
			}
		}catch (Exception ex) {
			Log.d("JuheLaunch", "isInternetConnectionAvailable error:"+ex.toString());
			result = true;
		}
		return result;
	}
	/**
	 * Runs the check and both outcomes on the UI thread; when online it makes the same server id
	 * request and handoff as onCreate.
	 */
	private void sdkPrepare(){
		if(!isInternetConnectionAvailable()){
			this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					final AlertDialog.Builder builder = new AlertDialog.Builder(LaunchActivity.this);
					builder.setTitle("提示！");
					builder.setMessage("当前无网络连接，请检查设置后重试");
					// Retry calls sdkPrepare again, which rechecks the network, so the dialog
					// keeps reappearing while the device stays offline.
					builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							sdkPrepare();
						}
					});
					builder.create();
					builder.show();
				}
			});
		}else{
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.d("JuheLaunch", "juhe doGetJuHeServerId");
					JuHeSdk.getInstance().doGetJuHeServerId(new OnGetServerIdCallBack() {

						@Override
						public void onGetServerIdSuccess(String serverId, String channelId) {
							Log.d("JuheLaunch", "juhe onGetServerIdSuccess result serverId:"+serverId+" channelId:"+channelId);
							try{
								mLittleHelper.setCpServerId(serverId);
							}catch (Exception e){
								e.printStackTrace();
							}
							Intent intent = new Intent(LaunchActivity.this,AppActivity.class);
							startActivity(intent);
							finish();
						}
					});
				}
			});
		}
	}

	/**
	 * Reads the library name from the android.app.lib_name meta-data; if the meta-data or library
	 * is missing, the exception is printed and startup continues.
	 */
	protected void onLoadNativeLibraries() {
		try {
			ApplicationInfo ai = this.getPackageManager().getApplicationInfo(
					this.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			String libName = bundle.getString("android.app.lib_name");
			System.loadLibrary(libName);
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	// 通过反射设置沉浸式全屏标志，隐藏导航栏和状态栏
	@SuppressLint("NewApi")
	protected void hideBottomUIMenu() {
		// The immersive sticky flag exists only from KitKat on, so older versions skip the whole
		// block.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Class c = View.class;
			try {
				int SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION = (Integer)Cocos2dxReflectionHelper.getConstantValue(c, "SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION");
				int SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN = (Integer)Cocos2dxReflectionHelper.getConstantValue(c, "SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN");
				int SYSTEM_UI_FLAG_HIDE_NAVIGATION = (Integer)Cocos2dxReflectionHelper.getConstantValue(c, "SYSTEM_UI_FLAG_HIDE_NAVIGATION");
				int SYSTEM_UI_FLAG_FULLSCREEN = (Integer)Cocos2dxReflectionHelper.getConstantValue(c, "SYSTEM_UI_FLAG_FULLSCREEN");
				int SYSTEM_UI_FLAG_IMMERSIVE_STICKY = (Integer)Cocos2dxReflectionHelper.getConstantValue(c, "SYSTEM_UI_FLAG_IMMERSIVE_STICKY");
				int SYSTEM_UI_FLAG_LAYOUT_STABLE = (Integer)Cocos2dxReflectionHelper.getConstantValue(c, "SYSTEM_UI_FLAG_LAYOUT_STABLE");
				// OR-ing the flags lays content out behind the bars and hides both bars, which
				// swiping only shows briefly.
				int flag = SYSTEM_UI_FLAG_LAYOUT_STABLE |
						SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
						SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
						SYSTEM_UI_FLAG_HIDE_NAVIGATION |
						SYSTEM_UI_FLAG_FULLSCREEN |
						SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
				// The call is made through reflection with a single int argument on the window's
				// decor view.
				Cocos2dxReflectionHelper.invokeInstanceMethod(this.getWindow().getDecorView(), "setSystemUiVisibility", new Class[] { Integer.TYPE }, new Object[] { Integer.valueOf(flag) });
			} catch (NullPointerException e) {
				Log.e("JuheLaunch", "hideVirtualButton", e);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
		Log.d("JuheLaunch", "LaunchActivity onRequestPermissionsResult");
		Log.e("PermLog","requestCode = "+requestCode+", permissions.num = "+permissions.length+", grantResults.num = "+grantResults.length);
		// Any other request code is ignored, and sdkPrepare is not called.
		switch (requestCode) {
			case REQUEST_CODE_ADDRESS:
				// The loop logs the first denied result and stops scanning; sdkPrepare runs after
				// the loop in every case.
				for(int grant : grantResults){
					if(grant != PackageManager.PERMISSION_GRANTED){
						Log.d("PermLog", "grant = "+grantResults);
						break;
					}
				}
				Log.d("PermLog", "permissions ok  sdkPrepare ");
				sdkPrepare();
				break;
		}
	}

	@Override
	@SuppressLint("NewApi")
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
        {
            // Reapplied on every resume so the full-screen state holds after returning to the
            // activity.
            this.hideBottomUIMenu();
        }
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
