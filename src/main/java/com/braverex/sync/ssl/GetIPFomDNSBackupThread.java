/*
 * Polls an HTTPS lookup service in a background daemon loop, sending the domain as a query
 * parameter, and keeps the latest response body in a volatile field that other threads read
 * through getIp. Each pass builds the request URL and gets the client TLS context from the shared
 * SSL service. On a 200 status it reads the whole response, then sleeps before the next pass. The
 * wait is 10 seconds while no value is known and 60 seconds once one is, and an interrupt ends the
 * loop.
 */
package com.braverex.sync.ssl;

import android.util.Log;

import com.braverex.sync.interfaces.ApplicationService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Lấy địa chỉ IP từ dịch vụ DNS dự phòng.
 */
public class GetIPFomDNSBackupThread extends Thread {
	public static final String HOST_DNS_BACKUP = "https://dns.vendor.example:12359/getip?domain=%s";
	/**
	 * Empty until the first 200 response arrives. A later failed lookup leaves the previous value
	 * in place, so callers keep the last good answer.
	 */
	private volatile String ip = "";
	/**
	 * Starts at 60 seconds; setSleepTime recomputes it from ip before each normal wait, while the
	 * error path reuses whatever value is current.
	 */
	private int sleepTime = 60 * 1000;

	public GetIPFomDNSBackupThread() {
		// Daemon, so this polling loop does not keep the process alive on its own.
		setDaemon(true);
	}

	@Override
	public void run() {
		String url;
		HttpsURLConnection urlConnection;

		while (!Thread.interrupted()) {
			try {
				// The lookup URL asks for the domain, or with no domain set for the stored
				// "domainServer" preference.
				if ("".equals(ApplicationService.domain)) {
					url = String.format(Locale.US, HOST_DNS_BACKUP,
							ApplicationService.preferences.getString(
									"domainServer", ""));
				} else {
					url = String.format(Locale.US, HOST_DNS_BACKUP, ApplicationService.domain);
				}

				SSLContext context = ApplicationService.sslService
						.getSSLContextDNSBackUp();
				// The SSL service returns null when its keystore could not be set up; the loop
				// waits and retries instead of making the request.
				if (context == null) {
					setSleepTime();
					Thread.sleep(sleepTime);
					continue;
				}

				URL u = new URL(url);
				// Rebuilding through the multi-argument URI constructor quotes illegal characters
				// in the path and query, so a space becomes %20, and toASCIIString encodes
				// non-ASCII characters.
				URI uri = new URI(u.getProtocol(), u.getUserInfo(),
						u.getHost(), u.getPort(), u.getPath(), u.getQuery(),
						null);

				URL uUrl = new URL(uri.toASCIIString());
				urlConnection = (HttpsURLConnection) uUrl.openConnection();
				// The client-certificate socket factory must be set before getResponseCode, which
				// is what opens the connection.
				urlConnection.setSSLSocketFactory(context.getSocketFactory());

				try {
					if (urlConnection.getResponseCode() == 200) {

						InputStreamReader inputStreamReader = new InputStreamReader(
								urlConnection.getInputStream());
						BufferedReader bufferedReader = new BufferedReader(
								inputStreamReader);
						StringBuffer stringBuffer = new StringBuffer();

						try {
							String s = bufferedReader.readLine();
							while (s != null) {
								stringBuffer.append(s);
								s = bufferedReader.readLine();
							}
						} finally {
							bufferedReader.close();
						}

						// Lines are appended without separators, so a multi-line body becomes one
						// joined string.
						ip = stringBuffer.toString();
					}
				} finally {
					urlConnection.disconnect();
				}
				// Recomputed after ip may have changed, so the first successful lookup switches
				// the wait from 10 to 60 seconds.
				setSleepTime();
				Thread.sleep(sleepTime);
			} catch (IOException | URISyntaxException | InterruptedException
					| IllegalStateException | NullPointerException e) {
				Log.e("GetIPFomDNSBackupThread", "get error");
				// An interrupt re-sets the flag and leaves the loop; every other caught error is
				// logged and retried after a wait.
				if (e instanceof InterruptedException) {
					Thread.currentThread().interrupt();
					break;
				}
				try {
					Thread.sleep(sleepTime);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
					// Re-flagging the interrupt makes the while check end the loop on its next
					// test.
					Thread.currentThread().interrupt();
				}
				e.printStackTrace();
			}

		}
	}

	public String getIp() {
		return ip;
	}

	private void setSleepTime() {
		// For example, an empty ip gives a 10-second retry, while any stored value gives 60
		// seconds.
		if ("".equals(ip)) {
			sleepTime = 10 * 1000;
		} else {
			sleepTime = 60 * 1000;
		}
	}
}
