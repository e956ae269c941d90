/*
 * Lets callers handle a failed network call as an ApiResult value rather than as a thrown
 * exception.
 */
package com.common.network

import com.data.model.ApiResult

object ApiCalls {
    /** Runs call; an exception it throws (no connection, an unreadable reply) becomes an Error. */
    suspend fun <T : Any> safeCall(call: suspend () -> ApiResult<T>): ApiResult<T> =
        try {
            call()
        } catch (e: Exception) {
            ApiResult.Error(e)
        }
}
