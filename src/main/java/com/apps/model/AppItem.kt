package com.apps.model

import android.graphics.drawable.Drawable

/** A launchable installed app in the cooling grid: its icon and whether it is picked for cooling. */
class AppItem(val icon: Drawable, var isSelect: Boolean = true)
