/*
 * Shows a grid of five QR content types (link, phone, contact, text, e-mail) and a form whose
 * fields change with the selected type, then validates the input and opens
 * GenerateQrCodeResultActivity to build the code. initData fills the grid and installs a selection
 * listener that stores the outgoing type's text in contentByType, switches currentType and
 * reconfigures the form. The generate button set up in initView branches on currentType at click
 * time, so both paths share that field as their only link. Every click, valid or not, is logged
 * with one event name whose numeric value tells the outcome.
 */
package com.zalbevik.qrcodebarcode.function.generate.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.zalbevik.qrcodebarcode.R
import com.zalbevik.qrcodebarcode.analytics.AnalyticsEvent
import com.zalbevik.qrcodebarcode.analytics.AnalyticsTracker
import com.zalbevik.qrcodebarcode.function.generate.GenerateTypeAdapter
import com.zalbevik.qrcodebarcode.function.generate.contract.GenerateView
import com.zalbevik.qrcodebarcode.function.generate.model.GenerateType
import com.zalbevik.qrcodebarcode.function.main.MainPageListener
import com.zalbevik.qrcodebarcode.util.isEmail
import com.zalbevik.qrcodebarcode.util.isHttpUrl
import com.zalbevik.qrcodebarcode.util.isNumeric
import com.zalbevik.qrcodebarcode.util.showToast
import com.renrazo.global.base.BasicFragment

/**
 * Acts as its own GenerateView and runs with no presenter, because initPresenter returns null.
 */
class QRCodeGenerationFragment : BasicFragment<com.renrazo.mvp.Presenter<GenerateView>, GenerateView>(), GenerateView {


    /**
     * Set in initView and given its adapter in initData, so initView must run first or reading
     * this lateinit property throws UninitializedPropertyAccessException.
     */
    private lateinit var typeListView: RecyclerView
    /**
     * Stays null until setOnMainListener is called; until then the back icon does nothing.
     */
    private var mainListener: MainPageListener? = null
    /**
     * Holds the unsent text for each type so that switching away and back restores it. For
     * example, typing "abc" under LINK and then picking TXT stores LINK → "abc". Picking LINK
     * again puts "abc" back in the field.
     */
    private val contentByType: HashMap<GenerateType.Type, String> = HashMap()
    /**
     * Column count for the type grid: the five types fill one row of three and a second row of
     * two.
     */
    private val spanCount = 3
    /**
     * Both the generate click and the selection listener branch on this value, so the form is
     * validated as a link until another type is picked.
     */
    private var currentType = GenerateType.Type.LINK

    override fun initPresentView(): QRCodeGenerationFragment {
        return this
    }

    override fun initPresenter(): Nothing? {
        return null
    }

    fun setOnMainListener(listener: MainPageListener) {
        this.mainListener = listener
    }

    // Lets the host screen close the soft keyboard, e.g. when the drawer opens.
    fun hideSoftInput() {
        hideKeyboard()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_qrcode_generation
    }

