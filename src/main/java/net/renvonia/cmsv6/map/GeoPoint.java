package net.renvonia.cmsv6.map;

/** A position as the decimal degree strings that the map pages and geocoders take. */
public class GeoPoint {
	public String jingDu;
	public String weiDu;

	public GeoPoint(String jingDu, String weiDu) {
		this.jingDu = jingDu;
		this.weiDu = weiDu;
	}
}
