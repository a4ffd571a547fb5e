/*
 * Signs requests in the style of Tencent's OpenAPI v3: makeSig sorts the parameters by name, joins
 * them as a query, percent-encodes the path and the query with encodeUrl, and signs the result
 * with HMAC-SHA1.
 */
package com.ralsator.aggregationSdk.platform;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** The Tencent OpenAPI v3 signature. */
public class SnsSigCheck {
	public static String encodeUrl(String input) throws UnsupportedEncodingException {
		// URLEncoder turns a space into '+', keeps '*' and encodes '~', so the replaces give %20,
		// %2A and '~'; for example "a b*~" becomes a%20b%2A~.
		return URLEncoder.encode(input, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}

	/** Base64(HMAC-SHA1(secret, METHOD&path&params)), params sorted by name as k=v joined with '&'. */
	public static String makeSig(String method, String urlPath, Map<String, String> params, String secret) throws Exception {
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
			query.append(query.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
		}
		String source = method.toUpperCase() + "&" + encodeUrl(urlPath) + "&" + encodeUrl(query.toString());
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA1"));
		return Base64.encodeToString(mac.doFinal(source.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
