package com.cisco.thirdwave.conductor.clientSDK.roster;

import com.cisco.thirdwave.conductor.clientSDK.CdtConstants;
import com.cisco.thirdwave.conductor.clientSDK.CdtLog;
import com.cisco.thirdwave.conductor.clientSDK.CdtResult;
import com.cisco.thirdwave.conductor.clientSDK.CdtStatus;
import com.cisco.thirdwave.conductor.clientSDK.CdtUtility;
import com.cisco.thirdwave.conductor.clientSDK.misc.CdtMisc;
import com.cisco.thirdwave.conductor.clientSDK.presence.CdtPresence;
import com.cisco.thirdwave.conductor.clientSDK.presence.CdtPresenceHandler;
import com.cisco.thirdwave.conductor.clientSDK.presence.CdtPresenceInfo;
import com.cisco.thirdwave.conductor.clientSDK.presence.CdtPresenceMode;
import com.cisco.thirdwave.conductor.clientSDK.presence.CdtPresenceType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;

/**
 * Class: CdtRoster
 * 
 * Description: conductor client SDK roster management
 * 
 */

public class CdtRoster {
	
	
	/**
	 * This prefix is used on every log call from this class.
	 */
	private static final String tag = "CdtRoster::";
	
	private Roster mRoster = null;
	private CdtPresence mPresence = new CdtPresence();
	private CdtRosterHandler mRosterHandler;
	private CdtSubscriptionHandler mSubscriptionHandler;
	
	//buddy list: one entry per jid/resource, holding presence and group info
	List<CdtRosterEntry> mRosterList = Collections.synchronizedList(new ArrayList<CdtRosterEntry>());
	
	
	/**
	 * Creates a new roster manager.
	 *  
	 *  1) change default subscription mode to automatically accept all
	 *  2) connect to XMPP server to get roster list
	 *  3) register Presence notify callback
	 *  
	 */
	public CdtRoster() {
		// The order matters: getInitRoster assigns mRoster and fills the buddy list.
		// setSubscriptionMode then dereferences mRoster, so it has to come after it. mPresence is
		// already built here because field initializers run before the constructor body.
		getInitRoster();
		registerListenser();
		setSubscriptionMode(CdtSubscriptionMode.accept_all);
		
	}
	
	private static CdtPresenceMode MapToCdtMode(Presence.Mode mode) {

		CdtPresenceMode smode = null;

		// A missing mode is returned as null instead of being mapped. Any unlisted mode falls to
		// away.
		if (mode == null)
			return null;

		switch (mode) {
		case available:
			smode = CdtPresenceMode.available;
			break;
		case away:
			smode = CdtPresenceMode.away;
			break;
		case chat:
			smode = CdtPresenceMode.chat;
			break;
		case xa:
			smode = CdtPresenceMode.xa;
			break;
		case dnd:
			smode = CdtPresenceMode.dnd;
			break;
		default:
			smode = CdtPresenceMode.away;
			break;
		}
		return smode;

	}

	private static CdtPresenceType MapToCdtType(Presence.Type type)
	{
		CdtPresenceType smode = null;
		// The type must not be null: switching on a null enum throws NullPointerException. Any
		// unlisted type maps to error.
		switch(type)
		{
		case available:
			smode = CdtPresenceType.available;
			break;
		case error:
			smode = CdtPresenceType.error;
			break;
		case subscribe:
			smode = CdtPresenceType.subscribe;
			break;
		case subscribed:
			smode = CdtPresenceType.subscribed;
			break;
		case unsubscribe:
			smode =CdtPresenceType.unsubscribe;
			break;
		case unsubscribed:
			smode = CdtPresenceType.unsubscribed;
			break;
		case unavailable:
			smode = CdtPresenceType.unavailable;
			break;
		default:
			smode = CdtPresenceType.error;
			break;
		}
		return smode;
    }
	
	
	private CdtResult addNewGroupEntry(RosterGroup group, RosterEntry entry,
			List<String> groups, int idx) {

		CdtResult result = new CdtResult();
		result.status = CdtStatus.SUCCESSFUL;
		List<String> cgroups = new ArrayList<String>();
		for (int i = 0; i < idx; i++) {
			cgroups.add(groups.get(i));
		}
		try {
			 // cgroups holds the groups before index idx. For groups [A, B, C] and idx 2, addEntry
			 // for C gets [A, B].
			 group.addEntry(entry,cgroups);
		} catch (XMPPException e) {
			e.printStackTrace();
			result.status = CdtStatus.FAILED;
			result.reason = e.toString();
		}
		
		return result;
	}
	
	private CdtResult addEntryToGroups(RosterEntry sentry, List<String> SGroups) {
		RosterGroup group = null;
		CdtResult result = new CdtResult();
		result.status = CdtStatus.SUCCESSFUL;
		if (SGroups == null || SGroups.size() == 0)
		{
			CdtLog.w(tag +"addEntryToGroups() " ,"groups to be attached to buddy is empty, return!");
			return result;
		}

		
		int idx = 0;
		for (String g : SGroups) {
			group = mRoster.getGroup(g);
			if (group == null) {
				CdtLog.d(tag + "addEntryToGroups() ","group:%s doesn't exist,created a new one!",g); 
				createGroup(g);
				group = mRoster.getGroup(g);
			}
			// Each iteration replaces result, so the caller sees only the last group's status.
			result = addNewGroupEntry(group, sentry, SGroups, idx);
			idx++;
		}

		return result;
	}
	
	private CdtResult createGroup(String groupName)
	{

		CdtResult result = new CdtResult();
		RosterGroup group = null;
		result = validateGroupName(groupName);
		if (result.status != CdtStatus.SUCCESSFUL)
		{
			return result;
		}

		/**    
		 * use getter  to keep roster list updated
		 */
		mRoster = CdtMisc.connection.getRoster();
		// createGroup refreshes mRoster from the connection before use. A roster that is not
		// available stops it with ERROR_ROSTER_LIST_GET_FAILED.
		result = validateRoster(mRoster);
		if (result.status != CdtStatus.SUCCESSFUL)
		{
			return result;
		}
		
		try {
			
			 //may throw Exception if group exits, cannot get new status
			 group = mRoster.createGroup(groupName); 
			
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			
			result.status = CdtStatus.FAILED;
			result.reason = e.toString();
			
		} 
		
		//all groups must be normal, should never come here
		if (result.status == CdtStatus.SUCCESSFUL && group == null)
		{
			result.status = CdtStatus.FAILED;
			result.reason = CdtConstants.ERROR_ROSTER_GROUP_CREATE_FAILED;
			CdtLog.e(tag +"createGroup() " , result.reason);
		}
		return result;
	}
	
