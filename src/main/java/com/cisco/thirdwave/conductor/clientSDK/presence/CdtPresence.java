package com.cisco.thirdwave.conductor.clientSDK.presence;

import com.cisco.thirdwave.conductor.clientSDK.CdtConstants;
import com.cisco.thirdwave.conductor.clientSDK.CdtLog;
import com.cisco.thirdwave.conductor.clientSDK.CdtResult;
import com.cisco.thirdwave.conductor.clientSDK.CdtStatus;
import com.cisco.thirdwave.conductor.clientSDK.misc.CdtMisc;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Presence.Mode;
import org.jivesoftware.smack.packet.Presence.Type;

/**
 * CdtPresence implements the API for presence operations.
 * 
 *
 */
public class CdtPresence {
	private static final String tag = "CdtPresence::";
	private CdtPresenceHandler mCallback = null;
	
	/**
	 * Map from Smack presence mode enum to Cdt presence mode enum.
	 * @param smack_mode the smack mode enum
	 * @return the corresponding Cdt presence mode enum
	 */
	private static CdtPresenceMode MapToCdtMode(Mode smack_mode) {
				
		if(smack_mode == null){
			return null;
		}
		
		CdtPresenceMode mode ;
		
		// Any Smack mode with no case of its own falls to the default and is reported as away.
		switch (smack_mode){
		case available:
			mode = CdtPresenceMode.available;
			break;
		case chat:
			mode = CdtPresenceMode.chat;
			break;
		case xa:
			mode = CdtPresenceMode.xa;
			break;
		case dnd:
			mode = CdtPresenceMode.dnd;
			break;
		case away:
			mode = CdtPresenceMode.away;
			break;
		default:  
 
			mode = CdtPresenceMode.away;
			break;  		
		}
		
		return mode ;	
	}
	
	/**
	 * Map from Smack presence type enum to Cdt presence type enum.
	 * @param smack_type the smack type enum
	 * @return the corresponding Cdt presence type enum
	 */
	private static CdtPresenceType MapToCdtType(Type smack_type) {
				
		CdtPresenceType type ;
		
		// There is no null check here, unlike the other mappers, so a null Smack type throws
		// NullPointerException when the switch runs.
		switch (smack_type){
		case available:
			type = CdtPresenceType.available;
			break;
		case unavailable:
			type = CdtPresenceType.unavailable;
			break;
		case subscribe:
			type = CdtPresenceType.subscribe;
			break;
		case subscribed:
			type = CdtPresenceType.subscribed;
			break;
		case unsubscribe:
			type = CdtPresenceType.unsubscribe;
			break;
		case unsubscribed:
			type = CdtPresenceType.unsubscribed;
			break;
		case error:
			type = CdtPresenceType.error;
			break;
		default:  
 
			// Smack types with no case of their own are reported as error instead of being
			// dropped.
			type = CdtPresenceType.error;
			break;  		
		}
		
		return type ;	
	}
	
	/**
	 * Map from Cdt presence mode enum to Smack mode enum.
	 * @param cdt_mode the Cdt presence mode enum to map
	 * @return the corresponding Smack presence mode enum
	 */
	private static Mode MapToSmackMode(CdtPresenceMode cdt_mode) {
		Mode mode;
		
		if(cdt_mode == null){
			return null;
		}
		
		switch (cdt_mode){
		case available:
			mode = Mode.available;
			break;
		case chat:
			mode = Mode.chat;
			break;
		case dnd:
			mode = Mode.dnd;
			break;
		case xa:
			mode = Mode.xa;
			break;
		case away:
			mode = Mode.away;
			break;
		default:  
 
			// Only reached by a CdtPresenceMode value added later without a case here; it is sent
			// as available.
			mode = Mode.available;
			break;  		
		}
		
		return mode ;	
	}
	
	/**
	 * Map from Cdt presence type enum to Smack presence type enum.
	 * @param cdt_type the Cdt presence type enum to map
	 * @return the corresponding Smack presence type enum
	 */
	private static Type MapToSmackType(CdtPresenceType cdt_type) {
		
		// Starts as null so a Cdt type with no case leaves it null, and send() then rejects the
		// packet.
		Type type = null;
		
		if(cdt_type == null){
			return null;
		}
		
		switch (cdt_type){
		case available:
			type = Type.available;
			break;
		case unavailable:
			type = Type.unavailable;
			break;
		case subscribe:
			type = Type.subscribe;
			break;
		case subscribed:
			type = Type.subscribed;
			break;
		case unsubscribe:
			type = Type.unsubscribe;
			break;
		case unsubscribed:
			type = Type.unsubscribed;
			break;
		case error:
			type = Type.error;
			break;
		default:  
 
			break;  		
		}
		
		return type ;	
	}
	
