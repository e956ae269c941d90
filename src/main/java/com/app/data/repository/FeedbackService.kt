/*
 * Submits feedback and checks update status through a service built by ApiClient(2), with each
 * public method wrapping its private request in ApiCalls.safeCall. A response counts as success
 * only when its code is 200. Any other code becomes an ApiResult.Error holding an IOException with
 * the server message appended.
 */
package com.app.data.repository

import com.common.network.ApiCalls
import com.data.model.ApiResult
import com.data.model.FeedbackRequest
import com.data.model.VersionRequest
import com.data.model.VersionResponse
import com.network.api.ApiClient
import java.io.IOException

class FeedbackService {
    suspend fun feedback(bean: FeedbackRequest): ApiResult<String> = ApiCalls.safeCall { requestFeedback(bean) }

    private suspend fun requestFeedback(bean: FeedbackRequest): ApiResult<String> {
        // A new client and service are built on every request, and this class keeps no client
        // between calls.
        val response = ApiClient(2).createService().submitFeedback(bean)
        return if (response.code == 200) ApiResult.Success(response.data)
        else ApiResult.Error(IOException("Failed to get feedback" + response.message))
    }

    suspend fun getUpdateStatus(body: VersionRequest): ApiResult<VersionResponse> = ApiCalls.safeCall { updateStatus(body) }

    private suspend fun updateStatus(body: VersionRequest): ApiResult<VersionResponse> {
        val response = ApiClient(2).createService().checkUpdateStatus(body)
        return if (response.code == 200) ApiResult.Success(response.data)
        else ApiResult.Error(IOException("Failed to a" + response.message))
    }
}
