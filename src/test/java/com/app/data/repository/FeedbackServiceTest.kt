/*
 * Runs the update check and feedback calls against a local API server that startApiServer starts
 * before each test. tearDown stops the server and Koin, so each test begins fresh. One test goes
 * through the VersionViewModel taken from Koin; the other calls FeedbackService directly and
 * checks how non-success replies and a refused connection come back as ApiResult.Error.
 */
package com.app.data.repository

import com.data.model.ApiResult
import com.data.model.FeedbackRequest
import com.data.model.VersionInfo
import com.data.model.VersionRequest
import com.galtanix.viewmodel.VersionViewModel
import com.google.gson.Gson
import com.stub.server.ApiStubServer
import com.stub.server.awaitMain
import com.stub.server.startApiServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import java.net.ConnectException

@RunWith(RobolectricTestRunner::class)
class FeedbackServiceTest {

    private lateinit var server: ApiStubServer

    @Before
    fun setUp() {
        server = startApiServer()
    }

    @After
    fun tearDown() {
        server.stop()
        stopKoin()
    }

    @Test
    fun versionCheckComesFromTheServer() {
        val vm = GlobalContext.get().get<VersionViewModel>()
        vm.requestVersion(VersionRequest().apply { configKey = "version_message_info" })
        // The reply arrives asynchronously; awaitMain waits until versionResponse holds it.
        awaitMain { vm.versionResponse.value != null }
        val response = vm.versionResponse.value!!
        assertEquals(1, response.status)
        // configValue is itself a JSON string, decoded again with Gson to read the version number.
        assertEquals("1.0.1", Gson().fromJson(response.configValue, VersionInfo::class.java).versionId)
    }

    @Test
    fun otherCodesAndFailuresBecomeErrors() = runBlocking {
        val service = FeedbackService()
        val unknown = service.getUpdateStatus(VersionRequest().apply { configKey = "no_such_key" })
        // Each error message is the service's own prefix followed directly by the server's
        // message, with nothing between them.
        assertEquals("Failed to aunknown configKey: no_such_key", (unknown as ApiResult.Error).exception.message)
        val empty = service.feedback(FeedbackRequest())
        assertEquals("Failed to get feedbackcontent is required", (empty as ApiResult.Error).exception.message)

        // With the server stopped, the next call cannot connect, and the ConnectException itself
        // comes back inside the error rather than wrapped in another type.
        server.stop()
        val down = service.feedback(FeedbackRequest().apply { content = "电池不耐用" })
        assertTrue((down as ApiResult.Error).exception is ConnectException)
    }
}
