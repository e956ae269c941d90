/*
 * Wraps one image resource id, used for grid cells and save results.
 */
package com.melnedor.notebookpicture

class PictureItem(val imageRes: Int = 0)
