/*
 * Wraps an Android WebView that shows a Google or Baidu map page from app assets and drives it by
 * running JavaScript functions. setupWebView configures the view, loads a page and starts a Timer.
 * Each tick posts MSG_TIMER_LOAD to a Handler, which asks the page isLoadMapSuc() until the
 * callback reports "true", then stops the timer and calls the listener. The vehicle methods turn
 * IDs, names and status into javascript: URLs, and updateVehicle stays idle until the page has
 * reported loaded. The static getGeoPoint and formatGeoPoint turn a device status into the
 * coordinate strings used here and by GeoAddress.
 */
package net.renvonia.cmsv6.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.code.microlog4android.Level;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import net.renvonia.cmsv6.app.GViewerApp;
import net.renvonia.cmsv6.model.bd808.DeviceStatusInfo;
import net.renvonia.cmsv6.util.GpsUtil;
import net.renvonia.common.util.JavascriptBuilder;

/**
 * WebView的使用及简单封装
 */
public class MapWebView {

    //日志记录器
    private static final Logger logger = LoggerFactory.getLogger();

    /**
     * setupWebView loads one of these three asset pages, depending on the map type and locale.
     */
    public static final String MAP_URL = "file:///android_asset/google/gmap.html";
    public static final String MAP_CN_URL = "file:///android_asset/google/gmap_cn.html";
    public static final String MAP_BAIDU_URL = "file:///android_asset/baidu/baidu.html";

    //地图是否加载成功
    public Boolean mIsLoadMapSuc = false;
    //wbeview对象
    private WebView mWebView;
    //activity对象
    private Activity mActivity;
    private GViewerApp mGViewerApp;
    /**
     * Replaced in each setupWebView, so a reload gets a fresh callback.
     */
    private CommonValueCallback mCommonValueCallback = new CommonValueCallback();
    private MapViewListener mListener;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so timer
     * ticks and their WebView calls run on that thread.
     */
    private Handler mHandler = new StatusHandler();
    /**
     * Null whenever no polling is active.
     */
    private Timer mTimer;
    //延时时间
    public static final int DELAY_TIMER_LOAD = 300;
    //定时查询
    public static final int MSG_TIMER_LOAD = 1;
    private Boolean mIsGpsFix = false;

    public MapWebView(WebView webView, Activity activity, MapViewListener listener) {
        mWebView = webView;
        mActivity = activity;
        mListener = listener;

        // The cast needs the application object to be a GViewerApp, else ClassCastException.
        mGViewerApp = (GViewerApp) mActivity.getApplication();
    }

    public Context getContext() {
        return mActivity.getBaseContext();
    }

    /**
     * WebChromeClient独自处理JavaScript的对话框、网站图标、网站标题、加载进度
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @JavascriptInterface
    public void setupWebView() {
        // Reset so a reload is polled again and updateVehicle pauses until the new page answers.
        mIsLoadMapSuc = false;
        //设置WebView的显示插件
        mWebView.setWebChromeClient(new MyWebChromeClient());
        mCommonValueCallback = new CommonValueCallback();

        WebSettings webSettings = mWebView.getSettings();
        //允许使用js，还有其他的一些设置
        webSettings.setJavaScriptEnabled(true);
        //js全局打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //utf-8解码
        webSettings.setDefaultTextEncodingName("utf-8");
        //设置Javascript接口
        MyJavascriptInterface javascriptInterface = new MyJavascriptInterface(this);
        // Registered before loadUrl, because a WebView exposes an added interface only from the
        // next page load.
        mWebView.addJavascriptInterface(javascriptInterface, javascriptInterface.getInterface());
        // Baidu uses its own page; Google uses the cn page when the device locale country is CN.
        // mIsGpsFix is true for Baidu and the cn page, which are drawn in shifted Chinese map
        // coordinates, and stays false for the other Google page; getGeoPoint reads it.
        if(!mGViewerApp.isMapBaidu()) {
            //判断是否google cn地址
            if (mActivity.getResources().getConfiguration().locale.getCountry().equals("CN")) {
                mWebView.loadUrl(MAP_CN_URL);
                mIsGpsFix=true;
            } else
                mWebView.loadUrl(MAP_URL);
        }else {
            mIsGpsFix=true;
            this.mWebView.loadUrl(MAP_BAIDU_URL);
        }

        // Polling starts after the page request; the page answers true only once its map is ready.
        runTimerLoad();

    }

    /**
     * 页面检测
     */
    final class CommonValueCallback implements ValueCallback<String> {
        @Override
        public void onReceiveValue(String value) {
            // evaluateJavascript passes a JSON value, so a JS boolean true arrives as the text
            // true, while a JS string would arrive quoted and not match.
            if (value.equalsIgnoreCase("true")) {
                mIsLoadMapSuc = true;
            }
        }
    }

