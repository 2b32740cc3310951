package com.cisco.thirdwave.conductor.clientSDK.misc;

import com.cisco.thirdwave.conductor.clientSDK.CdtConstants;
import com.cisco.thirdwave.conductor.clientSDK.CdtDNSUtil;

import java.util.List;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;

/**
 * Login and logout of XMPP IM system.
 */
public class CdtMisc {
	/**
	 * XMPP connection.
	 */
	public static XMPPConnection connection = null;
	/**
	 * XMPP connection configuration
	 */
	private ConnectionConfiguration cc;
	/**
	 * connection status callback
	 */
	private CdtConnectionListener connectListener;

	/**
	 * ConnectionListener to listen connection status.
	 * {@link org.jivesoftware.smack.ConnectionListener}
	 */
	private ConnectionListener connectionListener = new ConnectionListener() {
		@Override
		public void connectionClosed() {
			if (connectListener != null) {
				connectListener.connectionChanged(ConnectionStatusCode.ClOSED);
			}
		}

		@Override
		public void connectionClosedOnError(Exception e) {
			if (connectListener != null) {
				connectListener.connectionChanged(ConnectionStatusCode.ERROR);
			}
		}

		@Override
		public void reconnectingIn(int seconds) {
		}

		@Override
		public void reconnectionFailed(Exception e) {
			if (connectListener != null) {
				connectListener
						.connectionChanged(ConnectionStatusCode.FAILED);
			}
		}

		@Override
		public void reconnectionSuccessful() {
			if (connectListener != null) {
				connectListener
						.connectionChanged(ConnectionStatusCode.SUCCESSFUL);
			}
		}
	};

    /**
     * Get XMPP connection
     * 
     * @return XMPP connection
     */
    public static XMPPConnection getConnection() {
    	return connection;
    }

	/**
	 * Log in on XMPP system.
	 * 
	 * @param domain domain name
	 * @param host host or ipaddress of the server
	 * @param port server port
	 * @param user user to login
	 * @param pwd user password
	 * @throws Exception Exceptions thrown during runtime
	 */
	public void login(String domain, String host, int port, String user,
			String pwd) throws Exception {
		// The resource defaults to the platform name plus the current millisecond time, so
		// repeated logins get distinct resources.
		login(domain, host, port, user, pwd, "android" + System.currentTimeMillis());
	}
	
    /**
	 * Log in on XMPP system.
	 * 
	 * @param domain domain name
	 * @param host host or ipaddress of the server
	 * @param port server port port
	 * @param user user to login
	 * @param pwd user password
	 * @param resource resource to identity part client
	 * @throws Exception Exceptions thrown during runtime
	 */
	public void login(String domain, String host, int port, String user,
			String pwd, String resource) throws Exception {

		if (user == null || pwd == null) {
			throw new Exception(CdtConstants.ERROR_MISC_LOGIN_ILLEGALARGUMENT);
		}

		// Login is refused only while authenticated; a connected but unauthenticated connection is
		// closed and replaced.
		if (connection != null && connection.isAuthenticated()) {
			throw new Exception(CdtConstants.ERROR_MISC_ALREADY_CONNECTED);
		}
		if (connection != null && connection.isConnected()) {
			connection.disconnect();
		}

		// Waits up to 15000 ms for every packet reply.
		SmackConfiguration.setPacketReplyTimeout(15000);

		// With no usable host or port, the address comes from a DNS SRV lookup on the domain,
		// using only the first result.
		if (host == null || host.trim().equals("") || port <= 0) {
			List<CdtDNSUtil.HostAddress> ads = CdtDNSUtil.resolveXMPPDomain(domain);
			if (ads.size() > 0) {

				cc = new ConnectionConfiguration(CdtDNSUtil.getIPAdressByName(ads
						.get(0).getHost()), ads.get(0).getPort(), domain);

			} else {
				throw new Exception(CdtConstants.ERROR_MISC_DNS_RESOLVE_ERROR);
			}
		} else {
			cc = new ConnectionConfiguration(host, port, domain);
		}

		// DIGEST-MD5 is registered with preference 0 before the configuration is used for login.
		SASLAuthentication.supportSASLMechanism("DIGEST-MD5", 0);
		cc.setSASLAuthenticationEnabled(true);

		connection = new XMPPConnection(cc);
		connection.connect();

		// The listener is attached only after connect succeeds, so a failure during connect
		// produces no callback.
		connection.addConnectionListener(connectionListener);
		connection.login(user, pwd, resource);

		if (connectListener != null) {
			// Reports SUCCESSFUL on first login as well as after a reconnect.
			connectListener.connectionChanged(ConnectionStatusCode.SUCCESSFUL);
		}
	}
	
	/**
	 * Log out currenct account.
	 * 
	 * @throws Exception Exceptions thrown during runtime
	 */
	public void logout() throws Exception {
		if (connection == null) {
			throw new Exception(CdtConstants.ERROR_MISC_LOGOUT_ILLEGALARGUMENT);
		}

		// The static reference is kept after disconnect, so getConnection stays non-null but no
		// longer connected.
		connection.disconnect();
	}

	/**
	 * Set connection callback listener
	 * 
	 * @param cl connection callback listener
	 * @see CdtConnectionListener
	 */
	public void registerConnectionListener(CdtConnectionListener cl) {
		connectListener = cl;
	}

	/**
	 * Collection of connection status.
	 */
	public static enum ConnectionStatusCode {
		/**
		 * ClOSED is spelled with a lowercase L; callers must use it exactly as written.
		 */
		SUCCESSFUL, ClOSED, ERROR, FAILED
	}
}
