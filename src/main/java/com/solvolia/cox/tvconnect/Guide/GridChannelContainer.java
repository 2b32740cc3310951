/*
 * Holds one station's guide row: its index, its ChannelCell header, its list of GuideCells, and
 * entitlement and IP flags that callers set.
 */
package com.solvolia.cox.tvconnect.Guide;

import com.solvolia.cox.tvconnect.middleware.data.Station;

import java.util.LinkedList;

public class GridChannelContainer {
	
	Station station;
	
	LinkedList<GuideCell> guideCells;
	ChannelCell channelCell;

	boolean isEntitled;
	boolean isIPEnabled;
	int index;
	
	public GridChannelContainer(Station station, int index) {
		this.index = index;
		this.station = station;
		// guideCells starts empty and is never null here. channelCell stays null until
		// setChannelCell, and both flags start false.
		guideCells = new LinkedList<GuideCell>();
	}
	
	public boolean isIPEnabled() {
		return isIPEnabled;
	}

	public void setIPEnabled(boolean isIPEnabled) {
		this.isIPEnabled = isIPEnabled;
	}

	public boolean isEntitled() {
		return isEntitled;
	}

	public void setEntitled(boolean isEntitled) {
		this.isEntitled = isEntitled;
	}
	
	public ChannelCell getChannelCell() {
		return channelCell;
	}

	public void setChannelCell(ChannelCell channelCell) {
		this.channelCell = channelCell;
	}

}
