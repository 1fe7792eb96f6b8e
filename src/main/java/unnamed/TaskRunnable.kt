/*
 * Bundles many unrelated one-shot callbacks into a single Runnable: each public constructor
 * records a distinct integer kind plus two untyped payloads, and run() switches on that kind,
 * casts the payloads back and performs one action. The actions include view and layout updates,
 * listener dispatch for video and audio renderers, a lock-guarded countdown barrier, a once-only
 * value provider, player update handling and job completion. Kind 17 carries most of the logic:
 * handleAlgoResult tallies each scan result on the presenter and corrects exposure and white
 * balance for rejected frames. It collects accepted frames until every non-skipped step has one,
 * then submits the exam.
 */
package unnamed

import android.app.job.JobParameters
import android.graphics.SurfaceTexture
import android.os.SystemClock
import android.util.Rational
import android.util.Size
import android.view.Surface
import android.view.View
import android.widget.Button

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.PlayerMessage
import com.google.android.exoplayer2.extractor.SeekMap
import com.google.android.exoplayer2.video.VideoSize
import androidx.constraintlayout.widget.ConstraintProperties
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.material.appbar.AppBarLayout

import io.healthy.core.algo.AlgoEngine
import io.healthy.core.algo.AlgoManager
import io.healthy.core.algo.ImageQualityIssue
import io.healthy.core.camera.CameraConfig
import io.healthy.core.camera.Frame
import io.healthy.core.exam.BaseService
import io.healthy.core.exam.ProcessedListener
import io.healthy.dip.blood_pressure.BloodPressureActivity
import io.healthy.dip.R
import io.healthy.dip.camera.CameraActivity
import io.healthy.dip.onboarding.OnboardingFragment
import io.healthy.dip.questionnaire.form_view.FormLayout
import io.healthy.dip.view.SmoothViewPager
import io.healthy.shared.camera.AutoFitSurfaceView
import io.healthy.urine.model.reducers.Actions

import org.json.JSONException
import org.json.JSONObject

// Each constructor selects the task that run() performs through kind.
class TaskRunnable private constructor(val kind: Int, val holdingField: Any, val argument: Any) : Runnable {

    /**
     * Built by the kind-20 branch as the end action of the loading view's fade, so the view is
     * hidden and the shutter re-enabled only after the animation finishes.
     */
    constructor(view: View, activity: CameraActivity) : this(21, view, activity)

    constructor(transition: ViewTransition, views: Array<View>) : this(0, transition, views)

    constructor(service: JobInfoSchedulerService, params: JobParameters) : this(1, service, params)

    constructor(dispatcher: AudioEventDispatcher, decoderName: String) : this(4, dispatcher, decoderName)

    constructor(reference: PreacquiredReference, format: Format) : this(5, reference, format)

    constructor(player: PlayerImpl, update: PlayerImpl.Update) : this(2, player, update)

    constructor(internal: PlayerImplInternal, message: PlayerMessage) : this(3, internal, message)

    constructor(period: ProgressivePeriod, seekIndex: SeekMap) : this(8, period, seekIndex)

    constructor(view: SphericalSurfaceState, texture: SurfaceTexture) : this(13, view, texture)

    constructor(appBar: AppBarLayout, listener: AppBarLayout.BaseOnOffsetChangedListener<*>) : this(28, appBar, listener)

    /**
     * Kinds 10, 11 and 12 share the dispatcher type; overload resolution on the second argument's
     * type (VideoSize, String or Exception) picks the kind.
     */
    constructor(dispatcher: RendererListener.Dispatcher, size: VideoSize) : this(10, dispatcher, size)

    constructor(dispatcher: RendererListener.Dispatcher, error: Exception) : this(12, dispatcher, error)

    constructor(dispatcher: RendererListener.Dispatcher, decoderName: String) : this(11, dispatcher, decoderName)

    constructor(listener: AlgoManager.ResultCallback, result: AlgoEngine.ScanResult) : this(17, listener, result)

    constructor(callback: BaseService.ExamCallback, response: JSONObject) : this(18, callback, response)

    constructor(activity: BloodPressureActivity, view: View) : this(19, activity, view)

