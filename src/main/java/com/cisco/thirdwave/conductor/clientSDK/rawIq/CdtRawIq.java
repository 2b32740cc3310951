/*
 * Sends raw IQ stanzas with caller-chosen recipient, id, type and payload over the shared
 * CdtMisc.connection, either without waiting or by blocking for the reply whose packet id matches.
 * To receive, a caller registers a handler for a tag and namespace pair. That also installs a
 * CdtRawIqProvider, so Smack parses matching IQs into CdtRawIQPacket objects, and a single IQ
 * listener then dispatches each of them to the handler stored under the same key. Registration
 * must come after the connection is up, or the listener is not attached. A disco#items query
 * helper is also provided.
 */
package com.cisco.thirdwave.conductor.clientSDK.rawIq;

import com.cisco.thirdwave.conductor.clientSDK.CdtConstants;
import com.cisco.thirdwave.conductor.clientSDK.CdtLog;
import com.cisco.thirdwave.conductor.clientSDK.CdtResult;
import com.cisco.thirdwave.conductor.clientSDK.CdtStatus;
import com.cisco.thirdwave.conductor.clientSDK.misc.CdtMisc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.packet.DiscoverItems;

public class CdtRawIq {
	private static final String tag = "CdtRawIq::";
	/**
	 * Handler per tag and namespace, keyed by getHandlerKey; written by register and unregister,
	 * and read by the listener for every incoming raw IQ.
	 */
	private Map<String, Object> mCallbacks = new ConcurrentHashMap<String, Object>();
	
	/**
	 * Copies the entity id and name of each returned disco item into a CdtItem. An empty item list
	 * gives an empty iterator. An XMPPException is rethrown as a plain Exception whose message
	 * starts with ERROR_IQ_DISCOVER_NODE_FAILED.
	 */
	public Iterator<CdtItem> discoveryNode(String toJid, String node) throws Exception{
		List<CdtItem> l = new ArrayList<CdtItem>();
		ServiceDiscoveryManager sdm = ServiceDiscoveryManager
				.getInstanceFor(CdtMisc.connection);

		try {
			DiscoverItems items = sdm.discoverItems(toJid, node);
			System.out.println("node:" + items.getNode());
			System.out.println("to:" + items.getTo());
			System.out.println("from:" + items.getFrom());
			Iterator<DiscoverItems.Item> it = items.getItems();
			while (it.hasNext()) {
				DiscoverItems.Item item = it.next();
				String entityID = item.getEntityID();
				String name = item.getName();
				CdtItem cdtitem = new CdtItem(entityID, name);
				l.add(cdtitem);
			}
		} catch (XMPPException e) {
			e.printStackTrace();
			throw new Exception(CdtConstants.ERROR_IQ_DISCOVER_NODE_FAILED + "\n" + e.getMessage());
		}

		return l.iterator();
	}

	/**
	 * Blank means null or only whitespace. Both blank throws ERROR_IQ_INVALID_JID_ID, only the jid
	 * blank throws ERROR_IQ_INVALID_JID, and only the id blank throws ERROR_IQ_INVALID_ID. For
	 * example, jid " " with id "7" gives ERROR_IQ_INVALID_JID.
	 */
	private static void ValidateParameters(String jid, String id) throws Exception {
		if( jid==null ||  jid.trim().length() == 0) {
			if (id==null ||  id.trim().length() == 0) {
				throw new Exception(CdtConstants.ERROR_IQ_INVALID_JID_ID);
			}else{
				throw new Exception(CdtConstants.ERROR_IQ_INVALID_JID);
			}
		}else{
			if (id==null ||  id.trim().length() == 0) {
				if (jid==null ||  jid.trim().length() == 0) {
					throw new Exception(CdtConstants.ERROR_IQ_INVALID_JID_ID);
				}else{
					throw new Exception(CdtConstants.ERROR_IQ_INVALID_ID);
				}
			}
		}
	}

