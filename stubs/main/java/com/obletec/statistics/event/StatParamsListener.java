/*
 * Stand-in for the statistics SDK (com.obletec.statistics), which no registry serves: only the
 * members the app calls. No event is recorded or sent.
 */
package com.obletec.statistics.event;

/** Fills the common parameters of each statistics event. */
public interface StatParamsListener {

    void onEvent(StatParams statParams);
}
