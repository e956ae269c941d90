/*
 * Collects a feedback message, a phone number and a category, checks them when the commit view is
 * tapped, and passes a FeedbackRequest to FeedbackViewModel. initView sets up every listener
 * before the user can act. The radio group listener keeps feedbackType in step with the checked
 * button and repaints the four buttons. The result comes back through observeViewModel, which
 * toasts it and closes the screen. A contact dialog is built on first use, reused afterwards, and
 * copies a fixed string to the clipboard.
 */
package com.melnedor.feedback

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import com.melnedor.app.base.BaseActivity2
import com.jf.powersave.almighty.R
import com.common.util.AppVersionUtil
import com.common.util.DeviceInfoUtil
import com.common.util.StatusBarHelper
import com.common.util.StringUtils
import com.common.util.ToastUtil
import com.data.model.FeedbackRequest
import com.phone.check.PhoneValidator
import com.galtanix.viewmodel.FeedbackViewModel

import org.jetbrains.anko.textColor
import org.koin.androidx.viewmodel.ext.android.getViewModel

class FeedbackActivity : BaseActivity2<FeedbackViewModel>() {

    /**
     * Null until the first showServiceDialog call, then kept and reused by later calls.
     */
    private var serviceDialog: Dialog? = null

    /**
     * Category code sent with the request: 1, 2, 3 or 99 depending on the checked button; it stays
     * 1 if the user never changes the selection.
     */
    var feedbackType = 1

    override fun getLayoutId() = R.layout.sj_activity_feedback

