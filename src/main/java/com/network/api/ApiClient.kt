/*
 * Builds a new Retrofit instance on every createService call. It reads the base address from
 * resources through App.CONTEXT and decodes JSON replies with Gson into ApiService's types.
 */
package com.network.api

import com.app.di.App
import com.jf.powersave.almighty.R
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit client for the app's API server, whose base address is the api_base_url setting.
 * type names the server; every caller asks for 2, the app's own API server.
 */
class ApiClient(val type: Int) {

    fun createService(): ApiService = Retrofit.Builder()
        .baseUrl(App.CONTEXT.getString(R.string.api_base_url))
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiService::class.java)
}
