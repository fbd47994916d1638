/*
 * Serializable holder for a count starting at 0 and two strings.
 */
package com.obletec.bplusc.login;

import java.io.Serializable;

public class SerializableBean implements Serializable {
	public int count = 0;
	public String text;
	public String detail;
}
