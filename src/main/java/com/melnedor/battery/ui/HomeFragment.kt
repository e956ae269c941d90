/*
 * Shows the device's battery state on the home screen and checks for an app update. Battery
 * readings from BatteryViewModel are cached in batteryLevel, which drives the percentage text and
 * icon. Each charger-connection emission turns that cached level into a charge-time or run-time
 * estimate, so estimates appear only once a battery reading has arrived. Four header views are
 * bound to open detail activities. Separately, a Koin-provided VersionViewModel is asked for
 * version config, and its response is parsed with Gson to decide whether to show an UpdateDialog.
 */
package com.melnedor.battery.ui

import android.content.Intent
import android.os.Build
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.galtanix.viewmodel.BatteryViewModel
import com.galtanix.viewmodel.VersionViewModel
import com.galtanix.viewmodel.base.BaseViewModel
import com.melnedor.app.base.BaseFragment
import com.google.gson.Gson
import com.jf.powersave.almighty.R
import com.common.util.Analytics
import com.common.util.AppVersionUtil
import com.devicekit.battery.BatteryStatus
import com.common.util.ChannelUtil
import com.common.util.PrefsHelper
import com.common.util.VersionChecker
import com.common.util.ViewClickHelper
import com.widget.dialog.UpdateDialog
import com.power.model.BatteryInfo
import com.power.model.ConnectionState
import com.data.model.VersionInfo
import com.data.model.VersionRequest
import com.data.model.VersionResponse
import kotlin.math.abs
import org.koin.androidx.viewmodel.ext.android.getViewModel

class HomeFragment : BaseFragment() {

    /**
     * Last percentage shown; -1 means no battery reading has arrived yet, and refreshChargeTime
     * then shows nothing.
     */
    private var batteryLevel = -1

    /**
     * Holds the most recently shown update dialog; each qualifying version response replaces it
     * with a new one.
     */
    private var updateDialog: UpdateDialog? = null

    /**
     * Supplies the base class with the Koin-provided VersionViewModel, which requestVersionInfo
     * and observeVersionUpdate cast back to its concrete type.
     */
    override fun getViewModel(): BaseViewModel = getKoinViewModel()

    override fun observeData() {
        PrefsHelper.put("isFirst1", true)
        // Battery data comes from the platform ViewModel provider, unlike the version model, which
        // comes from Koin.
        val vm = ViewModelProviders.of(this).get(BatteryViewModel::class.java)
        vm.connectionState.observe(this, object : Observer<ConnectionState> {
            override fun onChanged(o: ConnectionState?) {
                onConnectionChanged(o)
            }

            private fun onConnectionChanged(state: ConnectionState?) {
                // The emission is expected to be non-null; the !! throws otherwise.
                val status = state!!
                // The time estimate is refreshed on every emission, even a repeated one.
                refreshChargeTime(status.isConnected)
            }

        })
        vm.batteryInfo.observe(this, object : Observer<BatteryInfo> {
            override fun onChanged(o: BatteryInfo) {
                onBatteryChanged(o)
            }

            fun onBatteryChanged(info: BatteryInfo) {
                // The view is redrawn only when the percentage changes, but every emission is
                // recorded through Analytics with the current time.
                if (batteryLevel != info.percent) {
                    batteryLevel = info.percent
                    updateBatteryView(info)
                }
                Analytics.record(System.currentTimeMillis(), info.percent)
            }
        })

        // Each block binds one header view to the activity it opens; requireView() means this must
        // run after the fragment's view exists.
        run {
            val v: ImageView = requireView().findViewById(R.id.iv_home_wdgj)
            ViewClickHelper.bindClick(v, object : ViewClickHelper.ClickAction {
                override fun onClick() {
                    startActivity(Intent(requireActivity(), BatteryLifeWarnActivity::class.java))
                }
            })
        }
        run {
            val v: ImageView = requireView().findViewById(R.id.iv_home_dcyj)
            ViewClickHelper.bindClick(v, object : ViewClickHelper.ClickAction {
                override fun onClick() {
                    startActivity(Intent(requireActivity(), BatteryHealthActivity::class.java))
                }
            })
        }
        run {
            val v: LinearLayout = requireView().findViewById(R.id.ll_home_cdjl)
            ViewClickHelper.bindClick(v, object : ViewClickHelper.ClickAction {
                override fun onClick() {
                    startActivity(Intent(requireActivity(), ChargingHistoryActivity::class.java))
                }
            })
        }
        run {
            val v: LinearLayout = requireView().findViewById(R.id.ll_home_sjxx)
            ViewClickHelper.bindClick(v, object : ViewClickHelper.ClickAction {
                override fun onClick() {
                    startActivity(Intent(requireActivity(), DeviceInfoActivity::class.java))
                }
            })
        }
    }

