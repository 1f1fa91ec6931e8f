/*
 * Holds connection settings (host, password, user, retry count and timeout) as public mutable
 * fields on a SpeedTestOpenApi.Netconfigurate. The two-argument constructor rejects an empty host
 * or password and keeps the defaults of 5 retries and 20. The five-argument constructor sets every
 * field without checks.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.openapi.SpeedTestOpenApi;

public class NetConfiguration extends SpeedTestOpenApi.Netconfigurate {

	public String host;
	public String password;
	public String user = "";
	public int retryCount = 5;
	public long timeoutMillis = 20L;

	public NetConfiguration(String host, String password) {
		// TextUtils.isEmpty treats null and zero length alike; either one throws
		// IllegalStateException with no message.
		if (TextUtils.isEmpty(host) || TextUtils.isEmpty(password)) {
			throw new IllegalStateException();
		}
		this.host = host;
		this.password = password;
	}
	public NetConfiguration(String host, String password, String user, int retryCount, long timeout)
	{
		this.host = host;
		this.password = password;
		this.user = user;
		this.retryCount = retryCount;
		this.timeoutMillis = timeout;
	}
}
