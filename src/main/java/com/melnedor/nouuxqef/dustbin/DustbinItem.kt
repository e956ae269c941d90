/*
 * Holds one entry's mutable numeric id and text content.
 */
package com.melnedor.nouuxqef.dustbin

class DustbinItem(var id: Int = 0, var content: String? = "")
