/*
 * Holds a noise complaint that is stored in Realm and mapped to JSON by Gson, together with its
 * sync fields (objectId, resource, syncAction, timestamps) and links to a user, an address, a
 * status and lists of recordings, logs and messages. Both constructors give each new instance a
 * random UUID objectId, the current time for both timestamps and the resource "complaints".
 * getMergedObject matches an incoming complaint against the default Realm. When a stored row is
 * found by id or createdAt, the complaint takes that row's objectId. Each child is swapped for its
 * own merged form, or for the stored child when the incoming one is null. getAsPojo builds a
 * detached copy that holds only the scalar sync fields.
 */
package com.torlavio.noiseapp.models;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

public class Complaint extends RealmObject implements Syncable, Serializable{
	/**
	 * Primary key. The constructors fill it with a random UUID, and getMergedObject may replace it
	 * with the key of a stored row.
	 */
	@PrimaryKey
	@SerializedName("objectId")
	@Required
	@Index
	private String objectId;

	/**
	 * Server id, which defaults to 0. getMergedObject uses it to find stored complaints, and a
	 * stored row whose id is 0 is never adopted.
	 */
	@SerializedName("id")
	private int id;

	@SerializedName("created_at")
	@Required
	private Date createdAt;

	@SerializedName("updated_at")
	@Required
	private Date updatedAt;

	@SerializedName("resource")
	private String resource;

	@SerializedName("syncAction")
	private String syncAction;

	@SerializedName("user")
	private User user;

	@SerializedName("noise_recordings")
	private RealmList<Recording> recordings;

	@SerializedName("address")
	private Address address;

	@SerializedName("noise_complaint_status")
	private Status status;

	@SerializedName("noise_complaint_logs")
	private RealmList<Log> logs;

	@SerializedName("noise_complaint_messages")
	private RealmList<Message> messages;

	@Ignore
	private Complaint mergedObject;

	@Ignore
	private Complaint asPojo;

	public Complaint() {
		setObjectId(UUID.randomUUID().toString());
		setCreatedAt(new Date(System.currentTimeMillis()));
		setUpdatedAt(new Date(System.currentTimeMillis()));
		setResource("complaints");
	}

	/**
	 * The createdAt argument replaces the current time set just above, while updatedAt keeps the
	 * current time. A null id throws NullPointerException when it is unboxed for setId.
	 */
	public Complaint(Integer id, Date createdAt, User user, RealmList<Recording> recordings, Address address, Status status, RealmList<Log> logs, RealmList<Message> messages) {
		setObjectId(UUID.randomUUID().toString());
		setCreatedAt(new Date(System.currentTimeMillis()));
		setUpdatedAt(new Date(System.currentTimeMillis()));
		setResource("complaints");
		setId(id);
		setCreatedAt(createdAt);
		setUser(user);
		setRecordings(recordings);
		setAddress(address);
		setStatus(status);
		setLogs(logs);
		setMessages(messages);
	}

	@Override
	public int getId() { return this.id; }
	public Address getAddress() { return address; }
	public Status getStatus() { return this.status; }
	public RealmList<Recording> getRecordings() { return this.recordings; }
	public RealmList<Log> getLogs() { return this.logs; }
	public RealmList<Message> getMessages() { return this.messages; }
	public User getUser() { return user; }

	public void setAddress(Address address) { this.address = address; }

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
	public void setId(int id) {
		this.id = id;
	}

	@Override
	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public void setUpdatedAt(Date updatedAt) {
		this.updatedAt = updatedAt;
	}

	@Override
	public String getResource() {
		return this.resource;
	}

