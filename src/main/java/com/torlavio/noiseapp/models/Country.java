/*
 * Immutable value holding a country's name, code, language code and region id. The constructor
 * sets all four, and afterwards they are only read. The region id may be null.
 */
package com.torlavio.noiseapp.models;

public class Country {
	private String name;
	private String code;
	private String languageCode;
	private Integer regionId;

	public Country(String name, String code, String languageCode, Integer regionId) {
		this.languageCode = languageCode;
		this.name = name;
		this.code = code;
		this.regionId = regionId;
	}

	public String getLanguageCode() {
		return this.languageCode;
	}

	public String getName() {
		return this.name;
	}

	public String getCode() { return this.code; }

	public Integer getRegionId() { return this.regionId; }
}
