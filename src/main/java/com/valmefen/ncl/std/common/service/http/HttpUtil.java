/*
 * Picks the first X-Forwarded-For entry, for example a from "a, b". An absent or empty first entry
 * falls back to getRemoteAddr.
 */
package com.valmefen.ncl.std.common.service.http;

import javax.servlet.http.HttpServletRequest;

public class HttpUtil {

	public static String getClientIp(HttpServletRequest request) {
		String requestIP = request.getHeader("X-Forwarded-For");
		String result = "";
		if (requestIP != null) {
			result = requestIP.split(",")[0];
		}
		if (result == null || result.length() == 0) {
			result = request.getRemoteAddr();
		}
		return result;
	}

}