    constructor(activity: CameraActivity, preview: AutoFitSurfaceView) : this(20, activity, preview)

    constructor(fragment: OnboardingFragment, pager: SmoothViewPager) : this(23, fragment, pager)

    constructor(entry: Map.Entry<*, *>, event: EventPayload) : this(16, entry, event)

    constructor(fragment: QuestionnaireBottomSheet, answer: Answer) : this(24, fragment, answer)

    constructor(fragment: QuestionnaireBottomSheet, errors: Map<*, *>) : this(25, fragment, errors)

    /**
     * Kind 29 has no branch of its own in run() and is the only kind that reaches the else branch.
     */
    constructor(token: OnceRunner.Token, block: Block) : this(29, token, block)

    constructor(lazySet: LazySet, provider: ValueProvider) : this(15, lazySet, provider)

    constructor(view: FormQuestionView, answer: Answer) : this(27, view, answer)

    constructor(view: FormQuestionView, errors: Map<*, *>) : this(26, view, errors)

    constructor(provider: DeferredValueProvider, value: ValueProvider) : this(14, provider, value)

    constructor(holder: SyncedValue, callback: SyncedValue.Callback) : this(9, holder, callback)

    constructor(onDone: (Any?) -> Unit, barcode: Barcode) : this(22, onDone, barcode)

    /**
     * A barrier task counts one arrival on the CountingTask and runs the wrapped Runnable only on
     * the arrival that brings the count to zero.
     */
    constructor(barrier: CountingTask, task: Runnable) : this(6, barrier, task)

