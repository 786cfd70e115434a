package com.torlavio.noiseapp.models;

/**
 * A device fix, not stored by Realm. It travels between the complaint steps as JSON, so it holds
 * plain fields only.
 */
public class GPSLocation {
	private float accuracy;
	private double lat;
	private double lng;

	public GPSLocation(float accuracy, double lat, double lng) {
		this.accuracy = accuracy;
		this.lat = lat;
		this.lng = lng;
	}

	public float getAccuracy() {
		return this.accuracy;
	}

	public double getLat() {
		return this.lat;
	}

	public double getLng() {
		return this.lng;
	}
}
