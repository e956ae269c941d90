/*
 * Lets the user set up a custom power mode with a brightness bar and a row of toggle buttons.
 * Their states are kept in PrefsHelper, and brightness and rotation are also written to
 * Settings.System. Each toggle reads its stored flag, writes the opposite and marks its button
 * selected to match, so the flag and the button move together. Location works differently: its
 * button opens the system location settings, and its state is read from the GPS provider when the
 * user returns and in refreshSwitches. initData calls refreshSwitches to set every control from
 * saved values.
 */
package com.melnedor.battery.ui

import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Bundle
import android.os.Vibrator
import android.provider.Settings
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import com.melnedor.app.base.BaseActivity
import com.jf.powersave.almighty.R
import com.common.util.PrefsHelper
import com.common.util.StatusBarHelper
import com.common.util.ViewClickHelper

class PowerModeCustomActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.sj_activity_mode_custom
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarHelper.fitTitleBar(this, findViewById<RelativeLayout>(R.id.rl_top))
        StatusBarHelper.setLightMode(this)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        findViewById<SeekBar>(R.id.seekbar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // fromUser is not checked, so progress set from code, as in refreshSwitches, also
            // changes the system brightness and the stored level.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // The far end of the bar switches to automatic brightness (stored as level 4)
                if (progress == 255) {
                    PrefsHelper.put("light_level", 4)

                    // Settings.System writes need the app to hold the write-settings permission;
                    // without it putInt throws SecurityException.
                    Settings.System.putInt(
                        contentResolver,
                        Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
                    )
                } else {
                    // In automatic mode the system would adjust the brightness itself, so manual
                    // mode is written before the value.
                    Settings.System.putInt(
                        contentResolver,
                        Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL
                    )
                    Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, progress)

                    // Levels split the manual range into bands of 64: progress 100 gives 100 / 64
                    // = 1, and 254 gives 3. Each level comes back unchanged through
                    // refreshSwitches, since 127 / 64 = 1 and 254 / 64 = 3.
                    PrefsHelper.put("light_level", progress / 64)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })

        ViewClickHelper.bindClick(findViewById<ImageButton>(R.id.iv_check_2), object : ViewClickHelper.ClickAction {
            override fun onClick() {
                val isShock = PrefsHelper.getBoolean("shock")
                // The phone vibrates only when the flag goes from off to on, which gives feedback
                // for switching it on; turning it off is silent.
                if (!isShock) {
                    val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                    vibrator.vibrate(1500)
                }

                PrefsHelper.put("shock", !isShock)
                findViewById<ImageButton>(R.id.iv_check_2).isSelected = !isShock
            }
        })

        ViewClickHelper.bindClick(findViewById<ImageButton>(R.id.iv_check_3), object : ViewClickHelper.ClickAction {
            override fun onClick() {
                // The synchro and bluetooth toggles only change the stored flag and the button; no
                // system setting is written for them here.
                val isSynchro = PrefsHelper.getBoolean("synchro")
                PrefsHelper.put("synchro", !isSynchro)
                findViewById<ImageButton>(R.id.iv_check_3).isSelected = !isSynchro
            }
        })

        ViewClickHelper.bindClick(findViewById<ImageButton>(R.id.iv_check_4), object : ViewClickHelper.ClickAction {
            override fun onClick() {
                val isBluetooth = PrefsHelper.getBoolean("bluetooth")
                PrefsHelper.put("bluetooth", !isBluetooth)
                findViewById<ImageButton>(R.id.iv_check_4).isSelected = !isBluetooth
            }
        })

        ViewClickHelper.bindClick(findViewById<ImageButton>(R.id.iv_check_5), object : ViewClickHelper.ClickAction {
            override fun onClick() {
                val isScreenRotation = PrefsHelper.getBoolean("screen_rotation")
                // Auto-rotate follows the stored flag, not the current system value: 1 turns
                // rotation on and 0 turns it off.
                if (!isScreenRotation) {
                    Settings.System.putInt(contentResolver, Settings.System.ACCELEROMETER_ROTATION, 1)
                } else {
                    Settings.System.putInt(contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0)
                }
                PrefsHelper.put("screen_rotation", !isScreenRotation)
                findViewById<ImageButton>(R.id.iv_check_5).isSelected = !isScreenRotation
            }
        })

        ViewClickHelper.bindClick(findViewById<ImageButton>(R.id.iv_check_6), object : ViewClickHelper.ClickAction {
            override fun onClick() {
                val intent = Intent()
                intent.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
                // Nothing is stored for location; request code 1001 links the return from settings
                // to onActivityResult.
                startActivityForResult(intent, 1001)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // resultCode is not checked; whatever the user did in settings, the button shows whether
        // the GPS provider is on after they come back.
        if (requestCode == 1001) {
            val locationManager =
                getSystemService(Context.LOCATION_SERVICE) as LocationManager
            val isGpsProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)

            findViewById<ImageButton>(R.id.iv_check_6).isSelected = isGpsProviderEnabled
        }
    }


    override fun initData() {
        refreshSwitches()
    }

    /**
     * Rebuilds every control from stored flags, except location, which is read from the system.
     */
    private fun refreshSwitches() {
        val lightLevel = PrefsHelper.getInt("light_level")
        if (lightLevel == 4) {
            val seekBar = findViewById<SeekBar>(R.id.seekbar)
            seekBar.progress = 255
        } else {
            val seekBar = findViewById<SeekBar>(R.id.seekbar)
            // This turns a level back into the top of its band. For example, level 1 gives (1 + 1)
            // * 64 - 1 = 127; level 3 stops at 254, below the automatic end.
            seekBar.progress = minOf((lightLevel + 1) * 64 - 1, 254)
        }
        // This stores whatever getInt returned, including its default when no level has been saved
        // yet.
        PrefsHelper.put("light_level", lightLevel)
        findViewById<ImageButton>(R.id.iv_check_2).isSelected = PrefsHelper.getBoolean("shock")
        findViewById<ImageButton>(R.id.iv_check_3).isSelected = PrefsHelper.getBoolean("synchro")
        findViewById<ImageButton>(R.id.iv_check_4).isSelected = PrefsHelper.getBoolean("bluetooth")
        findViewById<ImageButton>(R.id.iv_check_5).isSelected = PrefsHelper.getBoolean("screen_rotation")

        val locationManager =
            getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val isGpsProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)

        findViewById<ImageButton>(R.id.iv_check_6).isSelected = isGpsProviderEnabled
    }
}
