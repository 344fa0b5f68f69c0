/*
 * Builds and runs a form field that renders one row of single-character PIN boxes per configured
 * item, parsed from the element's JSON props. buildView lays out the title, the item rows, an
 * error label and a clickable text, and appends every row's fields to pinFieldRows in item order.
 * getValue and validate read that list back by index. Once the last row exists, listeners on all
 * fields handle auto-advance across rows, backspace to the previous box and pushing the joined
 * value to the PIN screen provider. validate, showError and hideError follow the form contract,
 * with the provider supplying PIN length, enabled boxes and block state.
 */
package com.lornedor.foundation.lowcode.view.pininput

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.constraintlayout.helper.widget.Flow
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.lornedor.components.dpToPx
import com.lornedor.components.atoms.SBSTextView.SBSTextViewAlignment
import com.lornedor.components.atoms.SBSTextView.SBSTextViewStyle
import com.lornedor.components.molecules.SBSTextField
import com.lornedor.components.molecules.SBSUILabel
import com.lornedor.foundation.R
import com.lornedor.foundation.common.utils.UniqueLocatorUtils
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.common.utils.ui.toggleSoftInput
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.props.AppPinProps
import com.lornedor.foundation.data.network.entity.lowcode.props.AppPinProps.AppPinItem
import com.lornedor.foundation.data.network.entity.lowcode.props.LabelProps
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.utility.SBSColorMapper
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory.SBSSpaceSize
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import com.lornedor.foundation.lowcode.view.createSpace
import com.lornedor.foundation.lowcode.view.form.SBSFormFieldModel
import com.lornedor.foundation.lowcode.view.form.SBSFormScreenDataProvider
import org.json.JSONObject