	private static void ValidateIQType(CdtRawIqType type) throws Exception {
		if (null == type) {
			throw new Exception(CdtConstants.ERROR_IQ_INVALID_TYPE);
		}
	}
	
	/**
	 * Example: ns "urn:a", tag "query" gives "<query/><urn:a/>". Registration, lookup and removal
	 * must pass the same strings for the keys to meet.
	 */
	private String getHandlerKey(String ns, String tag){
		StringBuilder key = new StringBuilder();
		key.append("<").append(tag).append("/>")
		.append("<").append(ns).append("/>");
		return key.toString();
	}

	//send raw iq 
	public void send(String toJid,CdtRawIqType type,String id,String payload) throws Exception{
		ValidateParameters(toJid, id);
		ValidateIQType(type);

		CdtRawIQPacket packet = new CdtRawIQPacket(payload);
		packet.setType(mapToSmackIqType(type));
		packet.setTo(toJid);
		packet.setPacketID(id);
		
		CdtMisc.connection.sendPacket(packet);
	}

	/**
	 * Blocks for up to the Smack reply timeout. It returns null when nothing arrives, and
	 * otherwise a CdtRawIqInfo with addresses, id, type and payload, plus the error fields when
	 * the reply has type ERROR.
	 */
	public CdtRawIqInfo sendIqGetResponse(String toJid,String id,String ns,String tag,CdtRawIqType type,String payload) throws Exception{
		ValidateParameters(toJid, id);
		ValidateIQType(type);

		ProviderManager instance = ProviderManager.getInstance();
		// The provider makes Smack parse a reply with this tag and namespace into a
		// CdtRawIQPacket; before returning, the one registered before (such as registerRawIqListener's
		// for the same pair) is put back, or none.
		Object oldProvider = instance.getIQProvider(tag, ns);
		instance.addIQProvider(tag, ns, new CdtRawIqProvider(tag));

		CdtRawIQPacket packet = new CdtRawIQPacket(payload);
		
		CdtRawIqInfo info = new CdtRawIqInfo();

		packet.setType(mapToSmackIqType(type));
		packet.setTo(toJid);
		packet.setPacketID(id);

		// The collector exists before the send so a fast reply is not missed. It matches on packet
		// id alone, so the id should not be shared with another stanza awaiting a reply.
		PacketCollector collector = CdtMisc.connection.createPacketCollector(new PacketIDFilter(id));
		CdtMisc.connection.sendPacket(packet);
		IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout()); 
		// Cancelling stops the connection from queueing further packets into this collector.
		collector.cancel();
        if (response == null) {
            CdtLog.e(CdtRawIq.tag + "sendIqGetResponse() ", "no response from server");
            info = null;
        }else if (response.getType() == IQ.Type.ERROR){
            CdtLog.e(CdtRawIq.tag + "sendIqGetResponse() ", "server error");
            
            info.fromJid = response.getFrom();
            info.toJid = response.getTo();
            info.id = response.getPacketID();           
            info.type = mapToCdtIqType(response.getType());
            
            CdtRawIqError error = new CdtRawIqError(response.getError());
            info.error_code = error.getCode();
            info.error_condiction = error.getCondition();
            info.error_message = error.getMessage();
            info.error_type = mapToCdtIQErrorType(error.getType());
            // The payload is the child element XML of whichever IQ class Smack built for the
            // reply; it is the rebuilt element when CdtRawIqProvider parsed it.
            info.payload = response.getChildElementXML();
		}else{
			info.fromJid = response.getFrom();
			info.toJid = response.getTo();
			info.id = response.getPacketID();           
			info.type = mapToCdtIqType(response.getType());
			info.payload = response.getChildElementXML();
		}
        CdtLog.d(CdtRawIq.tag + "sendIqGetResponse() ", "remove IQ Provider!");
        if (oldProvider == null) {
            instance.removeIQProvider(tag, ns);
        } else {
            instance.addIQProvider(tag, ns, oldProvider);
        }
		
