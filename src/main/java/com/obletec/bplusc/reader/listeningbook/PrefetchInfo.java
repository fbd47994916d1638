/*
 * Plain holder pairing a reply's status and request code with its payload; the package-private
 * fields are set once by the constructor.
 */
package com.obletec.bplusc.reader.listeningbook;

/**
 * A chapter-info reply received for a prefetched chapter, kept until the chapter is played.
 */
public class PrefetchInfo {
	String status;
	int request;
	Object data;

	PrefetchInfo(String status, int request, Object data) {
		this.status = status;
		this.request = request;
		this.data = data;
	}
}
