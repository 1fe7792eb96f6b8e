/*
 * Collects top-level helpers that act on Android views: resource lookup by name or id, fade
 * animations, click wrapping, layout size, margin and padding edits, and drawn backgrounds. Date,
 * timestamp, stream and small collection helpers follow, then a hand-built one-shot coroutine step
 * with a cached interception lookup, and extensions over Kotlin reflection descriptors. The
 * functions share no state. The margin and size helpers reassign the edited layout params so the
 * change takes effect, and several others build on getDimension and getDimensionPixelSize.
 */
@file:JvmName("ViewUtilsKt")
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import android.animation.TimeInterpolator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import io.healthy.dip.R
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.reflect.jvm.internal.impl.builtins.CompanionObjectMapping
import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.DescriptorVisibilities
import kotlin.reflect.jvm.internal.impl.descriptors.DescriptorVisibility
import kotlin.reflect.jvm.internal.impl.descriptors.PackageFragmentDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.PackageFragmentProvider
import kotlin.reflect.jvm.internal.impl.descriptors.PackageFragmentProviderOptimized
import kotlin.reflect.jvm.internal.impl.descriptors.Visibility
import kotlin.reflect.jvm.internal.impl.descriptors.annotations.Annotations
import kotlin.reflect.jvm.internal.impl.load.java.lazy.LazyJavaAnnotations
import kotlin.reflect.jvm.internal.impl.load.java.lazy.LazyJavaResolverContext
import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaAnnotationOwner
import kotlin.reflect.jvm.internal.impl.name.FqName
import kotlin.reflect.jvm.internal.impl.resolve.DescriptorUtils
import kotlin.reflect.jvm.internal.impl.resolve.descriptorUtil.DescriptorUtilsKt

fun getDrawableId(view: View, name: String): Int = getResourceId(view, name, "drawable")

/**
 * getIdentifier returns 0 when no string resource has this name, and getString then throws
 * Resources.NotFoundException, so the name must exist in the app package.
 */
fun getStringByName(view: View, name: String): String {
    val id = getStringId(view, name)
    return view.resources.getString(id)
}

fun getStringId(view: View, name: String) = getResourceId(view, name, "string")

/**
 * Looks the name up in the view's own application package, so resources of other packages are not
 * found this way.
 */
fun getResourceId(view: View, name: String, defType: String): Int {
    return view.resources.getIdentifier(name, defType, view.context.packageName)
}

fun getColor(view: View, @ColorRes id: Int): Int {
    return ContextCompat.getColor(view.context, id)
}

fun getDimension(view: View, @DimenRes id: Int): Float {
    return view.resources.getDimension(id)
}

fun fadeIn(
    view: View,
    interpolator: TimeInterpolator = AnimationInterpolators.LINEAR_INTERPOLATOR,
    offset: Long = 0L,
    onEnd: (() -> Unit)? = null
) {
    // Making the view visible and setting alpha to 0 first makes the fade start from fully
    // transparent even if the view was hidden or half faded.
    view.visibility = View.VISIBLE
    view.alpha = 0f
    // Also animates translationY back to 0 over the same 350 ms, so a view moved beforehand slides
    // into place while it fades in; offset delays the start.
    view.animate()
        .alpha(1f)
        .translationY(0f)
        .setDuration(350L)
        .setStartDelay(offset)
        .setInterpolator(interpolator)
        .withEndAction(onEnd?.let { Runnable(it) })
        .start()
}

/**
 * Waits 200 ms, then fades to alpha 0 over 200 ms, but leaves visibility as it is, so the view
 * still takes up layout space afterwards.
 */
fun fadeOut(view: View) {
    view.animate()
        .alpha(0f)
        .setDuration(200L)
        .setStartDelay(200L)
        .setInterpolator(AnimationInterpolators.LINEAR_INTERPOLATOR)
        .start()
}

fun View.setOnSafeClickListener(delay: Long = 600L, onSafeClick: () -> Unit) {
    // A fresh timer is made per call, so views given separate listeners do not share timer state;
    // the delay, 600 ms by default, goes to SafeClickListener unchanged.
    val safeClickTimer = SafeClickTimer()
    setOnClickListener(SafeClickListener(safeClickTimer, delay, onSafeClick))
}

