package kotlinx.android.synthetic.main.activity_symptoms

import android.app.Activity
import android.widget.FrameLayout
import android.widget.ViewFlipper
import io.healthy.dip.R

/**
 * The views of layout activity_symptoms, as the synthetic-views plugin would give them to an activity.
 */
val Activity.viewFlipper: ViewFlipper get() = findViewById(R.id.viewFlipper)
val Activity.chatContainer: FrameLayout get() = findViewById(R.id.chatContainer)
