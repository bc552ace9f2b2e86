/*
 * Runs the login screen. On creation it fills the fields from saved preferences, copies the
 * server, locale and display settings into the shared GViewerApp object, and may log in at once.
 * doLogin checks the fields, stores them on GViewerApp and opens SplashActivity for a result. The
 * LAN button opens DeviceSearchActivity with the same request code 1. Either result lands in
 * onActivityResult. On RESULT_OK it saves the credentials GViewerApp holds and moves on to
 * MainActivity.
 */
package net.renvonia.cmsv6.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.google.code.microlog4android.config.PropertyConfigurator;
import com.lanyuan.dvr.R;

import java.util.List;

import net.renvonia.cmsv6.app.GViewerApp;
import net.renvonia.common.util.BitmapUtil;

import org.apache.commons.lang.StringUtils;

public class LoginActivity extends Activity {
	
	private static final Logger logger = LoggerFactory.getLogger();

	private EditText mEditTextAccount;
	private EditText mEditTextPwd;
	private EditText mEditTextServer;
	private RelativeLayout mLyLogin;
	private RelativeLayout mLyLan;
	private TextView mTvLogin;
	private ImageView mImgLogo;

	private GViewerApp gViewerApp;
	private SharedPreferences mPreferences;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		PropertyConfigurator.getConfigurator(this).configure();
		gViewerApp = (GViewerApp)this.getApplication();
		// One private preferences file holds every saved setting read and written here, under keys
		// such as "account", "password", "server", "auto_login" and "map_type".
		mPreferences = getSharedPreferences("com.babelstart.cmsv6", MODE_PRIVATE);

		setContentView(R.layout.login);
		mEditTextAccount = (EditText) findViewById(R.id.login_editview_account);
		mEditTextPwd = (EditText) findViewById(R.id.login_edittext_pwd);
		mEditTextServer = (EditText) findViewById(R.id.login_edittext_server);

		mTvLogin = (TextView)this.findViewById(R.id.lyLogin_tvSave);
		mLyLogin = (RelativeLayout)this.findViewById(R.id.lyLogin_lySave);
		mLyLogin.setOnClickListener(new LoginClickListener());
		
		mLyLan = (RelativeLayout)this.findViewById(R.id.lyLogin_lyLan);
		mLyLan.setOnClickListener(new LoginClickListener());
		
		// The flag defaults to true, so a first run with no saved flag still counts as auto-login
		// enabled. The saved password check below still has to pass.
		boolean autologin = mPreferences.getBoolean("auto_login",true);
		mEditTextAccount.setText(mPreferences.getString("account", ""));
		
		String password = mPreferences.getString("password", "");
		mEditTextPwd.setText(password);
		String server = mPreferences.getString("server", GViewerApp.PREFERENCES_DEFAULT_SERVER);
		mEditTextServer.setText(server);
		
		// The saved server reaches GViewerApp before any login. doLogin later overwrites it with
		// whatever is in the server field at that moment.
		gViewerApp.setServer(server);
		gViewerApp.setCountry(this.getResources().getConfiguration().locale.getCountry());  
		gViewerApp.setLanguage(this.getResources().getConfiguration().locale.getLanguage());
		// Only the country code "CN" gives true. For example, zh_TW gives false even though its
		// language is Chinese.
		gViewerApp.setCn(this.getResources().getConfiguration().locale.getCountry().equals("CN"));
		gViewerApp.setGeoAddress(mPreferences.getBoolean("geo_address", true));
		gViewerApp.setGpsFix(mPreferences.getBoolean("gps_fix", true));
		gViewerApp.setSpeedUnit(mPreferences.getInt("speed_unit", 0));
		
		mImgLogo = (ImageView)this.findViewById(R.id.lyLogin_imgLogo);
		// When no logo bitmap is loaded, the image from the layout stays in place.
		Bitmap bm=BitmapUtil.getLocalBitmap(gViewerApp.getLogoFile());
		if(bm!=null){
			mImgLogo.setImageBitmap(bm);
		}
		