	/**
	 *  delete the whole group
	 * @param groupName
	 */
	private synchronized CdtResult deleteGroup(String groupName) {

		boolean success = false;
		CdtResult result = new CdtResult();
		result.status = CdtStatus.SUCCESSFUL;
		/**    
		 * use getter  to keep roster list updated
		 */
		mRoster = CdtMisc.connection.getRoster();
		result = validateRoster(mRoster);
		if (result.status != CdtStatus.SUCCESSFUL)
		{
			return result;
		}

		Collection<RosterGroup> groups = mRoster.getGroups();
		for (RosterGroup grp : groups) {
			if (grp.getName().equals(groupName)) {
				CdtLog.d(tag+ "deleteGroup() ", "find group:%s",groupName);
				for (RosterEntry entry : grp.getEntries()) {
					try {
						grp.removeEntry(entry);//remove user in the group
					} catch (XMPPException e) {
						e.printStackTrace();
						result.status = CdtStatus.FAILED;
						result.reason = e.toString();
					}
				}
				// The group counts as found even if removing some members failed. The failure
				// still blocks the local update below.
				success = true;
			}
		}

		if (!success) // the group in buddy list is not found in Roster group
		{
			result.status = CdtStatus.FAILED;
			result.reason = CdtConstants.ERROR_ROSTER_GROUP_NOT_FOUND;
			CdtLog.e(tag +"deleteGroup() " , "cant't find group:%s in buddy list",groupName);
		}
		// The local group is dropped only when every server removal succeeded.
		if (result.status == CdtStatus.SUCCESSFUL)
		{
			updateRosterListAfterDeleteGroup(groupName);
			printRoster();
		}
		return result;
	}
	/**
	 *  get specified roster entry. a roster entry is displayed by its jid + nick name
	 * @param jid
	 * @param roster
	 * @return
	 */
	private RosterEntry getBuddyEntry(String jid, Roster roster) {
		Collection<RosterEntry> entries = roster.getEntries();
		for (RosterEntry entry : entries) {
			// Lookup is an exact string match on the bare jid in the server roster.
			if (entry.getUser().equals(jid)) {
				CdtLog.d(tag + "getBuddyEntry()", " find buddy:%s in roster list",jid);
				return entry;
			}
		}
		return null;
	}
	
	private List<CdtRosterEntry> getEntries(String jid, String resource) {
		ArrayList<CdtRosterEntry> entries = new ArrayList<CdtRosterEntry>();
		for (CdtRosterEntry entry : mRosterList)
		{
			// Matching is exact and case-sensitive on the bare jid. When a resource is given it
			// must equal the entry's resource exactly, and entry resources are never null here
			// because unresolved ones are "".
			if(entry.jid.equals(jid))
			{
				if (resource != null)
				{
					if(entry.resource.equals(resource))
					{
						entries.add(entry);
					}
				}
				else //no resource is provided -expect to get all jid related entries
				{
					entries.add(entry);
				}
			}
		}
		
		return entries;
	}
	
	private void getGroupInfo(CdtRosterEntry CdtEntry, RosterEntry smackEntry)
	{
		Collection<RosterGroup> sgroups = smackEntry.getGroups();
		for(RosterGroup group: sgroups)
		{
			CdtEntry.groups.add(group.getName());
		}
	}

	/**
	 * get the whole roster list from XMPP server
	 * 	 
	 * @return
     * CdtResult
	 */
	private CdtResult getInitRoster() {
		// On a missing roster the buddy list stays empty and the failure is returned to the
		// constructor, which ignores it.
		CdtResult result = new CdtResult();
		/**    
		 * get buddy list
		 */
		mRoster = CdtMisc.connection.getRoster();
		result = validateRoster(mRoster);
		if (result.status != CdtStatus.SUCCESSFUL)
		{
			return result;
		}
		Collection<RosterEntry> smackEntries = mRoster.getEntries();
		
		Presence ps;
		
		//convert smack entry to Cdt entry
		for (RosterEntry sEntry : smackEntries)
		{
			
			ps = mRoster.getPresence(sEntry.getUser());
			CdtRosterEntry CdtEntry = new CdtRosterEntry();
			CdtEntry.jid = sEntry.getUser();
			CdtEntry.displayName = sEntry.getName();
			// Offline buddies keep resource "" and no mode. Only an available presence fills in
			// resource and mode.
			CdtEntry.resource = "";
			
			// Each buddy gets one entry from its single aggregated presence.
			CdtEntry.presenceType = MapToCdtType(ps.getType());
			if (CdtEntry.presenceType == CdtPresenceType.available)
			{
				//fill resource
				CdtEntry.resource = CdtUtility.getRightString(ps.getFrom(), "/");
				Presence.Mode s_mode = ps.getMode();
				CdtPresenceMode cdtMode = null;
				if (s_mode != null)
				{
					cdtMode = MapToCdtMode(s_mode);
				}

				CdtEntry.presenceMode = cdtMode;
			}
			
			getGroupInfo(CdtEntry, sEntry);// get groups
			
			mRosterList.add(CdtEntry);


		}	
		
		return result;
	}
	
	private List<String> getValidatedGroupsName(String s_groups[])
	{
		ArrayList<String> v_groups = null;
		if (s_groups ==null)
		{
			return null;
		}
		
		v_groups = new ArrayList<String>();
		// Blank and null names are dropped and order is kept: ["A", " ", null, "B"] gives ["A",
		// "B"]. A null array returns null, not an empty list.
		for (int i=0; i<s_groups.length; i++)
		{
			//if group is empty, ignore it
			String group = s_groups[i];
			if(!isValidGroup(group))
			{
				continue;
			}
			v_groups.add(group);
		}
		
		return v_groups;

	}

	
	private void invokeRosterCallback(CdtRosterUpdateInfo CdtUpdateinfo) {
		// A change that touched no jid sends no callback, for example a group name that no entry
		// had.
		if (CdtUpdateinfo != null && mRosterHandler != null 
				&& CdtUpdateinfo.jid.size() > 0) {
			
			mRosterHandler.rosterNotify(CdtUpdateinfo);
		}
	}
	
	private boolean isValidGroup(String group)
	{
		if (group != null && group.trim().length()>0)
		{
			return true;
		}
		return false;
	}
  
