/*
 * Checks makeSig against a fixed example: six parameters added unsorted, a lowercase "get" and a
 * secret ending in '&' must give the expected Base64 value. It also checks encodeUrl's three
 * character replacements.
 */
package com.ralsator.aggregationSdk.platform;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SnsSigCheckTest {
	@Test
	public void signsTheDocumentedVector() throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("openid", "11111111111111111");
		params.put("openkey", "2222222222222222");
		params.put("appid", "123456");
		params.put("pf", "qzone");
		params.put("format", "json");
		params.put("userip", "112.90.139.30");
		assertEquals("FdJkiDYwMj5Aj1UG2RUPc83iokk=",
				SnsSigCheck.makeSig("get", "/v3/user/get_info", params, "228bf094169a40a3bd188ba37ebe8723&"));
		assertEquals("a%20b%2A~", SnsSigCheck.encodeUrl("a b*~"));
	}
}
