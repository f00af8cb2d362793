/*
 * Wraps one shared Gson instance; untyped results come back with objects as maps, arrays as lists
 * and every number as Double.
 */
package org.pribenor.yueyi.base;

import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

/**
 * JSON与对象互转，数字读出为Double
 */
public class GJsonUtils {
	private static final Gson gson = new Gson();

	public static String objectToJson(Object object) {
		return gson.toJson(object);
	}

	public static Map jsonToMap(String json) {
		return gson.fromJson(json, Map.class);
	}

	public static List jsonToList(String json) {
		return gson.fromJson(json, List.class);
	}
}
