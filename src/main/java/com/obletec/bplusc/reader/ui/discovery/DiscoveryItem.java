/*
 * Pairs a block type number with a raw, untyped contents list; BaseBlock receives one item through
 * its constructor.
 */
package com.obletec.bplusc.reader.ui.discovery;

import java.util.List;

public class DiscoveryItem {
	private int type;
	private List contents;
	
	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}

	public List getContents() {
		return contents;
	}

	public void setContents(List contents) {
		this.contents = contents;
	}

}