		// Auto-login happens only if three things hold: the caller did not pass auto_login=false,
		// the saved flag is true, and a non-empty password was saved. An intent without the extra
		// counts as true.
		if(this.getIntent().getBooleanExtra("auto_login", true)){
			//自动登录
			if(autologin&&!password.equals("")){
				doLogin();
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	protected void doLogin() {
		String server = mEditTextServer.getText().toString().trim();
		String pwd=mEditTextPwd.getText().toString();
		String account = mEditTextAccount.getText().toString().trim();

		// The checks run in the order account, password, server, and only the first empty one is
		// reported. Account and server are trimmed but the password is not, so a password of
		// spaces passes.
		if (account.length() == 0) {
			Toast.makeText(this, getResources().getString(R.string.login_account_empty),
					Toast.LENGTH_SHORT).show();
		} else if (pwd.length() == 0) {
			Toast.makeText(this,getResources().getString(R.string.login_pwd_empty),
					Toast.LENGTH_SHORT).show();
		} else if (server.length() == 0) {
			Toast.makeText(this, getResources().getString(R.string.login_server_empty),
					Toast.LENGTH_SHORT).show();
		} else {
			gViewerApp.setServer(server);
			gViewerApp.setAccount(account);
			gViewerApp.setPassword(pwd);
			
			//地图服务
			int defaultMapType = 1;
			// The default is 1, or 2 for a CN locale. It is used only when no "map_type" has been
			// saved yet.
			if(this.getResources().getConfiguration().locale.getCountry().equals("CN")){
				defaultMapType =2;
			}
			
			gViewerApp.setMapType(mPreferences.getInt("map_type", defaultMapType));
			gViewerApp.setMapDevCount(mPreferences.getInt("map_dev_count", 1));
			
			Intent localIntent = new Intent();
			localIntent.setClass(this, SplashActivity.class);
			// Request code 1 is shared with the device search button. onActivityResult never reads
			// requestCode.
			startActivityForResult(localIntent, 1);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Whichever activity returned, RESULT_OK persists the server, account and password
		// GViewerApp holds now. It also switches off direct mode and replaces this screen with
		// MainActivity.
		if(resultCode==RESULT_OK){
			SharedPreferences.Editor localEditor = mPreferences.edit();
			localEditor.putBoolean("save_pwd", true);
			localEditor.putBoolean("auto_login", true);
			localEditor.putString("server", gViewerApp.getServer());
			localEditor.putString("account", gViewerApp.getAccount());
			localEditor.putString("password", gViewerApp.getPassword());
			localEditor.commit();

			this.gViewerApp.setDirectMode(false);
			
			Intent localIntent = new Intent();
			localIntent.setClass(this, MainActivity.class);
			this.startActivity(localIntent);
			this.finish();
		}else if(resultCode == RESULT_CANCELED)	{
			// A cancel that carries data closes the login screen. A cancel with null data, such as
			// a plain back press in the child, leaves the user here.
			if(data!=null){
				this.finish();
			}
		}
	}

	/**
	 * Returns the index of the first element equal to find, or -1. Elements must be non-null,
	 * since each one is called with equals.
	 */
	private int findInArrayList(List<String> lstStr, String find) {
		int size = lstStr.size();
		int index = -1;
		for (int i = 0; i < size; i++) {
			if (lstStr.get(i).equals(find)) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Moves find to the front, adding it if it was absent. It then keeps at most six entries and
	 * saves them comma-joined under preferKey. For example, with seven distinct entries after the
	 * insert, the oldest (last) is dropped.
	 */
	private void saveArrayList(List<String> lstStr, String find,
			String preferKey) {
		int index = findInArrayList(lstStr, find);

		if (index != -1) {
			lstStr.remove(index);
		}

		lstStr.add(0, find);
		if (lstStr.size() > 6) {
			while (lstStr.size() > 6)
				lstStr.remove(lstStr.size() - 1);
		}

		SharedPreferences.Editor localEditor = mPreferences.edit();
		localEditor.putString(preferKey, StringUtils.join(lstStr, ","));  
		localEditor.commit();
	}

	final class LoginClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Both layouts get their own instance and are told apart by view identity. Any view
			// other than mLyLogin opens device search.
			if (v.equals(mLyLogin)) {
				doLogin();
			} else {
				Intent localIntent = new Intent();
				localIntent.setClass(LoginActivity.this,
						DeviceSearchActivity.class);
				startActivityForResult(localIntent, 1);
			}
		}
	}
}
