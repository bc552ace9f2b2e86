/*
 * Holds process-wide state that the screens share: login and display settings, direct-connection
 * details, track query values, the account's vehicles, and its rights and alarm shields. Every
 * field lives only in memory in this object; setters replace values and getters hand them back,
 * and nothing here saves to storage. Vehicles sit in one insertion-ordered map keyed by vehicle
 * id, which serves both lookups by id and listing in server order. Rights and alarm shields arrive
 * as comma lists and become sets for membership checks. The geocoder is built on first request and
 * then shared.
 */
package net.renvonia.cmsv6.app;

import android.app.Application;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.renvonia.cmsv6.map.GeoAddress;
import net.renvonia.cmsv6.model.bd808.VehicleInfo;
import net.renvonia.cmsv6.view.MainActivity;

/**
 * The application: the user's settings, the logged-in session (vehicles, rights, video server,
 * logo) and the values that the screens hand each other.
 */
public class GViewerApp extends Application {
	/** The live-video build (two tabs) when true; the GPS build with all tabs when false. */
	public static final boolean VER_LAN_YAN = false;
	public static final boolean HAS_MANAGE_PAGE = true;
	/** The user types the server. */
	public static final String PREFERENCES_DEFAULT_SERVER = "";

	/**
	 * Stored as typed, without a scheme or trailing slash, because getServerAddress adds both.
	 */
	private String server;
	private String account;
	private String password;
	private String country;
	private String language;
	private boolean cn;
	/**
	 * Geocoded addresses are shown by default; MonitorActivity blanks its address line when this
	 * is false.
	 */
	private boolean geoAddress = true;
	private boolean gpsFix = true;
	private int speedUnit;
	/**
	 * Starts at 1, and isMapBaidu is true only for 2.
	 */
	private int mapType = 1;
	private int mapDevCount = 1;
	/**
	 * When true, checkPrivi grants every right. DeviceSearchActivity turns it on for a recorder
	 * found on the local network.
	 */
	private boolean directMode;
	private String directDevIdno;
	private String directUrl;
	/**
	 * Lets other screens, such as DeviceListActivity, switch the main screen's tabs; null until
	 * setMainActivity runs.
	 */
	private MainActivity mainActivity;
	private String trackDevice;
	private Calendar trackDate;
	private Calendar trackBegTime;
	private Calendar trackEndTime;
	/**
	 * Keyed by vehicle id. The LinkedHashMap keeps the order of the list given to setVehicles. A
	 * later vehicle with a duplicate id replaces the earlier entry but keeps that entry's original
	 * position.
	 */
	private final Map<String, VehicleInfo> vehicles = new LinkedHashMap<String, VehicleInfo>();
	/**
	 * Filled by setPrivis; checkPrivi matches whole strings exactly.
	 */
	private final Set<String> privis = new HashSet<String>();
	private final Set<String> alarmShields = new HashSet<String>();
	private String videoWanIp;
	private String videoLanIp;
	private int videoPort;
	private String logoUrl;
	private GeoAddress mGeoAddress;

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	/** http://host:port/ of the platform server as typed. */
	public String getServerAddress() {
		return "http://" + server + "/";
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public boolean isCn() {
		return cn;
	}

	public void setCn(boolean cn) {
		this.cn = cn;
	}

	public boolean isGeoAddress() {
		return geoAddress;
	}

	public void setGeoAddress(boolean geoAddress) {
		this.geoAddress = geoAddress;
	}

	public boolean getGpsFix() {
		return gpsFix;
	}

	public void setGpsFix(boolean gpsFix) {
		this.gpsFix = gpsFix;
	}

	/** 0 km/h, 1 mph. */
	public int getSpeedUnit() {
		return speedUnit;
	}

	public void setSpeedUnit(int speedUnit) {
		this.speedUnit = speedUnit;
	}

	/** 1 Google, 2 Baidu. */
	public void setMapType(int mapType) {
		this.mapType = mapType;
	}

	public boolean isMapBaidu() {
		return mapType == 2;
	}

	public void setMapDevCount(int mapDevCount) {
		this.mapDevCount = mapDevCount;
	}

	public boolean getDirectMode() {
		return directMode;
	}

	public void setDirectMode(boolean directMode) {
		this.directMode = directMode;
	}

	public String getDirectDevIdno() {
		return directDevIdno;
	}

	public void setDirectDevIdno(String directDevIdno) {
		this.directDevIdno = directDevIdno;
	}

	public String getDirectUrl() {
		return directUrl;
	}

	public void setDirectUrl(String directUrl) {
		this.directUrl = directUrl;
	}

	public MainActivity getMainActivity() {
		return mainActivity;
	}

	public void setMainActivity(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	public String getTrackDevice() {
		return trackDevice;
	}

	public void setTrackDevice(String trackDevice) {
		this.trackDevice = trackDevice;
	}

	public Calendar getTrackDate() {
		return trackDate;
	}

	public void setTrackDate(Calendar trackDate) {
		this.trackDate = trackDate;
	}

	public Calendar getTrackBegTime() {
		return trackBegTime;
	}

	public void setTrackBegTime(Calendar trackBegTime) {
		this.trackBegTime = trackBegTime;
	}

	public Calendar getTrackEndTime() {
		return trackEndTime;
	}

	public void setTrackEndTime(Calendar trackEndTime) {
		this.trackEndTime = trackEndTime;
	}

	/** The logged-in user's vehicles, in the server's order. */
	public List<VehicleInfo> getVehicles() {
		// Returns a new list on each call, so callers can keep or reorder it without touching the
		// map; the vehicle objects themselves are shared.
		return new ArrayList<VehicleInfo>(vehicles.values());
	}

	public void setVehicles(List<VehicleInfo> list) {
		// The map is cleared first so vehicles absent from the new list drop out;
		// DeviceSearchActivity, for example, replaces the account's vehicles with a single
		// recorder.
		vehicles.clear();
		for (VehicleInfo vehicle : list) {
			vehicles.put(vehicle.getVehiIDNO(), vehicle);
		}
	}

	/**
	 * Returns null for an id not in the current list; MonitorActivity and PreviewActivity test for
	 * that.
	 */
	public VehicleInfo findVehicleWithVehiIdno(String vehiIdno) {
		return vehicles.get(vehiIdno);
	}

	/** Comma list of the rights that login granted. */
	public void setPrivis(String list) {
		privis.clear();
		// The list is split on commas without trimming, so it must have no spaces around the
		// commas: "a, b" stores " b", and checkPrivi("b") then fails.
		privis.addAll(Arrays.asList(list.split(",")));
	}

	/** In direct mode no server grants rights, so every right is held. */
	public boolean checkPrivi(String privi) {
		return directMode || privis.contains(privi);
	}

	/** Comma list of the alarm types that the user has shielded. */
	public void setAlarmShield(String list) {
		alarmShields.clear();
		// Split the same way as the rights, so entries must be bare numbers with no spaces.
		alarmShields.addAll(Arrays.asList(list.split(",")));
	}

	public boolean checkAlarmShield(int alarmType) {
		// Shielded types are stored as decimal text, so type 12 matches only an entry written
		// exactly "12".
		return alarmShields.contains(String.valueOf(alarmType));
	}

	public String getVideoWanIp() {
		return videoWanIp;
	}

	public String getVideoLanIp() {
		return videoLanIp;
	}

	public int getVideoPort() {
		return videoPort;
	}

	/**
	 * The WAN and LAN addresses share one port.
	 */
	public void setVideoServer(String wanIp, String lanIp, int port) {
		videoWanIp = wanIp;
		videoLanIp = lanIp;
		videoPort = port;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	/**
	 * Directory under the app's private files directory that holds the logo; getLogoFile points to
	 * logo.png inside it.
	 */
	public String getLogoPath() {
		return new File(getFilesDir(), "logo").getPath();
	}

	public String getLogoFile() {
		return new File(getLogoPath(), "logo.png").getPath();
	}

	public GeoAddress getGeoAddress() {
		// Created on first use with the application as its context, then the same instance is
		// returned to every caller; MonitorActivity starts it and stops it.
		if (mGeoAddress == null) {
			mGeoAddress = new GeoAddress(this);
		}
		return mGeoAddress;
	}
}
