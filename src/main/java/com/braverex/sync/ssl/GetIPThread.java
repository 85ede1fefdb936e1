/*
 * Resolves the configured domain in two ways in a daemon loop: through an HTTPS lookup service
 * called with a client TLS context, and through the platform resolver via InetAddress. Each pass
 * queries the service first and the resolver second, storing results in volatile fields that the
 * getters read from other threads. While no domain is set, the loop only waits. While both results
 * are empty it retries every 200 ms, otherwise every 60 seconds, and an interrupt during any sleep
 * ends the thread.
 */
package com.braverex.sync.ssl;

import android.util.Log;

import com.braverex.sync.interfaces.ApplicationService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

public class GetIPThread extends Thread {

	private volatile String ip;
	private volatile String ipBackup;
	/**
	 * Set by the first successful resolver lookup and never cleared, so getIp keeps returning the
	 * last resolved address after later failures.
	 */
	private volatile boolean isDomain;
	private volatile boolean isDomainBackup;
	public static final String HOST_DNS_BACKUP = "https://dns.vendor.example:12359/getip?domain=%s";

	public GetIPThread() {
		setDaemon(true);
		ip = "";
		ipBackup = "";
	}

	@Override
	public void run() {
		try {
			while (!Thread.interrupted()) {
				if ("".equals(ApplicationService.domain)) {
					// At start both results are empty, so this waits 200 ms and polls until a
					// domain is configured.
					Thread.sleep(getSleepTime());
					continue;
				}

				Log.e("GetIPThread", "Get IP ");

				getIpFromDomainBackup();
				Log.e("GetIPThread", "ip: " + ip + " ipBackup: " + ipBackup);
				getIpFromDomain();

				Thread.sleep(getSleepTime());
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public String getIp() {
		// Until the resolver has succeeded, the domain name itself is returned, so callers get
		// either an address or a hostname string.
		if (isDomain) {
			return ip;
		}

		return ApplicationService.domain;
	}

	public String getIpBackup() {
		return ipBackup;
	}

	public boolean isDomain() {
		return isDomain;
	}

	public boolean isDomainBackup() {
		return isDomainBackup;
	}

	private int getSleepTime() {
		// For example, if the service returned a value but the resolver failed, ipBackup is
		// non-empty and the wait is 60 seconds.
		if ("".equals(ip) && "".equals(ipBackup))
			return 200;
		else {
			return 60 * 1000;
		}
	}

	private void getIpFromDomain() {
		InetAddress address = null;
		try {
			// On UnknownHostException, ip and isDomain keep their previous values.
			address = InetAddress.getByName(ApplicationService.domain);
			ip = address.getHostAddress();
			isDomain = true;
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
	}

	private void getIpFromDomainBackup() throws InterruptedException {
		HttpsURLConnection connection = null;

		SSLContext context = ApplicationService.sslService
				.getSSLContextDNSBackUp();
		if (context == null) {
			// Sleeps here and again in the loop; an interrupt during either sleep propagates out
			// and ends run.
			Thread.sleep(getSleepTime());
			return;
		}
		try {
			String urls = String.format(Locale.US, HOST_DNS_BACKUP,
					ApplicationService.domain);

			URL url = new URL(urls);

			connection = (HttpsURLConnection) url.openConnection();

			// The server certificate is accepted only when the connection hostname equals the
			// service host, compared ignoring case.
			connection.setHostnameVerifier(new HostnameVerifier() {
				@Override
				public boolean verify(String hostname, SSLSession session) {
					return hostname.equalsIgnoreCase("dns.vendor.example");
				}
			});

			connection.setSSLSocketFactory(context.getSocketFactory());

			if (connection.getResponseCode() != 200) {
				// A non-200 reply keeps the old ipBackup and adds an extra wait before the loop's
				// own sleep.
				Thread.sleep(getSleepTime());
				return;
			}

			InputStreamReader inputStreamReader = new InputStreamReader(
					connection.getInputStream());
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			StringBuilder sb = new StringBuilder();

			String s = bufferedReader.readLine();
			while (s != null) {
				sb.append(s);
				s = bufferedReader.readLine();
			}
			bufferedReader.close();

			// Lines are joined without separators; isDomainBackup stays true once any response has
			// been stored.
			ipBackup = sb.toString();
			isDomainBackup = true;

		} catch (IOException e) {
			// I/O errors leave earlier results unchanged; the finally block still disconnects.
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
