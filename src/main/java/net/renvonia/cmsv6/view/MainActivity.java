/*
 * Builds the main tabbed screen after login, picking its tabs by mode. Direct mode shows a single
 * device's live video plus a web page. The VER_LAN_YAN cloud build shows video and settings.
 * Otherwise it shows monitor, video, track, playback, an optional manage page, and settings.
 * Before building tabs it initializes NetClient and, when both addresses are known, points it at
 * the directory server. The static TAB_INDEX fields record where tabs landed, so switchMonitor and
 * switchPreview can select them. Cloud modes also start a logo download, and the back key asks
 * before exiting except in direct mode.
 */
package net.renvonia.cmsv6.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.renvonia.gviewer.NetClient;
import com.lanyuan.dvr.R;

import net.renvonia.cmsv6.app.GViewerApp;
import net.renvonia.common.util.HttpMd5FileUtil;

public class MainActivity extends TabActivity {
	private GViewerApp gViewerApp;
	
	private TabHost mTabHost;
	private TabWidget mTabWidget;
	private Intent[] mTabIntent;
	
	private HttpMd5FileUtil mHttpMd5File;
	private Dialog mBackDialog;
	
	private static String TOOLBAR_TERMINAL = "terminal";
	private static String TOOLBAR_MONITOR = "monitor";
	private static String TOOLBAR_VIDEO = "video";
	private static String TOOLBAR_PLAYBACK = "playback";
	private static String TOOLBAR_TRACK = "track";
	private static String TOOLBAR_SETTING = "setting";
	private static String TOOLBAR_MANAGE = "manage";

	/**
	 * These indexes are static and mutable, so they outlive this activity and keep values across
	 * instances in the process. onCreate reassigns only the ones its mode uses.
	 */
	private static int TAB_INDEX_MONITOR = 0;
	private static int TAB_INDEX_PREVIEW = 1;
	private static int TAB_INDEX_TRACK = 2;
	private static int TAB_INDEX_PLAYBACK = 3;
	private static int TAB_INDEX_SETTING = 4;
	private static int TAB_INDEX_MANAGE = 5;
	
	/**
	 * Extra key carrying the device id to the preview or monitor tab.
	 */
	public static final String DEV_IDNO = "devIdno";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		gViewerApp = (GViewerApp) this.getApplication();
		// Registers this instance with the application, so code holding GViewerApp can reach the
		// switch and exit methods.
		gViewerApp.setMainActivity(this);
		
		mTabHost = this.getTabHost();
		mTabWidget = this.getTabWidget();
		
		mTabHost.setup();

		// Runs on every creation of this activity, before SetDirSvr below.
		NetClient.Initialize();
		
		if(gViewerApp.getServerAddress()!=null 
				&&gViewerApp.getVideoLanIp()!=null){
			int lanFirst = 0;
			if(gViewerApp.getServerAddress().indexOf(gViewerApp.getVideoLanIp())!=-1){
				lanFirst = 1;
			}
			NetClient.SetDirSvr(gViewerApp.getVideoWanIp(),
					gViewerApp.getVideoLanIp(),
					gViewerApp.getVideoPort(),
					lanFirst);
		}
		
		// Takes the TabWidget as the second child of the host's first LinearLayout, so
		// R.layout.main must keep that structure. addTab uses it only as the parent for inflating
		// indicators.
		LinearLayout linearlayout = (LinearLayout) mTabHost.getChildAt(0);
		TabWidget tw = (TabWidget) linearlayout.getChildAt(1);  
		
