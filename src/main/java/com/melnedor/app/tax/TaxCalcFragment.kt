/*
 * Runs a two-page tax calculator screen. Page one takes a monthly pre-tax salary, a city and
 * per-item insurance and provident fund rates; page two takes a year-end award and that month's
 * salary. setupViews inflates both pages once, wires their buttons, and hands the two views to a
 * ViewPager through an inline adapter, while the tab buttons and a page-change listener keep one
 * tab highlighted. Picking a city or deduction items starts another activity for a result.
 * onActivityResult writes the answer into the page-one fields, totalSum and itemList, which the
 * start button later reads into a TaxBean. Every activity launch here goes through
 * PhoneValidator.checkAndRun.
 */
package com.melnedor.app.tax

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.melnedor.app.base.BaseFragment
import com.jf.powersave.almighty.R
import com.common.util.PrefsHelper
import com.common.util.ViewClickHelper
import com.phone.check.PhoneValidator

class TaxCalcFragment : BaseFragment() {

    /**
     * Both tab views are inflated once in setupViews and never re-created, so the adapter adds and
     * removes these same objects. Being lateinit, they throw if touched before setupViews has run.
     */
    private lateinit var tabOneView: View
    private lateinit var tabTwoView: View
    private var locationView: TextView? = null
    private var itemLabelView: TextView? = null
    private var pensionPersonalInput: EditText? = null
    private var pensionUnitInput: EditText? = null
    private var treatmentPersonalInput: EditText? = null
    private var treatmentUnitInput: EditText? = null
    private var unemploymentPersonalInput: EditText? = null
    private var unemploymentUnitInput: EditText? = null
    private var injuryPersonalInput: EditText? = null
    private var injuryUnitInput: EditText? = null
    private var fertilityPersonalInput: EditText? = null
    private var fertilityUnitInput: EditText? = null
    private var providentFundPersonalInput: EditText? = null
    private var providentFundUnitInput: EditText? = null
    private var pagerAdapter: PagerAdapter? = null
    /**
     * Tracks whether the detail block under the pay-item row is shown. It starts false, so the
     * first tap expands the block.
     */
    private var expanded = false
    /**
     * List order is the page index: 0 is tabOneView and 1 is tabTwoView. This matches
     * setCurrentItem(0) and setCurrentItem(1) on the two tab buttons and the when branches in
     * onPageSelected.
     */
    private val tabViews: MutableList<View> = ArrayList()
    /**
     * Holds the deduction sum returned by the item picker. It is nullable because a null result
     * intent leaves it null, and TaxBean creation maps that to 0.
     */
    private var totalSum: Int? = 0
    /**
     * The two request codes differ so onActivityResult can tell a city pick from an item pick.
     */
    private val REQUEST_TAX = 10000
    private val REQUEST_ITEM = 10001
    /**
     * Holds the last item selection. It is sent into SpecialItemActivity so the picker opens with
     * it, then replaced by the list the picker returns.
     */
    private var itemList: List<DeductionItem>? = ArrayList<DeductionItem>()

    override fun getLayoutId(): Int {
        return R.layout.activity_tax
    }

