/*
 * Listens for connectivity broadcasts and passes a reachability code to native clients through
 * notifyclients. It also offers helpers that read the current link type and probe a host with an
 * HTTP GET. The link type is a bit mask that getActiveState builds from the active network's type.
 * The ConnectivityManager is cached in mCM: onReceive fills it from the broadcast's context, and
 * getActiveState fills it from the service singleton when no broadcast has arrived yet. Native
 * setup runs in the constructor, so broadcasterInit runs before any notifyclients call on that
 * instance.
 */
package com.solvolia.vgdrm.impl.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solvolia.vgdrm.impl.base.VGDrmBaseService;
import com.solvolia.vgdrm.impl.debug.VGDrmDebug;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class NetworkReceiver extends BroadcastReceiver {

	static String CLASS_NAME = NetworkReceiver.class.getSimpleName();

	/**
	 * Bit values for the connection type: WIFI is 1, 3G is 4, USB is 8, UNKNOWN is 16 and ETHERNET
	 * is 32.
	 */
	private static final int CONNECTION_TYPE_ETHERNET = 1 << 5;
	private static final int CONNECTION_TYPE_UNKNOWN = 1 << 4;
	private static final int CONNECTION_TYPE_USB = 1 << 3;
	private static final int CONNECTION_TYPE_WIFI = 1 << 0;
	private static final int CONNECTION_TYPE_3G = 1 << 2;
	/**
	 * Reachability codes passed as the first argument of notifyclients; NOT_REACHABLE is 0, the
	 * same value getActiveState returns when no network is connected.
	 */
	private static final int CONNECTION_MONITOR_NOT_REACHABLE = 0;
	private static final int CONNECTION_MONITOR_REACHABLE = 1;

	public NetworkReceiver() {
		// Every instance runs the native init once when it is built, before the receiver can get
		// any broadcast.
		broadcasterInit();
	}
	
	public native int broadcasterInit();
	public native int notifyclients(int status, int status_value, int status_flag);

	/**
	 * Cached connectivity service; it stays null until onReceive or getActiveState sets it.
	 */
	ConnectivityManager mCM;

	@Override
	public void onReceive(Context context, Intent intent) {

		// A true EXTRA_NO_CONNECTIVITY means there is no network at all, so the link type is not
		// queried; a missing extra defaults to false and takes the else path.
		if (intent.getBooleanExtra(
				ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {

			notifyclients(CONNECTION_MONITOR_NOT_REACHABLE,0,0);
			
		} else {

			// Refreshed from the broadcast context on each event, which also lets later
			// getActiveState calls skip the service lookup.
			mCM = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			// The first argument is the type mask, for example 1 for Wi-Fi or 4 for mobile; the
			// other two arguments are 0 here.
			notifyclients(getActiveState(),0,0);
		}

	}

	private void showNetworkInfo(NetworkInfo networkInfo) {
	}

	/**
	 * Returns an OR of the type flags for the active network. It returns 0 if that network is
	 * absent or not connected, and CONNECTION_TYPE_UNKNOWN (16) when no ConnectivityManager can be
	 * obtained.
	 */
	public int getActiveState() {

		int connection_type = 0;

		// Without a prior broadcast, this falls back to the service singleton's context; if that
		// singleton is also null, there is nothing to query.
		if (mCM == null) {
			VGDrmBaseService service = VGDrmBaseService.getInstance();
			if (service == null) {
				return CONNECTION_TYPE_UNKNOWN;
			}
			mCM = (ConnectivityManager) service
					.getSystemService(Context.CONNECTIVITY_SERVICE);
		}

		NetworkInfo ni = mCM.getActiveNetworkInfo();

		if (ni != null) {

			if (ni.isConnected()) {

				// All five mobile type constants map to the single 3G bit.
				if (ni.getType() == ConnectivityManager.TYPE_MOBILE
						|| ni.getType() == ConnectivityManager.TYPE_MOBILE_HIPRI
						|| ni.getType() == ConnectivityManager.TYPE_MOBILE_DUN
						|| ni.getType() == ConnectivityManager.TYPE_MOBILE_MMS
						|| ni.getType() == ConnectivityManager.TYPE_MOBILE_SUPL) {
					connection_type = connection_type | CONNECTION_TYPE_3G;
				}

				if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
					connection_type = connection_type | CONNECTION_TYPE_WIFI;
				}

				// A type value of 15 sets the USB bit.
				if (ni.getType() == 15) {
					connection_type = connection_type | CONNECTION_TYPE_USB;
				}

				if (ni.getType() == ConnectivityManager.TYPE_ETHERNET) {
					connection_type = connection_type | CONNECTION_TYPE_WIFI;
				}

			}
		} else {
			VGDrmDebug.logE(CLASS_NAME,
					"getActiveState: network info instance is null");
		}

		return connection_type;

	}

	/**
	 * Sends one HTTP GET and returns 1 only when the reply status is 200, otherwise 0. Every
	 * exception is caught, logged and turned into 0, so callers never see a throw.
	 */
	public int ping(String ping_url, int port, int timeout_ms) {

		int status = 0;
		HttpResponse response = null;
		DefaultHttpClient client = null;

		try {

			BasicHttpParams httpParameters = new BasicHttpParams();
			// The same timeout applies to connecting and to each socket read, so the whole ping
			// can take longer than timeout_ms.
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeout_ms);
			HttpConnectionParams.setSoTimeout(httpParameters, timeout_ms);

			client = new DefaultHttpClient(httpParameters);
			HttpGet get = null;
			if (ping_url.indexOf("http://") < 0) {
				ping_url = "http://" + ping_url + ":" + Integer.toString(port);
				get = new HttpGet(ping_url);
				get.setHeader("NDS-Proxy-Ping", "x");
			} else {
				get = new HttpGet(ping_url);
			}

			response = client.execute(get);

			if (response != null) {

				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					status = 1;
				}
				if (response != null) {
					// The response body stream is closed before the client shuts down in the
					// finally block.
					safeCloseStream(response);
				}
			}

		} catch (IllegalStateException e) {
			e.printStackTrace();
			VGDrmDebug.logE(CLASS_NAME, "Ping IllegalStateException ");
			status = 0;
		} catch (IOException e) {
			e.printStackTrace();
			VGDrmDebug.logE(CLASS_NAME, "Ping IOException");
			status = 0;
		} catch (Exception e) {
			e.printStackTrace();
			VGDrmDebug.logE(CLASS_NAME, "Ping Exception");
			status = 0;
		} finally {
			// Runs on success and on failure and releases the client's connections; client is null
			// only if setup threw before it was built.
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}

		return status;

	}

	/**
	 * Returns the same mask as getActiveState.
	 */
	public int getActiveNetworkStatus() {
		return getActiveState();
	}

	/**
	 * Closes the response body stream if there is one. Failures to get or close it are printed and
	 * swallowed, so the status that ping has already decided is never changed here.
	 */
	private void safeCloseStream(HttpResponse response) {
		HttpEntity entity = response.getEntity();
		InputStream inputstream = null;
		if (entity != null) {
			try {
				inputstream = entity.getContent();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (inputstream != null) {
			try {
				inputstream.close();
			} catch (Exception e) {
				e.printStackTrace();
				VGDrmDebug.logE(CLASS_NAME,
						"Ping general exception on InputStream.close");
			}
		}
	}

}
