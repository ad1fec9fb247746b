// Stand-in for the private com.utility library: JSON parsing with Gson.
package com.utility;

import com.google.gson.Gson;

public class DataUtils {

	public static <T> T parserObject(String json, Class<T> type) {
		return new Gson().fromJson(json, type);
	}
}