    /**
     * Convert CDT SubscriptionMode to smack Roster.SubscriptionMode
     * 
     * @param CdtMode
     * @return
     * SubscriptionMode
     */
	private Roster.SubscriptionMode mapCdtSubcriptionModeToSmode(CdtSubscriptionMode CdtMode)
	{
		 Roster.SubscriptionMode SmackMode = null;
		 // CdtMode must not be null, since the switch would throw. Any unlisted mode falls back to
		 // accept_all.
		 switch (CdtMode)
		 {
		 case accept_all:
			 SmackMode = Roster.SubscriptionMode.accept_all;
			 break;
		 case manual:
			 SmackMode = Roster.SubscriptionMode.manual;
			 break;
		 case reject_all:
			 SmackMode = Roster.SubscriptionMode.reject_all;
			 break;
		default:
			SmackMode = Roster.SubscriptionMode.accept_all;
			break;
		 }
		 
		 return SmackMode;
		
	}
	
	private static CdtSubscriptionType mapSubscriptionTypeToCdt(RosterPacket.ItemType type)
	{
		CdtSubscriptionType  CdtType = CdtSubscriptionType.none;
		// The type must not be null; any unlisted type maps to none.
		switch(type)
		{
		case none:
			CdtType = CdtSubscriptionType.none;
			break;
		case to:
			CdtType = CdtSubscriptionType.to;
			break;
		case from:
			CdtType = CdtSubscriptionType.from;
			break;
		case both:
			CdtType = CdtSubscriptionType.both;
			break;
		case remove:
			CdtType = CdtSubscriptionType.remove;
			break;
		default:
			CdtType = CdtSubscriptionType.none;
			break;
		}
		
		return CdtType;
		
	}
	
	/**
	 * for debug
	 * 
	 */
	private void printRoster()
	{
		// This is debug output only; it reads the list by index on each line.
		CdtLog.d("", "");
		CdtLog.d("", "========buddy list==========" );
		for (int i=0; i<mRosterList.size(); i++)
		{
			CdtLog.d(tag +"roster ", "%d  jid:%s",i,mRosterList.get(i).jid);
			CdtLog.d(tag +"roster ", "%d  resource:%s",i, mRosterList.get(i).resource);
			
			CdtLog.d(tag +"roster ", "%d  status:%s", i, mRosterList.get(i).status);
			CdtLog.d(tag +"roster ", "%d  type:"+ mRosterList.get(i).presenceType,i);
			CdtLog.d(tag +"roster ", "%d  mode:"+mRosterList.get(i).presenceMode, i);
			CdtLog.d(tag +"roster ", "%d  group size:"+ mRosterList.get(i).groups.size(), i);
			
			String gList= "";
			for (int j=0; j<mRosterList.get(i).groups.size(); j++)
			{
				gList += mRosterList.get(i).groups.get(j) + " ";
			}
			CdtLog.d(tag +"roster ", "%d  groups: %s", i, gList);
			
			CdtLog.d("", "" );
		}
		
	}
	
	private static void printRosterIQInfo(RosterPacket iq)
	{
		// A null packet is skipped without logging.
		if (iq != null)
		{
			CdtLog.d(tag + "processPacket() " , "==========received raw IQ packet=============");
			CdtLog.d("", "from jid: %s", iq.getFrom());
			CdtLog.d("", "to   jid: %s", iq.getTo());
			CdtLog.d("", "IQ  type: %s", iq.getType());
			CdtLog.d("", "packetId: %s", iq.getPacketID());
			CdtLog.d("", "Xmlns   : %s", iq.getXmlns());
			CdtLog.d("", "payload : %s", iq.getChildElementXML());
			
			CdtLog.d("", "" );
		}
		
	}
	
	
	private void registerListenser() {

		mPresence.registerPresenceChangeNotify(new CdtPresenceHandler() {

			@Override
			public void presenceChangedNotify(CdtPresenceInfo presenceInfo) {
				if (presenceInfo != null) {
					// A null notification is ignored and leaves the list unchanged.
					updateRosterList(presenceInfo);
					CdtLog.d(tag + "presenceChangedNotify() ", "===Update & Print Roster List===");
					printRoster();
				}

			}
		});

	}
	
	
	private void registerSubscriptionNotify(CdtSubscriptionHandler handler) {
		// A null handler keeps the previously registered one.
		if (handler != null)
		{
			mSubscriptionHandler = handler;
		}
		
	
		CdtResult result = new CdtResult();
		result.status = CdtStatus.SUCCESSFUL;
		
		try
		{
			// The listener is added only while connected. This method returns nothing, so a
			// disconnected call shows only in the log.
			if (CdtMisc.connection.isConnected())
			{
				CdtMisc.connection.addPacketListener(subscriptionListener, new PacketTypeFilter(RosterPacket.class));
				
			}
			else
			{
				result.status = CdtStatus.FAILED;
				result.reason = CdtConstants.ERROR_DISCONNECTED;
				CdtLog.e(tag + "registerSubscriptionNotify() ", "no connection to xmpp server");
			    
			}
		
		}
		catch(IllegalStateException e)
		{
			e.printStackTrace();
		}

	}
	
	
	
	private PacketListener subscriptionListener = new PacketListener()
	{

		@Override
		public void processPacket(Packet iq) {
			CdtLog.d(tag + "processPacket() " , "receive roster iq packet");
			if (iq == null)
			{
				CdtLog.e(tag + "processPacket() " , "receive null packet");
				return;
			}
   
			
			List<CdtSubscription> subscriptionList = new ArrayList<CdtSubscription>();
			// The cast holds because the listener is registered with
			// PacketTypeFilter(RosterPacket.class).
			RosterPacket rosterPacket = (RosterPacket) iq;
	
			
			CdtSubscriptionStatus status = null;
			
			Collection<RosterPacket.Item> items = rosterPacket.getRosterItems();
			for (RosterPacket.Item item: items)
			{
				RosterPacket.ItemStatus itemStatus = item.getItemStatus();
				// String.valueOf turns a missing item status into "null", so items with no pending
				// ask fall to the continue below.
				if (String.valueOf(itemStatus).equals("subscribe"))
				{
					status = CdtSubscriptionStatus.subscribe;
				}
				else if (String.valueOf(itemStatus).equals("unsubscribe"))
				{
					status = CdtSubscriptionStatus.unsubscribe;
				}
				else
				{
					//ignore other operations, currently only deal with subscribe/unsubscribe
					continue;
				}
				
				String user = item.getUser();
				RosterPacket.ItemType itemType = item.getItemType();
				CdtSubscription subItem = new CdtSubscription();
				subItem.status = status;
				subItem.type = mapSubscriptionTypeToCdt(itemType);
				subItem.user = user;
				
				subscriptionList.add(subItem);
				CdtLog.d(tag + "processPacket() ", "user:"+user+" type:"+itemType +" status:"+status);
			}
			
			printRosterIQInfo(rosterPacket);
			
			// The handler is not called when no item carried subscribe or unsubscribe.
			if (mSubscriptionHandler != null && subscriptionList.size() > 0)
			{
				mSubscriptionHandler.subscriptionNotify(subscriptionList);
			}
		}
		
	};
	
