/*
 * Looks up street addresses for vehicles on a background thread. Callers queue vehicle IDs with
 * geoVehiAddress, and runGeoAddress starts a single worker that takes the head of the queue every
 * 200 ms. For each ID the worker reads the vehicle's position and serves it from the cache or from
 * a Baidu or Google reverse-geocoding request. It stores the address on the vehicle and broadcasts
 * the vehicle ID, and after a failed request it waits 10 seconds. stopGeoAddress ends the worker
 * and empties the queue; the queue is guarded by mLockVehicle because callers and the worker use
 * it from different threads.
 */
package net.renvonia.cmsv6.map;

import android.content.Intent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.renvonia.cmsv6.app.GViewerApp;
import net.renvonia.cmsv6.model.bd808.DeviceStatusInfo;
import net.renvonia.cmsv6.model.bd808.VehicleInfo;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeoAddress {
    private GViewerApp mGViewerApp;
    /**
     * Every read and write of mListVehicle holds this lock, since callers add from their threads
     * while GeoThread removes.
     */
    private Object mLockVehicle = new Object();
    private List<String> mListVehicle = new ArrayList<String>();
    /**
     * Maps getGeoKey text to a resolved address. Entries are never removed here, so a repeated
     * position costs one request per GeoAddress instance.
     */
    private Map<String, String> mapAddress = Collections.synchronizedMap(new HashMap<String, String>());
    private GeoThread mGeoThread;

    public GeoAddress(GViewerApp app) {
        mGViewerApp = app;
    }

    /**
     * Queues only while the app has geo lookup on. There is no duplicate check, so an ID queued
     * twice is processed twice; the second pass usually hits the cache if the position has not
     * changed.
     */
    public void geoVehiAddress(String vehiIdno, boolean isSelectVehi) {
        if (mGViewerApp.isGeoAddress()) {
            synchronized (mLockVehicle) {
                // The worker always takes index 0, so a selected vehicle is served next while
                // others wait at the tail.
                if (isSelectVehi == false)
                    mListVehicle.add(vehiIdno);
                else
                    mListVehicle.add(0, vehiIdno);
            }
        }
    }

    public void runGeoAddress() {
        // Starts at most one worker; a second call while it runs does nothing, and after
        // stopGeoAddress a new thread is created.
        if (mGeoThread == null) {
            mGeoThread = new GeoThread();
            mGeoThread.start();
        }
    }

    public void stopGeoAddress() {
        if (mGeoThread != null) {
            // The reference is kept because the field is cleared first; the interrupt cuts a sleep
            // of up to 10 s short so the loop sees the exit flag.
            Thread threadExit = mGeoThread;
            mGeoThread.setExit(true);
            mGeoThread = null;
            //中断线程执行
            threadExit.interrupt();
        }
        // Clears queued IDs so a later runGeoAddress does not resolve stale requests.
        synchronized (mLockVehicle) {
            mListVehicle.clear();
        }
    }

    /**
     * Both hosts take weiDu before jingDu in latlng, plus the app's language and country; e.g.
     * weiDu "22.5", jingDu "114.0", zh and CN give
     * "latlng=22.5,114.0&sensor=false&language=zh-CN".
     */
    public String getGoogleUrl(boolean isGoogleCn, String jingDu, String weiDu) {
        String strUrl;
        if (!isGoogleCn) {
            strUrl = "http://maps.google.com/maps/api/geocode/json?latlng=" + weiDu + "," + jingDu
                    + "&sensor=false&language=" + mGViewerApp.getLanguage()
                    + "-" + mGViewerApp.getCountry();
        } else
            strUrl = "http://ditu.google.cn/maps/api/geocode/json?latlng=" + weiDu + "," + jingDu
                    + "&sensor=false&language=" + mGViewerApp.getLanguage()
                    + "-" + mGViewerApp.getCountry();
        return strUrl;
    }

    /**
     * Baidu's location parameter also takes weiDu first, then jingDu.
     */
    public String getBaiduUrl(String jingDu, String weiDu) {
        String strUrl = "http://api.map.baidu.com/geocoder/v2/?ak=YOUR_BAIDU_AK&output=json&pois=0&location="
                + weiDu + "," + jingDu;
        return strUrl;
    }

    /**
     * Returns formatted_address, or null when the request or JSON parsing fails. A missing entity
     * leaves an empty body, and an empty Google results array makes getJSONObject(0) throw; both
     * end as JSONException and null.
     */
    public String getAddress(String strUrl) {
        String strAddress = null;
        HttpClient client = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(strUrl);
        StringBuilder sb = new StringBuilder();
        HttpResponse response = null;
        HttpEntity entity = null;
        JSONObject jsonObject;
        JSONArray addrArray;
        JSONObject subObject;

        try {
            //执行请求得到结果
            response = client.execute(httpGet);
            entity = response.getEntity();
            if (entity != null) {
                try (BufferedReader reader = new BufferedReader(
                        new InputStreamReader(entity.getContent(), "UTF-8"), 8192)) {
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                }
            }
            //解析坐标点结果
            jsonObject = new JSONObject(sb.toString());
            //判断是哪一个地图等到结果不同
            if (mGViewerApp.isMapBaidu()) {
                subObject = jsonObject.getJSONObject("result");
                strAddress = subObject.getString("formatted_address");
            } else {
                addrArray = jsonObject.getJSONArray("results");
                subObject = addrArray.getJSONObject(0);
                strAddress = subObject.getString("formatted_address");
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after the catch blocks, so connections are released after success and after each
        // caught failure.
        client.getConnectionManager().shutdown();
        return strAddress;
    }

    protected String getGeoUrl(GeoPoint geoPoint) {
        String strUrl;
        if (mGViewerApp.isMapBaidu())
            strUrl = getBaiduUrl(geoPoint.jingDu, geoPoint.weiDu);
        else
            strUrl = getGoogleUrl(mGViewerApp.isCn(), geoPoint.jingDu, geoPoint.weiDu);
        return strUrl;
    }

    /**
     * Key is both coordinate strings, e.g. "114.000000 - 22.500000"; mapped and raw coordinates of
     * one place give different keys.
     */
    private String getGeoKey(GeoPoint geoPoint) {
        return new StringBuilder(String.valueOf(geoPoint.jingDu)).append(" - ").append(geoPoint.weiDu).toString();
    }

    /**
     * Returns false only when a network lookup gave null or empty; a missing vehicle or status
     * counts as done so the worker does not back off.
     */
    protected boolean getVehiAddress(String vehiIdno) {
        boolean isOk=true;
        //解析数据
        VehicleInfo vehicleInfo = mGViewerApp.findVehicleWithVehiIdno(vehiIdno);
        //is null ?
        if (vehicleInfo != null) {
            DeviceStatusInfo statusInfo = vehicleInfo.getStatus();
            //check status
            if (statusInfo != null) {
                //have map jingdu
                GeoPoint geoPoint = MapWebView.getGeoPoint(statusInfo, mGViewerApp.getGpsFix());
                String geoKey = getGeoKey(geoPoint);
                String strAddress = mapAddress.get(geoKey);
                if (strAddress == null) {
                    //get address by jingdu
                    String geoUrl = getGeoUrl(geoPoint);

                    strAddress = getAddress(geoUrl);

                    if (strAddress != null && !strAddress.isEmpty())
                        mapAddress.put(geoKey, strAddress);
                    else
                        isOk=false;
                }
                // Broadcasts when the vehicle had no address, even if strAddress is still null, or
                // when a non-empty new address differs; an unchanged address sends nothing.
                if ((vehicleInfo.getAddress() == null)
                        || (strAddress != null && !strAddress.isEmpty() && !strAddress.equals(vehicleInfo.getAddress()))) {
                    //set show
                    vehicleInfo.setAddress(strAddress);
                    //send message to refresh vehicle address
                    Intent intent = new Intent(MESSAGE_RECEIVED_GEO_ADDRESS);
                    intent.putExtra(MESSAGE_KEY_VEHICLE, vehiIdno);
                    mGViewerApp.getApplicationContext().sendBroadcast(intent);
                }
            }
        }
        return isOk;
    }

    public static final String MESSAGE_RECEIVED_GEO_ADDRESS = "net.renvonia.MESSAGE_RECEIVED_GEO_ADDRESS";
    public static final String MESSAGE_KEY_VEHICLE = "net.renvonia.MESSAGE_KEY_VEHICLE";

    private class GeoThread extends Thread {
        private boolean isExit = false;

        public void setExit(boolean isExit) {
            this.isExit = isExit;
        }

        @Override
        public void run() {
            String vehiIdno;
            while (isExit == false) {
                // 200 ms between IDs normally, 10000 ms after a failed lookup. For example, a
                // failure on the first of three IDs delays the second by 10 s.
                long waitTime=200;

                // An empty string means no work this round, so an empty ID that was queued is
                // dropped without a lookup.
                vehiIdno = "";
                synchronized (mLockVehicle) {
                    if (mListVehicle.size() > 0) {
                        vehiIdno = mListVehicle.get(0);
                        mListVehicle.remove(0);
                    }
                }
                if (!vehiIdno.isEmpty()) {
                    if(!getVehiAddress(vehiIdno))
                        waitTime=10000;
                }
                try {
                    Thread.sleep(waitTime);
                } catch (InterruptedException e) {
                    // The interrupt from stopGeoAddress lands here; the loop then rechecks isExit.
                    // An interrupt without setExit just resumes polling.
                    e.printStackTrace();
                }
            }
            isExit = true;
        }

    }


}