fun updateMarginsAndHeight(view: View, @DimenRes heightRes: Int, @DimenRes marginRes: Int): Unit? {
    // Returns null and changes nothing when the parent's layout params carry no margins; otherwise
    // it returns Unit.
    val lp = view.layoutParams as? ViewGroup.MarginLayoutParams ?: return null

    // A marginRes of 0 means no margin resource, so the current margins are kept and only the
    // height changes.
    if (marginRes != 0) {
        val margin = getDimensionPixelSize(view, marginRes)
        lp.setMargins(margin, margin, margin, margin)
    }

    lp.height = getDimensionPixelSize(view, heightRes)
    // Reassigning the params is what makes the view request a new layout with the changed values.
    view.layoutParams = lp
    return Unit
}

fun updateLayoutSizeRes(
    view: View,
    @DimenRes widthRes: Int?,
    @DimenRes heightRes: Int?
) {
    // A null resource leaves that dimension as it is, because updateLayoutSize skips null values.
    val width = widthRes?.let { getDimensionPixelSize(view, widthRes) }
    val height = heightRes?.let { getDimensionPixelSize(view, heightRes) }
    view.updateLayoutSize(width, height)
}

fun getDimensionPixelSize(view: View, @DimenRes res: Int): Int {
    return view.resources.getDimensionPixelSize(res)
}

fun View.updateLayoutSize(
    width: Int? = null,
    height: Int? = null,
) {
    // Edits the existing params in place, then assigns them back so the view lays itself out
    // again.
    layoutParams.apply {
        height?.let {
            this.height = it
        }
        width?.let {
            this.width = it
        }
    }.let {
        layoutParams = it
    }
}

fun View.setMarginsRes(
    @DimenRes res: Int
) {
    // Only the left and right margins are set from the resource; top and bottom keep their current
    // values.
    val margin = getDimensionPixelSize(this, res)
    updateMargins(margin, null, margin, null)
}

fun View.setPaddingRes(
    @DimenRes res: Int
) {
    // Only left and right padding are set from the resource; the null top and bottom keep the
    // current padding.
    val margin = getDimensionPixelSize(this, res)
    updatePadding(margin, null, margin, null)
}

fun View.updateMargins(
    left: Int? = null,
    top: Int? = null,
    right: Int? = null,
    bottom: Int? = null,
): Unit? {
    // Returns null without change when the layout params are not MarginLayoutParams, so callers
    // can tell the edit did not apply.
    val lp = layoutParams as? ViewGroup.MarginLayoutParams ?: return null
    // Each null argument falls back to the current margin, e.g. updateMargins(top = 8) changes
    // only the top margin.
    lp.setMargins(
        left ?: lp.leftMargin,
        top ?: lp.topMargin,
        right ?: lp.rightMargin,
        bottom ?: lp.bottomMargin
    )

    layoutParams = lp
    return Unit
}

fun View.updatePadding(
    left: Int? = null,
    top: Int? = null,
    right: Int? = null,
    bottom: Int? = null,
) {
    setPadding(
        left ?: paddingLeft,
        top ?: paddingTop,
        right ?: paddingRight,
        bottom ?: paddingBottom
    )
}

fun View.setRippleBackground(@ColorRes color: Int, @DimenRes radius: Int = 0) {
    val contentColor = ContextCompat.getColor(context, color)
    val rippleColor = ContextCompat.getColor(context, R.color.chat_ripple)

    // RoundRectShape takes eight values, an x and a y radius for each of the four corners, so
    // filling all eight rounds every corner equally.
    val radii = FloatArray(8)
    radii.fill(
        if (radius != 0) {
            getDimension(this, radius)
        } else {
            0f
        }
    )

    val contentDrawable = ShapeDrawable(RoundRectShape(radii, null, null)).apply {
        paint.color = contentColor
    }

    // The mask's opaque white area limits the ripple to the same rounded shape as the content.
    val maskDrawable = ShapeDrawable(RoundRectShape(radii, null, null)).apply {
        paint.color = Color.WHITE
    }

    val rippleDrawable = RippleDrawable(ColorStateList.valueOf(rippleColor), contentDrawable, maskDrawable)

    background = rippleDrawable
}

fun View.setRoundedBackground(
    @DimenRes radius: Int
) {
    val radii = getDimension(this, radius)

    val radiiArray = FloatArray(8)
    radiiArray.fill(radii)

    val contentDrawable = ShapeDrawable(RoundRectShape(radiiArray, null, null)).apply {
        paint.color = Color.WHITE
    }

    background = contentDrawable
    // Clips the view's drawing to the outline of the rounded background, so content cannot draw
    // over the corners.
    clipToOutline = true
}

