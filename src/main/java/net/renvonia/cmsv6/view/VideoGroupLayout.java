/*
 * Keeps a fixed pool of nine video views, each paired with a RealPlay player, and lays them out
 * either as one maximized view or as an N×N grid page over the vehicle's channels. Play, record,
 * snapshot, sound and PTZ commands go to the active channel in single or maximized mode, or to
 * every existing channel on the visible page in grid mode, except PTZ, which always goes to the
 * active channel. The fields mVideoMode, mBeginIndex, mActiveIndex, mShowMax and mChannelCount
 * drive both the layout and which players a command reaches. setGViewApp and setPreviewActivity
 * must be called before playing, recording or navigating, and setViewDev supplies the vehicle
 * number that the lookups use.
 */
package net.renvonia.cmsv6.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanyuan.dvr.R;

import net.renvonia.cmsv6.app.GViewerApp;
import net.renvonia.cmsv6.model.bd808.VehicleInfo;
import net.renvonia.common.play.RealPlay;
import net.renvonia.common.play.Talkback;
import net.renvonia.common.play.VideoView;

public class VideoGroupLayout extends RelativeLayout {

	private VideoView[] mVideoView;						//<! 预览通道视频视图列表
	private RealPlay[] mRealPlay;						//<! 实时播放通道
	private Context mContext;							//<! 应用上下文
	private GViewerApp gViewerApp;
	private PreviewActivity mPreviewActivity;			//<! 视频视图容器面板
	/**
	 * Every view and player array is sized by this count, so any channel index used here must stay
	 * below it.
	 */
	private static final int VIDEO_VIEW_COUNT = 9;		//<! 单页预览数量
	/**
	 * Grid side length: a page holds mVideoMode squared views, so 2 gives four cells and 3 gives
	 * nine, while 1 shows a single view.
	 */
	private int mVideoMode = 2;							//<! 当前视图模式(N * N)
	private int mActiveIndex = 0;						//<! 当前视图激活Id
	private boolean mShowMax = false;					//<! 当前是否为最大化视图
	private int mChannelCount = 4;						//<! 视频通道数
	/**
	 * First channel of the visible grid page; updateBeginIndex snaps it to a multiple of the page
	 * size.
	 */
	private int mBeginIndex = 0;						//<! 预览起始通道
	private String mVehiIDNO = "";						//<! 当前设备号码
	private boolean mIsSounding = false;				//<! 是否播放声音
	/**
	 * Both tip times start 3000 ms in the past so the first permission-denied toast shows at once;
	 * after that the check methods allow one toast every three seconds.
	 */
	private long mSoundTipTime = System.currentTimeMillis() - 3000;	//<! 打开声音提示时间
	private long mRecordTipTime = System.currentTimeMillis() - 3000;//<! 录像提示时间
	private Talkback mTalkback = null;					//!<手持对讲Talkback
	/**
	 * Sound and talkback are kept apart: sound() stops talkback before playing, and talkback()
	 * closes sound before starting.
	 */
	private boolean mIsTalkback  = false;				//!<是否已经打开对讲
	
