/*
 * Hosts a three-tab bottom bar that swaps the home, dustbin and notebook fragments inside
 * rl_main_content, and asks for a second back press within two seconds before exiting. initView
 * first takes back any tab fragments the FragmentManager restored, then shows the home tab. Each
 * tab click runs the same sequence: hide every known fragment, reset all tab styles, add the
 * chosen fragment on first use or show it afterwards, then highlight its tab. The three fragment
 * fields and the selected flags on the tab layouts are the state these steps share, and findView
 * caches view lookups by id.
 */
package com.melnedor.app

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentTransaction
import com.melnedor.app.base.BaseActivity
import com.melnedor.nouuxqef.dustbin.DustbinFragment
import com.melnedor.battery.ui.BatteryHomeFragment
import com.melnedor.notebookpicture.NotebookFragment
import com.gyf.immersionbar.ImmersionBar
import com.jf.powersave.almighty.R

class MainActivity: BaseActivity() {

    private val handler=Handler()
    /**
     * Created lazily by the first findView call; maps a view id to the view found for it, so
     * repeated tab switches reuse earlier lookups.
     */
    private var viewCache: HashMap<Int, View?>? = null
    //fragment管理
    private var homeFragment: BatteryHomeFragment? = null
    /**
     * Each tab fragment stays null until its tab is first opened or it is taken back from restored
     * state; hideFragments skips the null ones.
     */
    private var dustbinFragment: DustbinFragment? = null
    private var notebookFragment: NotebookFragment? = null
    /**
     * Time in milliseconds of the back press that last showed the exit toast; starting at 0 makes
     * the first press always show the toast.
     */
    private var lastBackPressTime = 0L

