/*
 * Tests the map page bridge: how raw coordinates become decimal text, which of a status's two
 * coordinate pairs is sent to the page for each map type, how the vehicle update script is quoted,
 * and which geocoding request URLs are built from the app's language and country.
 */
package net.renvonia.cmsv6.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.WebView;

import net.renvonia.cmsv6.AppTestSupport;
import net.renvonia.cmsv6.AppTestSupport.RecordingWebView;
import net.renvonia.cmsv6.model.bd808.DeviceStatusInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class MapWebViewTest {

	@Test
	public void formatsPositions() {
		// Raw values are millionths of a degree: 22000050 becomes 22.000050, and the minus sign is
		// kept even when the whole part is zero, as in -0.500000.
		assertEquals("22.000050", MapWebView.formatGeoPoint(22000050));
		assertEquals("-113.500000", MapWebView.formatGeoPoint(-113500000));
		assertEquals("-0.500000", MapWebView.formatGeoPoint(-500000));
		// With the first flag set the given map coordinate text is used as it stands; a map value
		// of 0.0, or the flag unset, falls back to the formatted raw value.
		assertEquals("114.06", MapWebView.getGeoPoint(true, 114057000, 22543000, "114.06", "22.54").jingDu);
		assertEquals("114.057000", MapWebView.getGeoPoint(true, 114057000, 22543000, "0.0", "22.54").jingDu);
		assertEquals("114.057000", MapWebView.getGeoPoint(false, 114057000, 22543000, "114.06", "22.54").jingDu);
	}

	/** Only pages drawn in shifted Chinese coordinates take the map coordinates. */
	@Test
	public void worldMapTakesRealCoordinates() throws Exception {
		DeviceStatusInfo status = new DeviceStatusInfo();
		status.readJson(new JSONObject("{status1:131,speed:562,huangXiang:68,jingDu:114057000,weiDu:22543000,"
				+ "mapJingDu:'114.0621',mapWeiDu:'22.5402',gpsTime:'2026-12-01 08:30:00'}"));
		Activity activity = Robolectric.setupActivity(Activity.class);
		WebView webView = new WebView(activity);
		MapWebView map = new MapWebView(webView, activity, null);
		map.setupWebView();
		assertEquals("114.057000", map.getGeoPoint(status).jingDu);
		// Sets the loaded flag by hand, because no page runs here to answer the load poll.
		map.mIsLoadMapSuc = true;
		map.updateVehicle("V'1", 0, status, false);
		RecordingWebView web = Shadow.extract(webView);
		// The apostrophe in the name comes out escaped, and the speed 562 is written as 56.2 km/h.
		assertEquals("javascript:updateVehicle('V\\'1','114.057000','22.543000',2,0,'56.2 km/h',"
				+ "'2026-12-01 08:30:00','2026-12-01 08:30:00</br>56.2 km/h</br>')", web.getLastLoadedUrl());
		map.freeMapView();
		// Map type 2 loads the other page, and the status's map coordinates are used for it
		// instead of the raw ones.
		AppTestSupport.app().setMapType(2);
		map.setupWebView();
		assertEquals(MapWebView.MAP_BAIDU_URL, web.getLastLoadedUrl());
		assertEquals("114.0621", map.getGeoPoint(status).jingDu);
		map.freeMapView();
	}

	@Test
	public void geocoderUrls() {
		AppTestSupport.app().setLanguage("en");
		AppTestSupport.app().setCountry("US");
		GeoAddress geo = new GeoAddress(AppTestSupport.app());
		assertEquals("http://maps.google.com/maps/api/geocode/json?latlng=22.5,114.0&sensor=false&language=en-US",
				geo.getGoogleUrl(false, "114.0", "22.5"));
		assertTrue(geo.getGoogleUrl(true, "114.0", "22.5").startsWith("http://ditu.google.cn/"));
		assertTrue(geo.getBaiduUrl("114.0", "22.5").endsWith("&location=22.5,114.0"));
	}
}
