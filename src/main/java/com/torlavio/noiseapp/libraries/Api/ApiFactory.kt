package com.torlavio.noiseapp.libraries.Api

import android.content.Context
import com.torlavio.noiseapp.Config
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiFactory {

    /**
     * All API classes accept the current application's context.
     */
    private fun retrofit(context: Context, apiVersion: String = "/api/v1/"): Retrofit {

        // Create a new OkHttpClient that adds several interceptors.
        val httpClient: OkHttpClient.Builder = OkHttpClient.Builder()
        // With retries off, a dropped connection goes straight to onFailure instead of the request
        // being resent.
        httpClient.retryOnConnectionFailure(false)
        httpClient.connectTimeout(30, TimeUnit.SECONDS)
        httpClient.readTimeout(30, TimeUnit.SECONDS)
        httpClient.writeTimeout(30, TimeUnit.SECONDS)
        // Application interceptors run in order, once per call. The offline check comes first, so
        // an offline request never reaches the cookie interceptors.
        httpClient.interceptors().add(NetworkConnectionInterceptor(context))
        httpClient.interceptors().add(SendCookieInterceptor(context))
        httpClient.interceptors().add(StoreCookieInterceptor(context))
        // Network interceptors run only when a request reaches the network, after the application
        // interceptors, and again on each redirect.
        httpClient.networkInterceptors().add(ApiVersionInterceptor())
        httpClient.networkInterceptors().add(ContentTypeInterceptor())

        // Create and return the new retrofit instance.
        return Retrofit
                .Builder()
                .client(httpClient.build())
                .baseUrl(Config().get("APP_URL")+apiVersion)
                .addConverterFactory(GsonConverterFactory.create())
                .build()

    }

    /**
     * The User API instance is for user related API calls.
     */
    fun userApi(context: Context): UserApi {
        // Every factory method builds a fresh client, so callers should keep and reuse the
        // returned instance.
        return retrofit(context).create(UserApi::class.java)
    }

    /**
     * The Sync API class is for sync related API calls.
     */
    fun syncApi(context: Context): SyncApi {
        return retrofit(context).create(SyncApi::class.java)
    }

    /**
     * The Licence API class is used to sign terms of service and other agreements.
     */
    fun licenceApi(context: Context): LicenceApi {
        return retrofit(context).create(LicenceApi::class.java)
    }

    /**
     * The Activity API class is for activity related API calls.
     */
    fun activityApi(context: Context): ActivityApi {
        return retrofit(context).create(ActivityApi::class.java)
    }

    /**
     * The Message API class is for message related API calls.
     */
    fun messageApi(context: Context): MessageApi {
        return retrofit(context).create(MessageApi::class.java)
    }

    /**
     * The Token API class is for token related API calls.
     */
    fun tokenApi(context: Context): TokenApi {
        return retrofit(context).create(TokenApi::class.java)
    }

    /**
     * The Service Provider API class is for service provider related API calls.
     */
    fun serviceProviderApi(context: Context): ServiceProviderApi {
        return retrofit(context).create(ServiceProviderApi::class.java)
    }

    /**
     * The Shared Complaint API class is for complaint related API calls.
     */
    fun sharedComplaintApi(context: Context): SharedComplaintApi {
        return retrofit(context).create(SharedComplaintApi::class.java)
    }

    /**
     * The Payment Transaction API is for payment related API calls.
     */
    fun paymentTransactionApi(context: Context): PaymentTransactionApi {
        return retrofit(context).create(PaymentTransactionApi::class.java)
    }

    /**
     * The TimeVerificationApi is for time verification API calls.
     */
    fun timeVerificationApi(context: Context): TimeVerificationApi {
        return retrofit(context).create(TimeVerificationApi::class.java)
    }

    /**
     * The RecordingApi is for recording related API calls.
     */
    fun recordingApi(context: Context): RecordingApi {
        return retrofit(context).create(RecordingApi::class.java)
    }

}
