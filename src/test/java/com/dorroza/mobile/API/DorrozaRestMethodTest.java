package com.dorroza.mobile.API;

import static org.junit.Assert.assertEquals;

import com.dorroza.mobile.API.DorrozaRestMethod.Endpoint;
import com.dorroza.mobile.API.DorrozaRestMethod.HttpMethod;

import java.util.Arrays;
import java.util.HashSet;

import org.apache.http.client.methods.HttpRequestBase;
import org.junit.Test;

public class DorrozaRestMethodTest {

	/** The URL without its query, and the query's parameters in any order. */
	static void assertUrl(HttpRequestBase request, String path, String... params) {
		String[] parts = request.getURI().toString().split("\\?", -1);
		assertEquals("one query string: " + request.getURI(), 2, parts.length);
		assertEquals(path, parts[0]);
		assertEquals(new HashSet<>(Arrays.asList(params)), new HashSet<>(Arrays.asList(parts[1].split("&"))));
	}

	@Test
	public void dealerDetailRequest() {
		DorrozaRestMethod method = new DorrozaRestMethod(Endpoint.Location, HttpMethod.Get, "KEY")
				.addQuery("id", "42").addQuery("format", "json");
		HttpRequestBase request = method.getRequest();
		assertUrl(request, "https://api.dorroza.com/api/location/", "id=42", "format=json");
		assertEquals("KEY", request.getFirstHeader("X-VP-APIKEY").getValue());
		assertEquals(method.buildURL(), request.getURI().toString());
	}
}
