/*
 * Two checks. A share-complaint request reaches the back end, which answers with the new share's
 * id and records the email. ComplaintRepository.isInitialComplaint is true for a user with one
 * stored complaint and false once a second complaint is stored. Each stored complaint holds one
 * blank recording.
 */
package com.torlavio.noiseapp.libraries.Api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.torlavio.noiseapp.AppTestCase;
import com.torlavio.noiseapp.libraries.Auth.Auth;
import com.torlavio.noiseapp.libraries.Database.RealmHelper;
import com.torlavio.noiseapp.libraries.Repositories.ComplaintRepository;
import com.torlavio.noiseapp.models.Complaint;
import com.torlavio.noiseapp.models.Recording;
import com.torlavio.noiseapp.models.User;

import io.realm.RealmList;

import org.junit.Test;

public class PublicApiTest extends AppTestCase {

    @Test
    public void sharedComplaintReachesTheBackEnd() {
        JsonObject share = new JsonObject();
        share.addProperty("email", "neighbour@example.com");
        // A one-slot array so the anonymous callback can hand its answer back to the test.
        JsonObject[] answer = new JsonObject[1];
        ApiFactory.INSTANCE.sharedComplaintApi(context).postShareComplaint(share)
                .enqueue(new ApiCallback<ApiResponse<JsonObject>>() {
                    @Override
                    public void success(ApiSuccessResponse<ApiResponse<JsonObject>> result) {
                        // The outer getData is the response body, and the inner one is that body's
                        // data object.
                        answer[0] = result.getData().getData();
                    }

                    @Override
                    public void failure(ApiErrorResponse errorResponse) {
                        throw new AssertionError(errorResponse.getMessage());
                    }
                });
        waitFor(() -> answer[0] != null);
        // The share is the first one in the store, so its id is 1.
        assertEquals(1, answer[0].get("id").getAsInt());
        synchronized (store) {
            assertEquals("neighbour@example.com", store.sharedComplaints.get(0).get("email").getAsString());
        }
    }

    @Test
    public void initialComplaintIsTheOnlyOneWithOneRecording() {
        logIn(DIARY_USER);
        User user = Auth.getCurrentUser(context);
        storeComplaint(user);
        // After one stored complaint the user's complaint is still the initial one; after a second
        // it is not.
        assertTrue(new ComplaintRepository().isInitialComplaint(user.getId()));
        storeComplaint(user);
        assertFalse(new ComplaintRepository().isInitialComplaint(user.getId()));
    }

    /**
     * Saves, through RealmHelper.update, a complaint that belongs to the user and holds one new
     * Recording.
     */
    private void storeComplaint(User user) {
        Complaint complaint = new Complaint();
        complaint.setUser(user);
        complaint.setRecordings(new RealmList<>(new Recording()));
        RealmHelper.update(context, complaint);
    }
}