	public VideoGroupLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout(context);
	}

	public VideoGroupLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout(context);
	}

	public VideoGroupLayout(Context context) {
		super(context);
		initLayout(context);
	}

	
	/**
	 * 初始化控件，创建预览视图
	 * @param context 应用上下文
	 */
	private void initLayout(Context context){
		// The context must be stored before createVideoView, because every player and view is
		// built with it.
		mContext = context;
		createVideoView();
		setLongClickable(true);
	}
	
	
	/**
	 * 设置应用程序环境上下文
	 * @param gViewerApp 应用程序环境上下文
	 */
	public void setGViewApp(GViewerApp gViewerApp){
		this.gViewerApp = gViewerApp;
	}
	
	/**
	 * 设置预览父类视图
	 * @param previewActivity 预览视图
	 */
	public void setPreviewActivity(PreviewActivity previewActivity){
		mPreviewActivity = previewActivity;
	}

	
	/**
	 * 获取预览视图的显示参数
	 * @param dm 显示参数（宽度，高度，像素点分辨率等）
	 */
	public void getMetrics(DisplayMetrics dm){
		// setPreviewActivity must be called first; updatePlayBar depends on it too.
		mPreviewActivity.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);  
	}
	
	/**
	 * 创建预览窗口
	 */
	public void createVideoView(){
		
		// With the VER_LAN_YAN flag set, the layout starts in single-view mode instead of the
		// default 2×2.
		if(GViewerApp.VER_LAN_YAN)
			mVideoMode = 1;
		// One listener is shared by all nine players, and its callbacks lead back into this
		// layout's focus and paging methods.
		VideoPlayListener playListener = new VideoPlayListener();
		mVideoView = new VideoView[VIDEO_VIEW_COUNT]; 
		mRealPlay = new RealPlay[VIDEO_VIEW_COUNT];
		for (int i=0; i<VIDEO_VIEW_COUNT; i++){
			mRealPlay[i] = new RealPlay(mContext);
			mVideoView[i] = new VideoView(mContext, i);
			mRealPlay[i].setPlayerListener(playListener);
			mRealPlay[i].setVideoView(mVideoView[i]);
			// Ids 1000 plus the slot number give each child a distinct id inside the
			// RelativeLayout.
			mVideoView[i].setId(1000+i);
			mVideoView[i].setVisibility(View.VISIBLE);
			mVideoView[i].setClickable(false);
			mVideoView[i].setFocusable(false);
			mVideoView[i].setDrawFocus(true);
			mVideoView[i].setFocusableInTouchMode(false);
			mVideoView[i].setHapticFeedbackEnabled(false);
			// All nine views are added here once; later layout changes only toggle visibility and
			// layout params.
			addView(mVideoView[i]);
		}
		mActiveIndex = 0;
		mBeginIndex = 0;
		// View 0 starts focused to match mActiveIndex.
		mVideoView[mActiveIndex].setIsFocus(true);
		
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed){
			// Resizing waits 100 ms after a size change so that getWidth and getHeight in
			// moveVideoView return the new bounds.
			postDelayed(new ResizeVideoView(), 100);
		}
	}

	public void onPause(){
		
		
	}
	
	public void onResume(){
		
		
	}
	
	
	/**
	 * 播放窗口切换
	 */
	public void switchActiveView(Integer index){
		// The Integer is unboxed for the comparison; when the same view is chosen again, nothing
		// is redrawn and updateSound does not run.
		if (mActiveIndex!=index){
			mVideoView[mActiveIndex].setIsFocus(false);
			mVideoView[mActiveIndex].invalidate();
			
			mActiveIndex = index;
			mVideoView[mActiveIndex].setIsFocus(true);
			mVideoView[mActiveIndex].invalidate();
			updateSound();
		}
	}
	
	/**
	 * 视频窗口单击消息
	 * @param index 激活视频窗口ID
	 */
	public void clickVideoView(Integer index){
		switchActiveView(index);
	}
	
	/**
	 * 视频窗口双击消息，切换全屏播放
	 * @param index 激活视频窗口ID
	 */
	public void dbclickVideoView(Integer index){
		
		// Toggles maximized mode for the double-clicked view, the same steps as the listener's
		// onDbClick.
		mShowMax = !mShowMax;
		switchActiveView(index);
		moveVideoView();
		updatePlayBar();
		this.postInvalidate();
	}
	
	/**
	 * 预览窗口切换到下一路通道（全屏模式）或下一页（宫格模式）
	 */
	public void moveNextView(){
		if(mShowMax){
			int nNextIndex = mActiveIndex + 1;
			// Wraps around the channel count, so with 4 channels, moving on from channel 3 goes
			// back to channel 0.
			if (nNextIndex>=mChannelCount)
				nNextIndex = 0;
			switchActiveView(nNextIndex);
			
			// After the focus moves, the begin index is recomputed so the page shown when leaving
			// maximized mode contains the active channel.
			updateBeginIndex();
			moveVideoView();
			updatePlayBar();
		}else{
			int viewCount = mVideoMode * mVideoMode;
			// Grid paging only happens when channels exceed one page. For example, with mode 2, 9
			// channels and begin 8, the next begin 12 is at least 9, so it wraps to 0.
			if (mChannelCount>viewCount){
				int nBegin = mBeginIndex + viewCount;
				if (nBegin>=mChannelCount){
					nBegin = 0;
				}
				switchActiveView(nBegin);
				
				updateBeginIndex(); //update the begin index
				moveVideoView();
				updatePlayBar();
			}
		}
	}
	
	/**
	 * 预览窗口切换到前一路通道（全屏模式）或前一页（宫格模式）
	 */
	public void movePrevView(){
		
		if(mShowMax){
			int nNextIndex = mActiveIndex - 1;
			if (nNextIndex<0)
				nNextIndex = mChannelCount-1;
			switchActiveView(nNextIndex);
			
			updateBeginIndex(); //update the begin index
			moveVideoView();
			updatePlayBar();
		}else{
			int viewCount = mVideoMode * mVideoMode;
			if (mChannelCount>viewCount){
				int nBegin = mBeginIndex - viewCount;
				if (nBegin<0){
					// Going back from the first page lands on the last page. With 9 channels and 4
					// cells this gives 8. With 8 channels it gives 8 minus 1, which is 7, and
					// updateBeginIndex then snaps the begin to 4.
					nBegin = (mChannelCount/viewCount)*viewCount;
					if (mChannelCount%viewCount==0)
						nBegin --;
				}
				switchActiveView(nBegin);
				
				updateBeginIndex(); //update the begin index
				moveVideoView();
				updatePlayBar();
			}
		}
	}
	
	/**
	 * 预览窗口宫格模式时移动后，更新显示起始窗口ID
	 */
	protected void updateBeginIndex(){
		int viewCount = mVideoMode*mVideoMode;
		// The begin index is kept if the active channel is already on the current page; otherwise
		// the loop finds the page-aligned start holding it, for example active 5 with 4 cells
		// gives 4.
		if (mActiveIndex<mBeginIndex || mActiveIndex>=mBeginIndex+viewCount){
			// The loop has no bound; it ends because mActiveIndex is never negative.
			for (int i=0; ; i+=viewCount){
				int nEnd = i + viewCount;
				if (mActiveIndex>=i && mActiveIndex<nEnd){
					mBeginIndex = i;
					break;
				}
			}
		}
	}
	
	/**
	 * 设置视频控件位置大小
	 */
	protected void moveVideoView(){
		int nWidth = this.getWidth();
		// Two pixels are taken off each dimension so a one-pixel border is left around the cells.
		if (nWidth>0)
			nWidth -= 2;
		int nHeight = this.getHeight();
		if (nHeight>0)
			nHeight -= 2;
		if(mShowMax){
			// In maximized mode every other view is hidden and the active one fills the area
			// inside the one-pixel margin.
			for (int i=0; i<VIDEO_VIEW_COUNT; i++){
				if(i!=mActiveIndex)
					mVideoView[i].setVisibility(View.GONE);
			}
		
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(nWidth, nHeight);
			layoutParams.leftMargin = 1;
			layoutParams.topMargin = 1;
			
			mVideoView[mActiveIndex].setVisibility(View.VISIBLE);
			mVideoView[mActiveIndex].setLayoutParams(layoutParams);
			mVideoView[mActiveIndex].invalidate();
			
		}else{
			// Cell size uses integer division, and each cell is shifted by one pixel per cell
			// before it. For example, width 602 becomes 600, giving 300-pixel cells, and the
			// second column starts at 301.
			int nPreWidth = nWidth/mVideoMode;
			int nPreHeight = nHeight/mVideoMode;
			
			int begIndex = mBeginIndex;
			int totalCount = mVideoMode*mVideoMode;
			
			for (int i=0; i<mVideoMode; i++){
				for (int j=0; j<mVideoMode; j++){
					// The modulo wraps into the nine-slot pool, so begin 8 in mode 2 fills slots
					// 8, 0, 1 and 2.
					int index = (i*mVideoMode+j+begIndex)%VIDEO_VIEW_COUNT;

					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(nPreWidth, nPreHeight);
					layoutParams.topMargin = i*nPreHeight+i*1;
					layoutParams.leftMargin = j*nPreWidth+j*1;

					mVideoView[index].setVisibility(View.VISIBLE);
					mVideoView[index].setLayoutParams(layoutParams);
					mVideoView[index].setLongClickable(true);
					mVideoView[index].invalidate();
				}
			}
			int endIndex = begIndex + totalCount;
			// Hides slots outside the page. When the page wraps, for example begin 8 and end 12,
			// temp is 3 and slots 3 to 7 are hidden; otherwise the slots before begin and from end
			// onward are hidden.
			if (endIndex>=VIDEO_VIEW_COUNT){
				int temp = endIndex % VIDEO_VIEW_COUNT;
				for(int i=temp; i<begIndex; i++){
					mVideoView[i].setVisibility(View.GONE);
					mVideoView[i].setLongClickable(false);
				}
			}else{
				for(int i=0; i<begIndex; i++){
					mVideoView[i].setVisibility(View.GONE);
					mVideoView[i].setLongClickable(false);
				}
				for(int i=endIndex; i<VIDEO_VIEW_COUNT; i++){
					mVideoView[i].setVisibility(View.GONE);
					mVideoView[i].setLongClickable(false);
				}
			}
		}
	}
	
	/**
	 * 停止全部视频连接
	 */
	public void stopAllAV(){
		// Stops all nine players whatever the channel count, then ends any talkback.
		for (int i=0; i<VIDEO_VIEW_COUNT; i++){
			mRealPlay[i].StopAV();
		}
		stopTalkback();
	}
	
	/**
	 * 设置设备
	 * @param vehicle 设备
	 */
	public void setViewDev(VehicleInfo vehicle){
		
		mVehiIDNO = vehicle.getVehiIDNO();
		for(int i=0; i<vehicle.getChnCount(); i++)
		{
			// Only slots below the vehicle's channel count are configured.
			mRealPlay[i].setLanInfo(vehicle.getVideoLanIp(), vehicle.getVideoLanPort());

			String chnName = vehicle.getChannelName(i);
			// When the vehicle has a LAN video IP, the label becomes the vehicle name alone for a
			// single channel, or the vehicle name joined to the channel name.
			if (vehicle.getVideoLanIp()!=null &&!vehicle.getVideoLanIp().isEmpty()){
				if (vehicle.getChnCount()==1){
					chnName = vehicle.getVehiName();
				}else{
					chnName = vehicle.getVehiName()+" - "+vehicle.getChannelName(i);
				}
			}
				
			mRealPlay[i].setViewInfo(vehicle.getVehiName(), vehicle.getVideoDevIdno(), i, chnName);
		}
		for (int i=vehicle.getChnCount(); i<VIDEO_VIEW_COUNT; i++){
			// Unused slots are cleared with empty LAN info and empty names.
			mRealPlay[i].setLanInfo("", 0);
			mRealPlay[i].setViewInfo("", "", i, "");
		}
		
		boolean isNeedMove = false;
		mChannelCount = vehicle.getChnCount();
		// Unless VER_LAN_YAN is set, a single-channel vehicle forces 1×1 on the first view. A
		// multi-channel vehicle returns to the first page, switches 1×1 to 2×2, and leaves
		// maximized mode; the layout is redone only if something changed.
		if (!GViewerApp.VER_LAN_YAN){
			if (mChannelCount==1){
				if (mVideoMode!=1 || mBeginIndex!=0){
					mVideoMode = 1;
					mBeginIndex = 0;
					isNeedMove = true;
					switchActiveView(mBeginIndex); //!< swith the begin view
				}
			}else{
				if (mBeginIndex!=0){
					mBeginIndex = 0;
					isNeedMove = true;
					switchActiveView(mBeginIndex); //!< swith the begin view
				}
				if (mVideoMode==1){
					mVideoMode = 2;
					isNeedMove = true;
				}
				if (mShowMax){
					mShowMax = false;
					isNeedMove = true;
				}
			}
		}
		if (isNeedMove){
			moveVideoView();
		}
	}

	/**
	 * 开始或停止播放连接
	 * @param realMode 播放模式
	 */
	public void playView(boolean realMode){
		
		// Starting and stopping are both refused when this permission check fails.
		boolean hasPrivi = gViewerApp.checkPrivi("621");
		if (!hasPrivi){
			Toast.makeText(mContext, mContext.getText(R.string.no_privi), Toast.LENGTH_SHORT).show();
		}else{
			if(!mShowMax && mVideoMode!=1){
				VehicleInfo vehicle = gViewerApp.findVehicleWithVehiIdno(mVehiIDNO);
				if (vehicle!=null){
					int begIndex = mBeginIndex;
					int totalCount = begIndex + mVideoMode*mVideoMode;
					// Acts as a page-wide toggle: if every existing channel on the page is
					// viewing, all of them stop; otherwise StartAV is called on each existing
					// channel on the page.
					if (isViewing()){
						for (int i=begIndex; i<totalCount; i++){
							if(i<vehicle.getChnCount())
								mRealPlay[i].StopAV();
						}
					}else{
						for (int i=begIndex; i<totalCount; i++){
							if(i<vehicle.getChnCount())
								mRealPlay[i].StartAV(false, realMode);
						}
						updateSound();
					}
				}
				
			}else{
				// In single or maximized mode, only the active channel is toggled.
				if (mRealPlay[mActiveIndex].isViewing()){
					mRealPlay[mActiveIndex].StopAV();
				}else{
					mRealPlay[mActiveIndex].StartAV(false, realMode);
					updateSound();
				}
			}
			updatePlayBar();
		}
		
	}
	
	
	/**
	 * 更新PlayBar按钮状态
	 */
	private void updatePlayBar(){
		mPreviewActivity.updatePlayBar();
	}
	
	/**
	 * 判断当前所有视频是否播放连接中
	 * @return  true-播放连接中,false-没有播放连接
	 */
	public boolean isViewing(){
		
		boolean ret = false;
		// In grid mode the result is true only when no existing channel on the page has stopped; a
		// page with no existing channels leaves ret true.
		if(mShowMax || mVideoMode==1){
			ret = mRealPlay[mActiveIndex].isViewing();
			
		}else if (mVehiIDNO.equals("")){
			ret = false;
		}else{
			ret = true;
			VehicleInfo vehicle = gViewerApp.findVehicleWithVehiIdno(mVehiIDNO);
			int begIndex = mBeginIndex;
			int totalCount = begIndex + mVideoMode*mVideoMode;
			for (int i=begIndex; i<totalCount; i++){
				if (i<vehicle.getChnCount()){
					if(!mRealPlay[i].isViewing()){
						ret = false;
					}
				}
			}
		}
		return ret;
	}
	
	/**
	 * 判断当前所有视频是否录像中
	 * @return  true-正在录像,false-没有录像
	 */
	public boolean isRecording(){
		
		// Unlike isViewing, a grid page counts as recording only if it has at least one existing
		// channel and every one of them is recording.
		boolean ret = true;
		if(mShowMax || mVideoMode==1){
			ret = mRealPlay[mActiveIndex].isRecording();
			
		}else if (mVehiIDNO.equals("")){
			ret = false;
		}else{
			VehicleInfo vehicle = gViewerApp.findVehicleWithVehiIdno(mVehiIDNO);
			int begIndex = mBeginIndex;
			int totalCount = begIndex + mVideoMode*mVideoMode;
			int recordCount = 0;
			int allCount = 0;
			for (int i=begIndex; i<totalCount; i++){
				if (i<vehicle.getChnCount()){
					if(mRealPlay[i].isRecording()){
						recordCount ++;
					}
					allCount ++;
				}
			}
			if (allCount==0 || recordCount!=allCount)
				ret = false;
		}
		return ret;
	}
	
	/**
	 * 判断当前是否播放声音中
	 * @return  true-正在播放声音,false-没有播放声音
	 */
	public boolean isSounding(){
		return mIsSounding; 
	}


	/**
	 * 保存截屏文件
	 */
	public void capturePng(){
		
		boolean ret = false;
		// Single mode needs the active channel to be viewing before it saves a snapshot.
		if(mShowMax || mVideoMode==1){
			if (mRealPlay[mActiveIndex].isViewing()){
				ret = mRealPlay[mActiveIndex].savePngFile();
				
			}else{
				Toast.makeText(mContext, mContext.getText(R.string.preview_focus_not_viewing_tip), Toast.LENGTH_SHORT).show();
				
			}
		}else{
			boolean isViewing = false;
			int begIndex = mBeginIndex;
			int totalCount = begIndex + mVideoMode*mVideoMode;
			
			// Grid mode tries a snapshot on every existing channel on the page, warns if none is
			// viewing, and reports success if any file was saved.
			for (int i=begIndex; i<totalCount && i<mChannelCount; i++){
				if (mRealPlay[i].isViewing())
					isViewing = true;
				if (mRealPlay[i].savePngFile()) {
					ret = true;
				}
			}
			if (!isViewing){
				Toast.makeText(mContext, mContext.getText(R.string.preview_not_viewing_tip), Toast.LENGTH_SHORT).show();
			}
		}
		
		if (ret){
			// The success toast shows the saved message followed by the snapshot directory.
			String fileName = mContext.getText(R.string.preview_capture_save)+RealPlay.SNAPSHOT_DIR;
			Toast.makeText(mContext, fileName, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 判断当前激活视频是否播放连接中
	 * @return  true-播放连接中,false-没有播放连接
	 */
	public boolean isFocusViewing(){
		return mRealPlay[mActiveIndex].isViewing();
	}
	
	
	/**
	 * 云台控制
	 * @param command 控制命令
	 * @param parameter 控制参数
	 */
	public void ptzControl(int command, int parameter){
		mRealPlay[mActiveIndex].ptzControl(command, parameter);
	}

	
	/**
	 * 检测录像权限和提示录像权限不足
	 * @return  true-有录像权限, false-没有录像权限
	 */
	protected boolean checkRecordPrivi(){
		
		boolean ret = false;

		// The denial toast is throttled by mRecordTipTime, so repeated taps within three seconds
		// stay silent.
		if (!gViewerApp.checkPrivi("627")){
			if (System.currentTimeMillis()-mRecordTipTime>=3000){
				Toast.makeText(mContext, mContext.getText(R.string.no_privi), Toast.LENGTH_SHORT).show();
				mRecordTipTime = System.currentTimeMillis();
			}
		}else{
			ret = true;
			
		}
		return ret;
	}
	
	
	/**
	 * 检测视频声音播放权限和提示无权限
	 * @return  true-有播放声音权限, false-没有播放声音权限
	 */
	protected boolean checkSoundPrivi(){
		
		boolean ret = false;
		if (!gViewerApp.checkPrivi("622")){
			if (System.currentTimeMillis()-mSoundTipTime>=3000){
				Toast.makeText(mContext, mContext.getText(R.string.no_privi), Toast.LENGTH_SHORT).show();
				mSoundTipTime = System.currentTimeMillis();
			}
		}else{
			ret = true;
			
		}
		return ret;
	}

	
	/**
	 * 开始和停止录像
	 * */
	public void record(){
		
		boolean ret = false;
		if(mShowMax || mVideoMode==1){
			if (mRealPlay[mActiveIndex].isViewing()){
				if (checkRecordPrivi()){
					
					// In this branch isRecording reduces to the active player's own recording
					// state.
					if (isRecording()){
						if (mRealPlay[mActiveIndex].stopRecord()){
							Toast.makeText(mContext, mContext.getText(R.string.preview_record_save)+RealPlay.RECORD_DIR, Toast.LENGTH_SHORT).show();
						}
					}else{
						mRealPlay[mActiveIndex].startRecord();
					}
					
				}
				
			}else{
				Toast.makeText(mContext, mContext.getText(R.string.preview_focus_not_viewing_tip), Toast.LENGTH_SHORT).show();
				
			}
		}else{
			if(!mVehiIDNO.equals("")){
				
				if (checkRecordPrivi()){
					VehicleInfo vehicle = gViewerApp.findVehicleWithVehiIdno(mVehiIDNO);
					int begIndex = mBeginIndex;
					int totalCount = begIndex + mVideoMode*mVideoMode;
					
					// If the whole page is recording, every existing channel on it stops, and a
					// saved toast shows if any stop succeeded. Otherwise startRecord is called on
					// each existing channel, with a warning if none started.
					if (isRecording()){
						for (int i=begIndex; i<totalCount; i++){
							if(i<vehicle.getChnCount()){
								if (mRealPlay[i].stopRecord()) {
									ret = true;
								}
							}
						}
						if (ret){
							Toast.makeText(mContext, mContext.getText(R.string.preview_record_save)+RealPlay.RECORD_DIR, Toast.LENGTH_SHORT).show();
						}
					}else{
						boolean recording = false;
						for (int i=begIndex; i<totalCount; i++){
							if(i<vehicle.getChnCount()){
								if (mRealPlay[i].startRecord()){
									recording = true;
								}
							}
						}
						if (!recording){
							Toast.makeText(mContext, mContext.getText(R.string.preview_not_viewing_tip), Toast.LENGTH_SHORT).show();
						}
					}
				}
			}else{
				Toast.makeText(mContext, mContext.getText(R.string.preview_not_viewing_tip), Toast.LENGTH_SHORT).show();
			}
		}

		updatePlayBar();
	}
	
	
	/**
	 * 开始打开声音或关闭声音
	 * */
	public void sound(){
		
		if (!mIsSounding){
				// Sound can only be turned on for an active channel that is viewing, and only when
				// the sound permission passes.
				if (mRealPlay[mActiveIndex].isViewing()){
					if (checkSoundPrivi()){
						
						stopTalkback(); //!< 需要停止对讲
						
						mRealPlay[mActiveIndex].playSound();
						mIsSounding = true;
						updatePlayBar();
					}
				}else{
					Toast.makeText(mContext, mContext.getText(R.string.preview_focus_not_viewing_tip), Toast.LENGTH_SHORT).show();
					
				}
		}else{
			if(!mVehiIDNO.equals("")){
				VehicleInfo vehicle = gViewerApp.findVehicleWithVehiIdno(mVehiIDNO);
				// Turning sound off stops it on every channel of the vehicle, not only the visible
				// page.
				for (int i=0; i<vehicle.getChnCount(); i++){
					mRealPlay[i].stopSound();
				}
			}
			mIsSounding = false;
			updatePlayBar();
		}
	}
	
	
	/** 
	 * 更新声音，声音跟随激活窗口
	 */
	protected void updateSound(){

			// Audio follows focus: when sound is on and the newly active channel is viewing but
			// silent, every other channel is muted and the active one plays.
			if (mIsSounding && mRealPlay[mActiveIndex].isViewing() && !mRealPlay[mActiveIndex].isSounding()){
				VehicleInfo vehicle = gViewerApp.findVehicleWithVehiIdno(mVehiIDNO);
				for (int i=0; i<vehicle.getChnCount(); i++){
					if (i!=mActiveIndex){
						mRealPlay[i].stopSound();
					}
				}
				
				mRealPlay[mActiveIndex].playSound();
				
			}
	}
	
	
	
	/**
	 * 停止播放声音
	 * */
	protected void closeSound(){

		// Called by talkback so that audio playback and talkback are not both running.
		if (mIsSounding){
				if(!mVehiIDNO.equals("")){
					VehicleInfo vehicle = gViewerApp.findVehicleWithVehiIdno(mVehiIDNO);
					for (int i=0; i<vehicle.getChnCount(); i++){
						mRealPlay[i].stopSound();
					}
				}
			mIsSounding = false;
			updatePlayBar();
		}
	}
	
	/**
	 * 启动或者停止手持对讲
	 * */
	public void talkback(){
		
		if (!mIsTalkback){
			closeSound();

			// One Talkback object is created lazily and reused for later sessions.
			if (mTalkback==null){
				mTalkback = new Talkback();
			}
			VehicleInfo vehicle = gViewerApp.findVehicleWithVehiIdno(mVehiIDNO);
			mTalkback.startTalkback(vehicle.getVideoDevIdno(), 0);
			mIsTalkback = true;
			updatePlayBar();
		
		}else{
			stopTalkback();

		}
	}
	
	/**
	 * 停止手持对讲
	 * */
	public void stopTalkback(){
		
		if (mIsTalkback){
			// mTalkback is non-null here, because mIsTalkback only becomes true in talkback()
			// after the object is created.
			mTalkback.stopTalkback();
			mIsTalkback = false;
			updatePlayBar();
		}
	}
	
	/**
	 * 当前是否已经打开手持对讲
	 * @return  true-已经打开对讲, false-没有打开对讲
	 */
	public boolean isTalkback(){
		return mIsTalkback;
	}

	
	/**
	 * 视频窗口设置指令
	 * **/
	final class ResizeVideoView implements Runnable {
		public final void run() {

			// Runs on the UI thread through postDelayed from onLayout, once the new size is known.
			moveVideoView();
		}
	}
	
	/**
	 * 视频窗口监听的事件
	 * **/
	final class VideoPlayListener implements RealPlay.PlayListener {
		public void onPtzCtrl(VideoView viewer, int command) {
		}

		/**
		 * A tap on any view makes it the active one.
		 */
		public void onClick(VideoView viewer, int focusIndex) {

			switchActiveView(focusIndex);
		}

		/**
		 * Mirrors dbclickVideoView: it toggles maximized mode, focuses the tapped view and redoes
		 * the layout.
		 */
		public void onDbClick(VideoView viewer, int focusIndex) {
			
			mShowMax = !mShowMax;
			switchActiveView(focusIndex);
			moveVideoView();
			updatePlayBar();
			postInvalidate();
		}

		public void onBeginPlay() {
		}

		/**
		 * A swipe left moves forward to the next channel or page.
		 */
		public void onMoveLeft(VideoView viewer, int focusIndex) {
			
			moveNextView();
		}
		

		/**
		 * A swipe right moves back to the previous channel or page.
		 */
		public void onMoveRight(VideoView viewer, int focusIndex) {
			
			movePrevView();
		}
	}

}
