package io.healthy.shared.camera

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceView

/** The camera preview surface. */
class AutoFitSurfaceView(context: Context, attrs: AttributeSet? = null) : SurfaceView(context, attrs)