    /**
     * Sets up the title bar and the grid layout manager; the grid's items and adapter come later
     * from initData.
     */
    override fun initView() {
        setTitleBar(R.id.titlebar)
        setBackDrable(R.drawable.icon_menu)
        setTitle(R.string.qrcode_title)

        typeListView = mRootView.findViewById(R.id.typeList)
        val gridLayoutManager = GridLayoutManager(context, spanCount)
        typeListView.layoutManager = gridLayoutManager

        // Each branch trims and checks its input. On failure it shows one shared toast, logs value
        // 0 and returns early, so no activity starts. On success it starts the result screen and
        // logs 1 to 5, one value per type (LINK 1, PHONE_NUMBER 2, CONTACT 3, TXT 4, E_MAIL 5).
        mRootView.findViewById<TextView>(R.id.generateText).setOnClickListener {
            if (context != null) {
                when (currentType) {
                    GenerateType.Type.LINK -> {
                        var editContent =
                            requireView().findViewById<EditText>(R.id.editContent).text.toString()
                                .trim()
                        // A link is only checked for being non-empty; a missing scheme is added
                        // later in startLinkResult rather than rejected here.
                        if (TextUtils.isEmpty(editContent)) {
                            showToast(
                                getString(R.string.data_cannot_be_empty_or_invalid)
                            )
                            AnalyticsTracker.getInstance().logEvent("createPage_generate_click", AnalyticsEvent("createPage_generate_click", 0))
                            return@setOnClickListener
                        }
                        startLinkResult(editContent)
                        AnalyticsTracker.getInstance().logEvent("createPage_generate_click", AnalyticsEvent("createPage_generate_click", 1))
                    }
                    GenerateType.Type.PHONE_NUMBER -> {
                        var phoneNumber =
                            requireView().findViewById<EditText>(R.id.editContent).text.toString()
                                .trim()
                        // A phone number must be non-empty and pass isNumeric.
                        if (TextUtils.isEmpty(phoneNumber) || !phoneNumber.isNumeric()) {
                            showToast(
                                getString(R.string.data_cannot_be_empty_or_invalid)
                            )
                            AnalyticsTracker.getInstance().logEvent("createPage_generate_click", AnalyticsEvent("createPage_generate_click", 0))
                            return@setOnClickListener
                        }
                        startPhoneResult(phoneNumber)
                        AnalyticsTracker.getInstance().logEvent("createPage_generate_click", AnalyticsEvent("createPage_generate_click", 2))
                    }
                    // A contact reads three separate fields inside editLayout, not the shared
                    // editContent field the other types use.
                    GenerateType.Type.CONTACT -> {
                        var editName =
                            requireView().findViewById<EditText>(R.id.nameEdit).text.toString()
                                .trim()
                        var editNumber =
                            requireView().findViewById<EditText>(R.id.numberEdit).text.toString()
                                .trim()
                        var editEmail =
                            requireView().findViewById<EditText>(R.id.emailEdit).text.toString()
                                .trim()
                        // The input fails if all three fields are empty, if a non-empty e-mail
                        // fails isEmail, or if a non-empty number fails isNumeric. For example,
                        // name "Ann" with the number and e-mail empty passes. Empty name and
                        // number with an e-mail that fails isEmail is rejected.
                        if ((TextUtils.isEmpty(editName) && TextUtils.isEmpty(editNumber) && TextUtils.isEmpty(
                                editEmail
                            ))
                            || !editEmail.isEmail() && !TextUtils.isEmpty(editEmail)
                            || !editNumber.isNumeric() && !TextUtils.isEmpty(editNumber)
                        ) {
                            showToast(
                                getString(R.string.data_cannot_be_empty_or_invalid)
                            )
                            AnalyticsTracker.getInstance().logEvent("createPage_generate_click", AnalyticsEvent("createPage_generate_click", 0))
                            return@setOnClickListener
                        }
                        startContactResult(editName, editNumber, editEmail)
                        AnalyticsTracker.getInstance().logEvent("createPage_generate_click", AnalyticsEvent("createPage_generate_click", 3))
                    }
                    // Free text has no format rule, only non-empty after trimming.
                    GenerateType.Type.TXT -> {
                        var editTxt =
                            requireView().findViewById<EditText>(R.id.editContent).text.toString()
                                .trim()
                        if (TextUtils.isEmpty(editTxt)) {
                            showToast(
                                getString(R.string.data_cannot_be_empty_or_invalid)
                            )
                            AnalyticsTracker.getInstance().logEvent("createPage_generate_click", AnalyticsEvent("createPage_generate_click", 0))
                            return@setOnClickListener
                        }
                        startTextResult(editTxt)
                        AnalyticsTracker.getInstance().logEvent("createPage_generate_click", AnalyticsEvent("createPage_generate_click", 4))
                    }
                    GenerateType.Type.E_MAIL -> {
                        var editEmail =
                            requireView().findViewById<EditText>(R.id.editContent).text.toString()
                                .trim()
                        // The e-mail must be non-empty and pass isEmail before it is sent.
                        if (TextUtils.isEmpty(editEmail) || !editEmail.isEmail()) {
                            showToast(
                                getString(R.string.data_cannot_be_empty_or_invalid)
                            )
                            AnalyticsTracker.getInstance().logEvent("createPage_generate_click", AnalyticsEvent("createPage_generate_click", 0))
                            return@setOnClickListener
                        }
                        startEmailResult(editEmail)
                        AnalyticsTracker.getInstance().logEvent("createPage_generate_click", AnalyticsEvent("createPage_generate_click", 5))
                    }
                }
            }
        }
    }

