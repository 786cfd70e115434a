/*
 * Defines a Realm-stored, Gson-mapped message with text, a read-by-public flag, a complaint id and
 * the sending User. A random UUID objectId is its local key and the server id is kept apart. Both
 * constructors set objectId, both timestamps and the resource "messages" before the payload.
 * getMergedObject matches an incoming copy to the stored row with the same server id, taking that
 * row's objectId. It merges the sender through User's own getMergedObject, or keeps the stored
 * sender when the incoming one is missing.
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

public class Message extends RealmObject implements Syncable, Serializable {

	/**
	 * Local primary key, which must be non-null, so each constructor fills it with a UUID first.
	 */
	@PrimaryKey
	@Required
	@Index
	@SerializedName("objectId")
	private String objectId;

	/**
	 * Server id; a value of 0 is never used to adopt a stored objectId.
	 */
	@SerializedName("id")
	private int id;

	@SerializedName("created_at")
	@Required
	private Date createdAt;

	@SerializedName("updated_at")
	@Required
	private Date updatedAt;

	@Required
	@SerializedName("resource")
	private String resource;

	@SerializedName("syncAction")
	private String syncAction;

	@SerializedName("message")
	private String text;

	@SerializedName("read_by_public")
	private Boolean readByPublic;

	@SerializedName("noise_complaint_id")
	private Integer noiseComplaintId;

	@SerializedName("sent_by_user")
	private User user;

	@Ignore
	private Message mergedObject;

	public Message() {
		super();
		this.setObjectId(UUID.randomUUID().toString());
		this.setCreatedAt(new Date(System.currentTimeMillis()));
		this.setUpdatedAt(new Date(System.currentTimeMillis()));
		this.setResource("messages");
	}

	/**
	 * createdAt is set from the clock first and then overwritten by the argument, while updatedAt
	 * stays at construction time. A null id throws NullPointerException when it is unboxed in
	 * setId.
	 */
	public Message(
			Integer id,
			String text,
			Date createdAt,
			User user,
			Boolean readByPublic,
			Integer noiseComplaintId) {
		super();
		this.setObjectId(UUID.randomUUID().toString());
		this.setCreatedAt(new Date(System.currentTimeMillis()));
		this.setUpdatedAt(new Date(System.currentTimeMillis()));
		this.setResource("messages");
		this.setId(id);
		this.setText(text);
		this.setCreatedAt(createdAt);
		this.setUser(user);
		this.setReadByPublic(readByPublic);
		this.setNoiseComplaintId(noiseComplaintId);
	}

	public User getUser() {
		return user;
	}

	public String getText() {
		return text;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public Date getUpdatedAt() {
		return updatedAt;
	}

	public String getObjectId() {
		return objectId;
	}

	public String getSyncAction() {
		return syncAction;
	}

	public Boolean getReadByPublic() {
		return readByPublic;
	}

	public Integer getNoiseComplaintId() {
		return noiseComplaintId;
	}

	public void setSyncAction(String syncAction) {
		this.syncAction = syncAction;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public void setUpdatedAt(Date updatedAt) {
		this.updatedAt = updatedAt;
	}

	public String getResource() {
		return resource;
	}

	public void setResource(String resource) {
		this.resource = resource;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setReadByPublic(Boolean readByPublic) {
		this.readByPublic = readByPublic;
	}

	public void setNoiseComplaintId(Integer noiseComplaintId) {
		this.noiseComplaintId = noiseComplaintId;
	}

	public void setUser(User user) {
		this.user = user;
	}

	@Override
	public Message getMergedObject(Context context) {
		// Reuse the local objectId of an already stored object with the same server id
		Realm realm = Realm.getDefaultInstance();
		// findFirst yields null when no stored Message carries this id.
		Message archivedObject = realm.where(Message.class)
				.equalTo("id", this.getId())
				.findFirst();

		// Example: incoming id 7 matching a stored row with id 7 replaces the fresh UUID with that
		// row's objectId, so both point at the same primary key.
		if (archivedObject != null && archivedObject.getId() != 0)
			this.setObjectId(archivedObject.getObjectId());

		// An incoming sender takes priority and is merged first. The stored sender is used only
		// when the incoming message has none.
		if (this.getUser() != null) {
			this.setUser(this.getUser().getMergedObject(context));
		} else if (archivedObject != null && archivedObject.getUser() != null) {
			this.setUser(archivedObject.getUser());
		}

		// Closed only after archivedObject and its User have been read, since managed objects are
		// unreadable once their Realm is closed.
		realm.close();

		return this;
	}
}
