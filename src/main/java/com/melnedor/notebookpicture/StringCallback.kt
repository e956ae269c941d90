/*
 * Callback that receives a single string result, which may be null.
 */
package com.melnedor.notebookpicture

interface StringCallback {
    fun onResult(result: String?)
}