    /**
     * The whole setup is skipped when context is null, which leaves the grid with no adapter.
     * CreatePage_show is still logged below either way.
     */
    override fun initData() {

        context?.let { mContext ->
            val linkStr = mContext.getString(R.string.link)
            val phoneNumberStr = mContext.getString(R.string.phone_number)
            val contactStr = mContext.getString(R.string.contact)
            val txtStr = mContext.getString(R.string.txt)
            val eMailStr = mContext.getString(R.string.e_mail)
            // The order of this list is the order of the grid cells. Each entry pairs two
            // drawables (black and white), a label from resources and the Type that the selection
            // listener and the click handler switch on.
            val generateTypeList = arrayListOf(
                GenerateType(
                    R.drawable.icon_link_black,
                    R.drawable.icon_link_white,
                    linkStr,
                    GenerateType.Type.LINK
                ),
                GenerateType(
                    R.drawable.icon_phone_black,
                    R.drawable.icon_phone_white,
                    phoneNumberStr,
                    GenerateType.Type.PHONE_NUMBER
                ),
                GenerateType(
                    R.drawable.icon_contact_black,
                    R.drawable.icon_contact_white,
                    contactStr,
                    GenerateType.Type.CONTACT
                ),
                GenerateType(
                    R.drawable.icon_txt_black,
                    R.drawable.icon_txt_white,
                    txtStr,
                    GenerateType.Type.TXT
                ),
                GenerateType(
                    R.drawable.icon_email_black,
                    R.drawable.icon_email_white,
                    eMailStr,
                    GenerateType.Type.E_MAIL
                )
            )

            val generateTypeAdapter = GenerateTypeAdapter(mContext, generateTypeList)
            // Runs each time a grid item is picked, with the picked Type as it. It hides the
            // keyboard, saves the shared field's current text under the outgoing type, then shows
            // the matching inputs for the new type and logs one event per type.
            generateTypeAdapter.typeSelectedListener = {
                hideKeyboard()
                contentByType[currentType] =
                    requireView().findViewById<EditText>(R.id.editContent).text.toString()
                currentType = it
                when (currentType) {
                    GenerateType.Type.LINK -> {
                        requireView().findViewById<EditText>(R.id.editContent).visibility =
                            View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.editLayout).visibility =
                            View.GONE
                        requireView().findViewById<EditText>(R.id.editContent)
                            .setHint(R.string.hint_http)
                        // A type with no saved text gets null from the map, which leaves the field
                        // empty.
                        requireView().findViewById<EditText>(R.id.editContent)
                            .setText(contentByType[currentType])
                        AnalyticsTracker.getInstance().logEvent("CreatePage_url_click")
                    }
                    GenerateType.Type.PHONE_NUMBER -> {
                        requireView().findViewById<EditText>(R.id.editContent).visibility =
                            View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.editLayout).visibility =
                            View.GONE
                        requireView().findViewById<EditText>(R.id.editContent)
                            .setHint(R.string.hint_tel)
                        requireView().findViewById<EditText>(R.id.editContent)
                            .setText(contentByType[currentType])
                        AnalyticsTracker.getInstance().logEvent("CreatePage_tel_click")
                    }
                    // Only the visibility of the two input areas changes. The contact fields are
                    // hidden rather than cleared, so their text stays when the user leaves and
                    // comes back.
                    GenerateType.Type.CONTACT -> {
                        requireView().findViewById<EditText>(R.id.editContent).visibility =
                            View.GONE
                        requireView().findViewById<LinearLayout>(R.id.editLayout).visibility =
                            View.VISIBLE
                        AnalyticsTracker.getInstance().logEvent("CreatePage_contact_click")
                    }
                    GenerateType.Type.TXT -> {
                        requireView().findViewById<EditText>(R.id.editContent).visibility =
                            View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.editLayout).visibility =
                            View.GONE
                        requireView().findViewById<EditText>(R.id.editContent)
                            .setHint(R.string.hint_txt)
                        requireView().findViewById<EditText>(R.id.editContent)
                            .setText(contentByType[currentType])
                        AnalyticsTracker.getInstance().logEvent("CreatePage_text_click")
                    }
                    GenerateType.Type.E_MAIL -> {
                        requireView().findViewById<EditText>(R.id.editContent).visibility =
                            View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.editLayout).visibility =
                            View.GONE
                        requireView().findViewById<EditText>(R.id.editContent)
                            .setHint(R.string.hint_email)
                        requireView().findViewById<EditText>(R.id.editContent)
                            .setText(contentByType[currentType])
                        AnalyticsTracker.getInstance().logEvent("CreatePage_eMail_click")
                    }
                }
            }

            // The adapter is attached only after its selection listener is set, so every pick made
            // in the grid reaches the listener.
            typeListView.adapter = generateTypeAdapter

        }

        // Logged once per initData call, whether or not a context was available.
        AnalyticsTracker.getInstance().logEvent("CreatePage_show")
    }

    /**
     * Forwards a tap on the back icon to the host. It returns true for every view, so other title
     * bar taps are reported as handled even though nothing happens.
     */
    override fun onToobarClick(view: View): Boolean {
        if (view.id == R.id.iv_back) {
            mainListener?.onBackClick()
        }
        return true
    }

    /**
     * Hides the keyboard using the activity window's token, then clears focus from the root view
     * so no field keeps the cursor.
     */
    private fun hideKeyboard() {
        val imm: InputMethodManager =
            context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(
            activity?.window?.decorView?.windowToken,
            0
        )
        mRootView.clearFocus()
    }

    /**
     * Contact data travels as a Bundle under ENCODE_DATA, with the keys name, phone and email.
     * Empty fields are still put in as empty strings, because the validation only needs one field
     * to be filled.
     */
    private fun startContactResult(editName: String, editNumber: String, editEmail: String) {
        val intent = Intent(context, GenerateQrCodeResultActivity::class.java)
        intent.action = "com.google.zxing.client.android.ENCODE"
        intent.putExtra("ENCODE_TYPE", "CONTACT_TYPE")
        val bundle = Bundle()
        bundle.putString("name", editName)
        bundle.putString("phone", editNumber)
        bundle.putString("email", editEmail)
        intent.putExtra("ENCODE_DATA", bundle)
        startActivity(intent)
    }

    /**
     * Text is sent as a plain string under ENCODE_DATA with type TEXT_TYPE.
     */
    private fun startTextResult(editTxt: String) {
        val intent = Intent(context, GenerateQrCodeResultActivity::class.java)
        intent.action = "com.google.zxing.client.android.ENCODE"
        intent.putExtra("ENCODE_TYPE", "TEXT_TYPE")
        intent.putExtra("ENCODE_DATA", editTxt)
        startActivity(intent)
    }

    private fun startLinkResult(editContent: String) {
        val data = if (!editContent.isHttpUrl()) {
            "http://$editContent"
        } else {
            editContent
        }
        val intent = Intent(context, GenerateQrCodeResultActivity::class.java)
        intent.action = "com.google.zxing.client.android.ENCODE"
        intent.putExtra("ENCODE_TYPE", "TEXT_TYPE")
        intent.putExtra("ENCODE_DATA", data)
        startActivity(intent)
    }

    /**
     * The trimmed, numeric-checked number is sent as-is with type PHONE_TYPE.
     */
    private fun startPhoneResult(phoneNumber: String) {
        val intent = Intent(context, GenerateQrCodeResultActivity::class.java)
        intent.action = "com.google.zxing.client.android.ENCODE"
        intent.putExtra("ENCODE_TYPE", "PHONE_TYPE")
        intent.putExtra("ENCODE_DATA", phoneNumber)
        startActivity(intent)
    }

    /**
     * The checked address is sent as-is with type EMAIL_TYPE. Like every start method here, it
     * uses the same encode action and target activity and differs only in the type string and the
     * data.
     */
    private fun startEmailResult(email: String) {
        val intent = Intent(context, GenerateQrCodeResultActivity::class.java)
        intent.action = "com.google.zxing.client.android.ENCODE"
        intent.putExtra("ENCODE_TYPE", "EMAIL_TYPE")
        intent.putExtra("ENCODE_DATA", email)
        startActivity(intent)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
