/*
 * Sealed, so a when over a result must handle both Success and Error.
 */
package com.data.model

/** A call's outcome: the data on success, or the exception that stopped it. */
sealed class ApiResult<out T : Any> {
    class Success<out T : Any>(val data: T) : ApiResult<T>()
    class Error(val exception: Exception) : ApiResult<Nothing>()
}
