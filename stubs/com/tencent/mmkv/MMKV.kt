// Stand-in for MMKV, whose native library loads on no JVM: initialize only, which the app calls
// and whose root folder it makes under the app's files.
package com.tencent.mmkv

import android.content.Context
import java.io.File

object MMKV {
    @JvmStatic
    fun initialize(context: Context): String {
        // MMKV also keeps this folder as the root for later instances; here the folder is only
        // made and its path returned.
        val root = File(context.filesDir, "mmkv")
        root.mkdirs()
        return root.absolutePath
    }
}
