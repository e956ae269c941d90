package com.network.api

/** The API server's reply: code 200 on success, message, and the call's data. */
class ApiResponse<out T>(val code: Int, val message: String?, val data: T)
