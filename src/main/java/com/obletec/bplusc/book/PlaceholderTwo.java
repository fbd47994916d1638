/*
 * An empty package-private class with no members or behavior.
 */
package com.obletec.bplusc.book;

class PlaceholderTwo {}