    /**
     * The restore loop must run before setupDefaultTab, because that method chooses between add
     * and show from whether homeFragment is already added.
     */
    override fun initView(savedInstanceState: Bundle?) {

        // After recreation the restored tab fragments are taken back, so none is added twice.
        supportFragmentManager.fragments.forEach {
            when (it) {
                is BatteryHomeFragment -> homeFragment = it
                is DustbinFragment -> dustbinFragment = it
                is NotebookFragment -> notebookFragment = it
            }
        }
        // On a fresh start the home fragment is only built here; setupDefaultTab adds it to the
        // container.
        if (homeFragment == null) {
            homeFragment = BatteryHomeFragment()
        }
        //默认显示首页
        setupDefaultTab()

        (findView(R.id.ll_main_one) as LinearLayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val llMainOne = findView(R.id.ll_main_one) as LinearLayout
                //如果已经选中当前tab，不进行操作
                if (llMainOne.isSelected) return

                val transaction = supportFragmentManager.beginTransaction()
                // Hiding every fragment first leaves only the fragment shown below visible,
                // whichever tab was active before.
                hideFragments(transaction)
                // Resets all three tabs to their unselected icon and grey text, so the lines below
                // highlight just this one.
                clearTabSelection()
                ImmersionBar.with(this@MainActivity).apply {
                    //状态栏文字不使用深色
                    statusBarDarkFont(false)
                    init()
                }
                if (homeFragment == null) {
                    homeFragment = BatteryHomeFragment()
                    // A newly built fragment is not in the FragmentManager yet, so it must be
                    // added; later clicks take the show branch.
                    transaction.add(R.id.rl_main_content, homeFragment!!)
                } else {
                    transaction.show(homeFragment!!)
                }
                (findView(R.id.iv_main_one) as ImageView).setImageResource(R.mipmap.main_home_selected)
                (findView(R.id.tv_main_one) as TextView).setTextColor(resources.getColor(R.color.colorAccent))
                // The selected flag is what makes the early return above ignore repeated taps on
                // the active tab.
                llMainOne.isSelected = true
                transaction.commit()
            }
        })

        (findView(R.id.ll_main_two) as LinearLayout).setOnClickListener(object : View.OnClickListener {
            // Same sequence as the home tab, applied to the dustbin fragment.
            override fun onClick(v: View?) {//垃圾桶
                val llMainTwo = findView(R.id.ll_main_two) as LinearLayout
                if (llMainTwo.isSelected) return

                val transaction = supportFragmentManager.beginTransaction()
                hideFragments(transaction)
                clearTabSelection()

                ImmersionBar.with(this@MainActivity).apply {
                    //状态栏文字不使用深色
                    statusBarDarkFont(false)
                    init()
                }
                if (dustbinFragment == null) {
                    dustbinFragment = DustbinFragment()
                    transaction.add(R.id.rl_main_content, dustbinFragment!!)
                } else {
                    transaction.show(dustbinFragment!!)
                }

                (findView(R.id.iv_main_two) as ImageView).setImageResource(R.mipmap.main_dustbin_selected)
                (findView(R.id.tv_main_two) as TextView).setTextColor(resources.getColor(R.color.colorAccent))
                llMainTwo.isSelected = true
                transaction.commit()
            }

        })

        (findView(R.id.ll_main_three) as LinearLayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {//便签
                val llMain3 = findView(R.id.ll_main_three) as LinearLayout
                if (llMain3.isSelected) return

                val transaction = supportFragmentManager.beginTransaction()
                hideFragments(transaction)
                clearTabSelection()

                ImmersionBar.with(this@MainActivity).apply {
                    //状态栏文字不使用深色
                    statusBarDarkFont(false)
                    init()
                }
                // The notebook fragment is built only on the first selection of its tab, unless it
                // was taken back from restored state.
                if (notebookFragment == null) {
                    notebookFragment = NotebookFragment()
                    transaction.add(R.id.rl_main_content, notebookFragment!!)
                } else {
                    transaction.show(notebookFragment!!)
                }

                (findView(R.id.iv_main_three) as ImageView).setImageResource(R.mipmap.main_notebook_selected)
                (findView(R.id.tv_main_three) as TextView).setTextColor(resources.getColor(R.color.colorAccent))
                llMain3.isSelected = true
                transaction.commit()
            }
        })
    }

    /**
     * 清空tab选中样式
     */
    private fun clearTabSelection() {
        // Only changes tab styles; fragment visibility is handled separately by hideFragments
        // within the same click.
        val llMainOne = findView(R.id.ll_main_one) as LinearLayout
        llMainOne.isSelected = false
        val llMainTwo = findView(R.id.ll_main_two) as LinearLayout
        llMainTwo.isSelected = false
        val llMainThree = findView(R.id.ll_main_three) as LinearLayout
        llMainThree.isSelected = false
        (findView(R.id.tv_main_one) as TextView).setTextColor(resources.getColor(R.color.color_cccccc))
        (findView(R.id.tv_main_two) as TextView).setTextColor(resources.getColor(R.color.color_cccccc))
        (findView(R.id.tv_main_three) as TextView).setTextColor(resources.getColor(R.color.color_cccccc))
        (findView(R.id.iv_main_one) as ImageView).setImageResource(R.mipmap.main_home)
        (findView(R.id.iv_main_two) as ImageView).setImageResource(R.mipmap.main_dustbin)
        (findView(R.id.iv_main_three) as ImageView).setImageResource(R.mipmap.main_notebook)
    }

    /**
     * 隐藏所有Fragment
     */
    private fun hideFragments(transaction: FragmentTransaction) {
        // A null fragment was never created or restored, so there is nothing to hide for it.
        homeFragment?.let { transaction.hide(it) }
        dustbinFragment?.let { transaction.hide(it) }
        notebookFragment?.let { transaction.hide(it) }
    }

    /**
     * 设置默认选中首页
     */
    private fun setupDefaultTab() {
        ImmersionBar.with(this).apply {
            //状态栏文字不使用深色
            statusBarDarkFont(false)
            init()
        }
        val transaction = supportFragmentManager.beginTransaction()
        // True only when the loop in initView took back a restored home fragment; it is then shown
        // rather than added a second time, and any other restored tab is hidden.
        if (homeFragment!!.isAdded) {
            // Restored: the home fragment is shown again and the other tabs hidden.
            hideFragments(transaction)
            transaction.show(homeFragment!!)
        } else {
            // On a fresh start no other tab fragment exists yet, so nothing needs hiding before
            // the add.
            transaction.add(R.id.rl_main_content, homeFragment!!)
        }
        transaction.commit()
        (findView(R.id.tv_main_one) as TextView).setTextColor(resources.getColor(R.color.colorAccent))
        (findView(R.id.iv_main_one) as ImageView).setImageResource(R.mipmap.main_home_selected)
        val llMainOne = findView(R.id.ll_main_one) as LinearLayout
        // Marks home as the active tab, so tapping it again does nothing.
        llMainOne.isSelected = true
    }

    override fun onBackPressed() {
        val currentTime = System.currentTimeMillis()
        // Example: first press at 10000 with lastBackPressTime 0 gives a gap of 10000, so the
        // toast shows and 10000 is stored; a press at 11500 gives 1500 and finishes; a press at
        // 12500 instead gives 2500 and shows the toast again.
        if (currentTime - lastBackPressTime > 2000) {
            Toast.makeText(this, "请再按一次退出程序", Toast.LENGTH_SHORT).show()
            lastBackPressTime = currentTime
        } else {
            finish()
        }
    }

    override fun onReady() {

    }

    override fun getLayoutId(): Int {
        return R.layout.sj_activity_main
    }
    override fun findView(resId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // A cached null counts as a miss, so an id that was not found is looked up again on every
        // call.
        var view = viewCache!![resId];
        if (null != view) {
            return view
        } else {
            view = findViewById<View>(resId);
            viewCache!!.put(resId, view)
            return view
        }
    }
}