    /**
     * Pushes the temperature to the BatteryStatus singleton, then shows the percent and picks an
     * icon from batteryLevel, which the caller has just set to info.percent.
     */
    private fun updateBatteryView(info: BatteryInfo) {
        BatteryStatus.getInstance().updateTemperature(info.batteryTem)
        val tv: TextView = requireView().findViewById(R.id.tv_electricity_top)
        tv.setText("${info.percent}")
        val level = batteryLevel
        // Bands are 0–4, 5–20, 21–50, 51–95 and above 95, so 50 gets ic_battery_two and 51 gets
        // ic_battery_three; a negative level leaves the icon unchanged.
        if (level >= 0 && level < 5) {
            requireView().findViewById<ImageView>(R.id.iv_electricity).setImageResource(R.mipmap.ic_battery)
        } else if (level >= 5 && level <= 20) {
            requireView().findViewById<ImageView>(R.id.iv_electricity).setImageResource(R.mipmap.ic_battery_one)
        } else if (level > 20 && level <= 50) {
            requireView().findViewById<ImageView>(R.id.iv_electricity).setImageResource(R.mipmap.ic_battery_two)
        } else if (level > 50 && level <= 95) {
            requireView().findViewById<ImageView>(R.id.iv_electricity).setImageResource(R.mipmap.ic_battery_three)
        } else if (level > 95) {
            requireView().findViewById<ImageView>(R.id.iv_electricity).setImageResource(R.mipmap.ic_battery_four)
        }
    }

    /**
     * Writes each estimate twice: to tv_time with surrounding text, and bare to tv_time1.
     */
    private fun refreshChargeTime(charging: Boolean) {
        if (batteryLevel==-1) {
            return
        }
        // Below Lollipop the time views are left untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Estimates assume 10 minutes per percent of charge
            if (charging) {
                if (batteryLevel == 100) {
                    requireView().findViewById<TextView>(R.id.tv_time).setText("已充满")
                    requireView().findViewById<TextView>(R.id.tv_time1).setText("已充满")
                } else {
                    // Remaining percent times 10 minutes, in hours: at 73 percent, 27 * 10 / 60 =
                    // 4.5, shown as 4 hours 30 minutes.
                    requireView().findViewById<TextView>(R.id.tv_time).setText("预计需要" + formatHours((100 - batteryLevel) * 10.0f / 60) + "充满")
                    requireView().findViewById<TextView>(R.id.tv_time1).setText(formatHours((100 - batteryLevel) * 10.0f / 60))
                }
            } else if (batteryLevel == 100) {
                requireView().findViewById<TextView>(R.id.tv_time).setText("已充满")
                requireView().findViewById<TextView>(R.id.tv_time1).setText("已充满")
            } else {
                // Run time uses the current percent: at 45, 450 / 60 = 7.5 hours, shown as 7 hours
                // 30 minutes.
                requireView().findViewById<TextView>(R.id.tv_time).setText("预计可用" + formatHours(batteryLevel * 10.0f / 60))
                requireView().findViewById<TextView>(R.id.tv_time1).setText(formatHours(batteryLevel * 10.0f / 60))
            }
        }
    }

    /**
     * Splits fractional hours into whole hours and minutes, truncating rather than rounding, so
     * 2.99 hours gives 2 hours 59 minutes; abs drops any sign.
     */
    private fun formatHours(time: Float): String {
        val hours = time.toInt()
        return abs(hours).toString() + "小时" + abs(((time - hours) * 60.0f).toInt()) + "分钟"
    }

    override fun getLayoutId(): Int {
        return R.layout.sj_fragment_home_new
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Builds a version request from a fixed app source, a fixed config key and the install
     * channel, then hands it to the VersionViewModel; the reply arrives through the observer
     * registered in observeVersionUpdate.
     */
    override fun requestVersionInfo() {
        val vm = getViewModel() as VersionViewModel
        val request = VersionRequest()
        request.appSource = "qnxfzs"
        request.channelName = ChannelUtil.getChannel(requireActivity())
        request.configKey = "version_message_info"
        vm.requestVersion(request)
    }

    override fun observeVersionUpdate() {
        val vm = getViewModel() as VersionViewModel

        vm.versionResponse.observe(this, object : Observer<VersionResponse> {
            override fun onChanged(t: VersionResponse?) {
                onVersionChanged(t)
            }

            private fun onVersionChanged(response: VersionResponse?) {
                // The config value is parsed before the status check, and response!! requires a
                // non-null emission.
                val info = Gson().fromJson(response!!.configValue, VersionInfo::class.java)
                // Only a status of 1 with a parsed versionId goes on to the version comparison.
                if (response.status != 1 || info == null || info.versionId == null) {
                    return
                }
                val appVersion = AppVersionUtil.getVersionName()
                val versionId = info.versionId!!
                // The dialog appears only when VersionChecker.isNewer returns true for the
                // installed version name and the remote versionId; mustUpdate is passed through to
                // UpdateDialog unchanged.
                if (VersionChecker.isNewer(appVersion, versionId)) {
                    updateDialog = UpdateDialog(
                        requireActivity(),
                        info.versionId,
                        info.versionBody,
                        info.downloadUrl,
                        info.mustUpdate
                    )
                    updateDialog!!.show()
                }
            }
        })
    }

    /**
     * Resolves VersionViewModel through Koin's getViewModel extension for this fragment.
     */
    fun getKoinViewModel(): VersionViewModel = getViewModel<VersionViewModel>()

}