		int INDEX_APP_MAX = 6;
		// Six slots fit the largest layout: monitor, video, track, playback, manage and settings
		// in GPS mode with the manage page enabled.
		mTabIntent = new Intent[INDEX_APP_MAX];
		int tabIndex=0;
		if(gViewerApp.getDirectMode()){
			//直连模式
			mTabIntent[tabIndex] = new Intent(this, PreviewActivity.class);
			// Direct mode fixes the preview to the one directly connected device and passes flags
			// that hide its title and talkback and set real mode.
			mTabIntent[tabIndex].putExtra(DEV_IDNO,gViewerApp.getDirectDevIdno());
			mTabIntent[tabIndex].putExtra("hideTitle", true);
			mTabIntent[tabIndex].putExtra("realMode", true);
			mTabIntent[tabIndex].putExtra("noSaveTraffic", true);
			mTabIntent[tabIndex].putExtra("hideTalkback", true);
			addTab(tw, R.string.toolbar_video, R.drawable.toolbar_select_video, TOOLBAR_VIDEO, mTabIntent[tabIndex]);
			tabIndex++;
			
	        mTabIntent[tabIndex] = new Intent(this, WebViewActivity.class);
	        mTabIntent[tabIndex].putExtra("url",gViewerApp.getDirectUrl());
	        mTabIntent[tabIndex].putExtra("hideTitle", true);
	        addTab(tw, R.string.setting_title, R.drawable.toolbar_select_more, TOOLBAR_SETTING, mTabIntent[tabIndex]);
	        tabIndex++;
	        
	        // Tabs are numbered in the order addTab is called, so here preview is 0 and settings
	        // is 1. switchPreview relies on these values.
	        TAB_INDEX_PREVIEW = 0;
			TAB_INDEX_SETTING = 1;

			mTabHost.setOnTabChangedListener(new TabHostChangeListener());  
			mTabHost.setCurrentTab(TAB_INDEX_PREVIEW); 
		}else{
			//云平台模式
			if(GViewerApp.VER_LAN_YAN){
				//直播视频类
				
				//视频直播
				mTabIntent[tabIndex] = new Intent(this, PreviewActivity.class);
				addTab(tw, R.string.toolbar_video, R.drawable.toolbar_select_video, TOOLBAR_VIDEO, mTabIntent[tabIndex]);
				tabIndex++;
				
				//设置
				mTabIntent[tabIndex] = new Intent(this, SettingActivity.class);
				addTab(tw, R.string.toolbar_setting, R.drawable.toolbar_select_more, TOOLBAR_SETTING, mTabIntent[tabIndex]);
				tabIndex++;
	
				TAB_INDEX_PREVIEW = 0;
				TAB_INDEX_SETTING = 1;
	
				mTabHost.setOnTabChangedListener(new TabHostChangeListener());  
				mTabHost.setCurrentTab(TAB_INDEX_PREVIEW); 
			}else{
				//GPS类
				//监控
		        mTabIntent[tabIndex] = new Intent(this, MonitorActivity.class);
		        addTab(tw, R.string.toolbar_monitor, R.drawable.toolbar_select_monitor, TOOLBAR_MONITOR, mTabIntent[tabIndex]);
		        // Each TAB_INDEX is set from tabIndex right after its addTab, keeping it equal to
		        // the tab's position. The optional manage page shifts settings from 4 to 5.
		        TAB_INDEX_MONITOR = tabIndex;
		        tabIndex++;
		        
				//视频
				mTabIntent[tabIndex] = new Intent(this, PreviewActivity.class);
				addTab(tw, R.string.toolbar_video, R.drawable.toolbar_select_video, TOOLBAR_VIDEO, mTabIntent[tabIndex]);
				// The indexes are static, and a direct-mode session before this one moved them.
				TAB_INDEX_PREVIEW = tabIndex;
				tabIndex++;
				
				//轨迹
				mTabIntent[tabIndex] = new Intent(this, TrackPlayActivity.class);
				addTab(tw, R.string.toolbar_track, R.drawable.toolbar_select_track, TOOLBAR_TRACK, mTabIntent[tabIndex]);
				tabIndex++;
				
				//回放
				mTabIntent[tabIndex] = new Intent(this, PlaybackListActivity.class);
				addTab(tw, R.string.toolbar_playback, R.drawable.toolbar_select_playback, TOOLBAR_PLAYBACK, mTabIntent[tabIndex]);
				tabIndex++;
				
				//"平台管理"
				if(GViewerApp.HAS_MANAGE_PAGE){
					mTabIntent[tabIndex] = new Intent(this, UserUrlActivity.class);
					addTab(tw, R.string.toolbar_manage, R.drawable.toolbar_select_more, TOOLBAR_MANAGE, mTabIntent[tabIndex]);
					TAB_INDEX_MANAGE = tabIndex;
					tabIndex++;
				}
				
				//设置
				mTabIntent[tabIndex] = new Intent(this, SettingActivity.class);
				addTab(tw, R.string.toolbar_setting, R.drawable.toolbar_select_more, TOOLBAR_SETTING, mTabIntent[tabIndex]);
				TAB_INDEX_SETTING = tabIndex;
				tabIndex++;
				
				mTabHost.setOnTabChangedListener(new TabHostChangeListener());  
				// The GPS layout opens on the monitor tab. The other two layouts open on preview.
				mTabHost.setCurrentTab(TAB_INDEX_MONITOR); 
			}
			//app Logo
			mHttpMd5File = new HttpMd5FileUtil(gViewerApp.getServerAddress(),
					gViewerApp.getLogoUrl(),
					gViewerApp.getLogoPath(),
					gViewerApp.getLogoFile());
			// Only cloud modes fetch the logo, from the server address into the logo path and
			// file. LoginActivity later reads that same logo file for its image. onDestroy stops
			// the download when one was started.
			mHttpMd5File.startDown();
		}
		
	}
	
	@Override
	protected void onDestroy() {
		// Closes a still-showing exit dialog so it does not outlive this activity's window.
		if(mBackDialog!=null){
			mBackDialog.dismiss();
		}
		
		//停止下载文件
		if(mHttpMd5File!=null){
			mHttpMd5File.stopDown();
		}
		super.onDestroy();
	}
		
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result=true;
		// Back release is consumed here and routed to doBackEvent. Every other event, including
		// back press-down, goes through normal dispatch.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){
			doBackEvent();
		}else{
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result=true;
		// Any back key-down reaching this method is consumed and calls doBackEvent; other keys use
		// the default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			doBackEvent();
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	}

	final class TabHostChangeListener implements TabHost.OnTabChangeListener {
		@Override
		public void onTabChanged(String tabId) {
		}
	}
	
	private void doBackEvent(){
		// Outside direct mode a confirmation dialog replaces the stored one. OK finishes the
		// activity, while Cancel has no listener and only closes the dialog. Direct mode exits
		// without asking.
		if(!gViewerApp.getDirectMode()){

			mBackDialog = new AlertDialog.Builder(
					MainActivity.this).setTitle(R.string.exit_title).setMessage(R.string.exit_tip).setPositiveButton(
					getString(android.R.string.ok),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							MainActivity.this.finish();
						}
					}).setNegativeButton(getString(R.string.cancel), null).create();
			mBackDialog.show();
		
		}else{
			this.finish();
		}
	}
	
	/**
	 * Inflates tab_indicator, whose child 0 must be the ImageView and child 1 the TextView. The
	 * tag becomes the tab id, and the tab's content is the activity started from the given intent.
	 */
	public void addTab(TabWidget tw,int text, int image, String tag, Intent intent) {     
		  RelativeLayout tabIndicator =  
		  (RelativeLayout) LayoutInflater.from(this).  
		  inflate(R.layout.tab_indicator, tw, false);  
		
		  TextView tvTab = (TextView)tabIndicator.getChildAt(1);
		  tvTab.setText(text);

		  ImageView ivTab = (ImageView)tabIndicator.getChildAt(0);
		  ivTab.setBackgroundResource(image);  
		  
		  TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tag);  
		  tabSpec.setIndicator(tabIndicator);  
		  tabSpec.setContent(intent);  
		  mTabHost.addTab(tabSpec);  
    
	}
	
	public void exit(){
		this.finish();
	}
	
	//监控跳转
	public void switchMonitor(String devIdno){
		// Puts the device id on the intent stored for that tab, then selects the tab by its
		// recorded index. It relies on the index set during onCreate.
		mTabIntent[TAB_INDEX_MONITOR].putExtra(DEV_IDNO,devIdno);
		mTabHost.setCurrentTab(TAB_INDEX_MONITOR);
	}
	
	//预览跳转
	public void switchPreview(String devIdno){
		mTabIntent[TAB_INDEX_PREVIEW].putExtra(DEV_IDNO,devIdno);
		mTabHost.setCurrentTab(TAB_INDEX_PREVIEW);
	}
}
