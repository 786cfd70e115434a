/*
 * Contract for named items that supply a translated name, an image name and an icon URL.
 */
package com.torlavio.noiseapp.models;

import android.content.Context;

import java.io.Serializable;

public interface Image extends Serializable {
	String getName();
	String getTranslatedName(Context context);
	String getImage();
	String getIconUrl();
}
