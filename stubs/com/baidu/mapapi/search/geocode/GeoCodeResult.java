// Stand-in for the map SDK's forward geocoding result (the app asks for reverse geocoding only).
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}
