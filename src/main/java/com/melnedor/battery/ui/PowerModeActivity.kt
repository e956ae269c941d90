/*
 * Presents four power-saving mode rows, each gated behind the system permission to modify
 * settings, and writes the chosen mode's system and preference values. A tap goes to chooseMode,
 * which passes its follow-up step to requestWriteSettings. That step runs at once when permission
 * is held; otherwise it is kept in pendingAction and replayed from onActivityResult (request code
 * 999) after the permission screen returns. Mode 1 opens a separate activity whose return (code
 * 1002) is applied as mode 1, while modes 2 to 4 open a dialog whose selection is applied
 * directly. applyMode stores "mode_type", and updateModeSelection reads it back to mark the
 * matching mode image.
 */
package com.melnedor.battery.ui

import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.melnedor.app.base.BaseActivity
import com.jf.powersave.almighty.R
import com.common.util.PrefsHelper
import com.common.util.StatusBarHelper
import com.common.util.ToastUtil
import com.common.util.ViewClickHelper
import com.widget.dialog.ModeSelectDialog
import com.widget.dialog.PermissionDialog
import com.app.di.App

class PowerModeActivity : BaseActivity() {
    /**
     * Holds the last action given to requestWriteSettings so it can be replayed after the
     * permission screen returns; it is overwritten on every request, so only the most recent tap
     * is replayed.
     */
    private var pendingAction: (() -> Unit)? = null
    override fun initView(savedInstanceState: Bundle?) {
        val rlTop = findViewById<RelativeLayout>(R.id.rl_top)
        StatusBarHelper.fitTitleBar(this, rlTop)
        StatusBarHelper.setLightMode(this)
        // Sets the "isFirst1" preference to true every time this screen's view is built.
        PrefsHelper.put("isFirst1", true)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }

    override fun initData() {
        ViewClickHelper.bindClick(findViewById<LinearLayout>(R.id.ll_mode1), object : ViewClickHelper.ClickAction {
            override fun onClick() {
                chooseMode(1)
            }
        })
        ViewClickHelper.bindClick(findViewById<LinearLayout>(R.id.ll_mode2), object : ViewClickHelper.ClickAction {
            override fun onClick() {
                chooseMode(2)
            }
        })
        ViewClickHelper.bindClick(findViewById<LinearLayout>(R.id.ll_mode3), object : ViewClickHelper.ClickAction {
            override fun onClick() {
                chooseMode(3)
            }
        })
        ViewClickHelper.bindClick(findViewById<LinearLayout>(R.id.ll_mode4), object : ViewClickHelper.ClickAction {
            override fun onClick() {
                chooseMode(4)
            }
        })
        // Refreshes the selected images from the stored "mode_type", so the screen opens showing
        // the previously applied mode.
        updateModeSelection()
    }

    /**
     * Runs action immediately when this app may write system settings. Otherwise, once "isRefuse"
     * is true, it only shows a toast and never shows the dialog again. Before that, a
     * PermissionDialog either opens the write-settings screen for this package or, on cancel, sets
     * "isRefuse".
     */
    private fun requestWriteSettings(action: (() -> Unit)?) {
        pendingAction = action
        val canWrite = Settings.System.canWrite(App.CONTEXT)
        if (canWrite) {
            action?.invoke()
        } else {
            if (PrefsHelper.getBoolean("isRefuse")) {
                ToastUtil.show("请到设置-应用-权限管理中开启修改系统设置权限")
                return
            }
            val dialog = PermissionDialog(this)
            dialog.setOnPermissionListener(object : PermissionDialog.OnPermissionListener {
                override fun onConfirm() {
                    val permissionIntent = Intent(
                        Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:" + packageName)
                    )
                    // Request code 999 is the one onActivityResult matches to re-check the
                    // permission and run pendingAction.
                    startActivityForResult(permissionIntent, 999)
                }

                override fun onCancel() {
                    PrefsHelper.put("isRefuse", true)
                }
            })
            dialog.show()
        }
    }

