package com.obletec.bplusc.book;

// Holds the lazily created singleton instance.
class FascicleStoreHolder {
	/**
	 * Built on first access to this class. JVM class initialization makes creation thread-safe.
	 */
	static final FascicleStore instance = new FascicleStore();
}
