package com.braderix.smsexport.v2.bundle;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class IOUtils {
	/**
	 * The body of an HTTP GET of the url.
	 */
	public static InputStream getHttpResponse(String url) throws IOException {
		return new URL(url).openConnection().getInputStream();
	}
}
