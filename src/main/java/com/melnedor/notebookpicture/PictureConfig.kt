/*
 * Mutable holder for an icon, child ids, two titles and an optional picture.
 */
package com.melnedor.notebookpicture

class PictureConfig(
    var iconRes: Int = 0,
    var childIds: IntArray? = null,
    var title: String? = "",
    var subtitle: String? = "",
    var picture: PictureItem? = null,
)
