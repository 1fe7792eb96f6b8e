/*
 * Runs a pincode entry screen that passes each entered code to PincodeViewModel, through typing,
 * an incoming SMS or a resubmit on resume. The fragment attaches itself as the view model's view
 * and installs the text watcher in onStart, then removes both in onStop, so view model callbacks
 * reach it only while it is started. An SMS broadcast receiver is registered with each created
 * view, and an SMS retrieval session is started with it. Layout and padding come from the
 * AuthSettings parcelable passed under "authSettings". The errorShown flag is saved and restored
 * under "wasNetworkWarningDisplayed".
 */
package unnamed

import android.content.IntentFilter
import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.airbnb.lottie.LottieAnimationView
import com.google.android.gms.auth.api.phone.SmsRetriever
import io.healthy.dip.R
import io.healthy.dip.authentication.AuthSettings
import io.healthy.dip.receivers.SmsBroadcastReceiver
import io.healthy.dip.view.CodeInputView
import io.healthy.shared.views.StyledTextView
import io.healthy.urine.model.Model

class PincodeValidationFragment : Fragment(), PincodeValidationView {

  lateinit var pincodeVM: PincodeViewModel
  lateinit var analytics: Analytics
  private lateinit var model: Model
  /**
   * Dismissed and cleared in onPause, so a dialog never outlives a pause.
   */
  @JvmField var dialog: PincodeDialog? = null
  private var smsReceiver: SmsBroadcastReceiver? = null
  /**
   * Restored in onCreate, and false when there is no saved state.
   */
  @JvmField var errorShown = false

  private lateinit var settings: AuthSettings.PincodeValidationSettings

  lateinit var codeInputView: CodeInputView
  lateinit var loaderLottie: LottieAnimationView
  lateinit var animationLayout: FrameLayout
  /**
   * One instance, set on the code input in onStart and removed in onStop.
   */
  private val textWatcher = PincodeTextWatcher()

  /**
   * Hides the keyboard of the focused view, cancels the view model, and notifies the parent only
   * when it implements ViewCallbacks.
   */
  override fun closeScreen() {
    activity?.currentFocus?.let { v -> ViewUtils.hideKeyboard(v) }
    pincodeVM.cancel()
    val parent = parentFragment

    if (parent is ViewCallbacks) {
      parent.onCancel()
    }
  }

  override fun submitCode() {
    val code = codeInputView.code
    // A null or empty code is never passed on, so resuming with blank input sends nothing.
    if (!code.isNullOrEmpty()) {
      pincodeVM.onCodeChanged(code)
    }
  }

  /**
   * Returns null without showing anything when the fragment has no activity; configure runs before
   * show.
   */
  fun showDialog(params: DialogParams, configure: (PincodeDialog) -> Unit): PincodeDialog? {
    val analytics = analytics
    return activity?.let { activity ->
      PincodeDialog(activity, params, analytics).also {
        configure(it)
        it.show(activity.supportFragmentManager.beginTransaction(), "")
      }
    }
  }

