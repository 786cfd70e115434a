package com.torlavio.noiseapp.models;

import android.content.Context;

import java.util.Date;

/**
 * Contract for synced entities. getResource names the collection, such as "sources" or "statuses",
 * and objectId is the identifier kept when merging with local rows. The Source and Status versions
 * of getMergedObject return the same instance with stored values copied in.
 */
public interface Syncable {

     /**
      * Method to get local db object id of entity
      *
      * @return int, id of local entity
      */
     int getId();

     /**
      * Method to get entity
      *
      * @return String, name of realm entity
      */
     String getResource();

     /**
      * Method to set objectId of entity
      *
      * @param objectId, objectId of entity
      */
     void setObjectId(String objectId);

     /**
      * Method to get sync action
      *
      * @return String, result of sync action, update or delete
      */
     String getSyncAction();

     /**
      * Method to set sync action
      *
      * @param action, String, update or delete
      */
     void setSyncAction(String action);

     /**
      * Method to get objectId of entity
      *
      * @return String, objectId of entity
      */
     String getObjectId();

     /**
      * Method to get created at date of entity
      *
      * @return Date when entity was created
      */
     Date getCreatedAt();

     /**
      * Method to get updated at date of entity
      *
      * @return Date when entity was updated
      */
     Date getUpdatedAt();


     /**
      * Method to get the merged object
      * ie this object merged with the stored local object of the same id
      *
      * @return merged object
      */
     Syncable getMergedObject(Context context);

     /**
      * Method to set id of entity
      *
      * @param id, int
      */
     void setId(int id);

}