    /**
     * Each kind is set by exactly one constructor, so each branch's casts match the payload types
     * that constructor accepted.
     */
    override fun run() {
        when (this.kind) {
            // Example: with pendingCount 2, the first run leaves 1 and does nothing, and the
            // second leaves 0, releases the barrier and runs the task. A further run drives the
            // count to -1 and fails the barrier. Once the barrier is closed, runs are ignored. The
            // task runs while barrier.lock is held.
            6 -> {
                val barrier = holdingField as CountingTask
                val task = argument as Runnable
                synchronized(barrier.lock) {
                    if (!barrier.closed) {
                        barrier.pendingCount -= 1L
                        val remaining = barrier.pendingCount
                        if (remaining <= 0L) {
                            if (remaining < 0L) {
                                barrier.fail(IllegalStateException())
                            } else {
                                // release() comes before the task, so the barrier is released even
                                // if the task throws. An IllegalStateException is passed to fail
                                // unchanged, other exceptions are wrapped in one, and Errors are
                                // not caught.
                                barrier.release()
                                try {
                                    task.run()
                                } catch (e: IllegalStateException) {
                                    barrier.fail(e)
                                } catch (e: Exception) {
                                    barrier.fail(IllegalStateException(e))
                                }
                            }
                        }
                    }
                }
            }
            // The provider accepts one value: any call after the delegate has left
            // NoopProvider.instance throws. The pending handler is taken and cleared, and the
            // delegate is set, in one synchronized step.
            14 -> {
                val provider = holdingField as DeferredValueProvider
                val value = argument as ValueProvider
                if (provider.delegate !== NoopProvider.instance) {
                    throw IllegalStateException("provide() can be called only once.")
                }
                val handler = synchronized(provider) {
                    val pending = provider.handler
                    provider.handler = null
                    provider.delegate = value
                    pending
                }
                // The handler runs after the synchronized block, so its code does not hold the
                // provider's monitor. If no handler was pending, !! throws after the delegate has
                // already been replaced.
                handler!!.onAvailable(value)
            }
            // The value is read under holder.lock, but the callback gets that snapshot outside the
            // lock, so a change made in between is not seen.
            9 -> {
                val holder = holdingField as SyncedValue
                val callback = argument as SyncedValue.Callback
                val currentValue = synchronized(holder.lock) {
                    holder.value
                }
                callback.onValue(currentValue)
            }
            17 -> (holdingField as AlgoManager.ResultCallback).handleAlgoResult(argument as AlgoEngine.ScanResult)
            // The owner's d is called and the reference is added to the owner's n only when the
            // owner's p is nonzero and the reference's i is false. Otherwise the format is
            // dropped.
            5 -> {
                val reference = holdingField as PreacquiredReference
                val format = argument as Format
                val manager = reference.`this$0`
                if (manager.p != 0 && !reference.i) {
                    reference.h = manager.d(manager.t!!, reference.g, format, false)
                    reference.`this$0`.n.add(reference)
                }
            }
            // Kinds 10, 11, 12 and 4 forward their single payload to the dispatcher's listener on
            // whatever thread runs this Runnable.
            10 -> (holdingField as RendererListener.Dispatcher).let {
                it.listener.onVideoSizeChanged(argument as VideoSize)
            }
            11 -> (holdingField as RendererListener.Dispatcher).let {
                it.listener.onVideoDecoderReleased(argument as String)
            }
            // Errors are cleared with an empty map before the answer reaches the callback, so a
            // form that is valid again no longer shows stale errors.
            27 -> with(holdingField as FormQuestionView) {
                (argument as Answer).let {
                    findViewById<FormLayout>(R.id.formWrapper).showErrors(emptyMap())
                    answerCallback.invoke(it)
                }
            }
            // The callback and dialog are nullable; each step is skipped when its target is
            // absent, and the dialog is dismissed after the answer is delivered.
            24 -> with(holdingField as QuestionnaireBottomSheet) {
                (argument as Answer).let {
                    (view?.findViewById<View>(R.id.formWrapper) as FormLayout).showErrors(emptyMap())
                    answerCallback?.invoke(it)
                    dialog?.dismiss()
                }
            }
            // The new texture and surface are stored before listeners are notified. The old pair
            // is released only after every listener has received the new surface.
            13 -> {
                holdingField as SphericalSurfaceState
                val oldTexture = holdingField.surfaceTexture
                val oldSurface = holdingField.surface
                val newTexture = argument as SurfaceTexture
                val newSurface = Surface(newTexture)
                holdingField.surfaceTexture = newTexture
                holdingField.surface = newSurface

                for (listener in holdingField.videoSurfaceListeners) {
                    listener.onVideoSurfaceCreated(newSurface)
                }

                // On the first call there is no previous texture or surface, and the safe calls
                // skip the release.
                oldTexture?.release()
                oldSurface?.release()
            }
            21 -> {
                (holdingField as View).visibility = View.GONE
                (argument as CameraActivity).shutterButton?.isClickable = true
            }
            8 -> with(holdingField as ProgressivePeriod) {
                (argument as SeekMap).let {
                    E = if (x == null) it else SeekMap.Unseekable(-9223372036854775807L, 0L)
                    H = it.durationUs
                    I = N == -1L && it.durationUs == -9223372036854775807L
                    J = if (!I) 1 else 7
                    (m as ProgressivePeriod.Source).u(H, it.isSeekable(), I)
                    if (!B) x()
                }
            }
            12 -> {
                (holdingField as RendererListener.Dispatcher).apply {
                    this.listener.onVideoCodecError(argument as Exception)
                }
            }
            4 -> {
                (holdingField as AudioEventDispatcher).apply {
                    this.listener.onAudioDecoderReleased(argument as String)
                }
            }

            // Kind 20 maps preview pixels to the view: the preview's shorter side is scaled to the
            // view height, and the overflow of the longer side is split evenly on both sides.
            // Example: with a 1920x1080 preview in a 1200x900 view, pixelScale is 900/1080 (about
            // 0.833), the scaled long side is 1600 and the offset is (1600 - 1200) / 2 = 200.
            20 -> {
                with(holdingField as CameraActivity) {
                    analytics().logEvent(AnalyticsEvent.CAMERA_INFO,
                            arrayOf<Any>(cameraParams().previewSize().width, cameraParams().previewSize().height), false, null)

                    val onCameraActivity = presenter()
                    argument as AutoFitSurfaceView
                    val w = argument.width
                    val h = argument.height
                    val f = cameraParams().orientation()
                    val previewSize = Size(cameraParams().previewSize().width, cameraParams().previewSize().height)
                    // max and min take the longer and shorter preview sides whatever the
                    // orientation; a square preview gives the same value for both.
                    val max = if (previewSize.width < previewSize.height) previewSize.height else previewSize.width
                    val min = if (previewSize.width > previewSize.height) previewSize.height else previewSize.width
                    AppLogger.info("Handle preview ready")
                    val processor = onCameraActivity.localAlgo
                    processor.width = w
                    processor.height = h
                    processor.pixelScale = h.toFloat() / min
                    processor.offset = (processor.pixelScale * max - w) / 2.0f
                    processor.rotationDegrees = f
                    // Stamping lastResetTime here starts the resetDelay window that
                    // handleAlgoResult waits out before it shows its first quality hint.
                    onCameraActivity.requestPreviewFrame()
                    onCameraActivity.lastResetTime = SystemClock.elapsedRealtime()

                    // The loading view fades over 600 ms after a 350 ms delay, and kind 21 then
                    // hides it. With no loading view, nothing fades and this branch does not make
                    // the shutter clickable.
                    loadingView?.let {
                        it.animate()
                                .alpha(0f)
                                .setDuration(600)
                                .setStartDelay(350)
                                .withEndAction(TaskRunnable(it, this))
                                .start()
                    }
                }
            }
            0 -> with(holdingField as ViewTransition) {
                @Suppress("UNCHECKED_CAST")
                val views = argument as Array<View>
                // A tag id of -1 means that tag is not used. Tag setsTag gets a timestamp and tag
                // clearsTag is cleared.
                if (setsTag != -1) {
                    for (view in views) {
                        view.setTag(setsTag, System.nanoTime())
                    }
                }
                // Tags are set before they are cleared, so if setsTag and clearsTag name the same
                // id, the tag ends up null.
                if (clearsTag != -1) {
                    for (view in views) {
                        view.setTag(clearsTag, null)
                    }
                }
            }
            // Example: with maxPageHeight 1000, a pager 650 high exceeds the 300-pixel margin
            // (1000 > 950), so the bottom constraint is dropped and the guideline is connected to
            // lottie with no margin. At height 800 only the dpToPx(116) connection is made, and at
            // 1000 or more nothing changes.
            23 -> with(holdingField as OnboardingFragment) {
                (argument as SmoothViewPager).let {
                    val constraints = ConstraintProperties(viewPagerGuideline)
                    if (it.maxPageHeight > it.height + 300) {
                        constraints.removeConstraints(ConstraintProperties.BOTTOM)
                        constraints.connect(3, lottie.id, 3, 0)
                    } else if (it.maxPageHeight > it.height) {
                        constraints.connect(3, lottie.id, 3, ViewUtils.dpToPx(116))
                    }

                    // At density 1.0 no margin is applied; otherwise the offset is density times
                    // dpToPx(12), passed to updateMargins as -offset and offset.
                    if (it.resources.displayMetrics.density != 1.0f) {
                        val offset = (it.resources.displayMetrics.density * ViewUtils.dpToPx(12)).toInt()
                        lottie.updateMargins(0, -offset, offset, 0)
                    }
                }
            }
            // Kind 19 scrolls the tapped view's parent to the top of the scroll view. Bottom
            // padding of a quarter of the coordinator's height is added only once, while padding
            // is still 0.
            19 -> with(holdingField as BloodPressureActivity) {
                argument as View

                if (scrollView.paddingBottom == 0) {
                    val params = coordinator.height / 4
                    scrollView.setPadding(0, 0, 0, params)
                }

                (argument.parent as View).let {
                    // Example: with the parent's top at 900 and scrollY at 300, the view scrolls
                    // down by 600 over 250 ms. dx equals minus scrollX, which returns the
                    // horizontal scroll to 0.
                    val dy = it.top - scrollView.scrollY
                    val dx = 0 - scrollView.scrollX
                    scrollView.smoothScrollBy(dx, dy, 250)
                }
            }
            18 -> with(holdingField as BaseService.ExamCallback) {
                argument as JSONObject
                try {
                    val data = argument
                    // A missing key gives false. getBoolean throws JSONException for a value it
                    // cannot read as a boolean, and the catch below handles that.
                    val k = Actions.UpdateHasDoctorNotes(data.has("withDoctorNotes") && data.getBoolean("withDoctorNotes"))
                    service.model.dispatchAndSave(k)
                } catch (ex: JSONException) {
                    // A malformed response leaves the doctor notes flag unchanged.
                }
            }
            25 -> with(holdingField as QuestionnaireBottomSheet) {
                (argument as Map<*, *>).let {
                    (view?.findViewById<View>(R.id.formWrapper) as FormLayout).showErrors(it)
                    // The save button is hidden and then shown again right after the errors are
                    // displayed.
                    ViewUtils.gone(view?.findViewById<View>(R.id.saveButton)!!)
                    ViewUtils.show(view?.findViewById<View>(R.id.saveButton)!!)
                }
            }
            26 -> with(holdingField as FormQuestionView) {
                (argument as Map<*, *>).let {
                    findViewById<FormLayout>(R.id.formWrapper).showErrors(it)
                    // After the errors are shown, the next button is made visible.
                    ViewUtils.show(findViewById<Button>(R.id.nextButton))
                }
            }
            2 -> with(holdingField as PlayerImpl) {
                argument as PlayerImpl.Update

                // w is reduced by the update's c. d decides whether e is copied to x and y is set,
                // and f decides whether g is copied to z.
                w -= argument.c

                if (argument.d) {
                    x = argument.e
                    y = true
                }

                if (argument.f) {
                    z = argument.g
                }

                // The rest runs only when w is back to exactly 0; an update that leaves w above 0
                // only merges its values.
                if (w == 0) {
                    val timeline = argument.b.timeline

                    // A timeline change from non-empty to empty resets E to -1 and F to 0.
                    if (!D.timeline.isEmpty() && timeline.isEmpty()) {
                        E = -1
                        F = 0L
                    }

                    if (!timeline.isEmpty()) {
                        val windowList = (timeline as PlayerImpl.MultiTimeline).timelines.asList()
                        // checkState throws IllegalStateException unless the multi-timeline has
                        // exactly one entry per element of l, so the index loop below stays in
                        // range.
                        com.google.android.exoplayer2.util.Assertions.checkState(windowList.size == l.size)
                        for (index in windowList.indices) {
                            l[index].b = windowList[index]
                        }
                    }

                    // A discontinuity counts only when y was set and the period id or start
                    // position differs from D. For a non-ad period on a non-empty timeline the
                    // position comes from j0; otherwise startPositionUs is used, and with no
                    // discontinuity the large negative constant is used.
                    var positionDiscontinuity = if (y) {
                        argument.b.periodId != D.periodId || argument.b.startPositionUs != D.positionUs
                    } else false
                    var newPeriodPositionUs = when {
                        positionDiscontinuity -> {
                            when {
                                !timeline.isEmpty() -> {
                                    when {
                                        !argument.b.periodId.isAd() -> {
                                            j0(timeline, argument.b.periodId, argument.b.startPositionUs)
                                        }
                                        else -> argument.b.startPositionUs
                                    }
                                }
                                else -> argument.b.startPositionUs
                            }
                        }
                        else -> -9223372036854775807L
                    }

                    // y is cleared before p0, so the next update reports a discontinuity only if
                    // its own d sets y again.
                    y = false

                    p0(argument.b, 1, z, false, positionDiscontinuity, x, newPeriodPositionUs, -1)
                }
            }
            // Until values exists, providers are queued. After that, each provider is resolved at
            // once with get() while the set's monitor is held.
            15 -> with(holdingField as LazySet) {
                (argument as ValueProvider).let {
                    synchronized(this) {
                        if (values == null) {
                            providers.add(it)
                        } else {
                            values!!.add(it.get())
                        }
                    }
                }
            }
            28 -> with(holdingField as AppBarLayout) {
                (argument as AppBarLayout.BaseOnOffsetChangedListener<*>).let {
                    removeOnOffsetChangedListener(it)
                }
            }
            // false tells JobScheduler that the finished job does not need rescheduling.
            1 -> with(holdingField as JobInfoSchedulerService) {
                argument as JobParameters
                jobFinished(argument, false)
            }
            // An ExoPlaybackException from d is logged, then rethrown wrapped in a
            // RuntimeException so it propagates out of run().
            3 -> {
                val internal = holdingField as PlayerImplInternal
                argument as PlayerMessage
                var interruptedError: ExoPlaybackException? = null
                try {
                    internal.d(argument)
                } catch (error: ExoPlaybackException) {
                    com.google.android.exoplayer2.util.Log.e("ExoPlayerImplInternal",
                            "Unexpected error delivering message on external thread.", error)
                    interruptedError = error
                }
                if (interruptedError != null) {
                    throw RuntimeException(interruptedError)
                }
            }
            // The entry's key is cast to the handler; the entry's value is not used.
            16 -> with(holdingField as Map.Entry<*, *>) {
                (argument as EventPayload).let {
                    (key as EventHandler).handle(it)
                }
            }
            // The barcode's rawValue is passed unchanged and may be null.
            22 -> {
                @Suppress("UNCHECKED_CAST")
                val onDone = holdingField as (Any?) -> Unit
                onDone((argument as Barcode).rawValue)
            }
            else -> with(holdingField as OnceRunner.Token) {
                (argument as Block).let {
                    used = true
                    it.execute()
                }
            }
        }
    }