	/**
	 * set the smack roster subscription mode
	 * @param CdtMode
	 */
	private void setSubscriptionMode(CdtSubscriptionMode CdtMode) {
		
		Roster.SubscriptionMode smode = mapCdtSubcriptionModeToSmode(CdtMode);
		mRoster.setSubscriptionMode(smode);
		
	}

	
	public static void subcriptionResponse(String jid, CdtSubscriptionResponseMode mode)
	{
		// Only subscribed and unsubscribed send a presence; any other mode sends nothing.
		if (mode == CdtSubscriptionResponseMode.subscribed)
		{
			Presence subscr = new Presence(Presence.Type.subscribed);
			subscr.setTo(jid);
			CdtMisc.connection.sendPacket(subscr);
		} 
		else if (mode == CdtSubscriptionResponseMode.unsubscribed)
		{
			Presence unsubs = new Presence(Presence.Type.unsubscribed);
			unsubs.setTo(jid);
			CdtMisc.connection.sendPacket(unsubs);
		}
		
	}
	
	/**
	 * update Roster list. Main steps contains:
	 * 1] ignore the user's own presence;
	 * 2] filter out all subscription based presences;
	 * 3] the presence may include new resources
	 * 
	 * @param presenceInfo
	 */
	synchronized private void updateRosterList(CdtPresenceInfo presenceInfo) {
		String resource = CdtUtility.getRightString(presenceInfo.jid, "/");
		String jid = CdtUtility.getLeftString(presenceInfo.jid, "/");
		CdtLog.d(tag + "updateRosterList()" , "resource:%s     jid:%s",resource,jid);
		
		String user = CdtUtility.getLeftString(CdtMisc.connection.getUser(),"/");
		// Only the bare jid is compared, so presence from any of the user's own resources is
		// dropped.
		if (jid.equals(user))
		{
			CdtLog.d(tag +"updateRosterList() ", " user itself, return ");
			return;
		}
		
		// Subscription presences do not change online state. Subscriptions reach the handler
		// through the roster IQ listener instead.
		if (presenceInfo.type == CdtPresenceType.subscribe || 	presenceInfo.type == CdtPresenceType.subscribed || 
				presenceInfo.type == CdtPresenceType.unsubscribe || presenceInfo.type == CdtPresenceType.unsubscribed)
		{
			CdtLog.d(tag +"updateRosterList() ", " info.type=%s, return", presenceInfo.type);
			return;
		}
		
		
		CdtRosterUpdateInfo CdtUpdateinfo = new CdtRosterUpdateInfo();
		CdtUpdateinfo.jid.add(presenceInfo.jid);
		CdtUpdateinfo.action = CdtRosterAction.UPDATED;//default value
		// A null resource returns every entry of the jid.
		List<CdtRosterEntry> jidEntries= getEntries(jid,null);//getEntries() doesn't return null
		// Exactly one entry means the buddy is offline (an entry with resource "" and type
		// unavailable or null) or online with a single resource. Zero or several entries go to the
		// resource-matching branch below.
		if (jidEntries.size() == 1)//first time get Presence or from unavailable to available
		{
			CdtRosterEntry entry1 = jidEntries.get(0);
			if (presenceInfo.type == CdtPresenceType.available) //from unavailable to available
			{
				// A null type means no presence has been applied to this entry yet, which is
				// treated like unavailable.
				if(entry1.presenceType == CdtPresenceType.unavailable || entry1.presenceType == null ) //no resource, full jid
				{			
    				entry1.presenceType = CdtPresenceType.available;//update
    				entry1.presenceMode = presenceInfo.mode;
    				entry1.status = presenceInfo.status;
    				entry1.resource = resource;
    				CdtLog.d(tag +"updateRosterList()", "@@ status:%s", presenceInfo.status);
    				
				}
				else if(entry1.presenceType == CdtPresenceType.available)
				{
					// This is the same resource again, so only show and status change and the
					// action stays UPDATED.
					if (entry1.resource.equals(resource)) 
					{
						entry1.presenceMode = presenceInfo.mode;
						entry1.status = presenceInfo.status;
						CdtLog.d(tag +"updateRosterList()", "## status:%s", presenceInfo.status);
					}
					else //another new resource comes, add to list, other attributes are same as previous
					{
						CdtRosterEntry newEntry = new CdtRosterEntry();
						newEntry.jid = jid;
						newEntry.resource = resource;
						newEntry.status = presenceInfo.status;
						newEntry.presenceMode = presenceInfo.mode;
						newEntry.presenceType = presenceInfo.type;
						newEntry.displayName = entry1.displayName;
						// The new resource entry shares the first entry's group list object rather
						// than a copy. A change to one entry's groups therefore shows on every
						// resource entry of the jid.
						newEntry.groups = entry1.groups;
						mRosterList.add(newEntry);
						
						CdtUpdateinfo.action = CdtRosterAction.ADDED;
						CdtLog.d(tag +"updateRosterList()", "## jid:%s resource:%s", jid,resource);
					}
				}
			}
			else if (presenceInfo.type == CdtPresenceType.unavailable)//only one 
			{
				// With one entry left, an unavailable presence resets that entry to the offline
				// placeholder instead of removing it, so the buddy stays listed. The resource
				// named in the presence is not compared here.
				entry1.presenceType = CdtPresenceType.unavailable;
				entry1.presenceMode = null;//reset show=null;
				entry1.resource = "";//reset
				entry1.status = "";
				CdtLog.d(tag +"updateRosterList()", "@@@ jid:%s", jid);
			}
			else
			{
				//should never come here
				CdtLog.d(tag +"updateRosterList()", "normally,should not come to here");
				CdtUpdateinfo.action = CdtRosterAction.OTHER;
			}
			
			invokeRosterCallback(CdtUpdateinfo);
			
		}
		else //none or more than one entry for this jid
		{
			// Several entries means several resources are online. Say r1 and r2 are online and r1
			// goes offline: r1's entry is removed below, leaving one entry. When r2 goes offline
			// later, the single-entry branch above resets that entry to the placeholder.
			List<CdtRosterEntry> resEntries = getEntries(jid, resource);
			if(resEntries.size()==1) //check current entry
			{
				CdtRosterEntry entry = resEntries.get(0);
				if(presenceInfo.type == CdtPresenceType.available)
				{
					entry.presenceMode = presenceInfo.mode;
					entry.status = presenceInfo.status;
					CdtLog.d(tag +"updateRosterList()", "### jid:%s resource:%s", jid,resource);
				}
				else if (presenceInfo.type == CdtPresenceType.unavailable) //to unavailable, remove current resource
				{
					mRosterList.remove(entry);
					CdtUpdateinfo.action = CdtRosterAction.DELETEED;
					CdtLog.d(tag +"updateRosterList()", "##@ jid:%s resource:%s", jid,resource);
				}
			}
			else // not include [jid +resoure] in current Roster.
			{
				
				// The resource is new. If the jid already has entries, the new one copies the
				// first one's name and groups; otherwise name and groups keep their defaults.
				if (presenceInfo.type == CdtPresenceType.available)//add to list, 
				{
					CdtLog.d(tag +"updateRosterList()", "##* jid:%s resource:%s", jid,resource);
					CdtRosterEntry newEntry = new CdtRosterEntry();
					newEntry.jid = jid;
					newEntry.resource = resource;
					newEntry.status = presenceInfo.status;
					newEntry.presenceMode = presenceInfo.mode;
					newEntry.presenceType = presenceInfo.type;
	                //only try to use 1st original entry information;
					
					if (jidEntries != null && jidEntries.size()>0)
					{
						newEntry.displayName = jidEntries.get(0).displayName;
						newEntry.groups = jidEntries.get(0).groups;
					}
					mRosterList.add(newEntry);
					CdtUpdateinfo.action = CdtRosterAction.ADDED;
				}
				else if (presenceInfo.type == CdtPresenceType.unavailable)//to offine,but not in list ,Abnormal
				{
					CdtLog.e(tag +"updateRosterList()", " jid:%s resource:%s  should never come to here", jid, resource );
					CdtUpdateinfo.action = CdtRosterAction.OTHER;
				}
			}
			invokeRosterCallback(CdtUpdateinfo);
		}
		

	}
	
