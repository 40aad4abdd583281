/* Replacement for afinal's AjaxParams, written from its callers: string fields that FinalHttp posts as a UTF-8 form. */
package net.tsz.afinal.http;

import java.util.LinkedHashMap;
import java.util.Map;

import android.net.Uri;

public class AjaxParams {
	private final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		if (value != null)
			params.put(key, value);
	}

	public String toString() {
		StringBuilder s = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet())
			s.append(s.length() > 0 ? "&" : "").append(Uri.encode(e.getKey())).append('=').append(Uri.encode(e.getValue()));
		return s.toString();
	}
}