fun View.setBubbleBackground(@DimenRes radius: Int) {
    val radii = getDimension(this, radius)

    val radiiArray = FloatArray(8)
    radiiArray.fill(radii)

    val backgroundDrawable = GradientDrawable()
    backgroundDrawable.cornerRadii = radiiArray
    // Stroke width and colour come from fixed app resources; only the corner radius is chosen by
    // the caller.
    backgroundDrawable.setStroke(getDimensionPixelSize(this, R.dimen.chat_bubble_stroke), getColor(this, R.color.chat_default_outline))

    background = backgroundDrawable
    clipToOutline = true
}

fun setBackgroundColorRes(view: View, @ColorRes color: Int) {
    view.setBackgroundColor(ContextCompat.getColor(view.context, color))
}

fun setItemMargins(view: View, itemStyle: ChatBubble.BubbleStyle) {
    view.setMarginsRes(itemStyle.marginRes)
}

fun View.getString(@StringRes resId: Int): String {
    return resources.getString(resId)
}

fun utcDateFormat(context: Context, pattern: String): SimpleDateFormat {
    val format = SimpleDateFormat(pattern, LocaleUtils.getSystemLocale(context))
    // UTC keeps formatting and parsing independent of the device's time zone; only the locale
    // follows the system.
    format.timeZone = TimeZone.getTimeZone("UTC")
    return format
}

fun Date.formatLocalized(context: Context): String {
    val systemLocale = LocaleUtils.getSystemLocale(context)
    // The US locale gets the longer MEDIUM style; every other locale gets the SHORT numeric style.
    val dateFormat = if (systemLocale == Locale.US) DateFormat.MEDIUM else DateFormat.SHORT
    return DateFormat.getDateInstance(dateFormat, systemLocale).format(this)
}

// Three minutes, less the time that has passed since the entry's timestamp.
fun TimestampedEntry.remainingTimeMillis(): Long {
    // The result turns negative once the window has passed, e.g. a timestamp 200 seconds old gives
    // -20000.
    return 180000L - (System.currentTimeMillis() - timestamp)
}

fun TimestampedEntry.elapsedSeconds(): Int {
    // Integer division rounds down, e.g. 2999 ms elapsed gives 2 seconds.
    return ((System.currentTimeMillis() - timestamp) / 1000L).toInt()
}

fun TimestampedEntry.isPending(): Boolean {
    // A timestamp of 0 or less counts as never started, so such an entry is not pending even if it
    // is unfinished.
    return !isFinished && timestamp > 0L
}

fun containsNonEmpty(value: String?, values: List<String>?): Boolean {
    // False for a null or empty value or a null list, so an empty string never matches even if the
    // list contains one.
    return value != null && values != null && value.length > 0 && values.contains(value)
}

fun readBytesFully(stream: InputStream): ByteArray {
    // available() is only an estimate, so it only sizes the starting buffer (at least 8192 bytes),
    // and the output stream grows as needed.
    val buffer = ByteArrayOutputStream(maxOf(8192, stream.available()))
    stream.copyToStream(buffer)
    return buffer.toByteArray()
}

fun InputStream.copyToStream(out: OutputStream, bufferSize: Int = 8192): Long {
    val buffer = ByteArray(bufferSize)
    // read returns -1 at end of stream, which ends the loop; a read of 0 bytes writes nothing and
    // the loop goes on.
    var bytes = read(buffer)
    // Counted as Long so streams over 2 GB do not overflow the total.
    var bytesCopied = 0L
    while (bytes >= 0) {
        out.write(buffer, 0, bytes)
        bytesCopied += bytes.toLong()
        bytes = read(buffer)
    }
    return bytesCopied
}

fun <T> listOfElements(vararg elements: T): List<T> {
    // asList wraps the vararg array as a view without copying it.
    return if (elements.size > 0) elements.asList() else emptyList()
}

fun <T : Any> listOfNotNullElement(element: T?): List<T> {
    return if (element != null) singletonListOf(element) else emptyList()
}

fun <T : Any> listOfNonNullElements(vararg elements: T?): List<T> {
    val list = ArrayList<T>()
    for (element in elements) {
        if (element != null) {
            list.add(element)
        }
    }
    return list
}