	/**
	 * update Roster list after a buddy was added: existing entries of the jid
	 * get the new group list, otherwise a new entry is added.
	 * 
	 * @param entry 
	 */
	
	private void updateRosterListAfterAddBuddy(CdtRosterEntry entry) {
		//update current list
		CdtRosterUpdateInfo CdtUpdateinfo = new CdtRosterUpdateInfo();
		boolean bFound = false;
		String jid_entry = entry.jid;
		List<String> groups_entry = entry.groups;
		
		for (CdtRosterEntry e: mRosterList)
		{
			if(e.jid.equals(jid_entry))
			{
				CdtUpdateinfo.jid.add(fullJid(jid_entry, e.resource));
				CdtUpdateinfo.action = CdtRosterAction.UPDATED;
				bFound = true;
				// The new group list replaces the old one on every entry (resource) of the jid.
				e.groups.clear();
				for (String g: groups_entry)
				{
					e.groups.add(g);
				}

			}	
		}
		
		// A jid with no local entry gets one offline entry. fullJid tolerates its unset resource.
		if (bFound == false)
		{
			CdtRosterEntry e = new CdtRosterEntry();
			e.jid = entry.jid;
			e.displayName = entry.displayName;
			CdtUpdateinfo.jid.add(e.jid);
			CdtUpdateinfo.action = CdtRosterAction.ADDED;
			for (String g: groups_entry)
			{
				e.groups.add(g);
			}
			mRosterList.add(e);
		}

		invokeRosterCallback(CdtUpdateinfo);
	}
	
	private static String fullJid(String jid, String resource) {
		// ("a@x", "phone") gives "a@x/phone"; ("a@x", "") or a null resource gives "a@x".
		return resource == null || resource.length() == 0 ? jid : jid + "/" + resource;
	}

	private void updateRosterListAfterDeleteBuddyFromGroup(String jid, String groupName)
	{
		CdtRosterUpdateInfo CdtUpdateinfo = new CdtRosterUpdateInfo();

		for (CdtRosterEntry e: mRosterList)
		{
			if(e.jid.equals(jid))
			{
				for (int i=0; i<e.groups.size(); i++)
				{
					if (e.groups.get(i).equals(groupName))
					{
						CdtUpdateinfo.jid.add(fullJid(e.jid, e.resource));
						CdtUpdateinfo.action = CdtRosterAction.UPDATED;
						// Only the first occurrence is removed; the break also keeps the index
						// loop from skipping an element after the shift.
						e.groups.remove(i);
						break;
					}
				}
				
			}	
		}
		
		invokeRosterCallback(CdtUpdateinfo);
	}
	
	/**
	 * update Roster list.
	 * 
	 * 
	 * @param jid  
	 * 
	 */
	private void updateRosterListAfterDeleteBuddy(String jid) {
		
		CdtRosterUpdateInfo CdtUpdateinfo = new CdtRosterUpdateInfo();
		Iterator<CdtRosterEntry> it = mRosterList.iterator();
		while(it.hasNext())
		{
			CdtRosterEntry e = it.next();
			if (e.jid.equals(jid))
			{
				CdtLog.d(tag +"updateRosterListAfterDeleteBuddy() ", " remove jid:%s from roster list", jid );
				// Removing through the iterator keeps the for-each style loop from throwing
				// ConcurrentModificationException.
				it.remove();
				CdtUpdateinfo.jid.add(fullJid(jid, e.resource));
				
			}	
		}
		
		CdtUpdateinfo.action = CdtRosterAction.DELETEED;
		invokeRosterCallback(CdtUpdateinfo);	
	}

	
	/**
	 * delete the whole group (remove the group from list)
	 * 
	 * @param groupName
	 * 
	 */
	private void updateRosterListAfterDeleteGroup(String groupName) {
		
		CdtRosterUpdateInfo CdtUpdateinfo = new CdtRosterUpdateInfo();
		CdtUpdateinfo.action = CdtRosterAction.UPDATED;
		for (CdtRosterEntry e: mRosterList)
		{
			for (int i=0; i<e.groups.size(); i++)
			{
				if (e.groups.get(i).equals(groupName))
				{
					// Only the first occurrence of the group name is removed per entry.
					e.groups.remove(i);
					CdtUpdateinfo.jid.add(fullJid(e.jid, e.resource));
					break;
				}
			}
		}
	
		invokeRosterCallback(CdtUpdateinfo);	
	}
	
	
	private void updateRosterListAfterMoveGroup(RosterEntry entry, List<String> groups) {
		String jid = entry.getUser();
        CdtRosterUpdateInfo CdtUpdateinfo = new CdtRosterUpdateInfo();
		
		CdtUpdateinfo.action = CdtRosterAction.UPDATED;
		
		for (CdtRosterEntry e: mRosterList)
		{
			if (e.jid.equals(jid))
			{
				CdtUpdateinfo.jid.add(fullJid(jid, e.resource));
				e.groups.clear();
				
				// With no groups left, the callback fires after the first matching entry, and
				// later entries of the jid are not visited.
				if (groups == null || groups.size() == 0)
				{
					//NOT belong to any group now
					invokeRosterCallback(CdtUpdateinfo);
					return;
				}
				
				for (String g: groups)
				{
					e.groups.add(g);
				}
			}
		}
		
		invokeRosterCallback(CdtUpdateinfo);		
	}
	
