package com.obletec.bplusc.book;

/**
 * Declares an empty package-private class with no members.
 */
class EmptyMarkerC {
    
}
