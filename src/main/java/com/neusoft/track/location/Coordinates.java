/*
 * Holds a latitude and longitude pair, both starting at zero.
 */
package com.neusoft.track.location;

public class Coordinates
{
	private double latitude  = 0.0;
	private double longitude = 0.0;
}