	private CdtResult validateGroupName(String groupName)
	{
		CdtResult result = new CdtResult();
		result.status = CdtStatus.SUCCESSFUL;
		
		if (groupName == null || groupName.trim().length() == 0)
		{
			result =  new  CdtResult();
			result.status = CdtStatus.FAILED;
			result.reason = "Illegal argument:group name is invalid-empty or null";
		}
		
		return result;
	}
	
	
	private CdtResult validateGroupPair(String sgroup, String tgroup)
	{
		CdtResult result = new CdtResult();
		result.status = CdtStatus.SUCCESSFUL;
		
		// A null or blank source together with a null or blank target leaves nothing to move.
		if (sgroup ==null)
		{
			if (tgroup == null || tgroup.trim().length() == 0)
			{			   		
				result.status = CdtStatus.FAILED;
				result.reason = CdtConstants.ERROR_ROSTER_GROUP_ILLEGALARGUMENT+"src group name is same as target one";
			}
		}
		else
		{
			if (sgroup.trim().length() == 0 && (tgroup == null || tgroup.trim().length() == 0))
			{
			   		
				result.status = CdtStatus.FAILED;
				result.reason = CdtConstants.ERROR_ROSTER_GROUP_ILLEGALARGUMENT+"src group name is same as target one";
			}
		}
		
		//should not be the same 
		if (sgroup !=null && tgroup !=null)
		{
			// Names are compared after trimming, so " A" and "A " count as the same group.
			if (sgroup.trim().equals(tgroup.trim()))
			{
				result.status = CdtStatus.FAILED;
				result.reason = CdtConstants.ERROR_ROSTER_GROUP_ILLEGALARGUMENT+"src group name is same as target one";
			}
		}
		
		return result;
	}
	
	private CdtResult validateRoster(Roster roster)
	{
		CdtResult result = new CdtResult();
		result.status = CdtStatus.SUCCESSFUL;
		if (roster == null)
		{
			result.status = CdtStatus.FAILED;
			result.reason = CdtConstants.ERROR_ROSTER_LIST_GET_FAILED;
			CdtLog.e(tag + "validateRoster() ", "failed to get roster list");
		}
		
		return result;
	}


	private CdtResult validateRosterEntry(RosterEntry entry)
	{
		CdtResult result = new CdtResult();
		result.status = CdtStatus.SUCCESSFUL;
		if (entry == null)
		{
			result.status = CdtStatus.FAILED;
			result.reason = CdtConstants.ERROR_ROSTER_BUDDY_SEARCH_FAILED;
		}
		
		return result;
	}
	
	private CdtResult validateRosterJid(String jid)
	{
		CdtResult result = new CdtResult();
		result.status = CdtStatus.SUCCESSFUL;
		if (jid == null || jid.trim().length() == 0)
		{
			result.status = CdtStatus.FAILED;
			result.reason = CdtConstants.ERROR_ROSTER_INVALID_JID_0;
		}
		else 
		{
			String toJid = CdtUtility.getRightString(jid, "/"); 
			// A jid passes only when getRightString yields null or the whole string. The addBuddy
			// documentation asks for a bare jid here.
			if (toJid != null && !toJid.equals(jid))
			{
				result.status = CdtStatus.FAILED;
				result.reason = CdtConstants.ERROR_ROSTER_INVALID_JID_1;
			}
		}
		
		return result;
	}
	