    override fun initExtras() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarHelper.fitTitleBar(this, findViewById<ConstraintLayout>(R.id.rl_top))
        StatusBarHelper.setLightMode(this)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<EditText>(R.id.et_idea).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                // Reads the field instead of charSequence and toasts on every change while the
                // length is 200 or more, so deleting text that leaves 200 or more characters also
                // shows it.
                if (findViewById<EditText>(R.id.et_idea).text.length >= 200) {
                    ToastUtil.show("已达到最大输入限制")
                }
            }
        })

        // PhoneTextWatcher's callbacks are all empty, so this registration leaves typing and
        // validation unchanged.
        findViewById<EditText>(R.id.et_phone).addTextChangedListener(
            PhoneTextWatcher()
        )

        // Each branch sets feedbackType and recolors all four buttons, giving the darker color to
        // the checked one. An id outside these four changes neither.
        findViewById<RadioGroup>(R.id.rg_feedback).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb_jy -> {
                    feedbackType = 1
                    findViewById<RadioButton>(R.id.rb_jy).textColor =
                        resources.getColor(
                            R.color.color_383838
                        )
                    findViewById<RadioButton>(R.id.rb_ts).textColor =
                        resources.getColor(
                            R.color.color_888888
                        )
                    findViewById<RadioButton>(R.id.rb_gz).textColor =
                        resources.getColor(
                            R.color.color_888888
                        )
                    findViewById<RadioButton>(R.id.rb_qt).textColor =
                        resources.getColor(
                            R.color.color_888888
                        )
                }
                R.id.rb_ts -> {
                    feedbackType = 2
                    findViewById<RadioButton>(R.id.rb_jy).textColor =
                        resources.getColor(
                            R.color.color_888888
                        )
                    findViewById<RadioButton>(R.id.rb_ts).textColor =
                        resources.getColor(
                            R.color.color_383838
                        )
                    findViewById<RadioButton>(R.id.rb_gz).textColor =
                        resources.getColor(
                            R.color.color_888888
                        )
                    findViewById<RadioButton>(R.id.rb_qt).textColor =
                        resources.getColor(
                            R.color.color_888888
                        )
                }
                R.id.rb_gz -> {
                    feedbackType = 3
                    findViewById<RadioButton>(R.id.rb_jy).textColor =
                        resources.getColor(
                            R.color.color_888888
                        )
                    findViewById<RadioButton>(R.id.rb_ts).textColor =
                        resources.getColor(
                            R.color.color_888888
                        )
                    findViewById<RadioButton>(R.id.rb_gz).textColor =
                        resources.getColor(
                            R.color.color_383838
                        )
                    findViewById<RadioButton>(R.id.rb_qt).textColor =
                        resources.getColor(
                            R.color.color_888888
                        )
                }
                R.id.rb_qt -> {
                    // The other three choices send 1, 2 and 3; this one sends 99.
                    feedbackType = 99
                    findViewById<RadioButton>(R.id.rb_jy).textColor =
                        resources.getColor(
                            R.color.color_888888
                        )
                    findViewById<RadioButton>(R.id.rb_ts).textColor =
                        resources.getColor(
                            R.color.color_888888
                        )
                    findViewById<RadioButton>(R.id.rb_gz).textColor =
                        resources.getColor(
                            R.color.color_888888
                        )
                    findViewById<RadioButton>(R.id.rb_qt).textColor =
                        resources.getColor(
                            R.color.color_383838
                        )
                }
            }
        }

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tv_commit).setOnClickListener {

            // The length test runs first, so PhoneValidator is only called on exactly 11
            // characters. The untrimmed text is measured, so surrounding spaces count toward the
            // 11.
            if (findViewById<EditText>(R.id.et_phone).text.toString().length == 11 && PhoneValidator.isValid(
                    findViewById<EditText>(R.id.et_phone).text.toString()
                )
            ) {
                // Removes characters with codes up to and including space from both ends, so a
                // message of only whitespace becomes empty and fails the blank test below.
                val text = findViewById<EditText>(R.id.et_idea).text.toString().trim { it <= ' ' }
                // All three conditions must hold to send; if any fails, control falls through to
                // the empty-field toast.
                if (!StringUtils.isBlank(text) && !StringUtils.isBlank(
                        findViewById<EditText>(R.id.et_phone).text.toString().trim { it <= ' ' }
                    ) && findViewById<EditText>(R.id.et_phone).text.toString().length == 11
                ) {
                    // Mixes a fixed source string, app version and device id with the trimmed user
                    // input; the phone is sent trimmed even though its length was checked
                    // untrimmed.
                    val request = FeedbackRequest()
                    request.appSource = "qnxfzs"
                    request.appVersion = AppVersionUtil.getVersionName()
                    request.deviceId = DeviceInfoUtil.getDeviceId()
                    request.content = text
                    request.contactInformation = findViewById<EditText>(R.id.et_phone).text.toString().trim { it <= ' ' }
                    request.feedbackType = feedbackType
                    // Nothing is returned here; the outcome arrives later at the observer
                    // registered in observeViewModel.
                    feedbackViewModel.getFeedback(request)
                    // Leaving the listener here skips the empty-field toast after a request has
                    // been sent.
                    return@setOnClickListener
                }
                ToastUtil.show("反馈内容或者联系人不能为空")
            } else {
                ToastUtil.show("请输入正确的手机号码")
            }
        }

        findViewById<TextView>(R.id.tv_lxkf).setOnClickListener {
            showServiceDialog()
        }
    }

    /**
     * Each access asks Koin's getViewModel, which returns the ViewModel held for this activity
     * rather than creating a new one.
     */
    override val feedbackViewModel: FeedbackViewModel
        get() = getViewModel()

    override fun observeViewModel() {
        // Every emitted value is shown as a toast and then the activity finishes, so one emission
        // ends the screen whatever its content.
        feedbackViewModel.feedback.observe(this) {
            ToastUtil.show(it)
            finish()
        }
    }

    private fun showServiceDialog() {
        if (serviceDialog == null) {
            serviceDialog = Dialog(this, R.style.DialogTheme2)
        }
        // Content view and click listeners are set again on every call, so the reused dialog gets
        // a fresh view tree each time it opens.
        serviceDialog!!.setContentView(R.layout.sj_dialog_kf)
        serviceDialog!!.findViewById<View>(R.id.iv_fock).setOnClickListener {
            serviceDialog!!.dismiss()
        }
        serviceDialog!!.findViewById<View>(R.id.tv_copy).setOnClickListener {
            val clipboard =
                getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            // Puts a fixed plain-text string on the clipboard under the label "Label", then
            // confirms with a short toast.
            val clip = ClipData.newPlainText(
                "Label",
                "123456789"
            )
            clipboard.setPrimaryClip(clip)
            Toast.makeText(application, "复制成功", Toast.LENGTH_SHORT).show()
        }
        // A tap outside the dialog also dismisses it, besides the iv_fock view.
        serviceDialog!!.setCanceledOnTouchOutside(true)
        serviceDialog!!.show()
    }
}
