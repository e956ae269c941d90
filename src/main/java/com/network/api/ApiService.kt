/*
 * Declares the server calls as suspend functions, so callers run them from a coroutine;
 * ApiClient.createService turns this interface into a working client, and Gson fills each reply's
 * data.
 */
package com.network.api

import com.data.model.FeedbackRequest
import com.data.model.ProtocolItem
import com.data.model.VersionRequest
import com.data.model.VersionResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/** The API server's calls; each answers an ApiResponse whose code 200 means success. */
interface ApiService {

    /**
     * The request goes as the JSON body; the reply's data is a plain string.
     */
    @POST("api/feedback")
    suspend fun submitFeedback(@Body body: FeedbackRequest): ApiResponse<String>

    /** The configuration stored under body.configKey (the version config for update checks). */
    @POST("api/config")
    suspend fun checkUpdateStatus(@Body body: VersionRequest): ApiResponse<VersionResponse>

    /** The agreement links, each with its protocolType. */
    @GET("api/protocols")
    suspend fun getProtocolList(): ApiResponse<List<ProtocolItem?>>
}