	public void setResource(String resource) {
		this.resource = resource;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public void setRecordings(RealmList<Recording> recordings) {
		this.recordings = recordings;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public void setLogs(RealmList<Log> logs) {
		this.logs = logs;
	}

	public void setMessages(RealmList<Message> messages) {
		this.messages = messages;
	}

	@Override
	public Complaint getMergedObject(Context context) {
		Realm realm = Realm.getDefaultInstance();
		// A stored complaint with the same server id lends its objectId. For example, incoming id
		// 42 with a stored row of id 42 and objectId "abc" makes this complaint take "abc".
		Complaint existingComplaint = realm.where(Complaint.class)
				.equalTo("id", this.getId())
				.findFirst();

		if (existingComplaint != null && existingComplaint.getId() != 0) {
			setObjectId(existingComplaint.getObjectId());
		}

		// Each child list is rebuilt from its children's merged forms, so nested objects pick up
		// stored keys too. A null list falls back to the stored complaint's list. An empty but
		// non-null list stays empty and replaces the stored one.
		RealmList<Recording> realmRecordings = new RealmList<Recording>();
		if (this.getRecordings() != null) {
			for (Recording recording : this.getRecordings()) {
				realmRecordings.add(recording.getMergedObject(context));
			}
			this.setRecordings(realmRecordings);
		} else {
			if (existingComplaint != null && existingComplaint.getRecordings() != null) {
				this.setRecordings(existingComplaint.getRecordings());
			}
		}

		RealmList<Log> logRealmList = new RealmList<Log>();
		if (this.getLogs() != null) {
			for (Log log : this.getLogs()) {
				logRealmList.add(log.getMergedObject(context));
			}
			this.setLogs(logRealmList);
		} else {
			if (existingComplaint != null && existingComplaint.getLogs() != null) {
				this.setLogs(existingComplaint.getLogs());
			}
		}

		RealmList<Message> messageRealmList = new RealmList<Message>();
		if (this.getMessages() != null) {
			for (Message message : this.getMessages()) {
				messageRealmList.add(message.getMergedObject(context));
			}
			this.setMessages(messageRealmList);
		} else {
			if (existingComplaint != null && existingComplaint.getMessages() != null) {
				this.setMessages(existingComplaint.getMessages());
			}
		}

		// The user, address and status follow the same rule: merge when present, otherwise keep
		// the stored value if there is one.
		if (this.getUser() != null) {
			this.setUser(this.getUser().getMergedObject(context));
		} else {
			if (existingComplaint != null && existingComplaint.getUser() != null) {
				this.setUser(existingComplaint.getUser());
			}
		}
		if (this.getAddress() != null) {
			this.setAddress(this.getAddress().getMergedObject(context));
		} else {
			if (existingComplaint != null && existingComplaint.getAddress() != null) {
				this.setAddress(existingComplaint.getAddress());
			}
		}
		if (this.getStatus() != null) {
			this.setStatus(this.getStatus().getMergedObject(context));
		} else {
			if (existingComplaint != null && existingComplaint.getStatus() != null) {
				this.setStatus(existingComplaint.getStatus());
			}
		}

		// This exact-createdAt lookup runs last, so a row found here overrides an objectId taken
		// by id. If the id matches row A but createdAt matches row B, B's objectId is kept.
		Complaint existingComplaintByDate = realm.where(Complaint.class)
				.equalTo("createdAt", this.getCreatedAt())
				.findFirst();

		if (existingComplaintByDate != null) {
			this.setObjectId(existingComplaintByDate.getObjectId());
		}
		// The Realm opened at the start is closed here. The result is this same complaint after
		// its changes, not a new object.
		realm.close();

		return this;
	}

	/**
	 * The no-arg constructor's UUID and timestamps are overwritten by this complaint's values.
	 * User, address, status and the three lists stay null in the copy.
	 */
	public Complaint getAsPojo() {
		Complaint complaint = new Complaint();
		complaint.setId(this.getId());
		complaint.setObjectId(this.getObjectId());
		complaint.setCreatedAt(this.getCreatedAt());
		complaint.setUpdatedAt(this.getUpdatedAt());
		complaint.setSyncAction(this.getSyncAction());
		complaint.setResource(this.getResource());

		return complaint;
	}
}
