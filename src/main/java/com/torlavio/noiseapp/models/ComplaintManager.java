/*
 * Serializable, Gson-mapped holder that carries one complaint, one recording and one address,
 * along with a location id, a source id and a flag saying whether the complaint is new. Values are
 * set through the constructors or setters and read back as they are.
 */
package com.torlavio.noiseapp.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ComplaintManager implements Serializable {
	@SerializedName("complaint")
	private Complaint complaint;

	@SerializedName("recording")
	private Recording recording;

	@SerializedName("address")
	private Address address;

	@SerializedName("locationId")
	private int locationId;

	@SerializedName("sourceId")
	private int sourceId;

	/**
	 * Defaults to false. The boolean-only constructor sets just this flag, leaving the references
	 * null and both ids at 0.
	 */
	@SerializedName("isNew")
	private boolean isNew = false;

	public ComplaintManager(Complaint complaint, Recording recording, Address address, boolean isNew) {
		this.complaint = complaint;
		this.recording = recording;
		this.address = address;
		this.isNew = isNew;
	}

	public ComplaintManager(boolean isNew) {
		this.isNew = isNew;
	}

	public void setComplaint(Complaint complaint) {
		this.complaint = complaint;
	}

	public void setRecording(Recording recording) {
		this.recording = recording;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	public void setIsNew(boolean isNew) {
		this.isNew = isNew;
	}

	public void setSourceId(int sourceId) {
		this.sourceId = sourceId;
	}

	public void setLocationId(int locationId) {
		this.locationId = locationId;
	}

	public Address getAddress() { return this.address; }

	public Complaint getComplaint() { return this.complaint; }

	public Recording getRecording() { return this.recording; }

	public int getSourceId() { return this.sourceId; }

	public int getLocationId() { return this.locationId; }

	/**
	 * Boxes the primitive flag, so the result is never null.
	 */
	public Boolean isNewComplaint() { return this.isNew; }
}
