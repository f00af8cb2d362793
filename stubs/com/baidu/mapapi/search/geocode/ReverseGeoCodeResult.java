// Stand-in for the map SDK's reverse geocoding result: province, city, district and the full address.
package com.baidu.mapapi.search.geocode;

public class ReverseGeoCodeResult {
	/**
	 * Only three fields; Baidu's also has street and streetNumber.
	 */
	public static class AddressComponent {
		public String province;
		public String city;
		public String district;
	}

	private final AddressComponent addressDetail;
	private final String address;

	ReverseGeoCodeResult(AddressComponent addressDetail, String address) {
		this.addressDetail = addressDetail;
		this.address = address;
	}

	public AddressComponent getAddressDetail() {
		return addressDetail;
	}

	public String getAddress() {
		return address;
	}
}