internal class AppPinInputModel(
    private val packageName: LowCodeController.PACKAGE,
    val dto: SBSDesignElementDTO,
    val context: Context,
    data: ViewModelFactory.ScreenDataProvider
) : SBSFormFieldModel(data) {

    /**
     * Parsed once at construction. Every layout and validation step reads these props rather than
     * the DTO.
     */
    private val pinProps: AppPinProps =
        Gson().fromJson(dto.props, AppPinProps::class.java)
    /**
     * Created lazily, on the first createPinField call during createPinFields.
     */
    private val pinBox: AppPinBox by lazy { AppPinBox(context, pinProps) }
    /**
     * Set by createErrorLabel. It stays null when the item template has no error text props, so
     * every use is null-safe.
     */
    private var errorLabel: SBSUILabel? = null
    private var pinScreenProvider: PinScreeDataProvider? = null
    /**
     * Holds one list of fields per item, in item order, so row i matches appPinItems[i]. buildView
     * clears it before rebuilding.
     */
    private val pinFieldRows = mutableListOf<List<SBSTextField>>()

    /**
     * Runs after the property initializers, so pinProps is already parsed when bindDataProvider
     * reads it. It also sets pinScreenProvider before buildView asks getPinLength for the box
     * count.
     */
    init {
        bindDataProvider(data)
    }

    // ---------- ViewModel contract ----------
    override fun getIdentifier(): String = pinProps.attribute.orEmpty()

    /**
     * Maps each row's item attribute to the concatenation of its box texts. For example, boxes
     * "1", "2", "", "4" give "124". Rows whose item or attribute is null are skipped through the
     * labelled return.
     */
    override fun getValue(): JSONObject = JSONObject().apply {
        pinFieldRows.forEachIndexed { i, fields ->
            put(
                pinProps.appPinItems?.get(i)?.attribute ?: return@forEachIndexed,
                fields.joinToString("") { it.textEditText.text.toString() }
            )
        }
    }

    override fun setValue(value: String?) {
    }

    override fun show() {}

    override fun hide() {}

    /**
     * Each item passes only if its value has exactly the PIN length. With length 4, "124" fails
     * and "1234" passes. When appPinItems is null, the check passes.
     */
    override fun validate(): Boolean {
        val json = getValue()
        val allFilled = pinProps.appPinItems?.all { item ->
            val v = json.optString(item?.attribute)
            v.isNotEmpty() && v.length == getPinLength()
        } ?: true
        if (!allFilled) {
            // The error is shown only when a default error text is configured, but false is
            // returned either way.
            pinProps.defaultErrorText?.let { showError(LocalizationUtils.getLocalizedString(packageName, it)) }
            return false
        }
        // With no PIN screen provider, a fully filled PIN is valid. Otherwise it is valid only
        // while the PIN is not blocked.
        return pinScreenProvider?.isPinBlocked?.not() ?: true
    }

    override fun showError(value: String?) {
        // Attributes the provider reports as enabled boxes. Rows whose attribute is in this list
        // keep their text and get no error state.
        val enabledFields: List<*> = pinScreenProvider?.getPinBoxes() ?: emptyList<Any?>()
        pinFieldRows.forEachIndexed { index, row ->
            if (pinProps.appPinItems?.get(index)?.attribute !in enabledFields) {
                row.forEach { field ->
                    (dataProvider as? PinScreeDataProvider)
                        ?.takeIf { it.isPinEnabled }
                        ?.let {
                            // Text is wiped only while the data provider is a PIN screen provider
                            // with the PIN enabled. setError("") below still marks the field
                            // either way.
                            field.textEditText.setText("")
                            field.textEditText.clearFocus()
                        }
                    field.setError("")
                }
            }
        }
        // Runs even when no row was marked, so the label reflects the message in every case.
        showErrorLabel(value)
    }

    override fun hideError() {
        // Iterates over a copy of the row list.
        pinFieldRows.toList().forEach { row ->
            row.forEach { field -> field.clearError() }
        }
        hideErrorLabel()
    }

    // ---------- Build root view ----------
    fun buildView(): View {
        pinFieldRows.clear()
        val items = pinProps.appPinItems
        // With no items or a non-positive PIN length, an empty placeholder View is returned and
        // pinFieldRows stays empty.
        if (items.isNullOrEmpty() || getPinLength() <= 0) return View(context)
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            addTitle(this)
            addItems(this)
            addErrorLabel(this)
            // The order here fixes the vertical order on screen: header, PIN rows, error label,
            // clickable text.
            addActionButton(this)
        }
    }

    private fun addTitle(layout: LinearLayout) {
        pinProps.headerTitleTemplate?.let { layout.addView(createLabel(null, it)) }
        val validation = pinProps.defaultPinPatternValidation
        // A validation object whose enable is null counts as enabled. Only an explicit false
        // disables it.
        val hasValidation = validation != null && validation.enable != false
        // When pattern validation is active, the header description is left out and only the large
        // gap follows the title.
        if (hasValidation) {
            layout.addView(createSpace(layout.context, SBSSpaceSize.BIGGER))
        } else {
            val desc = pinProps.headerDescriptionTemplate
            desc?.let {
                layout.addView(createSpace(layout.context,SBSSpaceSize.SMALLEST))
                layout.addView(createLabel(null, it))
            }
            layout.addView(createSpace(layout.context, SBSSpaceSize.BIGGER))
        }
    }

    private fun addItems(layout: LinearLayout) {
        val items = pinProps.appPinItems ?: return
        items.forEachIndexed { index, item ->
            layout.addView(createItemView(index, item))
            // Posts a focus request on the first row's first box. Because this runs inside the
            // loop, it is posted once per item.
            if (pinProps.shouldFocusKeyboard == true) focusFirstField()
            // Spacers go only between items, so the last row has none below it.
            if (index != items.lastIndex) {
                layout.addView(createSpace(layout.context))
                layout.addView(createSpace(layout.context, SBSSpaceSize.SMALLEST))
            }
        }
    }

    private fun addErrorLabel(layout: LinearLayout) {
        val errProps = pinProps.itemTemplate?.pinErrorTextProps ?: return
        // Starts with empty text. showErrorLabel fills it in later and toggles its visibility.
        layout.addView(createErrorLabel(createLabelProps("", errProps.typography, errProps.textAlignment, errProps.color)))
    }

    private fun addActionButton(layout: LinearLayout) {
        val clickProps = pinProps.itemTemplate?.pinClickableTextProps ?: return
        layout.addView(createSpace(layout.context, SBSSpaceSize.MEDIUM))
        val text = LocalizationUtils.getLocalizedString(packageName, pinProps.clickableText.orEmpty())
        val lp = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply { gravity = Gravity.CENTER_HORIZONTAL }
        val label = createLabel(
            null,
            createLabelProps(text, clickProps.typography, clickProps.textAlignment, clickProps.color)
        ).apply {
            // Clearing is delegated to the provider. Without a PIN screen provider, the click does
            // nothing.
            setOnClickListener { pinScreenProvider?.clearPin() }
        }
        layout.addView(label, lp)
    }

    private fun createItemView(index: Int, attr: AppPinItem?): View =
        LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            pinProps.itemTemplate?.pinLabelTextProps?.let {
                addView(
                    createLabel(
                        attr?.attribute,
                        createLabelProps(attr?.label.orEmpty(), it.typography, it.textAlignment, it.color)
                    )
                )
            }
            val hintProps = pinProps.itemTemplate?.pinHintTextProps
            // When hint props are present, a tiny gap and the hint label follow. Otherwise a
            // medium gap stands in for the hint.
            if (pinProps.itemTemplate != null && hintProps != null) {
                addView(createSpace(context, SBSSpaceSize.TINY))
                addView(
                    createLabel(
                        attr?.attribute,
                        createLabelProps(attr?.hint.orEmpty(), hintProps.typography, hintProps.textAlignment, hintProps.color)
                    )
                )
            } else {
                addView(createSpace(context, SBSSpaceSize.MEDIUM))
            }
            if (pinProps.appPinItems != null) {
                addView(createSpace(context, SBSSpaceSize.SMALL))
                addView(createPinRow(index, attr))
            }
        }

    private fun createPinRow(index: Int, attr: AppPinItem?): View {
        // Holds the Flow helper and the boxes. Flow arranges the boxes it references as a
        // horizontal chain inside the ConstraintLayout.
        val container = ConstraintLayout(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        val flow = createFlow()
        container.addView(flow)
        centerFlow(flow)
        val fields = createPinFields(getPinLength(), attr)
        // Works only because createPinFields has already given each field a generated id.
        flow.referencedIds = fields.map { it.id }.toIntArray()

        fields.forEach { container.addView(it) }
        // Called once per row but acts only on the last one. By then pinFieldRows holds every row.
        setupRowListeners(index, attr)
        return container
    }

    // Once the last row is built, listeners are attached across the fields of all rows.
    private fun setupRowListeners(index: Int, attr: AppPinItem?) {
        // Flattening joins all rows into one sequence, so focus moves across rows. With two items
        // of length 4, box index 3 advances to index 4, the first box of the second row.
        val items = pinProps.appPinItems ?: return
        if (index != items.lastIndex) return
        val row = pinFieldRows.flatten()
        row.forEachIndexed { i, editText ->
            val et = editText.textEditText
            attachFieldListeners(et, row, i, attr?.attribute)
        }
    }

    private fun attachFieldListeners(
        et: TextInputEditText,
        row: List<*>,
        i: Int,
        attribute: String?
    ) {
        addAutoAdvanceWatcher(et, row, i)
        setBackspaceListener(et, row, i)
        addValidationWatcher(et, row, attribute)
    }

    // ---------- Error handling ----------
    private fun showErrorLabel(value: String?) {
        // An empty or null message hides the label. Any other text shows it.
        errorLabel?.visibility =
            if (value.isNullOrEmpty()) View.GONE else View.VISIBLE
        errorLabel?.let {
            // This return leaves showErrorLabel itself, so a null message with an existing label
            // skips the refocus below.
            if (value == null) return
            it.setTitleText(value)
        }
        // After an error, focus returns to the very first box and the keyboard opens.
        focusFirstField()
    }

    private fun hideErrorLabel() {
        errorLabel?.visibility = View.GONE
    }

    private fun focusFirstField() {
        (pinFieldRows.firstOrNull())?.firstOrNull()?.textEditText?.let { editText ->
            editText.post {
                focusAndShowKeyboard(editText)
            }
        }
    }

    /**
     * Registration happens for any form provider. The PIN-specific setup runs only when the
     * provider is also a PIN screen provider.
     */
    private fun bindDataProvider(data: ViewModelFactory.ScreenDataProvider) {
        (data as? SBSFormScreenDataProvider)?.registerModel(this)

        val provider = data as? PinScreeDataProvider ?: return
        pinScreenProvider = provider
        // Hands the provider this element's identifier, the field attribute and each item's
        // attribute, so it can track the boxes under the validation pattern.
        pinProps.defaultPinPatternValidation?.let { validation ->
            provider.configurePinBoxes(
                dto.identifier.orEmpty(),
                pinProps.attribute.orEmpty(),
                pinProps.appPinItems?.map { it?.attribute }.orEmpty(),
                validation
            )
        }
        // Passes the configured retry count on as the starting attempt count.
        pinProps.retryCount?.let { provider.onAttemptsChanged(it) }
    }

    // ---------- Factories ----------
    private fun createPinFields(length: Int, attr: AppPinItem?): List<SBSTextField> {
        val fieldDescription = LocalizationUtils.getLocalizedString(packageName, attr?.label ?: "")
        // Each PIN item yields length boxes. All of them are appended as one row in pinFieldRows,
        // which keeps row order equal to item order.
        return (0 until length).map {
            pinBox.createPinField().apply {
                id = View.generateViewId()
                // Width 0 means match-constraint, and constrainedWidth caps it at 44dp. Boxes keep
                // 44dp on wide screens and shrink inside the Flow when space runs short, while
                // height stays 44dp.
                layoutParams = ConstraintLayout.LayoutParams(
                    0, 44.dpToPx(context)
                ).apply {
                    constrainedWidth = true
                    matchConstraintMaxWidth = 44.dpToPx(context)
                }
                // Screen readers announce the item label followed by a generic PIN field
                // description.
                setEditTextContentDescription(fieldDescription + " " + context.getString(R.string.pin_field_description))
            }
        }.also { pinFieldRows.add(it) }
    }

    private fun createFlow(): Flow = Flow(context).apply {
        layoutParams = ConstraintLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Wrap chain with a packed style keeps the boxes grouped together and lets them wrap to a
        // new line when they do not fit.
        setWrapMode(Flow.WRAP_CHAIN)
        setHorizontalStyle(Flow.CHAIN_PACKED)
        setHorizontalGap(context.resources.getDimensionPixelSize(R.dimen.pin_box_spacing))
    }

    private fun createLabel(attr: String?, props: LabelProps): View =
        SBSUILabel(context, null).apply {
            // Provider attribute lookup takes priority. Localization is used when there is no
            // provider or the lookup returns null.
            val title = pinScreenProvider?.lookupAttribute(attr.orEmpty(), props.text)
                ?: LocalizationUtils.getLocalizedString(packageName, props.text)
            setTitleText(title)
            setTitleAlignment(
                props.alignment?.let { SBSTextViewAlignment.fromLabel(it) }
                    ?: SBSTextViewAlignment.LEFT)
            setTitleStyle(
                props.variant?.let { SBSTextViewStyle.fromLabel(it) }
                    ?: SBSTextViewStyle.BODY_REGULAR
            )
            props.color?.let { setTitleColor(SBSColorMapper.getColor(it)) }
            UniqueLocatorUtils.setContentDescription(this, title)
        }

    private fun createErrorLabel(props: LabelProps): View =
        createLabel(null, props).also {
            // Keeps a reference so the error methods can show and hide this label. It stays hidden
            // until showErrorLabel sets text.
            errorLabel = it as? SBSUILabel
            errorLabel?.setPadding(0, context.resources.getDimension(R.dimen.error_label_padding_top).toInt(), 0, 0)
            errorLabel?.visibility = View.GONE
        }

    private fun createLabelProps(
        title: String,
        typography: String?,
        textAlignment: String?,
        color: String?
    ): LabelProps = LabelProps(
        typography,
        title,
        textAlignment,
        color,
        null,
        null,
        null,
        null
    )

    private fun centerFlow(flow: Flow) {
        (flow.layoutParams as ConstraintLayout.LayoutParams).apply {
            // Pinning the Flow to all four parent edges centers the packed chain in the row
            // container.
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        }
    }

    // ---------- Listeners ----------
    private fun addValidationWatcher(
        et: TextInputEditText,
        row: List<*>,
        attribute: String?
    ) {
        et.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                pinScreenProvider?.let {
                    // Fires only when every box across all rows holds exactly one character. It
                    // then sends the full getValue JSON string to the provider.
                    if (row.all { field ->
                            (field as SBSTextField).textEditText.text?.length == 1
                        }) {
                        it.setAttribute(
                            dto.identifier,
                            attribute,
                            getValue().toString()
                        )
                        // While an error is showing, the keyboard stays open so the user can
                        // correct the PIN. Otherwise it is hidden, using the error label as the
                        // anchor.
                        if (errorLabel?.visibility == View.VISIBLE) return
                        errorLabel?.let { it.toggleSoftInput(false) }
                    }
                }
            }
        })
    }

    private fun setBackspaceListener(et: TextInputEditText, row: List<*>, i: Int) {
        et.setOnKeyListener { _, kc, ev ->
            if (errorLabel?.visibility == View.VISIBLE &&
                ev.action == KeyEvent.ACTION_DOWN
            ) {
                hideError()
            }
            // Backspace in an empty box, other than the first, moves focus back and clears the
            // previous box. For example, at box 2 the character in box 1 is erased.
            if (ev.action == KeyEvent.ACTION_DOWN &&
                kc == KeyEvent.KEYCODE_DEL &&
                et.text.isNullOrEmpty() &&
                i > 0
            ) {
                (row[i - 1] as SBSTextField).textEditText.apply {
                    requestFocus()
                    setText("")
                }
            }
            // Returning false lets the edit text handle the key normally, including deleting text
            // in a non-empty box.
            false
        }
    }

    private fun addAutoAdvanceWatcher(et: TextInputEditText, row: List<*>, i: Int) {
        et.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (errorLabel?.visibility == View.VISIBLE) hideError()
                // Posted so the focus change runs after the text change has finished. A single
                // character moves focus to the next box, and the final box just drops focus.
                et.post {
                    if (s?.length == 1) {
                        if (i < row.size - 1) {
                            (row[i + 1] as SBSTextField).textEditText.requestFocus()
                        } else {
                            et.clearFocus()
                        }
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }
    /**
     * Falls back to four boxes when the provider gives no length or no PIN screen provider is
     * bound.
     */
    private fun getPinLength(): Int = pinScreenProvider?.maxPinLength ?: 4

    private fun focusAndShowKeyboard(textInputEditText: TextInputEditText) {
        textInputEditText.requestFocus()
        textInputEditText.toggleSoftInput(true)
    }

    companion object
}