fun <T> singletonListOf(element: T): List<T> {
    return Collections.singletonList(element)
}

fun <T> mutableListOfElements(vararg elements: T): MutableList<T> {
    // Always returns a new ArrayList, so the caller may change it without affecting the arguments.
    return if (elements.size == 0) ArrayList() else ArrayList(elements.asList())
}

fun <T> arrayListOfElements(vararg elements: T): ArrayList<T> {
    return if (elements.size == 0) ArrayList() else ArrayList(elements.asList())
}

fun <T> compactReadOnlyList(list: List<T>): List<T> {
    // Lists of two or more elements are returned as the same instance, not copied.
    return when (list.size) {
        0 -> emptyList()
        1 -> singletonListOf(list[0])
        else -> list
    }
}

fun <T> List<T>.lastItemIndex(): Int {
    return size - 1
}

/**
 * An empty list gives index -1, and the lookup then throws IndexOutOfBoundsException.
 */
fun <T> lastElement(list: List<T>): T {
    return list[list.lastItemIndex()]
}

fun <T> singletonSetOf(element: T): Set<T> {
    return Collections.singleton(element)
}

fun <T> setOfElements(vararg elements: T): Set<T> {
    // toSet drops duplicates and keeps the order in which elements first appear.
    return if (elements.size > 0) elements.toSet() else emptySet()
}

fun <K, V> singletonMapOf(pair: Pair<K, V>): Map<K, V> {
    return Collections.singletonMap(pair.first, pair.second)
}

fun <K, V> toSingletonMap(map: Map<out K, V>): Map<K, V> {
    // Takes only the first entry; an empty map makes next() throw NoSuchElementException.
    return with(map.entries.iterator().next()) { Collections.singletonMap(key, value) }
}

// Initial hash map capacity that holds the expected number of entries at the default load factor.
fun hashMapCapacity(expectedSize: Int): Int {
    // Dividing by the 0.75 load factor keeps the map from resizing, e.g. 12 expected entries give
    // 12 / 0.75 + 1 = 17; sizes below 3 just add 1, negatives pass through unchanged, and sizes of
    // 2^30 or more are capped at Int.MAX_VALUE.
    return when {
        expectedSize < 0 -> expectedSize
        expectedSize < 3 -> expectedSize + 1
        expectedSize < 1073741824 -> (expectedSize / 0.75f + 1.0f).toInt()
        else -> Int.MAX_VALUE
    }
}

@Suppress("UNCHECKED_CAST")
fun <T> arrayOfSize(reference: Array<T>, size: Int): Array<T> {
    // Uses the reference's runtime component type, so a String array yields a String array rather
    // than Object[]; the reference's contents are ignored.
    return java.lang.reflect.Array.newInstance(reference.javaClass.componentType, size) as Array<T>
}

fun <T : Comparable<*>> compareNullable(a: T?, b: T?): Int {
    // Identical references, including two nulls, compare equal, and a null sorts before any value.
    if (a === b) {
        return 0
    }
    if (a == null) {
        return -1
    }
    if (b == null) {
        return 1
    }
    @Suppress("UNCHECKED_CAST")
    return (a as Comparable<Any>).compareTo(b)
}

fun checkToIndex(toIndex: Int, size: Int) {
    // toIndex equal to size is allowed, since the end index is exclusive.
    if (toIndex > size) {
        throw IndexOutOfBoundsException("toIndex ($toIndex) is greater than size ($size).")
    }
}

fun failIndexOverflow() {
    throw ArithmeticException("Index overflow has happened.")
}

fun failureOf(exception: Throwable): Any {
    // Returned as Any so the failure can travel as a plain resume value and be recognised later by
    // throwIfFailure.
    return Result.Failure(exception)
}

fun throwIfFailure(result: Any?) {
    if (result is Result.Failure) {
        throw result.exception
    }
}

