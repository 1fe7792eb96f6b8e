/*
 * Wraps a PinCodeEditText and an error label in a LinearLayout that is inflated in the
 * constructor. Text changes, focus changes and touches on the field are handled by
 * CodeTextWatcher, CodeFocusListener and CodeTouchListener, each given this view. textListener
 * holds an adapter supplied through setTextListener. XML attributes, when present, are applied
 * through CodeInputViewHolder.
 */
package io.healthy.dip.view

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.text.InputFilter
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import io.healthy.dip.R
import io.healthy.dip.widgets.PinCodeEditText
import io.healthy.shared.views.StyledTextView
import unnamed.AttrsSource
import unnamed.CodeFocusListener
import unnamed.CodeInputViewHolder
import unnamed.CodeTextWatcher
import unnamed.CodeTouchListener
import unnamed.TextWatcherAdapter
import unnamed.ViewStyleHolder
import unnamed.setStyle
import unnamed.showSoftKeyboard

class CodeInputView : LinearLayout {

  internal var textListener: TextWatcherAdapter? = null

  /**
   * Reads the field's current text on each access; nothing is cached.
   */
  val code: String
    get() = findViewById<PinCodeEditText>(R.id.et_code_input).text.toString()

  @SuppressLint("ClickableViewAccessibility")
  override fun setOnTouchListener(listener: View.OnTouchListener?) {
    findViewById<PinCodeEditText>(R.id.et_code_input).setOnTouchListener(CodeTouchListener(this, listener))
  }

  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

  /**
   * Inflation must come first, or the findViewById calls below would find no field.
   */
  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
    LinearLayout.inflate(context, 2131558680, this)
    findViewById<PinCodeEditText>(R.id.et_code_input).addTextChangedListener(CodeTextWatcher(this))
    findViewById<PinCodeEditText>(R.id.et_code_input).setOnFocusChangeListener(CodeFocusListener(this))

    val styleHolder: ViewStyleHolder<CodeInputView, CodeInputView> = CodeInputViewHolder(this)

    if (attrs != null) {
      styleHolder.applyStyle(AttrsSource(attrs))
    }
  }

  /**
   * Only disables autofill, and only on API 26 and above; passing true changes nothing.
   */
  fun setAutoFillEnabled(enabled: Boolean) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !enabled) {
      findViewById<PinCodeEditText>(R.id.et_code_input).importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO
    }
  }

  /**
   * INVISIBLE keeps the label's space, so the layout does not shift. The field's style is then
   * chosen by whether it currently has focus.
   */
  fun resetErrorState() {
    findViewById<StyledTextView>(R.id.tv_error).visibility = View.INVISIBLE
    // Focused and unfocused input styles
    findViewById<PinCodeEditText>(R.id.et_code_input).setStyle(if (findViewById<PinCodeEditText>(R.id.et_code_input).hasFocus()) 2131951862 else 2131951860)
  }

  fun setCode(value: String?) {
    findViewById<PinCodeEditText>(R.id.et_code_input).setText(value)
  }

  /**
   * Sets the limit on the field and also installs a LengthFilter, which replaces any input filters
   * the field had before.
   */
  fun setMaxCodeLength(maxLength: Int) {
    findViewById<PinCodeEditText>(R.id.et_code_input).apply {
      setMaxLength(maxLength)
      filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
    }
  }

  /**
   * Besides emptying the field, this clears the error state, focuses the field and opens the soft
   * keyboard, ready for a new entry.
   */
  fun clearCode() {
    findViewById<PinCodeEditText>(R.id.et_code_input).apply {
      setText("")
      this@CodeInputView.resetErrorState()
      requestFocus()
      showSoftKeyboard()
    }
  }

  /**
   * Changes only the text; the label's visibility is left as it is.
   */
  fun setErrorMessage(errorMessage: String) {
    findViewById<StyledTextView>(R.id.tv_error).text = errorMessage
  }

  fun setTextListener(textListener: TextWatcherAdapter) {
    this.textListener = textListener
  }
}
