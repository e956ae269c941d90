package com.stub.server

import android.net.Uri
import android.os.Looper
import com.jf.powersave.almighty.R
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The stand-in API server's own data file. */
val API_DATA = File("stubs/com/stub/server/api-data.json")

/** Starts the stand-in API server on the port of the app's api_base_url setting. */
fun startApiServer(data: File = API_DATA): ApiStubServer {
    // Uri.port is -1 when api_base_url names no port, and InetSocketAddress rejects that.
    val port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_base_url)).port
    return ApiStubServer(port, data).start()
}

/** Runs the main looper until done() holds (a network reply arrives), for up to 5 s. */
fun awaitMain(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
        // idle runs every task queued on the main looper, so callbacks posted there from other
        // threads run before done() is checked again.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
