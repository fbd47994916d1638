package com.obletec.bplusc.book;

// Holds the lazily created singleton instance.
class PushStoreHolder {
	/**
	 * Built on first access to this class. JVM class initialization makes creation thread-safe.
	 */
	static final PushStore instance = new PushStore();
}