    /**
     * Works on the presenter behind the FrameAnalysisCallback. Every result is tallied by status,
     * and a non-zero status or an invalid frame, before the step's timeout, counts as a rejection.
     * A rejection may change exposure or white balance, update the hint and request another frame.
     * Otherwise a valid frame is kept, or an expired step is marked skipped, and the step
     * advances. Once frames equal the non-skipped steps, capture ends and the exam is submitted.
     */
    private fun AlgoManager.ResultCallback.handleAlgoResult(result: AlgoEngine.ScanResult) {
        (this as FrameAnalysisCallback).presenter.let {

            it.detailList = it.frame.calibratorPoints

            it.refreshState()

            var cameraErrors: CameraCommand? = null

            AppLogger.debug("Processing rectify results")

            val timeElapsed = SystemClock.elapsedRealtime()

            // Bucket for this result code, clamped to the last bucket of the current step
            val tone = if (result.status < it.statusMatrix[it.currentAlgoIndex].lastIndex) {
                result.status + 1
            } else {
                it.statusMatrix[it.currentAlgoIndex].lastIndex
            }

            // Example: if the current step's row has lastIndex 12, status 0 goes to bucket 1,
            // status 11 goes to bucket 12, and any status of 12 or more is clamped to bucket 12.
            it.statusMatrix[it.currentAlgoIndex][tone] += 1

            // Set only on the first result; from then on the next check passes, so statusCounts
            // counts every result across steps while statusMatrix counts per step.
            if (it.firstResultTime == 0L) {

                it.firstResultTime = timeElapsed

            }
            if (it.firstResultTime != 0L) {
                it.statusCounts[tone] += 1
            }
            // A step without a timeout never expires; otherwise it expires once the wall-clock
            // time since stepStartTime exceeds the timeout.
            val hasExpired = it.currentBuffer().timeout?.let { timeout ->
                System.currentTimeMillis() - it.stepStartTime > timeout.toLong()
            } ?: false
            if (!hasExpired && (result.status != 0 || !it.frame.isValid)) {
                AppLogger.debug("Frame is invalid")
                if (!it.frame.isValid) {
                    AppLogger.debug("Ignoring algo result -> frame is not valid")
                } else {
                    val errors = mutableListOf<CameraCommand>()
                    if (!it.model.state.scanFlowState.manualExposureEnabled) {
                        val firstResultTime = it.firstResultTime
                        // Automatic exposure is corrected only after exposureCheckDelay has passed
                        // since the first result. It is skipped when manual exposure is enabled.
                        if (firstResultTime > 0L && timeElapsed - firstResultTime > it.exposureCheckDelay) {
                            val arr = it.statusCounts
                            var maxQcr = 0
                            var maxIndex = 0

                            // The strict comparison keeps the lowest index on ties, and all-zero
                            // counts leave maxIndex at 0.
                            arr.indices.forEach { i ->
                                if (maxQcr < arr[i]) {
                                    maxIndex = i
                                    maxQcr = arr[i]
                                }
                            }
                            AppLogger.info("Max index is $maxIndex")
                            AppLogger.info("Max qcr ${it.statusCounts.size - 1}")
                            val exposure = 0.1f

                            // Subtracting 1 undoes the bucket shift, so a status of 10 raises
                            // exposure and a status of 3 lowers it. Exposure moves in steps of 0.1
                            // and stays within -1 to 1; for example, 0.95 plus 0.1 is clamped to
                            // 1.0.
                            if (maxIndex - 1 == 10) {
                                AppLogger.info("Compensating for darkness")
                                it.currentBuffer().exposure += exposure
                                it.currentBuffer().exposure = 1f.coerceAtMost(it.currentBuffer().exposure)
                                errors.add(CameraCommand.Exposure(
                                        CameraConvertersKt.toCameraExposure(it.cameraConfig, it.currentBuffer().exposure)))
                            } else if (maxIndex - 1 == 3) {
                                AppLogger.info("Compensating for brightness")
                                it.currentBuffer().exposure -= exposure
                                it.currentBuffer().exposure = (-1f).coerceAtLeast(it.currentBuffer().exposure)
                                errors.add(CameraCommand.Exposure(
                                        CameraConvertersKt.toCameraExposure(it.cameraConfig, it.currentBuffer().exposure)))
                            }

                            // Processing is delayed by one second after every check, whether or
                            // not exposure changed.
                            it.delayProcessing(1000L)
                        }
                    }
                    if (result is AlgoEngine.ExtendedScanResult) {
                        it.framesToDrop = result.framesToSkip
                        if (it.model.state.scanFlowState.manualExposureEnabled) {
                            errors.add(CameraCommand.Exposure(result.exposureValue))
                        }
                        val awb = result.wbResult
                        if (it.model.state.scanFlowState.manualWhiteBalanceEnabled && awb != null) {
                            // An unsupported feature unlocks white balance in the camera config
                            // and requests auto white balance, as does an unlocked result. A
                            // locked result gives manual white balance only when both gains and a
                            // transform are present.
                            if (awb.featureNotSupported) {
                                it.cameraConfig?.wb = CameraConfig.WhiteBalance(isLocked = false)
                                cameraErrors = CameraCommand.AutoWhiteBalance
                            } else if (!awb.isWbLocked) {
                                cameraErrors = CameraCommand.AutoWhiteBalance
                            } else {
                                val gains = awb.gains
                                if (gains != null) {
                                    val transform = awb.transformMatrix
                                    if (transform != null) {
                                        // The transform is read as numerator and denominator
                                        // pairs; for example, [1, 2, 3, 4] gives 1/2 and 3/4, and
                                        // an odd trailing element is dropped.
                                        val r = arrayOfNulls<Rational>(transform.size / 2)

                                        for (i in r.indices) {
                                            val num = transform[2 * i]
                                            val den = transform[2 * i + 1]
                                            r[i] = Rational(num, den)
                                        }

                                        cameraErrors = CameraCommand.ManualWhiteBalance(gains[0], gains[1], gains[2],
                                                r.requireNoNulls())
                                    }
                                }
                            }
                            // cameraErrors is added only inside the manual white-balance block;
                            // otherwise no white-balance command is sent.
                            cameraErrors?.apply {
                                errors.add(this)
                            }
                        }
                    }

                    if (errors.isNotEmpty())
                        it.scanView?.applyCameraCommands(*errors.toTypedArray())
                }
                // With no hint shown, the hint appears once resetDelay has passed since
                // lastResetTime. With a hint shown, it is re-evaluated only when the counter
                // passes 5 (the sixth rejected frame) and replaced only if it differs.
                if (it.algoConfig == null) {
                    if (timeElapsed - it.lastResetTime > it.resetDelay) {
                        it.algoConfig = ImageQualityIssue.Companion.fromCode(result.status)
                        it.hintFrameCount = 0
                        it.refreshState()
                    }
                } else if (++it.hintFrameCount > 5) {
                    val hint = ImageQualityIssue.Companion.fromCode(result.status)
                    if (hint != it.algoConfig) {
                        it.algoConfig = hint
                        it.hintFrameCount = 0
                        it.refreshState()
                    }
                }
                it.requestPreviewFrame()
            } else {
                // An expired step stores no frame, even if this frame is valid; it is marked
                // skipped so the completion count excludes it.
                if (hasExpired) {
                    val code = result.status
                    val valid = it.frame.isValid
                    EventLogger.log(LogLevel.INFO, InvalidFrameLog(code, valid))
                    it.currentBuffer().skipped = true
                } else {
                    AppLogger.debug("Frame is valid - adding to list")

                    it.collectedFrames.add(Frame(it.frame))

                }

                // Advancing to the next step restarts its timeout and drops the next 10 frames. On
                // the last step the index stays put.
                if (it.currentAlgoIndex < it.frameBuffers.lastIndex) {
                    it.currentAlgoIndex++
                    it.framesToDrop = 10
                    it.stepStartTime = System.currentTimeMillis()

                }

                // Example: with three steps where the second expired, capture completes when two
                // frames have been collected.
                val refreshCapture = it.collectedFrames.size == it.frameBuffers.count { step -> !step.skipped }

                if (refreshCapture) {
                    it.algoConfig = null
                    it.refreshState()

                    it.finishCapture()

                    // Upload needs a bound submitter and exam info. Without exam info nothing is
                    // uploaded, but the exam id is still saved and the status reported. The
                    // tone-mapping name is sent only when custom tone mapping is enabled, and a
                    // missing detection config is sent as an empty string.
                    it.submitter?.let { binder ->
                        it.examSubmitted = true
                        it.orderManager.examInfo?.let { session ->

                            val frames = it.collectedFrames
                            val examId = it.examFolderName
                            val detectionConfig = it.detectionConfig
                            val kitId = session.examId
                            val algoId = session.attemptCount
                            val toneMappingPreset =
                                    it.cameraConfig?.toneMapping?.let { toneMapping ->
                                        toneMappingName(toneMapping).let { name ->
                                            if (it.model.state.scanFlowState.customToneMappingEnabled)
                                                name
                                            else null
                                        }
                                    }

                            val service = binder.service
                            service.prepare()
                            service.uploader.submitExam(frames, examId, detectionConfig ?: "", kitId, algoId,
                                    toneMappingPreset, ProcessedListener(service))
                        }

                        // The folder name is saved before it is cleared, because later scans start
                        // without one.
                        PreferenceUtils.save(it.preferences, "CurrentExamId", it.examFolderName)
                        it.examFolderName = null
                        it.orderManager.report(ExamInfo.Status.CLIENT_EXAM_CREATED)
                        if (it.scanView != null) {
                            AppLogger.trace("Show success view")
                            it.scanView?.showSuccess()
                            val timer = it.guidanceTimer
                            // The dismiss listener is added under the listeners' lock. A countdown
                            // starts only if the timer has not finished and none is running, so a
                            // repeated success does not start a second one.
                            synchronized(timer.listeners) {
                                timer.listeners.add(it.dismissListener)
                            }
                            if (!timer.finished && timer.timer == null) {
                                timer.timer = SuccessCountDown(timer, timer.millisInFuture, timer.countDownInterval).start()
                            }
                        }
                        it.refreshState()
                    }
                } else {
                    // When more frames are needed, the first hint waits 4 seconds from now,
                    // processing pauses for 2 seconds, any hint is cleared, and the new current
                    // step's exposure is applied before the next frame is requested.
                    it.lastResetTime = timeElapsed
                    it.resetDelay = 4000L
                    it.delayProcessing(2000L)
                    if (it.algoConfig != null) {
                        it.algoConfig = null
                        it.hintFrameCount = 0
                        it.algoConfig = null
                        it.refreshState()
                    }
                    it.scanView?.applyCameraCommands(CameraCommand.Exposure(it.currentBuffer().exposure))
                    it.requestPreviewFrame()
                }
            }
        }
    }
}