	/**
	 * Register method to receive notification for presence information change of subscribed contacts.
	 * @param mCallback the callback object to receive the presence change notification
	 * @return FAILED with the reason when the listener could not be added
	 */	
	public CdtResult registerPresenceChangeNotify(final CdtPresenceHandler mCallback){
		// The handler is stored before the connection check, so it is kept even when registration
		// fails and is used if the listener gets added later.
		this.mCallback = mCallback;
		CdtResult reg_result = new CdtResult();
		reg_result.status = CdtStatus.SUCCESSFUL;	
		try{


			// check connector status
			if (CdtMisc.connection.isConnected()) {


				// Every call adds the same listener again, so registering twice makes each
				// presence packet notify the handler twice.
				CdtMisc.connection.addPacketListener(this.listener, new PacketTypeFilter(Presence.class));
	

			} 
			else {

				reg_result.status = CdtStatus.FAILED;
				reg_result.reason = CdtConstants.ERROR_DISCONNECTED;

				CdtLog.e("CdtPresence::registerPresenceChangeNotify() ", "no connection to xmpp server");			
			}

		}
		catch (IllegalStateException e){
			e.printStackTrace();
			reg_result.status = CdtStatus.FAILED;
			reg_result.reason = e.getMessage();
		}
		return reg_result;
	}
	/**
	 * Send a presence packet with user's own information including changed presence information of user or acceptance(or rejection) as user receiving a contact subscription request.
	 * @param recipients the recipient of the presence change notification.
	 * This value can be a bare JID, so server will help sending to all resources of this JID. Or it also can be full JID to send to only one resource of a user.
	 * @param status the string status of user's presence, such as "online" or "busy". This status is provided by user.
	 * @param priority the priority of user's presence.
	 * @param mode the enforced enum presence mode of user's presence
	 * @param type the enum type of the packet, such as available, unavailable, subscribe or so on.
	 * @throws Exception if the presence type is null.
	 */	
	public void send(String recipients, String status, int priority, CdtPresenceMode mode, CdtPresenceType type)throws Exception{

		Presence p;
		
		// The null check must come before the Presence constructor, because that constructor is
		// only given a type that passed the check.
		Type s_type = MapToSmackType(type);
		
		if(s_type == null){
			throw new Exception(CdtConstants.ERROR_PRESENCE_TYPE_ERROR_0);
		}
		
		p = new Presence(s_type);
		
		// A bare JID goes to every resource of the user and a full JID goes to one resource; a
		// null recipient is passed on to Smack as is.
		p.setTo(recipients);
		p.setStatus(status);
		p.setPriority(priority);		
		// A null mode maps to a null Smack mode, so the packet carries no mode element.
		p.setMode(MapToSmackMode(mode));
		
		// This reaches CdtMisc.connection directly with no connection check, unlike
		// registerPresenceChangeNotify.
		CdtMisc.connection.sendPacket(p);
	}

	/**
	 * A single listener object per instance, so the same reference can be given to
	 * addPacketListener.
	 */
	private PacketListener listener =  new PacketListener() {

		public void processPacket(Packet packet) {
			CdtLog.e("CdtPresence::processPacket()", "receive presence packet!");					


			if (packet == null) {
				CdtLog.e("CdtPresence::processPacket()", "receive null presence packet");						
			}			
			else {	
				// The cast is sound only because the listener is registered with
				// PacketTypeFilter(Presence.class).
				Presence pr = (Presence) packet;									
				String from = pr.getFrom(); /* Holds the jid + resource */									
				String status = pr.getStatus();
				// The mode may be null when the packet carries none; MapToCdtMode passes that null
				// through.
				CdtPresenceMode mode = MapToCdtMode(pr.getMode());
				CdtPresenceType type = MapToCdtType(pr.getType());					

				CdtPresenceInfo presenceInfo = new CdtPresenceInfo();

				presenceInfo.jid = from;
				presenceInfo.status = status;
				presenceInfo.mode = mode;
				presenceInfo.type = type;
																							
				// mCallback is read on each packet, so a later register call takes effect without
				// adding another listener.
				if (mCallback != null) {	
					mCallback.presenceChangedNotify(presenceInfo);
				}					

			}
		}
	};

	/**
	 * This helper is private and static, and nothing in this class calls it.
	 */
	private static void printPresenceInfo(CdtPresenceInfo p) {
		if (p == null) {
			return;
		}
		CdtLog.d("","");
		CdtLog.d("CdtPresence::presenceChangedNotify() ", "==========Presence Information:=========");
		CdtLog.d("CdtPresence::presenceChangedNotify() ", "   jid: "+p.jid);
		CdtLog.d("CdtPresence::presenceChangedNotify() ", "status: "+p.status);
		CdtLog.d("CdtPresence::presenceChangedNotify() ", "  mode: "+p.mode);
		CdtLog.d("CdtPresence::presenceChangedNotify() ", "  type: "+p.type);						
		CdtLog.d("","");					
	}

	
}
