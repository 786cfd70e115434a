/*
 * Checks how ApiCallback turns failed Retrofit responses into an ApiErrorResponse. A validation
 * body gives its message and its errors per field, an unparsable body gives the general message,
 * and no connection gives the connect message. The shared callback stores the failure in a
 * one-slot array and fails the test on any success.
 */
package com.torlavio.noiseapp.libraries.Api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torlavio.noiseapp.AppTestCase;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.Test;

import retrofit2.Call;
import retrofit2.Response;

public class ApiCallbackTest extends AppTestCase {

    /**
     * A one-element array lets the anonymous callback set it. JUnit builds a new instance per
     * test, so it starts out null each time.
     */
    private ApiErrorResponse[] failure = new ApiErrorResponse[1];

    private final ApiCallback<ApiResponse<JsonElement>> callback = new ApiCallback<ApiResponse<JsonElement>>() {
        @Override
        public void success(ApiSuccessResponse<ApiResponse<JsonElement>> result) {
            throw new AssertionError("expected a failure");
        }

        @Override
        public void failure(ApiErrorResponse errorResponse) {
            failure[0] = errorResponse;
        }
    };

    private ApiErrorResponse createAccount(JsonObject body) {
        // enqueue answers asynchronously, so this waits until the callback has stored a failure.
        ApiFactory.INSTANCE.userApi(context).postCreateAccount(body).enqueue(callback);
        waitFor(() -> failure[0] != null);
        return failure[0];
    }

    @Test
    public void validationErrorsAreParsed() {
        JsonObject body = new JsonObject();
        body.addProperty("email", "someone@example.com");
        ApiErrorResponse error = createAccount(body);
        assertEquals("The given data was invalid.", error.getMessage());
        // getErrors maps each field name to its array of messages.
        assertArrayEquals(new String[]{"The password field is required."}, error.getErrors().get("password"));
    }

    @Test
    public void anUnreadableErrorBodyGivesTheGeneralMessage() {
        Call<ApiResponse<JsonElement>> call = ApiFactory.INSTANCE.userApi(context).postCreateAccount(new JsonObject());
        // Calls onResponse directly with a built 502 response, so no request is sent and the
        // failure is set before the assert runs.
        callback.onResponse(call, Response.error(502,
                ResponseBody.create(MediaType.parse("text/html"), "<html><body>Bad Gateway</body></html>")));
        assertEquals("The Noise App API request was unsuccessful.", failure[0].getMessage());
    }

    @Test
    public void offlineGivesTheConnectMessage() {
        setOnline(false);
        assertEquals("Please connect to the internet to use this feature.", createAccount(new JsonObject()).getMessage());
    }
}
