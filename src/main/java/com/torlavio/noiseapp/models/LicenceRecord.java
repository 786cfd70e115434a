/*
 * Realm and Gson record of a user's licence acceptance, with dates for terms agreement, EULA
 * signing and reasonable-use signing. Unlike Complaint, its primary key is the int id, while
 * objectId is a plain field. The constructor fills only a random objectId and the current created
 * and updated times, so the id starts at 0.
 */
package com.torlavio.noiseapp.models;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

public class LicenceRecord extends RealmObject implements Serializable {
	@PrimaryKey
	@Index
	@SerializedName("id")
	private int id;

	@SerializedName("objectId")
	private String objectId;

	@SerializedName("user_id")
	private Integer userId;

	@SerializedName("created_at")
	@Required
	private Date createdAt;

	@SerializedName("updated_at")
	@Required
	private Date updatedAt;

	/**
	 * Each acceptance date is nullable and stays null until it is set from deserialized data.
	 */
	@SerializedName("terms_agreed")
	private Date termsAgreed;

	@SerializedName("eula_signed")
	private Date eulaSigned;

	@SerializedName("reasonable_use_signed")
	private Date reasonableUseSigned;

	public LicenceRecord() {
		this.objectId = UUID.randomUUID().toString();
		this.createdAt = new Date(System.currentTimeMillis());
		this.updatedAt = new Date(System.currentTimeMillis());
	}

	public Date getTermsAgreed() { return termsAgreed; }

	public Date getReasonableUseSigned() { return reasonableUseSigned; }
}
