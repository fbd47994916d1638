/*
 * Names the style a BorderImpl side reports through getStyle.
 */
package com.neusoft.html.elements.support.border;

/**
 * CSS border-style values.
 */
public enum BorderStyle {
	NONE, DOTTED, DASHED, SOLID, DOUBLE, GROOVE, RIDGE, INSET, OUTSET
}