    /**
     * Stops only the polling timer; the WebView and its page are left untouched.
     */
    public void freeMapView() {
        //关闭定时器
        cancelTimerLoad();
        logger.log(Level.INFO, "freeMapView");
    }

    public void runTimerLoad() {
        // Cancelling first means repeated calls never leave two timers posting ticks.
        cancelTimerLoad();
        mTimer = new Timer();
        // First tick after 300 ms, then every 300 ms until cancelled.
        mTimer.schedule(new StatusTask(), DELAY_TIMER_LOAD, DELAY_TIMER_LOAD);
    }

    /**
     * 关闭监视器
     */
    public void cancelTimerLoad() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = null;
    }

    /**
     * webview的委托类
     */
    //设置显示地图显示插件
    final class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            //alert 窗口
            return super.onJsAlert(view, url, message, result);
        }
    }

    final class StatusHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_TIMER_LOAD) {
                if (mIsLoadMapSuc == false) {
                    if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // On KitKat and later the result reaches mCommonValueCallback. The older
                        // loadUrl path discards the return value, so this callback never sets the
                        // flag there.
                        mWebView.evaluateJavascript("isLoadMapSuc()", mCommonValueCallback);
                    } else {
                        mWebView.loadUrl("javascript:isLoadMapSuc()");
                    }

                } else {
                    //关闭定时器
                    cancelTimerLoad();
                    //send mesage
                    if(mListener!=null)
                        mListener.onLoadMapSuc();
                }
            }
            super.handleMessage(msg);
        }
    }

    /**
     * 定时检测WebView地图执行结果
     */
    final class StatusTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer thread and only posts a message, leaving WebView access to the
            // handler's thread.
            Message message = new Message();
            message.what = MSG_TIMER_LOAD;
            mHandler.sendMessage(message);
        }
    }

    /**
     * 转义嵌入到JavaScript单引号字符串中的文本
     */
    private static String escapeJs(String value) {
        // Callers wrap the result in single quotes, so null becomes the text 'null'; "a'b" becomes
        // a\'b and cannot end the JS literal.
        if (value == null)
            return "null";
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    public void insertVehicle(String vehiIdno,String vehiName,Integer icon) {
        // Three calls queued in order: create the marker, then set its name, then its icon; icon
        // is inserted unquoted.
        mWebView.loadUrl("javascript:insertVehicle('" + escapeJs(vehiIdno) + "')");
        mWebView.loadUrl("javascript:setVehiName('" + escapeJs(vehiIdno) + "','" + escapeJs(vehiName) + "')");
        mWebView.loadUrl("javascript:setVehiIcon('" + escapeJs(vehiIdno) + "', " + icon + ")");
    }

    public void setVehiMenu( String vehiIdno, Integer vehiType, String vehiName,Boolean isLocationGps){
        // vehiType is inserted unquoted and the last argument is always 0.
        mWebView.loadUrl("javascript:setVehiMenu('"+ escapeJs(vehiIdno)+"',"+ vehiType +",'"+escapeJs(vehiName)+"',"+0+")");
    }
    public void updateVehicle(String vehiIdno, int icon, DeviceStatusInfo status, boolean isSelect) {
        //地图未加载成功或GPS无效时不更新
        if(mIsLoadMapSuc == false || status==null || !status.isGpsValid())
            return;

        JavascriptBuilder jScript = new JavascriptBuilder("javascript:updateVehicle(");
        jScript.appendString(vehiIdno);
        jScript.appendSeparator();
        GeoPoint geoPoint = getGeoPoint(status);
        jScript.appendString(geoPoint.jingDu);
        jScript.appendSeparator();
        jScript.appendString(geoPoint.weiDu);
        jScript.appendSeparator();
        // Heading in degrees rounded to eighths of a turn: 100 gives 2 remainder 10, so 2; 160
        // gives 3 remainder 25, so 4. Values 338 to 359 give 8.
        int nVehicleRotation = status.getHuangXiang().intValue() / 45;
        if ((status.getHuangXiang().intValue() % 45) > 22)
            nVehicleRotation++;
        jScript.appendInteger(nVehicleRotation);
        jScript.appendSeparator();
        jScript.appendInteger(icon);
        jScript.appendSeparator();
        //show speed
        String speed = GpsUtil.getSpeedString(this.mGViewerApp, status.getSpeed(), status.getStatus1());
        jScript.appendString(speed);
        jScript.appendSeparator();
        //show time
        String showTime = status.getGpsTime();
        jScript.appendString(showTime);
        jScript.appendSeparator();
        //show txt
        StringBuilder sb = new StringBuilder();
        // Popup text is the time and speed, each followed by an HTML line break.
        sb.append(showTime).append("</br>");
        sb.append(speed).append("</br>");
        jScript.appendString(sb.toString());
        jScript.appendEnd();
        //update vehicle location and show detail
        mWebView.loadUrl(jScript.toString());
        // Selection is queued after the update call, so the page runs it after the move.
        if(isSelect)
            this.mWebView.loadUrl("javascript:selectVehicleEx('" + escapeJs(vehiIdno) + "');");
    }
    public void selectVehicle(String vehiIdno) {
        mWebView.loadUrl("javascript:selectVehicleEx('" + escapeJs(vehiIdno) + "');");
    }

    public void deleteVehicle(String vehiIdno) {
        mWebView.loadUrl("javascript:deleteVehicle('" + escapeJs(vehiIdno) + "');");
    }

    /**
     * Combines the user's fix setting with the page flag set in setupWebView.
     */
    public GeoPoint getGeoPoint(DeviceStatusInfo statusInfo) {
        // The map coordinates only fit a page drawn in them, and only when the user asks for them.
        return getGeoPoint(mGViewerApp.getGpsFix() && mIsGpsFix,statusInfo.getJingDu(),statusInfo.getWeiDu(),
                statusInfo.getMapJingDu(), statusInfo.getMapWeiDu());
    }

    /**
     * Static form for callers without a page, taking the fix decision as an argument; GeoAddress
     * passes the app setting alone.
     */
    public static GeoPoint getGeoPoint(DeviceStatusInfo statusInfo,boolean isFix) {
        return getGeoPoint(isFix,statusInfo.getJingDu(),statusInfo.getWeiDu(),
                statusInfo.getMapJingDu(), statusInfo.getMapWeiDu());
    }


    /**
     * 位置信息格式化
     */
    public static String formatGeoPoint(Integer jingDu){
        // Locale.US fixes the digits and separators regardless of device locale.
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
        //控制 格式化后的数字不加数字分隔组间的分割符 ,
        nf.setGroupingUsed(false);
        // Input is degrees times 1,000,000. 22000050 gives remainder 50, padded to 000050, so
        // "22.000050". abs keeps a minus sign out of both parts, and it is written once in front:
        // -113500000 gives "-113.500000", -500000 gives "-0.500000".
        String afterDotStr = nf.format(Math.abs(jingDu % 1000000));
        //控制小数点后的为数不足6位数时，前面补上0
        if(afterDotStr.length() < 6){
            int afterDotStrLength = afterDotStr.length();
            int zeroNum = 6 - afterDotStrLength;
            for(int i = 0 ; i < zeroNum ; i++){
                afterDotStr = "0" + afterDotStr;
            }
        }
        // Integer division truncates toward zero, so -500000 / 1000000 is 0 and the sign must be
        // added separately.
        return ((jingDu < 0 ? "-" : "") + nf.format(Math.abs(jingDu / 1000000))+"."+ afterDotStr).replace(',','.');
    }
    /**
     * 根据当前是否GPS fix来获取经纬度
     */
    public static GeoPoint getGeoPoint(boolean isFix,Integer jingDu, Integer weiDu, String mapJingDu, String mapWeiDu) {
        GeoPoint geoPoint;
        // Map strings are used only when fix is asked and both are non-empty and not zero in
        // either separator form; otherwise the raw integers are formatted. For example, "114,05"
        // becomes "114.05", while "0,0" falls back.
        if ( isFix && (mapJingDu != null)&&(mapWeiDu != null) && !mapJingDu.isEmpty() && !mapWeiDu.isEmpty()
                && !mapJingDu.equals("0.0") && !mapJingDu.equals("0,0")
                && !mapWeiDu.equals("0.0") && !mapWeiDu.equals("0,0")
                ) {
            String mapWd=mapWeiDu.replace(',','.');
            String mapJd=mapJingDu.replace(',','.');
            geoPoint = new GeoPoint(mapJd, mapWd);
        } else {
            geoPoint = new GeoPoint(formatGeoPoint(jingDu),formatGeoPoint(weiDu));
        }
        return geoPoint;
    }

    /**
     * onLoadMapSuc runs on the handler's thread once a poll has seen the page report loaded.
     */
    public interface MapViewListener{
        void onLoadMapSuc();
    }
}
