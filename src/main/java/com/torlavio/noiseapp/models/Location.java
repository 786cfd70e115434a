/*
 * Stores a location in Realm and maps it to JSON with Gson, and also acts as an Image whose image
 * name and translated label both come from the name. The constructor sets a random objectId,
 * current timestamps and the resource "locations". getMergedObject takes the objectId of a stored
 * row that has the same non-zero id. The image and translatedName fields are marked @Ignore, so
 * Realm does not store them.
 */
package com.torlavio.noiseapp.models;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

public class Location extends RealmObject implements Syncable, Serializable, Image {
	@SerializedName("objectId")
	private String objectId;

	/**
	 * Unlike Complaint, the primary key is the int id, and objectId is an ordinary column.
	 */
	@PrimaryKey
	@Index
	@SerializedName("id")
	private int id;

	@SerializedName("name")
	private String name;

	@Ignore
	private String image;

	@Ignore
	private String translatedName;

	@SerializedName("syncAction")
	private String syncAction;

	@SerializedName("resource")
	@Required
	private String resource;

	@SerializedName("created_at")
	@Required
	private Date createdAt;

	@SerializedName("updated_at")
	@Required
	private Date updatedAt;

	@Ignore
	private Location mergedObject;

	public Location() {
		setObjectId(UUID.randomUUID().toString());
		setCreatedAt(new Date(System.currentTimeMillis()));
		setUpdatedAt(new Date(System.currentTimeMillis()));
		setResource("locations");
	}

	@Override
	public Date getCreatedAt() {
		return this.createdAt;
	}

	@Override
	public Date getUpdatedAt() {
		return this.updatedAt;
	}

	@Override
	public String getObjectId() {
		return this.objectId;
	}

	@Override
	public String getSyncAction() {
		return this.syncAction;
	}

	@Override
	public void setSyncAction(String syncAction) {
		this.syncAction = syncAction;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public String getImage() {
		// Built from the name alone: spaces become underscores and the text is lowercased, so
		// "Building Site" gives "location_building_site". A null name throws NullPointerException.
		// The value passed to setImage is not read here.
		return "location_" + this.getName().replaceAll(" ", "_").toLowerCase();
	}

	@Override
	public String getResource() {
		return this.resource;
	}

	public void setResource(String resource) {
		this.resource = resource;
	}

	@Override
	public int getId() {
		return this.id;
	}

	@Override
	public void setId(int id) { this.id = id; }

	@Override
	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public void setUpdatedAt(Date updatedAt) {
		this.updatedAt = updatedAt;
	}

	@Override
	public Location getMergedObject(Context context) {
		Realm realm = Realm.getDefaultInstance();
		Location existingLocation = realm.where(Location.class)
				.equalTo("id", getId())
				.findFirst();
		// A stored row with id 0 does not count as a match, so objectId keeps its generated UUID.
		if (existingLocation != null && existingLocation.getId() != 0) {
			setObjectId(existingLocation.getObjectId());
		}
		realm.close();
		return this;
	}

	@Override
	public String getTranslatedName(Context context) {
		// Uppercases the image name and looks it up as a string resource, such as
		// LOCATION_BUILDING_SITE. If no resource matches, getIdentifier returns 0 and getString
		// throws Resources.NotFoundException.
		String packageName = context.getPackageName();
		return context.getString(context.getResources()
				.getIdentifier(this.getImage().toUpperCase(), "string", packageName));
	}

	@Override
	public String getIconUrl() {
		// Always returns null, so callers must handle a missing icon URL.
		return null;
	}
}
