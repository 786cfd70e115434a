package com.torlavio.noiseapp.models;

/**
 * Plain value holder for one line of the personal diary's feature list, not stored by Realm.
 */
public class Feature {
	private String name;

	public Feature(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}
}