	/**
	 * add a new buddy. This function is provided in the following two scenario:
	 * 1) add a buddy into roster list and close window immediately. Here, no sub-group exits yet
	 * 2) into an existing buddy, add an existing sub-group.
	 * 
	 * @param jid
     * bare jid, cannot be null or empty.
	 * @param name
	 * nick/display name
	 * @param groups 
     * null or the empty list is valid
	 * 
	 * @return
	 */
	synchronized public  CdtResult addBuddy(String jid, String name, String[] groups) {
	
		RosterEntry entry =null;
		// The jid is checked before anything touches the server or the local list.
		CdtResult result = validateRosterJid(jid);
		if (result.status != CdtStatus.SUCCESSFUL)
		{
			return result;
		}
		
		// Null or all-blank groups give a null or empty list. addEntryToGroups returns success
		// without attaching anything.
		List<String> vGroups = getValidatedGroupsName(groups);
		
		/**    
		 * use getter  to keep roster list updated
		 */
		mRoster = CdtMisc.connection.getRoster();
		result = validateRoster(mRoster);
		if (result.status != CdtStatus.SUCCESSFUL)
		{
			return result;
		}

		entry = getBuddyEntry(jid, mRoster);      
        
           
		result = validateRosterEntry(entry);
		// A buddy already on the server is only attached to the given groups; createEntry is used
		// only for a jid the server roster lacks.
		if (result.status == CdtStatus.SUCCESSFUL)
		{
			//attach the new group to existing buddy
			result = addEntryToGroups(entry, vGroups);
		}
		else
		{
			//add a new buddy
			result.status = CdtStatus.SUCCESSFUL;
			try {
				// createEntry gets the caller's array as given. The local entry built below uses
				// the filtered vGroups.
				mRoster.createEntry(jid, name, groups);
			} catch (XMPPException e) {
				e.printStackTrace();
				result.status = CdtStatus.FAILED;
				result.reason = e.toString();
			}
			
		}
		
		// The local list changes only after the server call succeeded, so it never shows a buddy
		// the server rejected.
		if (result.status != CdtStatus.FAILED)
		{
			//update current buddy list
			CdtRosterEntry cdtEntry = new CdtRosterEntry();
			cdtEntry.jid = jid;
			cdtEntry.displayName = name;
			
	        if (vGroups != null)   
	        {
	        	for (int i=0; i<vGroups.size(); i++)
	        	{
	        		cdtEntry.groups.add(vGroups.get(i));
	        	}
	        }
	        CdtLog.d(tag + "addBuddy() ","successfully created a new buddy: %s", jid );
			updateRosterListAfterAddBuddy(cdtEntry);
			printRoster();
		}
		

		return result;

	}
	
	
	/**
	 * delete a buddy. 
	 * @param jid
	 * @return
	 */
	synchronized public  CdtResult deleteBuddy(String jid) {
		
		CdtResult result = validateRosterJid(jid);
		if (result.status != CdtStatus.SUCCESSFUL)
		{
			return result;
		}
		
	    /**    
		 * use getter  to keep roster list updated
		 */
		mRoster = CdtMisc.connection.getRoster();
		result = validateRoster(mRoster);
		if (result.status != CdtStatus.SUCCESSFUL)
		{
			return result;
		}
		// Removal uses the server's own entry object, found by bare jid.
		RosterEntry entry = getBuddyEntry(jid, mRoster);
		result = validateRosterEntry(entry);
		if (result.status == CdtStatus.SUCCESSFUL)
		{
			try {
				mRoster.removeEntry(entry); //remove completed user
				
			} catch (XMPPException e) {
				e.printStackTrace();
				result.status = CdtStatus.FAILED;
				result.reason = e.toString();
			}
			
		}


		if (result.status == CdtStatus.SUCCESSFUL)
		{
			// This drops every resource entry of the jid and sends one DELETED callback listing
			// them all.
			updateRosterListAfterDeleteBuddy(jid);
			printRoster();
		}
		

		return result;
	}
	
	/**
	 * remove existing entry in a specified group
	 * 1] if groupName is invalid, remove buddy from server directly
	 * 2] specified group exists and entry exists in this group, only remove entry from this group
	 * 3] specified group not exists, buddy not exists: return error
	 *    
	 * @param jid 
	 * @param groupName contains two cases
	 * 1) common buddy(groupName is null or empty)
	 * 2) existing specified valid group name
	 * @return
	 */
	
	synchronized public CdtResult deleteBuddyfromGroup(String jid, String groupName)
	{
		
		List<String> cdtGroups = null;
		CdtResult result = validateRosterJid(jid);
		if (result.status != CdtStatus.SUCCESSFUL)
		{
			return result;
		}
        
		if (!isValidGroup(groupName))
		{
			// deleteBuddy is synchronized on this same instance. Java monitors are reentrant, so
			// this nested call does not block.
			result = deleteBuddy(jid);
			return result;
		}
		
	    /**    
		 * use getter  to keep roster list updated
		 */
		mRoster = CdtMisc.connection.getRoster();
		result = validateRoster(mRoster);
		if (result.status != CdtStatus.SUCCESSFUL)
		{
			return result;
		}
		
		boolean bFound = false;

		RosterEntry entry = getBuddyEntry(jid, mRoster);
		result = validateRosterEntry(entry);
		// The buddy must exist on the server before any group is touched.
		if (result.status != CdtStatus.SUCCESSFUL)
		{
			return result;
		}
		
		//retrieve the buddy's current groups
		for (int i=0; i<mRosterList.size(); i++)
		{
			if(mRosterList.get(i).jid.equals(entry.getUser()))
			{
				// The first local entry of the jid supplies the current groups. The clone keeps
				// removeEntry from working on the entry's own list. It stays null if the jid has
				// no local entry.
				cdtGroups =  (List<String>)mRosterList.get(i).groups.clone();
				break;
			}
		}
		
		Collection<RosterGroup> groups = entry.getGroups();
		System.out.println("cdtGroups:"+cdtGroups);
		for (RosterGroup g: groups)
		{
			// The group must be one the server lists for this buddy; otherwise the call fails with
			// GROUP_NOT_FOUND.
			if (g.getName().equals(groupName))
			{
				bFound = true;
				
				try 
				{
					g.removeEntry(entry, cdtGroups);
					
				} catch (XMPPException e) {
					e.printStackTrace();
					result.status = CdtStatus.FAILED;
					result.reason = e.toString();
				}
				break;
			}
		}
		
		if (bFound == false) // specified group not found
		{
			result.status = CdtStatus.FAILED;
			result.reason = CdtConstants.ERROR_ROSTER_GROUP_NOT_FOUND;
			CdtLog.e(tag +"deleteBuddyfromGroup() " , "group:%s doesn't contain buddy jid:%s", groupName, jid);
		}
		
		
		if (result.status == CdtStatus.SUCCESSFUL)
		{
			// The local list changes only after the server removal succeeded.
			updateRosterListAfterDeleteBuddyFromGroup(jid, groupName);
		}

		return result;
	}

	/**
	 * Get buddy list
	 * 
	 * @return
     * List<CdtRosterEntry>
     * 	the returned list is unmodifiable.
	 */
	synchronized public List<CdtRosterEntry> getBuddyList() {
		
		List<CdtRosterEntry> clone_list = new ArrayList<CdtRosterEntry>();
		
		for (CdtRosterEntry r: mRosterList)
		{
			CdtRosterEntry n_r = new CdtRosterEntry();
			n_r.jid = r.jid;
			n_r.resource = r.resource;
			n_r.displayName = r.displayName;
			n_r.presenceMode = r.presenceMode;
			n_r.presenceType = r.presenceType;
			n_r.status = r.status;
			
			if (r.groups != null)
			{
				ArrayList<String> n_groups = new ArrayList<String>();
				for (int i=0; i<r.groups.size(); i++)
				{
					n_groups.add(r.groups.get(i));
				}
				
				n_r.groups = n_groups;
			}
			clone_list.add(n_r);
		}
		
		// Entries and group lists are fresh copies, so callers cannot change the internal list or
		// its shared group lists. The outer list is also read-only.
		return Collections.unmodifiableList(clone_list);
	}
	/**
	 * move buddy among groups
	 * 
	 * 1] jid must exist in the roster list
	 * 2] source group name, if given, must exist and user must belong to this group.
	 * 3] target group name doesn't exists, it will be created automatically.
	 *    
     * operation should update whole roster struct	
	 * @param jid, 
     * which exist in current roster list.
	 * @param src 
     * allow null or empty
	 * @param tgt
     * allow null or empty
	 * src and target group name couldn't be the same.
     *
	 * @return
	 */
	synchronized public  CdtResult moveRosterBetweenGroup(String jid, String src, String tgt)

