package com.torlavio.noiseapp.models;

/**
 * A language the app can be shown in: its code (for example "en") and its name in that language.
 */
public class Locale {
	private String languageCode;
	private String name;

	public Locale(String languageCode, String name) {
		this.languageCode = languageCode;
		this.name = name;
	}

	public String getLanguageCode() {
		return this.languageCode;
	}

	public String getName() {
		return this.name;
	}
}