  /**
   * The view model, analytics and model are set here because onCreateView reads model and settings
   * later.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    val apiComponent =
      (AppContainer.component as AppComponent)

    pincodeVM = PincodeViewModel(
      apiComponent.modelProvider.get(),
      apiComponent.dispatcherProvider.get(),
      apiComponent.authServiceProvider.get(),
      apiComponent.analyticsProvider.get()
    )
    analytics = apiComponent.analyticsProvider.get()
    apiComponent.sessionStoreProvider.get()
    model = apiComponent.modelProvider.get()
    super.onCreate(savedInstanceState)

    // Missing arguments throw IllegalStateException from error().
    settings = arguments?.getParcelable("authSettings")
      ?: error("No settings passed for auth screen, please use newInstance()")

    errorShown =
      savedInstanceState?.getBoolean("wasNetworkWarningDisplayed", false) ?: false
  }

  override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, savedState: Bundle?): View {
    val view = inflater.inflate(settings.layoutId, group, false)
    loaderLottie = view.findViewById(R.id.loaderLottie)
    animationLayout = view.findViewById(R.id.animationLayout)
    codeInputView = view.findViewById(R.id.code_input_view_pincode)
    codeInputView.clearCode()

    val phoneNumberView: StyledTextView = view.findViewById(R.id.text_view_phone_number)
    val modelState = model.state
    // Shows empty text when no phone number is stored.
    phoneNumberView.text = modelState.authState.phoneNumber ?: ""

    val aboutPincode: Button = view.findViewById(R.id.button_aboutPincode)
    aboutPincode.setOnClickListener(ButtonClickListener(this, 0))

    val aboutSms: Button = view.findViewById(R.id.button_aboutSms)
    aboutSms.setOnClickListener(ButtonClickListener(this, 1))

    // Sets 30 dp of padding at top and bottom and keeps the left and right padding.
    if (settings.addVerticalPadding) {
      val layout: LinearLayout = view.findViewById(R.id.layout_loader)
      layout.setPadding(
        layout.paddingLeft,
        ViewUtils.dpToPx(30),
        layout.paddingRight,
        ViewUtils.dpToPx(30)
      )
    }

    return view
  }

  override fun onDestroy() {
    smsReceiver?.let { (requireActivity()).unregisterReceiver(it) }
    super.onDestroy()
  }

  override fun onPause() {
    dialog?.dismiss()
    dialog = null
    super.onPause()
  }

  override fun onResume() {
    val isLoading = pincodeVM.isLoading
    val errorVisible = pincodeVM.errorState.value != null
    val authEvent = pincodeVM.authEvent
    // Resubmit an already entered code when nothing is pending.
    if (!isLoading && !errorVisible && authEvent == null) {
      // onStart, which runs before onResume, sets view to this fragment, so this normally calls
      // its own submitCode.
      pincodeVM.view?.submitCode()
    }
    super.onResume()
  }

  override fun onSaveInstanceState(outState: Bundle) {
    outState.putBoolean("wasNetworkWarningDisplayed", errorShown)
    super.onSaveInstanceState(outState)
  }

  override fun onStart() {
    super.onStart()
    pincodeVM.view = this
    codeInputView.textListener = textWatcher
    activity?.runOnUiThread(AuthStateRunnable(this, 0))
  }

  override fun onStop() {
    pincodeVM.view = null
    codeInputView.textListener = null
    super.onStop()
  }

  override fun onViewCreated(view: View, savedState: Bundle?) {
    super.onViewCreated(view, savedState)

    // A view made again (back from the back stack) replaces the receiver of the earlier one.
    smsReceiver?.let { activity?.unregisterReceiver(it) }
    smsReceiver = SmsBroadcastReceiver().also {
      it.listener = SmsCodeListener(this)
    }

    // With SEND_PERMISSION, only senders that hold that permission can deliver to this receiver.
    activity?.registerReceiver(
      smsReceiver,
      IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION),
      SmsRetriever.SEND_PERMISSION,
      null
    )

    // Starts a retrieval session; a matching SMS arrives as an SMS_RETRIEVED_ACTION broadcast at
    // the receiver above.
    SmsRetriever.getClient(requireActivity()).startSmsRetriever()
  }

  override fun showLoader() {
    activity?.runOnUiThread(AuthStateRunnable(this, 0))
  }

  companion object {
    @JvmStatic
    fun scheduleOnUi(fragment: PincodeValidationFragment) {
      fragment.activity?.runOnUiThread(AuthStateRunnable(fragment, 1))
    }
  }

  inner class PincodeTextWatcher : TextWatcherAdapter() {

    /**
     * Every edit, deletions included, passes the whole current text to the view model.
     */
    override fun afterTextChanged(editable: Editable?) {
      pincodeVM.onCodeChanged(editable.toString())
    }
  }
}