// Wraps the block in a one-shot step without asking the context's interceptor;
// blocks that know how to build their own step do so instead.
@Suppress("UNCHECKED_CAST")
fun <R, T> ((R, Continuation<T>) -> Any?).createUninterceptedCoroutine(
    receiver: R,
    completion: Continuation<T>
): Continuation<Unit> {
    val block = this
    // A compiled suspend lambda builds its own step through create, bound to the receiver and the
    // completion.
    if (block is BaseContinuationImpl) {
        return block.create(receiver, completion)
    }
    val context = completion.context
    // The step type depends only on the completion's context: a RestrictedStep for
    // EmptyCoroutineContext, an InterceptableStep otherwise.
    return if (context === EmptyCoroutineContext) {
        object : RestrictedStep(completion as Continuation<Any?>) {
            var label = 0

            override fun resumeStep(result: Any?): Any? {
                // Label 0 is the first resume, which rethrows a failure it was given and runs the
                // block with this step as its continuation; the block's return value, a result or
                // a suspension marker, goes back to the caller.
                return when (label) {
                    0 -> {
                        label = 1
                        throwIfFailure(result)
                        block(receiver, this as Continuation<T>)
                    }
                    1 -> {
                        label = 2
                        // If the block finished by resuming with Result.Failure, this rethrows
                        // its exception instead of returning it as a value.
                        throwIfFailure(result)
                        result
                    }
                    else -> throw IllegalStateException("This coroutine had already completed")
                }
            }
        } as Continuation<Unit>
    } else {
        object : InterceptableStep(completion as Continuation<Any?>, context) {
            var label = 0

            override fun resumeStep(result: Any?): Any? {
                return when (label) {
                    0 -> {
                        label = 1
                        throwIfFailure(result)
                        block(receiver, this as Continuation<T>)
                    }
                    1 -> {
                        // Label 1 is the later resume after the block has suspended, which
                        // rethrows a failure or returns the value; any further resume throws.
                        label = 2
                        throwIfFailure(result)
                        result
                    }
                    else -> throw IllegalStateException("This coroutine had already completed")
                }
            }
        } as Continuation<Unit>
    }
}

// Returns the step as wrapped by its context's interceptor, caching the result on the step.
fun <T> Continuation<T>.interceptedContinuation(): Continuation<T> {
    // Steps that are not InterceptableStep have no cache and are returned unchanged.
    val step = this as? InterceptableStep ?: return this
    var intercepted = step.interceptedCache
    if (intercepted == null) {
        // Assumes the step keeps a non-null context; a context without an interceptor leaves the
        // step itself as the cached result.
        val interceptor = step.stepContext!![ContinuationInterceptor]
        intercepted = interceptor?.interceptContinuation(step) ?: step
        // Caching means the interceptor is asked at most once for each step.
        step.interceptedCache = intercepted
    }
    @Suppress("UNCHECKED_CAST")
    return intercepted as Continuation<T>
}

fun PackageFragmentProvider.packageFragments(fqName: FqName): List<PackageFragmentDescriptor> {
    val list = ArrayList<PackageFragmentDescriptor>()
    collectPackageFragments(fqName, list)
    return list
}

fun PackageFragmentProvider.collectPackageFragments(
    fqName: FqName,
    packageFragments: MutableCollection<PackageFragmentDescriptor>
) {
    if (this is PackageFragmentProviderOptimized) {
        // The smart cast makes this call the provider's own member method, not this extension, so
        // it does not recurse.
        collectPackageFragments(fqName, packageFragments)
    } else {
        packageFragments.addAll(getPackageFragments(fqName))
    }
}

fun PackageFragmentProvider.isEmptyFor(fqName: FqName): Boolean {
    // Optimized providers answer directly; others build the full fragment list just to test
    // whether it is empty.
    return if (this is PackageFragmentProviderOptimized) isEmpty(fqName) else packageFragments(fqName).isEmpty()
}

fun LazyJavaResolverContext.resolveAnnotations(annotationsOwner: JavaAnnotationOwner): Annotations {
    return LazyJavaAnnotations(this, annotationsOwner, false)
}

fun Visibility.toDescriptorLevel(): DescriptorVisibility {
    // An entry in VisibilityMappings.originalMappings wins; only unmapped visibilities go through
    // the general conversion.
    return VisibilityMappings.originalMappings[this] ?: DescriptorVisibilities.toDescriptorVisibility(this)
}

fun CompanionObjectMapping.isMappedCompanion(classDescriptor: ClassDescriptor): Boolean {
    if (DescriptorUtils.isCompanionObject(classDescriptor)) {
        val classId = DescriptorUtilsKt.getClassId(classDescriptor)
        // A descriptor without a class id gives a null outer class id, which the check does not
        // find, so the result is false.
        if (CompanionObjectMapping.classIds.contains(classId?.outerClassId)) {
            return true
        }
    }
    return false
}