		return info;
	}

	/**
	 * One listener serves every registered handler. It drops IQs of any other class, because only
	 * CdtRawIQPacket carries the tag and namespace that make up the key.
	 */
	private PacketListener listener = new PacketListener() {

		@Override
		public void processPacket(Packet packet) {
			if (packet == null){
				CdtLog.e(tag + "processPacket() ", "receive null iq packet");
				return;
			}else{
				CdtLog.d(tag + "processPacket() ", "iq packet received!!!");
			}

			// The cast holds because the listener is added with a PacketTypeFilter for IQ.
			org.jivesoftware.smack.packet.IQ iqPacket = (org.jivesoftware.smack.packet.IQ) packet;

			if ( iqPacket instanceof CdtRawIQPacket ) {
				CdtRawIQPacket cdtRawIQPacket = (CdtRawIQPacket)iqPacket;
				String nameSpace = cdtRawIQPacket.mNameSpace;
				String startTag = cdtRawIQPacket.mStartTag;
				
				CdtLog.d(tag + "processPacket() ", "receive CdtRawIQPacket::packet, ### NS="+nameSpace+"  Tag:"+startTag);
				String fromJid = iqPacket.getFrom();
				String toJid = iqPacket.getTo();
				String id = iqPacket.getPacketID();
				org.jivesoftware.smack.packet.IQ.Type type = iqPacket.getType();
				String payload = iqPacket.getChildElementXML();
				printRawIQInfo(iqPacket);

				CdtRawIqInfo event = new CdtRawIqInfo();
				event.toJid = toJid;
				event.fromJid = fromJid;
				event.id = id;
				event.payload = payload;
				event.type = mapToCdtIqType(type);

				// For other types error_code stays 0 and the other error fields stay null.
				if ( type == org.jivesoftware.smack.packet.IQ.Type.ERROR) {
					CdtRawIqError error = new CdtRawIqError(iqPacket.getError());
					event.error_code = error.getCode();
					event.error_condiction = error.getCondition();
					event.error_message = error.getMessage();
					event.error_type = mapToCdtIQErrorType(error.getType());
				}
				// Lookup trims ns and tag, while registration stores them untrimmed, so padded
				// names never match. nameSpace is null when the incoming element had no namespace,
				// which is looked up as the empty namespace.
				if ( mCallbacks.size() > 0){
					CdtRawIqHandler handlerCb = (CdtRawIqHandler) mCallbacks.get(getHandlerKey(nameSpace == null ? "" : nameSpace.trim(),startTag.trim()));
					// An IQ whose key has no handler is silently dropped.
					if ( handlerCb != null ){
						handlerCb.rawIqReceivedProcess(event);
					}
				}
				
			}else{
				CdtLog.d(tag + "processPacket() ", "@@@ Non CdtRawIQ Packet, return!!!");
			}
		}

	};

	/**
	 * A null type, or a constant not listed, yields null.
	 */
	static private CdtRawIqError.ErrorType mapToCdtIQErrorType(XMPPError.Type type){
		CdtRawIqError.ErrorType error_type = null;
		
		if (type == null) {
			return null;
		}

		switch(type){
		case AUTH:
			error_type = CdtRawIqError.ErrorType.AUTH;
			break;
		case CANCEL:
			error_type = CdtRawIqError.ErrorType.CANCEL;
			break;
		case CONTINUE:
			error_type = CdtRawIqError.ErrorType.CONTINUE;
			break;
		case MODIFY:
			error_type = CdtRawIqError.ErrorType.MODIFY;
			break;
		case WAIT:
			error_type = CdtRawIqError.ErrorType.WAIT;
			break;
		default:
			break;
		}		

		return error_type;
	}
	
	static private void printRawIQInfo(org.jivesoftware.smack.packet.IQ iq){
		if (iq != null){
			CdtLog.d(tag + "processPacket() ", "==========received raw IQ packet=============");
			CdtLog.d("", "from jid: %s", iq.getFrom());
			CdtLog.d("", "to   jid: %s", iq.getTo());
			CdtLog.d("", "IQ  type: %s", iq.getType());
			CdtLog.d("", "packetId: %s", iq.getPacketID());
			CdtLog.d("", "payload : %s", iq.getChildElementXML());
			CdtLog.d("", "");
		}
	}
	
	/**
	 * A null or unrecognised type is logged and reported as error rather than null.
	 */
	static private CdtRawIqType mapToCdtIqType(org.jivesoftware.smack.packet.IQ.Type iqType){
		CdtRawIqType type = null;
		
		if ( iqType == org.jivesoftware.smack.packet.IQ.Type.GET ){
			type = CdtRawIqType.get;
		}else if ( iqType == org.jivesoftware.smack.packet.IQ.Type.SET ){
			type = CdtRawIqType.set;
		}else if ( iqType == org.jivesoftware.smack.packet.IQ.Type.RESULT ){
			type = CdtRawIqType.result;
		}else if (iqType == org.jivesoftware.smack.packet.IQ.Type.ERROR ){
			type = CdtRawIqType.error;
		}else{
			CdtLog.e(tag + "processPacket() ", "unknow packet type");
			type = CdtRawIqType.error;
		}
		
		return type;
	}
	
	/**
	 * Each constant maps to the Smack type of the same name; null returns null.
	 */
	private static org.jivesoftware.smack.packet.IQ.Type mapToSmackIqType(CdtRawIqType type){
		org.jivesoftware.smack.packet.IQ.Type smackType = null;
		
		if ( type == null ) {
			return null;
		}

		switch(type){
		case get:
			smackType = org.jivesoftware.smack.packet.IQ.Type.GET;
			break;
		case set:
			smackType = org.jivesoftware.smack.packet.IQ.Type.SET;
			break;
		case result:
			smackType = org.jivesoftware.smack.packet.IQ.Type.RESULT;
			break;
		case error:
			smackType = org.jivesoftware.smack.packet.IQ.Type.ERROR;
			break;
		default:
			smackType = org.jivesoftware.smack.packet.IQ.Type.ERROR;
			break;
		}

		return smackType;
	}
	
	/**
	 * type is the element tag. Handler and provider are stored before the connection check, so
	 * they stay registered even when FAILED is returned. The listener is then not attached, and
	 * the flag stays false, so a later call made while connected attaches it.
	 */
	public CdtResult registerRawIqListener(String ns, String type, CdtRawIqHandler handler){
		mCallbacks.put(getHandlerKey(ns, type), handler);

		ProviderManager instance = ProviderManager.getInstance();
		instance.addIQProvider(type, ns, new CdtRawIqProvider(type));
		
		CdtResult result = new CdtResult();
		result.status = CdtStatus.SUCCESSFUL;
		if ( CdtMisc.connection.isConnected() == true ){
			//listener
			if ( bIQListenerAdded == false ){
				CdtMisc.connection.addPacketListener(listener, new PacketTypeFilter(org.jivesoftware.smack.packet.IQ.class));
				bIQListenerAdded = true;
			}
		}else{
			result.status = CdtStatus.FAILED;
			result.reason = CdtConstants.ERROR_DISCONNECTED;	
			CdtLog.e(tag + "registerPresenceChangeNotify() ", "no connection to xmpp server");
		}
		return result;
	}

	/**
	 * Removes the shared listener once no handler remains registered.
	 */
	public void unregisterRawIqListener(String ns, String rawtag){
		mCallbacks.remove(getHandlerKey(ns, rawtag));
		//provider
		ProviderManager pm = ProviderManager.getInstance();
		// This removes whatever provider is registered for the pair, even one put there by other
		// code.
		pm.removeIQProvider(rawtag, ns);
		
		// Resetting the flag lets the next registration attach the listener again.
		if (mCallbacks.isEmpty()) {
			CdtMisc.connection.removePacketListener(listener);
			bIQListenerAdded = false;
		}
		System.out.println("unregister:callback list:"+mCallbacks.size());
	}
	
	/**
	 * True only while this instance has the shared listener attached to the connection.
	 */
	private boolean bIQListenerAdded = false;
}
