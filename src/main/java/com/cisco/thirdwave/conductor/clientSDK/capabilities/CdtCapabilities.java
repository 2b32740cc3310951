package com.cisco.thirdwave.conductor.clientSDK.capabilities;

import com.cisco.thirdwave.conductor.clientSDK.CdtConstants;
import com.cisco.thirdwave.conductor.clientSDK.misc.CdtMisc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionCreationListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.caps.EntityCapsManager;
import org.jivesoftware.smackx.packet.DiscoverInfo;

/**
 * Capability information of entity.
 */
public class CdtCapabilities implements ConnectionCreationListener {
	/**
	 * Regex to check node or feature name
	 */
	private static final String rex = "[-a-zA-Z0-9+@#/%?=~_|!:,.;]*[-a-zA-Z0-9+@#/%?=~_|!:,.;]";
	/**
	 * features cache
	 */
	private static List<String> features = new ArrayList<String>();

	/**
	 * With no connection yet, initialization waits for the connection-created callback; a
	 * connection that exists but is not authenticated gets neither init nor a listener.
	 */
	public CdtCapabilities() {
		if (CdtMisc.getConnection() == null) {
			XMPPConnection.addConnectionCreationListener(this);
		} else {
			if (CdtMisc.getConnection().isAuthenticated()) {
				init();
			}
		}
	}

	/**
	 * Add feature to entity capability manager.
	 * 
	 * @param feature feature name
	 * @throws XMPPException Exceptions thrown during runtime
	 */
	private void addToManager(String feature) throws XMPPException {
		// Returns null when the connection is missing or not connected, and the contains call then
		// throws a NullPointerException; callers check the manager first.
		EntityCapsManager manager = getManager();
		// Duplicates are rejected rather than ignored, so callers can tell a repeated add apart.
		if (manager.features().contains(feature)) throw new XMPPException(CdtConstants.ERROR_CAPIBILITIES_FEATRUE_EXIST);
		manager.addFeature(feature);
	}
	
	/**
	 * Get entity capability manager. 
	 * {@link org.jivesoftware.smackx.caps.EntityCapsManager}
	 * 
	 * @return entity capability manager
	 */
	private EntityCapsManager getManager() {
		EntityCapsManager manager = null;
		XMPPConnection connection = CdtMisc.getConnection();
		if (connection != null && connection.isConnected()) {
			manager = EntityCapsManager.getInstanceFor(connection);
		}
		return manager;
	}

	/**
	 * Initial feature cache.
	 */
	private void init() {
		XMPPConnection connection = CdtMisc.getConnection();
		// The result is discarded; the next line fetches the manager directly, so a null
		// connection fails there.
		getManager();
		EntityCapsManager.getInstanceFor(connection).addPacketListener(connection);
		
		// Features queued while offline are replayed into the manager once; one that is already
		// present throws and is silently skipped so the rest still get added.
		Iterator<String> it = features.iterator();
		while (it.hasNext()) {
			try {
				String feature =  it.next();
				addToManager(feature);
			} catch (XMPPException e) {
			}
		}
		// The cache is emptied after the replay, so later offline adds start from nothing.
		features.clear();
	}
	
	/**
	 * Check if input string valid.
	 * 
	 * @param s string to check
	 * @return {@code true} or {@code false} to indicate whether string is valid
	 */
	private boolean isValid(String s) {
		// The pattern needs at least one character from its allowed set, so whitespace or other
		// symbols make the whole string invalid.
		return (s.matches(rex));
	}
	
	/**
	 * Add feature to contact.
	 * 
	 * @param feature feature to add
	 * @throws Exception Exceptions thrown during runtime
	 */
	public void addFeature(String feature) throws Exception {
		// The empty-string check is redundant with the regex, which already rejects an empty
		// string.
		if (feature == null || feature.equals("") || 
 					!isValid(feature)) throw new XMPPException(CdtConstants.ERROR_ALL_ILLEGALARGUMENT);
		// With no connected manager, the feature goes into the static cache shared by every
		// instance until init replays it.
		EntityCapsManager manager = getManager();
		if (manager != null) {
			addToManager(feature);
		} else {
			if (features.contains(feature)) throw new XMPPException(CdtConstants.ERROR_CAPIBILITIES_FEATRUE_EXIST);
			features.add(feature);
		}
	}
	
	/**
	 * Callback for {@link org.jivesoftware.smack.ConnectionCreationListener#connectionCreated}
	 * @see org.jivesoftware.smack.ConnectionCreationListener
	 */
	@Override
	public void connectionCreated(Connection connection) {
		// The callback fires when a connection is created, which may be before login completes.
		init();
	}
	