	{
		
		List<String> cdtGroups = null;
		CdtResult result = validateRosterJid(jid);
		if (result.status != CdtStatus.SUCCESSFUL)
		{
			return result;
		}
        
		result = validateGroupPair(src,tgt);
		if (result.status != CdtStatus.SUCCESSFUL)
		{
			return result;
		}
		
	    /**    
		 * use getter  to keep roster list updated
		 */
		mRoster = CdtMisc.connection.getRoster();
		result = validateRoster(mRoster);
		if (result.status != CdtStatus.SUCCESSFUL)
		{
			return result;
		}

		boolean sFound = false;

		RosterEntry entry = getBuddyEntry(jid, mRoster);
		// The buddy must exist on the server before any source or target checks are made.
		result = validateRosterEntry(entry);
		if (result.status != CdtStatus.SUCCESSFUL)
		{
			return result;
		}
		
		//retrieve the buddy's current groups
		for (int i=0; i<mRosterList.size(); i++)
		{
			if(mRosterList.get(i).jid.equals(entry.getUser()))
			{
				// The groups are cloned because cdtGroups is edited below, and
				// updateRosterListAfterMoveGroup clears each entry's list before copying it in.
				// Without the clone, the clear would empty the source. cdtGroups stays null if the
				// jid has no local entry.
				cdtGroups = (List<String>)mRosterList.get(i).groups.clone();
				break;
			}
		}
		
		// From here on, null and "" both mean "no group". The blank checks below treat both the
		// same.
		if (src == null)
		{
			src = "";
		}
		if (tgt == null)
		{
			tgt = "";
		}
		RosterGroup sGroup = mRoster.getGroup(src);
		RosterGroup tGroup = mRoster.getGroup(tgt);
		
		
		//check the whether the buddy exists in source group
		if (sGroup == null)
		{
			// A missing group with a blank name counts as "no source group": the buddy is only
			// added to the target.
			if (src == null || src.trim().length() == 0)
			{
				//no source group given
				sFound = true;
			}
			else
			{
				//abnomal case: specified src group doesn't exist
				result.status = CdtStatus.FAILED;
				result.reason ="Can't find src group:"+src;
				CdtLog.e(tag +"moveRosterBetweenGroup() ", "can't find source group:%s ",  src);
				return result;
			}
		}
		else 
		{
			// A source group that exists must already contain the buddy, or the move is refused.
			boolean bFound = sGroup.contains(entry);
			if (!bFound)
			{
				result.status = CdtStatus.FAILED;
				result.reason ="can't find jid:"+jid+" in src group";
				CdtLog.e(tag +"moveRosterBetweenGroup() ", "can't find buddy:%s in source group:%s", jid, src);
				return result;
			}
			else
			{
				sFound = true;
			}
		}
			
		//check targe group whether exist. If not, create it
		if (tGroup == null)
		{
			//tGroupName is not empty
			if (tgt != null && tgt.trim().length() != 0)
			{
				result =  createGroup(tgt);
				if (result.status != CdtStatus.SUCCESSFUL)
				{
					//target group -- failed to create new group
					return result;
				}
				// The group is fetched again because createGroup does not return it.
				tGroup = mRoster.getGroup(tgt);
				CdtLog.w(tag +"moveRosterBetweenGroup() ", "target group:%s not exist, create it!", tgt);
			}
			else
			{
				CdtLog.e(tag +"moveRosterBetweenGroup() ", "Abnormal group name!");
			}
		}
		
		// A null tGroup here means the target was blank, or that creating it did not yield a
		// group.
		if (tGroup != null)
		{

		   //firstly remove the buddy from orignal group
			if (sGroup != null) //specified group exists 
			{
				try {
					sGroup.removeEntry(entry, cdtGroups);
					
					if (cdtGroups != null) // can be null
						cdtGroups.remove(src);
					
					// Worked example: the buddy is in [A, B] and moves from A to C. removeEntry
					// gets [A, B], the list becomes [B] for addEntry, then [B, C] goes to the
					// local list.
					tGroup.addEntry(entry, cdtGroups);
					

					if (cdtGroups != null && !cdtGroups.contains(tgt))
					{
						cdtGroups.add(tgt);
					}
					
				} catch (XMPPException e) {
					e.printStackTrace();
					result.status = CdtStatus.FAILED;
					result.reason = e.toString();
				}
			}
			else if (sGroup == null && sFound == true) // no source group: only add to the target group
			{
				try {

					tGroup.addEntry(entry, cdtGroups);

					
					if (cdtGroups != null && !cdtGroups.contains(tgt))
					{
						 cdtGroups.add(tgt);
					}
					
				} catch (XMPPException e) {
					e.printStackTrace();
					result.status = CdtStatus.FAILED;
					result.reason = e.toString();
				}
				
			}
		}		

		else //tGroup == null
		{

			try 
			{	         
				 // Reached only with a blank target. validateGroupPair then guarantees a non-blank
				 // source, and the source checks above return unless sGroup exists, so sGroup is
				 // non-null here. The buddy only leaves the source group.
				 sGroup.removeEntry(entry, cdtGroups);
				 if (cdtGroups != null)
				 cdtGroups.remove(src);
				
			} catch (XMPPException e) {
				e.printStackTrace();
				result.status = CdtStatus.FAILED;
				result.reason = e.toString();
			}	
		}


		if (result.status == CdtStatus.SUCCESSFUL)
		{
			// Local groups follow cdtGroups only after the server calls succeeded.
			updateRosterListAfterMoveGroup(entry,cdtGroups);
		}
		
		return result;
	}
	

	
	/**
     * Register a CdtRosterEntry callback. A handler that is also a CdtSubscriptionHandler
     * gets the subscription notices too.
     *
     * @param handler CdtRosterHandler callback.
     */
	public void registerRosterNotify(CdtRosterHandler handler)
	{
		if (handler != null)
		{
			mRosterHandler = handler;
		}
		// A null handler fails instanceof, so a null handler never reaches the subscription
		// registration.
		if (handler instanceof CdtSubscriptionHandler)
			registerSubscriptionNotify((CdtSubscriptionHandler) handler);
	}
	

	

}