    override fun getLayoutId(): Int = R.layout.sj_activity_mode

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is ignored here; only the fresh canWrite check decides whether pendingAction
        // runs.
        if (requestCode == 999) {
            if (Settings.System.canWrite(App.CONTEXT)) {
                pendingAction?.invoke()
            } else {
                ToastUtil.show("此功能需要开启权限才可使用")
            }
        } else if (requestCode == 1002) {
            applyMode(1)
        }
    }

    /**
     * A type outside 1 to 4 matches no branch and does nothing.
     */
    private fun chooseMode(type: Int) {
        when (type) {
            1 -> {
                requestWriteSettings {
                    startActivityForResult(
                        Intent(this, PowerModeCustomActivity::class.java),
                        1002
                    )
                }
            }
            2, 3, 4 -> {
                requestWriteSettings {
                    // The dialog receives the tapped row's type, but the mode applied is whatever
                    // its listener reports, which need not equal type.
                    val dialog = ModeSelectDialog(this, type)
                    dialog.setOnSelectListener(object : ModeSelectDialog.OnSelectListener {
                        override fun onSelect(mode: Int) {
                            applyMode(mode)
                        }
                    })
                    dialog.show()

                }
            }
        }
    }

    /**
     * Stores the mode first, so the closing updateModeSelection reflects it even for a mode with
     * no branch. Modes 2, 3 and 4 all set "synchro" and "bluetooth" to false, turn off
     * auto-rotation and record "screen_rotation" as false. They differ only in brightness handling
     * and "shock".
     */
    private fun applyMode(mode: Int) {
        PrefsHelper.put("mode_type", mode)
        when (mode) {
            2 -> {
                Settings.System.putInt(
                    contentResolver,
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
                )
                PrefsHelper.put("light_level", 4)
                // The only difference between mode 2 and mode 3 is that mode 2 stores "shock" as
                // true.
                PrefsHelper.put("shock", true)
                PrefsHelper.put("synchro", false)
                PrefsHelper.put("bluetooth", false)
                Settings.System.putInt(
                    contentResolver,
                    Settings.System.ACCELEROMETER_ROTATION,
                    0
                )
                PrefsHelper.put("screen_rotation", false)
                // Location is not changed by a settings write here. When the GPS provider is
                // enabled, the location settings screen is opened instead; when it is disabled,
                // nothing is opened.
                val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
                val gpsStatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                if (gpsStatus) {
                    val intent = Intent()
                    intent.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
                    startActivityForResult(intent, 1001)
                }
            }
            3 -> {
                Settings.System.putInt(
                    contentResolver,
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
                )
                PrefsHelper.put("light_level", 4)
                PrefsHelper.put("shock", false)
                PrefsHelper.put("synchro", false)
                PrefsHelper.put("bluetooth", false)
                Settings.System.putInt(
                    contentResolver,
                    Settings.System.ACCELEROMETER_ROTATION,
                    0
                )
                PrefsHelper.put("screen_rotation", false)
                val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
                val gpsStatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                if (gpsStatus) {
                    val intent = Intent()
                    intent.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
                    startActivityForResult(intent, 1001)
                }
            }
            4 -> {
                // Mode 4 is the only mode that switches brightness to manual and writes a fixed
                // brightness value. It stores "light_level" as 0 instead of 4.
                Settings.System.putInt(
                    contentResolver,
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL
                )
                Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, 63)
                PrefsHelper.put("light_level", 0)
                PrefsHelper.put("shock", false)
                PrefsHelper.put("synchro", false)
                PrefsHelper.put("bluetooth", false)
                Settings.System.putInt(
                    contentResolver,
                    Settings.System.ACCELEROMETER_ROTATION,
                    0
                )
                PrefsHelper.put("screen_rotation", false)
                val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
                val gpsStatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                if (gpsStatus) {
                    val intent = Intent()
                    intent.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
                    startActivityForResult(intent, 1001)
                }
            }
        }
        updateModeSelection()
    }

    /**
     * Each image is selected only when the stored "mode_type" equals its number, so at most one is
     * marked. A value outside 1 to 4 leaves all four unselected.
     */
    private fun updateModeSelection() {
        findViewById<ImageView>(R.id.image_mode1).isSelected =
            PrefsHelper.get("mode_type") == 1
        findViewById<ImageView>(R.id.image_mode2).isSelected =
            PrefsHelper.get("mode_type") == 2
        findViewById<ImageView>(R.id.image_mode3).isSelected =
            PrefsHelper.get("mode_type") == 3
        findViewById<ImageView>(R.id.image_mode4).isSelected =
            PrefsHelper.get("mode_type") == 4
    }
}
