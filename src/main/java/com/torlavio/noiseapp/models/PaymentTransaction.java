/*
 * Defines a Realm-stored, Gson-mapped payment transaction holding a user id and two report counts,
 * maxReports and usedReports. A random UUID objectId serves as its local key and the server id is
 * kept separately. Both constructors set objectId, both timestamps and the resource
 * "payment-transactions". The full constructor then overrides both timestamps with its arguments.
 * getMergedObject only carries over the objectId of the stored row with the same server id, since
 * this type holds no nested objects to reconcile.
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

public class PaymentTransaction extends RealmObject implements Syncable, Serializable {

	/**
	 * Local primary key, non-null, filled with a UUID by each constructor.
	 */
	@PrimaryKey
	@Required
	@Index
	@SerializedName("objectId")
	private String objectId;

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

	@SerializedName("user_id")
	private int userId;

	@SerializedName("max_reports")
	private int maxReports;

	@SerializedName("used_reports")
	private int usedReports;

	@Ignore
	private PaymentTransaction mergedObject;

	public PaymentTransaction() {
		super();
		this.setObjectId(UUID.randomUUID().toString());
		this.setCreatedAt(new Date(System.currentTimeMillis()));
		this.setUpdatedAt(new Date(System.currentTimeMillis()));
		this.setResource("payment-transactions");
	}

	/**
	 * Both clock timestamps are replaced by the createdAt and updatedAt arguments. A null id
	 * throws NullPointerException when it is unboxed in setId.
	 */
	public PaymentTransaction(Integer id, int userId, Date createdAt, Date updatedAt, int maxReports, int usedReports) {
		super();
		this.setObjectId(UUID.randomUUID().toString());
		this.setCreatedAt(new Date(System.currentTimeMillis()));
		this.setUpdatedAt(new Date(System.currentTimeMillis()));
		this.setResource("payment-transactions");
		this.setId(id);
		this.setUserId(userId);
		this.setCreatedAt(createdAt);
		this.setUpdatedAt(updatedAt);
		this.setMaxReports(maxReports);
		this.setUsedReports(usedReports);
	}

	public int getUserId() {
		return userId;
	}

	public int getMaxReports() {
		return maxReports;
	}

	public int getUsedReports() {
		return usedReports;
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

	public int getId() {
		return id;
	}

	public void setSyncAction(String syncAction) {
		this.syncAction = syncAction;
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

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setMaxReports(int maxReports) {
		this.maxReports = maxReports;
	}

	public void setUsedReports(int usedReports) {
		this.usedReports = usedReports;
	}

	@Override
	public PaymentTransaction getMergedObject(Context context) {
		// Reuse the local objectId of an already stored object with the same server id
		PaymentTransaction archivedObject = Realm.getDefaultInstance().where(PaymentTransaction.class)
				.equalTo("id", this.getId())
				.findFirst();

		// Example: incoming id 12 with a stored row of id 12 takes that row's objectId, while an
		// id of 0 always keeps the constructor UUID.
		if (archivedObject != null && archivedObject.getId() != 0)
			this.setObjectId(archivedObject.getObjectId());

		return this;
	}
}