    override fun setupViews() {
        PrefsHelper.putBoolean("isFirst", true)
        PrefsHelper.putBoolean("isFirst4", true)
        // Page 0 is shown first, so tab one is highlighted before any click.
        requireView().findViewById<Button>(R.id.tax_btn_one).setBackgroundResource(R.drawable.shape_ffffff_20)
        requireView().findViewById<Button>(R.id.tax_btn_one).setTextColor(resources.getColor(R.color.colorAccent))
        // The page switch runs whatever checkAndRun does. Both tabs are cleared first and then
        // this one is highlighted, which is what leaves exactly one tab marked.
        requireView().findViewById<Button>(R.id.tax_btn_one).setOnClickListener(View.OnClickListener {
            PhoneValidator.checkAndRun(requireActivity()){

            }
            requireView().findViewById<ViewPager>(R.id.viewPager).setCurrentItem(0)
            resetTabColors()
            requireView().findViewById<Button>(R.id.tax_btn_one).setBackgroundResource(R.drawable.shape_ffffff_20)
            requireView().findViewById<Button>(R.id.tax_btn_one).setTextColor(resources.getColor(R.color.colorAccent))
        })
        requireView().findViewById<Button>(R.id.tax_btn_two).setOnClickListener(View.OnClickListener {
            PhoneValidator.checkAndRun(requireActivity()){

            }
            requireView().findViewById<ViewPager>(R.id.viewPager).setCurrentItem(1)
            resetTabColors()
            requireView().findViewById<Button>(R.id.tax_btn_two).setBackgroundResource(R.drawable.shape_ffffff_20)
            requireView().findViewById<Button>(R.id.tax_btn_two).setTextColor(resources.getColor(R.color.colorAccent))
        })

        val inflater = LayoutInflater.from(requireActivity())
        // The pages are inflated without a parent because the adapter attaches them to the pager
        // later.
        tabOneView = inflater.inflate(R.layout.layout_tax_one, null)
        tabTwoView = inflater.inflate(R.layout.layout_tax_two, null)

        val payItemRow = tabOneView.findViewById<RelativeLayout>(R.id.rl_pay_item)
        val arrowView = tabOneView.findViewById<ImageView>(R.id.iv_arrow)
        val detailEdit = tabOneView.findViewById<LinearLayout>(R.id.ll_pay_item)

        locationView = tabOneView.findViewById<TextView>(R.id.tv_select_location)
        itemLabelView = tabOneView.findViewById<TextView>(R.id.tv_select_item)
        pensionPersonalInput = tabOneView.findViewById<EditText>(R.id.et_personal_pension)
        pensionUnitInput = tabOneView.findViewById<EditText>(R.id.et_unit_pension)
        treatmentPersonalInput = tabOneView.findViewById<EditText>(R.id.et_personal_treatment)
        treatmentUnitInput = tabOneView.findViewById<EditText>(R.id.et_unit_treatment)
        unemploymentPersonalInput = tabOneView.findViewById<EditText>(R.id.et_personal_unemployment)
        unemploymentUnitInput = tabOneView.findViewById<EditText>(R.id.et_unit_unemployment)
        injuryPersonalInput = tabOneView.findViewById<EditText>(R.id.et_personal_injury)
        injuryUnitInput = tabOneView.findViewById<EditText>(R.id.et_unit_injury)
        fertilityPersonalInput = tabOneView.findViewById<EditText>(R.id.et_personal_fertility)
        fertilityUnitInput = tabOneView.findViewById<EditText>(R.id.et_unit_fertility)
        providentFundPersonalInput = tabOneView.findViewById<EditText>(R.id.et_personal_provident_fund)
        providentFundUnitInput = tabOneView.findViewById<EditText>(R.id.et_unit_provident_fund)

        // Each tap flips the arrow and the detail block's visibility together, then inverts
        // expanded so the next tap does the opposite.
        payItemRow.setOnClickListener {
            if (expanded) {
                arrowView.setImageResource(R.mipmap.iv_arrow_gray_down)
                detailEdit.visibility = View.GONE
            } else {
                arrowView.setImageResource(R.mipmap.iv_arrow_gray_up)
                detailEdit.visibility = View.VISIBLE
            }
            expanded = !expanded
        }

        // The result of this pick arrives in onActivityResult under REQUEST_TAX.
        ViewClickHelper.bindClick(locationView!!) {
            PhoneValidator.checkAndRun(requireActivity()){
                val intent = Intent(requireActivity(), SelectCityActivity::class.java)
                startActivityForResult(intent, REQUEST_TAX)
            }
        }

        ViewClickHelper.bindClick(itemLabelView!!) {
            PhoneValidator.checkAndRun(requireActivity()){
                val intent = Intent(requireActivity(), SpecialItemActivity::class.java)
                // The cast needs itemList to be an ArrayList. That holds for the initial value and
                // for a list set from getParcelableArrayListExtra.
                intent.putParcelableArrayListExtra("itemList", itemList as ArrayList<DeductionItem>)
                startActivityForResult(intent, REQUEST_ITEM)
            }
        }

        val startBtnOne = tabOneView.findViewById<Button>(R.id.bt_start_1)
        ViewClickHelper.bindClick(startBtnOne, ViewClickHelper.ClickAction {
            val preTax = tabOneView.findViewById<EditText>(R.id.et_salary).text.toString()
            val size = preTax.length
            // An empty salary gets its own message before any parsing; a value of zero or less, or
            // one that is no number such as a lone ".", is rejected after parsing.
            if (size == 0) {
                Toast.makeText(requireActivity(), "请输入税前工资！", Toast.LENGTH_SHORT).show()
                return@ClickAction
            } else if ((tabOneView.findViewById<EditText>(R.id.et_salary).text.toString().toDoubleOrNull() ?: 0.0) <= 0) {
                Toast.makeText(requireActivity(), "税前工资不能为0！", Toast.LENGTH_SHORT).show()
                return@ClickAction
            }
            // The label's current text is taken as is, so whatever it shows when no city was
            // picked goes into TaxBean.
            val city = locationView?.text.toString()
            val salary = tabOneView.findViewById<EditText>(R.id.et_salary).text.toString()
            // Rates are passed as raw strings and only the salary was validated. An empty rate
            // field therefore reaches TaxBean as an empty string.
            val tax =
                TaxBean(
                    city,
                    salary,
                    totalSum?:0,
                    pensionPersonalInput?.text.toString(),
                    tabOneView.findViewById<EditText>(R.id.et_unit_pension).text.toString(),
                    tabOneView.findViewById<EditText>(R.id.et_personal_treatment).text.toString(),
                    tabOneView.findViewById<EditText>(R.id.et_unit_treatment).text.toString(),
                    tabOneView.findViewById<EditText>(R.id.et_personal_unemployment).text.toString(),
                    tabOneView.findViewById<EditText>(R.id.et_unit_unemployment).text.toString(),
                    tabOneView.findViewById<EditText>(R.id.et_personal_injury).text.toString(),
                    tabOneView.findViewById<EditText>(R.id.et_unit_injury).text.toString(),
                    tabOneView.findViewById<EditText>(R.id.et_personal_fertility).text.toString(),
                    tabOneView.findViewById<EditText>(R.id.et_unit_fertility).text.toString(),
                    tabOneView.findViewById<EditText>(R.id.et_personal_provident_fund).text.toString(),
                    tabOneView.findViewById<EditText>(R.id.et_unit_provident_fund).text.toString()
                )
            // TaxBean is built from the fields as they are now. TaxResultActivity2 opens only when
            // checkAndRun runs its block.
            PhoneValidator.checkAndRun(requireActivity()){
                TaxResultActivity2.start(requireActivity(), tax)
            }
        })

        val startBtnTwo = tabTwoView.findViewById<Button>(R.id.bt_start_2)
        // Applies the same empty-then-positive checks as page one, first to the award and then to
        // the month salary. The first failing check shows its toast and stops the click.
        ViewClickHelper.bindClick(startBtnTwo, ViewClickHelper.ClickAction {
            val awards = tabTwoView.findViewById<EditText>(R.id.et_awards).text.toString()
            val size = awards.length
            if (size == 0) {
                Toast.makeText(requireActivity(), "请输入年终奖！", Toast.LENGTH_SHORT).show()
                return@ClickAction
            } else if ((tabTwoView.findViewById<EditText>(R.id.et_awards).text
                    .toString().toDoubleOrNull() ?: 0.0) <= 0
            ) {
                Toast.makeText(requireActivity(), "年终奖不能为0！", Toast.LENGTH_SHORT).show()
                return@ClickAction
            }
            // The month salary is checked only after the award passes. For example, award "5000"
            // with an empty month salary shows only the month-salary message.
            val num = tabTwoView.findViewById<EditText>(R.id.et_month_salary).text.toString().length
            if (num == 0) {
                Toast.makeText(requireActivity(), "请输入当月工资！", Toast.LENGTH_SHORT).show()
                return@ClickAction
            } else if ((tabTwoView.findViewById<EditText>(R.id.et_month_salary).text
                    .toString().toDoubleOrNull() ?: 0.0) <= 0
            ) {
                Toast.makeText(requireActivity(), "当月工资不能为0！", Toast.LENGTH_SHORT).show()
                return@ClickAction
            }
            PhoneValidator.checkAndRun(requireActivity()){
                val intent = Intent(requireActivity(), TaxResultActivity::class.java)
                // The already-checked strings are sent unparsed. The award travels under the key
                // preTaxIncome and the month salary under monthSalary.
                intent.putExtra("preTaxIncome", tabTwoView.findViewById<EditText>(R.id.et_awards).text.toString())
                intent.putExtra("monthSalary", tabTwoView.findViewById<EditText>(R.id.et_month_salary).text.toString())
                startActivity(intent)
            }
        })

        tabViews.add(tabOneView)
        tabViews.add(tabTwoView)
        // The adapter serves the two prebuilt views instead of creating new ones. Each view is its
        // own key, which is why isViewFromObject compares by equality.
        pagerAdapter = object : PagerAdapter() {
            // The view must be detached here, because re-adding a view that still has a parent in
            // instantiateItem throws.
            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                container.removeView(tabViews[position])
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val view = tabViews[position]
                container.addView(view)
                return view
            }

            override fun getCount(): Int {
                return tabViews.size
            }

            override fun isViewFromObject(view: View, obj: Any): Boolean {
                return view == obj
            }

        }
        requireView().findViewById<ViewPager>(R.id.viewPager).adapter = pagerAdapter
        requireView().findViewById<ViewPager>(R.id.viewPager).setOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }
            override fun onPageScrollStateChanged(state: Int) {

            }
            // Reads the pager's current item rather than i. Both fields are cleared first, then
            // the branch for page 0 or 1 highlights the matching button.
            override fun onPageSelected(i: Int) {
                val currentItem = requireView().findViewById<ViewPager>(R.id.viewPager).getCurrentItem()
                resetTabColors()
                when (currentItem) {
                    0 -> {
                        requireView().findViewById<Button>(R.id.tax_btn_one).setBackgroundResource(R.drawable.shape_ffffff_20)
                        requireView().findViewById<Button>(R.id.tax_btn_one).setTextColor(resources.getColor(R.color.colorAccent))
                    }
                    1 -> {
                        requireView().findViewById<Button>(R.id.tax_btn_two).setBackgroundResource(R.drawable.shape_ffffff_20)
                        requireView().findViewById<Button>(R.id.tax_btn_two).setTextColor(resources.getColor(R.color.colorAccent))
                    }
                }
            }
        })
    }

    /**
     * Only moves the pager; the page-change listener then moves the highlight to tab one.
     */
    override fun resetTab() {
        requireView().findViewById<ViewPager>(R.id.viewPager).setCurrentItem(0)
    }
    /**
     * Clears the text colour and background of both tabs. Every caller then highlights a single
     * tab, so calling this first is required.
     */
    private fun resetTabColors() {
        requireView().findViewById<Button>(R.id.tax_btn_one).setTextColor(resources.getColor(R.color.color_ffffff))
        requireView().findViewById<Button>(R.id.tax_btn_two).setTextColor(resources.getColor(R.color.color_ffffff))
        requireView().findViewById<Button>(R.id.tax_btn_one).setBackgroundResource(0)
        requireView().findViewById<Button>(R.id.tax_btn_two).setBackgroundResource(0)
    }

    /**
     * Only RESULT_OK answers are used. A cancelled picker leaves the fields, totalSum and itemList
     * as they were.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_TAX && resultCode == Activity.RESULT_OK) {
            val cityBean = data?.getSerializableExtra("city") as CityBean
            // Below level 8, the first two characters of the title are dropped; for example, a
            // title "XYCity" shows as "City". This branch needs a title of at least two
            // characters. At level 8 or above, the full title is shown.
            if (cityBean.getLevel() < 8) {
                if (locationView != null) {
                    val cityName = cityBean.getTitle()
                    val substring = cityName.substring(2, cityBean.getTitle().length)
                    locationView?.setText(substring)
                }
            } else {
                if (locationView != null) {
                    locationView?.setText(cityBean.getTitle())
                }
            }
            // Every rate field is overwritten with the city's values, replacing anything the user
            // typed earlier on page one.
            if (pensionPersonalInput != null) {
                pensionPersonalInput?.setText(cityBean.getPensionPersonal())
            }
            if (pensionUnitInput != null) {
                pensionUnitInput?.setText(cityBean.getPensionUnit())
            }
            if (treatmentPersonalInput != null) {
                treatmentPersonalInput?.setText(cityBean.getTreatmentPersonal())
            }
            if (treatmentUnitInput != null) {
                treatmentUnitInput?.setText(cityBean.getTreatmentUnit())
            }
            if (unemploymentPersonalInput != null) {
                unemploymentPersonalInput?.setText(cityBean.getUnemploymentPersonal())
            }
            if (unemploymentUnitInput != null) {
                unemploymentUnitInput?.setText(cityBean.getUnemploymentUnit())
            }
            if (injuryPersonalInput != null) {
                injuryPersonalInput?.setText(cityBean.getInjuryPersonal())
            }
            if (injuryUnitInput != null) {
                injuryUnitInput?.setText(cityBean.getInjuryUnit())
            }
            if (fertilityPersonalInput != null) {
                fertilityPersonalInput?.setText(cityBean.getFertilityPersonal())
            }
            if (fertilityUnitInput != null) {
                fertilityUnitInput?.setText(cityBean.getFertilityUnit())
            }
            if (providentFundPersonalInput != null) {
                providentFundPersonalInput?.setText(cityBean.getProvidentFundPersonal())
            }
            if (providentFundUnitInput != null) {
                providentFundUnitInput?.setText(cityBean.getProvidentFundUnit())
            }
        } else if (requestCode == REQUEST_ITEM && resultCode == Activity.RESULT_OK) {
            // With a null result intent, both count and totalSum become null; the count then shows
            // as "null" in the label.
            val count = data?.getIntExtra("count", 0)
            totalSum = data?.getIntExtra("sum", 0)
            itemList = data?.getParcelableArrayListExtra<DeductionItem>("itemList")
            if (itemLabelView != null) {
                // The label shows the count and the sum in one string; for example, count 3 and
                // sum 2000 give "3项(2000元)".
                itemLabelView?.setText("" + count + "项" + "(" + totalSum + "元)")
            }
        }
    }

    /**
     * Only defers to the base class, so nothing is refreshed on resume and the labels keep what
     * onActivityResult last wrote.
     */
    override fun onResume() {
        super.onResume()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
