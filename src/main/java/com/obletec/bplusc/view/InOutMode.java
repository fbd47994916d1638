/*
 * Two-constant mode, OUT then IN, so OUT has ordinal 0.
 */
package com.obletec.bplusc.view;

public enum InOutMode {
    OUT, IN;
}
