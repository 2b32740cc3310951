// Stands in for Smack 3.2.1's RosterGroup (the members Smack and CdtRoster call), with the
// addEntry/removeEntry(entry, groups) of the patched Smack the SDK was written against.
package org.jivesoftware.smack;

import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.RosterPacket;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class RosterGroup {
	private final String name;
	private final Connection connection;
	private final List<RosterEntry> entries = new ArrayList<RosterEntry>();

	RosterGroup(String name, Connection connection) {
		this.name = name;
		this.connection = connection;
	}

	public String getName() {
		return name;
	}

	public int getEntryCount() {
		synchronized (entries) {
			return entries.size();
		}
	}

	public Collection<RosterEntry> getEntries() {
		synchronized (entries) {
			return Collections.unmodifiableList(new ArrayList<RosterEntry>(entries));
		}
	}

	public boolean contains(RosterEntry entry) {
		synchronized (entries) {
			return entries.contains(entry);
		}
	}

	public void removeEntry(RosterEntry entry) throws XMPPException {
		removeEntry(entry, null);
	}

	/**
	 * Puts the entry in this group. groups are the entry's other groups as the caller knows them
	 * (the roster's own copy lags behind the server's push); null takes the entry's groups.
	 */
	public void addEntry(RosterEntry entry, List<String> groups) throws XMPPException {
		setGroups(entry, groups, true);
	}

	/**
	 * Takes the entry out of this group, keeping groups (the entry's groups when null).
	 */
	public void removeEntry(RosterEntry entry, List<String> groups) throws XMPPException {
		setGroups(entry, groups, false);
	}

	/**
	 * Smack's own addEntry and removeEntry send the roster set only when the group lacks or holds
	 * the entry. This stub sends it whether or not the group holds the entry.
	 */
	private void setGroups(RosterEntry entry, List<String> groups, boolean in) throws XMPPException {
		RosterPacket.Item item = new RosterPacket.Item(entry.getUser(), entry.getName());
		if (groups == null) {
			for (RosterGroup group : entry.getGroups()) {
				item.addGroupName(group.getName());
			}
		} else {
			for (String group : groups) {
				item.addGroupName(group);
			}
		}
		item.removeGroupName(name);
		if (in) {
			item.addGroupName(name);
		}
		RosterPacket packet = new RosterPacket();
		packet.setType(IQ.Type.SET);
		packet.addRosterItem(item);
		PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
		connection.sendPacket(packet);
		IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		collector.cancel();
		if (response == null) {
			throw new XMPPException("No response from the server.");
		} else if (response.getType() == IQ.Type.ERROR) {
			throw new XMPPException(response.getError());
		}
	}

	void addEntryLocal(RosterEntry entry) {
		synchronized (entries) {
			entries.remove(entry);
			entries.add(entry);
		}
	}

	void removeEntryLocal(RosterEntry entry) {
		synchronized (entries) {
			entries.remove(entry);
		}
	}
}
