/*
 * Builds a device-information screen from a BatteryViewModel's LiveData plus one-time snapshots
 * taken in initView: model, OS release, RAM, storage, screen size, network type and addresses, and
 * CPU ABI. Two observers share batteryPercent, so the charging label reflects whatever percent the
 * last battery update stored. getNetworkState fills ipAddress and netmask as a side effect, so it
 * must run before those fields are displayed. The remaining helpers read system services,
 * /proc/meminfo, getprop and StatFs and return raw bytes or strings, which initView scales and
 * formats.
 */
package com.melnedor.battery.ui

import android.app.ActivityManager
import android.content.Context
import android.graphics.Point
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.Environment
import android.os.StatFs
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.util.Log

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.melnedor.app.base.BaseActivity
import com.galtanix.viewmodel.BatteryViewModel
import com.gyf.immersionbar.ImmersionBar
import com.jf.powersave.almighty.R
import com.common.util.PrefsHelper
import com.common.util.StatusBarHelper
import com.power.model.BatteryInfo
import com.power.model.ConnectionState

import kotlinx.android.synthetic.main.sj_activity_phone_detail.*

import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.SocketException
import java.text.DecimalFormat
import java.util.Collections
import kotlin.math.sqrt

class DeviceInfoActivity  : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.sj_activity_phone_detail
    }

    override fun initImmersionBar() {
        super.initImmersionBar()
        // statusBarDarkFont(false) keeps light status-bar icons over this screen's title bar.
        ImmersionBar.with(this)
            .statusBarDarkFont(false)
            .init()
    }


    /**
     * -1 acts as a sentinel, so the first BatteryInfo with any real percent passes the change
     * check in the battery observer.
     */
    private var batteryPercent = -1
    private var ipAddress = ""
    private var netmask= "0.0.0.0"

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarHelper.fitTitleBar(this, rl_com_title)
        PrefsHelper.put("isFirst1", true)

        val viewModel = ViewModelProviders.of(this).get(BatteryViewModel::class.java)

        viewModel.connectionState.observe(this, object : Observer<ConnectionState> {
            override fun onChanged(t: ConnectionState) {
                // The full-versus-charging choice reads batteryPercent from the latest battery
                // update; if no battery update has arrived yet it is still -1, so a connected
                // device shows the charging label.
                if (t.isConnected) {
                    if (batteryPercent == 100) {
                        tv_charging_state.text = "已充满"
                    } else {
                        tv_charging_state.text = "充电中"
                    }
                } else {
                    tv_charging_state.text = "放电中"
                }
            }
        })

        viewModel.batteryInfo.observe(this, object : Observer<BatteryInfo> {
            override fun onChanged(t: BatteryInfo) {
                // Voltage, temperature and technology refresh only when the percent changes; an
                // update with the same percent but a new temperature is ignored.
                if (batteryPercent != t.percent) {
                    batteryPercent = t.percent

                    tv_voltage.text = t.batteryVoltage
                    tv_temp.text = "${t.batteryTem}°C"
                    tv_percent.text = "${batteryPercent}%"
                    tv_technology.text = t.technology
                }
            }
        })


        iv_com_back.setOnClickListener {
            finish()
        }
        tv_model.text = android.os.Build.MODEL
        tv_system_version.text = "Android " + android.os.Build.VERSION.RELEASE
        // Bytes become binary gigabytes. For example, 32212254720 bytes / 1073741824 = 30.0, shown
        // as "30.0G".
        val availableStorage = getAvailableStorage() * 1.0f / (1024 * 1024 * 1024)
        tv_av_Memory.text = DecimalFormat("#.0").format(availableStorage)+"G"

        // Used RAM as a percentage of MemTotal. For example, total 4,000,000,000 and available
        // 1,000,000,000 give 3e9 * 100 / 4e9 = 75.0 and "75.0%".
        val percent =
            DecimalFormat("#.0").format((getTotalMemory() - getAvailableMemory()) * 100.0f / getTotalMemory())
        tv_used_Memory.text = "$percent%"


        showScreenSize()


        // Must run before the next two lines, because it is what stores ipAddress and netmask.
        tv_network_state.text = getNetworkState(this)
        tv_network_ip.text = if(ipAddress.isNullOrEmpty()) "0.0.0.0" else ipAddress
        tv_network_mask.text = if(netmask.isNullOrEmpty()) "0.0.0.0" else netmask

        tv_cpu.text = getCpuAbi()
        tv_cpu_count.text = Runtime.getRuntime().availableProcessors().toString()

        // Total RAM is divided by 1e9 (decimal gigabytes) with two decimals, so 4,000,000,000
        // bytes shows as "4.00G".
        tv_used_memory.text = DecimalFormat("#.00").format((1.0f*getTotalMemory()/1000000000))+"G"
        Log.e("123:",getTotalMemory().toString()+" == "+getAvailableStorage())
        // Reuses availableStorage from above; the total comes from getTotalStorage scaled by
        // 1024^3 in the same way.
        tv_av_tot_memory.text = "${DecimalFormat("#.0").format(availableStorage)}G可用; ${DecimalFormat("#.0").format(
            1.0f*getTotalStorage()/(1024 * 1024 * 1024))}G总共"
    }

    private fun getCpuAbi(): String {
        var type = "armeabi"
        try {
            // Runs the getprop command and reads only its first output line.
            val process: Process = Runtime.getRuntime().exec("getprop ro.product.cpu.abi")
            val br = BufferedReader(InputStreamReader(process.inputStream))
            val cpu = br.readLine()
            br.close()
            process.destroy()
            // "x86_64" is tested before "x86". Any exception, including a null line, leaves
            // "armeabi".
            type = if (cpu.contains("x86_64")) {
                "x86_64"
            } else if (cpu.contains("x86")) {
                "x86"
            } else if (cpu.contains("armeabi-v7a")) {
                "armeabi-v7a"
            } else if (cpu.contains("arm64-v8a")) {
                "arm64-v8a"
            } else {
                "armeabi"
            }
        } catch (ex: Exception) {
        }
        return type
    }
    private fun getNetworkState(context: Context): String {
        val connManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        var netType = "无网络"
        val networkInfo = connManager.activeNetworkInfo
        // With no active or available network, the no-network label is returned and ipAddress and
        // netmask keep their previous values.
        if (networkInfo == null || !networkInfo.isAvailable) {
            return netType
        }
        // 判断WIFI
        val wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        if (null != wifiInfo) {
            val state = wifiInfo.state
            if (null != state) {
                // A WiFi network that is either connected or still connecting is reported as
                // "WiFi", and the method returns before the mobile and telephony checks run.
                if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
                    netType = "WiFi"

                    val wifiManager =
                        context.getSystemService(Context.WIFI_SERVICE) as WifiManager
                    val connectionInfo = wifiManager.connectionInfo
                    // WifiManager reports the IPv4 address as an int with the first octet in the
                    // low byte; formatIp unpacks it in that order.
                    val address =formatIp(connectionInfo.ipAddress)
                    val mask =formatIp(wifiManager.dhcpInfo.netmask)
                    ipAddress = address
                    netmask = mask

                    return netType
                }
            }
        }
        // 判断移动网络
        val mobileInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
        if (null != mobileInfo) {
            if (mobileInfo.isConnected) {
                // Mobile data has no DHCP info here, so the address is taken by scanning the
                // network interfaces instead.
                val ip =getLocalIpAddress()
                ipAddress = ip
            }
        }
        // 获取2G3G4G5G
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        if (null != tm) {
            // The label now depends only on the radio technology, not on which network is active;
            // an unlisted type falls back to the no-network label.
            when (tm.networkType) {
                TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_GPRS -> netType =
                    "2G"
                TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_HSPAP, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_B -> netType =
                    "3G"
                // 19: LTE_CA (hidden constant)
                TelephonyManager.NETWORK_TYPE_LTE, 19 -> netType = "4G"
                TelephonyManager.NETWORK_TYPE_NR -> netType = "5G"
                else -> netType = "无网络"
            }
        }
        return netType
    }

    /**
     * Returns the first non-loopback IPv4 address in interface enumeration order, or "" if none is
     * found or the enumeration throws SocketException.
     */
    private fun getLocalIpAddress(): String {
        try {
            val interfaces = Collections.list(NetworkInterface.getNetworkInterfaces())
            for (networkInterface in interfaces) {
                val addresses = Collections.list(networkInterface.inetAddresses)
                for (ipAddress in addresses) {
                    if (!ipAddress.isLoopbackAddress && ipAddress is Inet4Address) {
                        return ipAddress.hostAddress.toString()
                    }
                }
            }
        } catch (ex: SocketException) {

        }
        return ""
    }


    private fun formatIp(i: Int): String {
        return (i and 0xFF).toString() + "." +
                ((i shr 8) and 0xFF) + "." +
                ((i shr 16) and 0xFF) + "." +
                (i shr 24 and 0xFF)
    }

    private fun showScreenSize() {
        val outMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(outMetrics)
        val point = Point()
        windowManager.defaultDisplay.getSize(point)
        val widthPixels = point.x
        val heightPixels = point.y

        // Int pixels divided by Float dpi gives physical inches per axis.
        val xd:Double = (widthPixels / outMetrics.xdpi).toDouble()
        val yd:Double = (heightPixels / outMetrics.ydpi).toDouble()

        // The diagonal comes from Pythagoras. For example, 1080 px at 400 dpi is 2.7 in and 2340
        // px at 400 dpi is 5.85 in; sqrt(7.29 + 34.2225) ≈ 6.44, shown as "6.4IN".
        val screenInches = sqrt(xd*xd+yd*yd)
        val sizeStr = "${DecimalFormat("#.0").format(screenInches)}IN"
        tv_size.text = sizeStr
        // Height is written first, so a portrait 1080x2340 screen shows "2340*1080".
        tv_wh.text = "${heightPixels}*$widthPixels"
    }

    /**
     * 获取可用内存大小 Byte
     */
    private fun getAvailableMemory(): Long {
        // availMem is the system's count of memory currently available, in bytes.
        val am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        am.getMemoryInfo(memoryInfo)
        return memoryInfo.availMem
    }

    /**
     * 获取总内存大小
     */
    private fun getTotalMemory(): Long {
        val filePath = "/proc/meminfo"
        // Stays 0 if reading the file throws IOException.
        var totalMemory: Long = 0
        try {
            val localFileReader = FileReader(filePath)
            val localBufferedReader = BufferedReader(
                localFileReader, 8192
            )
            //total Memory
            val line = localBufferedReader.readLine()
            // Only the first line is read, which is expected to be the MemTotal entry. For
            // example, "MemTotal:  3891240 kB" splits into ["MemTotal:", "3891240", "kB"].
            val array =line.split(Regex("\\s+"))
            if (array.size > 1) {
                // The value is in kB, so 3891240 * 1024 = 3984629760 bytes.
                totalMemory = array[1].toLong() * 1024
            }
            localBufferedReader.close()
        } catch (localIOException: IOException) {
        }
        return totalMemory
    }

    fun getAvailableStorage(): Long {
        // Measures the internal data partition from Environment.getDataDirectory, not external
        // storage.
        val sdcard = Environment.getDataDirectory()
        // 获取文件系统状态统计信息
        val stat = StatFs(sdcard.path)
        // 获取空闲数据块的数量
        val availableBlocks = stat.availableBlocks

        // 获取单个数据块的大小
        val size = stat.blockSize.toLong()
        // Free bytes are the block size times the blocks available to the app. For example, 4096 *
        // 7864320 = 32212254720.
        return size * availableBlocks
    }

    fun getTotalStorage(): Long {
        val sdcard = Environment.getDataDirectory()
        val stat = StatFs(sdcard.path)
        // Uses every block on the partition, including used ones, to give the partition's full
        // capacity.
        val blockCount = stat.blockCount.toLong()
        val size = stat.blockSize.toLong()
        return size * blockCount
    }

}