    /**
     * Discover capability of XMPP entity. If jid is local jid, return locally stored caps info.
     * If jid is remote jid, will return remote entity caps information according XEP_0115 defines.
     * 
     * @param jid entity jid.
     * @return entity capability information
     */
    public CdtCapsInfo getCapsInfo(String jid) {
    	CdtCapsInfo info = null;
    	EntityCapsManager manager = getManager();
    	// Returns null for a null jid, while not connected, or when remote discovery yields
    	// nothing.
    	if (jid != null && manager != null) {
    		// The match is exact against the full user string returned by the connection, resource
    		// included; a bare JID takes the remote branch.
    		String localJid = CdtMisc.getConnection().getUser();
			// The local entity is answered from the current settings and features without a
			// network query.
			if (jid.equals(localJid)) {
    			DiscoverInfo lInfo = new DiscoverInfo();
    			DiscoverInfo.Identity c = new DiscoverInfo.Identity(EntityCapsManager.getCategory(), ServiceDiscoveryManager.getIdentityName());
    			c.setType(ServiceDiscoveryManager.getIdentityType());
    			lInfo.addIdentity(c);
    			// The caps namespace is always listed first for the local entity, ahead of the
    			// manager's features.
    			lInfo.addFeature("http://jabber.org/protocol/caps");
    			Iterator<String> it = manager.features().iterator();
    			while (it.hasNext()) {
    				lInfo.addFeature(it.next());
    			}
    			info = new CdtCapsInfo(lInfo);
    		} else {
    			DiscoverInfo di = null;
    			try {
					// A discovery failure is printed and swallowed, so the caller only sees a null
					// result.
					di = manager.discoverInfoByCaps(jid);
				} catch (XMPPException e) {
					e.printStackTrace();
				}
				if (di != null) {
					info = new CdtCapsInfo(di);
				}
    		}
    	}
    	
    	return info;
    }

	/**
	 * Remove feature from contact.
	 * 
	 * @param feature feature to remove
	 * @throws Exception Exceptions thrown during runtime
	 */
	public void removeFeature(String feature) throws Exception {
		if (feature == null || feature.equals("") || 
				!isValid(feature)) throw new XMPPException(CdtConstants.ERROR_ALL_ILLEGALARGUMENT);
		EntityCapsManager manager = getManager();
		if (manager != null) {
			if (!manager.features().contains(feature)) 
				throw new XMPPException(CdtConstants.ERROR_CAPIBILITIES_FEATRUE_NOEXIST);
			manager.removeFeature(feature);
		} else {
			// Offline removal affects only the pending cache; List.remove reports whether anything
			// was removed.
			if (!features.remove(feature)) throw new XMPPException(CdtConstants.ERROR_CAPIBILITIES_FEATRUE_NOEXIST);
		}
	}
	
	/**
	 * Set identity of entity. 
	 * category: The type of device. For example client, automation, 
     * headline and so on.
     * name: The human readable, general name to display.
     * type: The type of client. For example mobile, phone, pc, web, game.
	 * 
	 * @param category identity category to set
	 * @param name identity name to set
	 * @param type identity type to set
	 * @throws Exception Exceptions thrown during runtime
	 * @see org.jivesoftware.smackx.ServiceDiscoveryManager
	 * @see org.jivesoftware.smackx.caps.EntityCapsManager
	 */
	public void setIdentity(String category, String name, String type) 
														throws Exception {
		if (category == null || name == null || type == null || 
 					category.equals("") || 
				name.equals("") || type.equals("")||
				!isValid(category) || !isValid(name) ||
				!isValid(type)) throw new XMPPException(CdtConstants.ERROR_ALL_ILLEGALARGUMENT);
		// These setters are static, so the identity changes for every connection, not only the
		// current one.
		EntityCapsManager.setCategory(category);
		ServiceDiscoveryManager.setIdentityName(name);
		ServiceDiscoveryManager.setIdentityType(type);
		EntityCapsManager manager = getManager();
		if (manager != null) {
			// The hash is recalculated only while connected; otherwise the new values apply when a
			// hash is next computed.
			manager.recalculateEntityHashVersion();
		}
	}
	
	/**
	 * Set caps node. 
	 * 
	 * @param node entity node to set
	 * @throws Exception Exceptions thrown during runtime
	 */
	public void setNode(String node) throws Exception {
		// An empty node fails the regex and is rejected too.
		if (node == null || !isValid(node)) 
				throw new XMPPException(CdtConstants.ERROR_ALL_ILLEGALARGUMENT);
		EntityCapsManager.setNode(node);
		EntityCapsManager manager = getManager();
		if (manager != null) {
			manager.recalculateEntityHashVersion();
		}
	}

	/**
	 * Capability information of XMPP entity.
	 */
	public class CdtCapsInfo {
    	/**
    	 * XMPP features of concerned XMPP entity
    	 */
    	private List<String> features = new ArrayList<String>();
    	/**
    	 * XMPP identity of concerned XMPP entity
    	 */
    	private DiscoverInfo.Identity identity;
    	
    	/**
    	 * Constructor
    	 * 
    	 * @param i entity discovery information
    	 */
    	protected CdtCapsInfo(DiscoverInfo i) {
    		Iterator<DiscoverInfo.Feature> fs = i.getFeatures();
			while (fs.hasNext()) {
				features.add(fs.next().getVar());
			}
			Iterator<DiscoverInfo.Identity> iden = i.getIdentities();
			// Only the first identity is kept; an entity with none leaves every identity getter
			// returning null.
			if (iden.hasNext()) {
				identity = iden.next();
			}
    	}
    	
    	/**
    	 * Get entity features.
    	 * 
    	 * @return entity features
    	 */
    	public List<String> getFeatures() {
    		// The live internal list is returned, so changes made by callers show up in this
    		// object.
    		return features;
    	}
    	
    	/**
    	 * Get entity identity category.
    	 * 
    	 * @return entity identity category
    	 */
    	public String getIdentityCategory() {
    		return identity == null ? null : identity.getCategory();
    	}
    	
    	/**
    	 * Get entity identity name.
    	 * 
    	 * @return entity identity name
    	 */
    	public String getIdentityName() {
    		return identity == null ? null : identity.getName();
    	}
    	
    	/**
    	 * Get entity identity type.
    	 * 
    	 * @return entity identity type
    	 */
    	public String getIdentityType() {
    		return identity == null ? null : identity.getType();
    	}
	}
}
