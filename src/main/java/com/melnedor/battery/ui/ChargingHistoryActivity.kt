/*
 * Shows the current battery level with an estimated time to full or time remaining, plus a month
 * calendar grid. Two LiveData observers from BatteryViewModel share the percent and connected
 * fields. The battery observer stores and draws the percent, and the connection observer reads the
 * stored percent to build the time text. initViews also lays out the current month as a
 * seven-column grid of day numbers.
 */
package com.melnedor.battery.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melnedor.app.base.BaseActivity
import com.galtanix.viewmodel.BatteryViewModel
import com.common.util.Analytics
import com.common.util.PrefsHelper
import com.common.util.StatusBarHelper
import com.custom.view.BatteryProgressView
import com.history.adapter.HistoryAdapter
import com.jf.powersave.almighty.R
import com.power.model.BatteryInfo
import com.power.model.ConnectionState
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import kotlin.math.abs

class ChargingHistoryActivity : BaseActivity() {
    /**
     * Starts at -1 so the first BatteryInfo always differs and triggers a redraw.
     */
    private var percent = -1
    private var connected: Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.sj_activity_charging_history
    }

    override fun initViews(savedInstanceState: Bundle?) {
        StatusBarHelper.fitTitleBar(this, findViewById(R.id.rl_top))
        StatusBarHelper.setLightMode(this)

        // Written every time this screen is initialised, not only on the first visit.
        PrefsHelper.put("isFirst1", true)

        val viewModel = ViewModelProviders.of(this).get(BatteryViewModel::class.java)
        viewModel.connectionState.observe(this, object : Observer<ConnectionState> {
            override fun onChanged(t: ConnectionState?) {
                // The time text changes only on connection events, using whatever percent was last
                // stored; battery updates alone leave it as is.
                connected = t!!.isConnected
                // estimates assume 10 minutes per percent
                if(connected){
                    if(percent==100){
                        findViewById<TextView>(R.id.tv_time).text = "已充满"
                    }else{
                        // At 40% while charging, (100-40)*10/60 = 10.0 hours, shown as 10 hours 0
                        // minutes.
                        findViewById<TextView>(R.id.tv_time).text = "预计需要"+formatDuration((100 - percent) * 10f / 60)+"充满"

                    }
                }else{
                    if(percent==100){
                        findViewById<TextView>(R.id.tv_time).text = "已充满"
                    }else{
                        // At 40% on battery, 40*10/60 ≈ 6.67 hours, which formats as 6 hours 40
                        // minutes.
                        findViewById<TextView>(R.id.tv_time).text = "预计可用"+formatDuration((percent) * 10f / 60)
                    }
                }
            }
        })
        viewModel.batteryInfo.observe(this, object : Observer<BatteryInfo> {
            override fun onChanged(t: BatteryInfo?) {
                // Redraws only when the percent actually changes, so repeated identical readings
                // cost nothing; a null value throws here.
                if (percent != t!!.percent) {
                    percent = t.percent
                    findViewById<TextView>(R.id.tv_percent).text = "$percent%"
                    findViewById<BatteryProgressView>(R.id.battery3).setProgress(percent)
                }
            }
        })


        val ivBack = findViewById<ImageView>(R.id.iv_back)
        ivBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
        val recycleView = findViewById<RecyclerView>(R.id.recycle_view)
        // Seven columns, one per weekday, with Sunday first to match Calendar.DAY_OF_WEEK
        // numbering.
        recycleView.layoutManager = GridLayoutManager(this, 7)
        val adapter = HistoryAdapter()
        recycleView.adapter = adapter

        val calendar = Calendar.getInstance()
        val date = Date()
        calendar.setTime(date)
        // Calendar.MONTH is zero-based, so one is added for display.
        val month = calendar.get(Calendar.MONTH) + 1
        findViewById<TextView>(R.id.tv_month).text =
            month.toString() + "月健康充电" + Analytics.getRecords().size + "天"
        val maxDate = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Moves the calendar to the first of the month, so the weekday read next is that day's.
        calendar[Calendar.DATE] = calendar.getActualMinimum(Calendar.DATE)
        val dayOfWeek = calendar[Calendar.DAY_OF_WEEK]
        val historyList = ArrayList<Int>()
        // empty cells before the first day so it lands in its weekday column
        for (i in 0..dayOfWeek - 1) {
            // Adds dayOfWeek-1 placeholders. If the month starts on a Wednesday (4), three -1
            // entries put day 1 in the fourth column.
            if (i > 0) {
                historyList.add(-1);
            }
        }

        for (i in 1..maxDate) {
            historyList.add(i)
        }
        adapter.setList(historyList)
    }

    /**
     * Splits fractional hours by truncating toward zero. For example, 6.67 gives 6 hours and
     * 0.67*60 → 40 minutes.
     */
    private fun formatDuration(hours: Float): String {
        val hour = hours.toInt();
        val minutes = ((hours - hour) * 60).toInt()
        return abs(hour).toString() + "小时" + abs(minutes) + "分钟"
    }

    override fun release() {
    }
}
