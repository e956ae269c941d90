/*
 * Passes feedback straight to FeedbackService and returns its ApiResult unchanged, with no retry
 * and no error mapping.
 */
package com.data.repository

import com.app.data.repository.FeedbackService
import com.data.model.ApiResult
import com.data.model.FeedbackRequest

class FeedbackRepository(private val service: FeedbackService) {

    /** The server's reply text on success. */
    suspend fun submitFeedback(request: FeedbackRequest): ApiResult<String> = service.feedback(request)
}
