package io.healthy.dip.blood_pressure

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView

/** The blood-pressure entry screen, with the members its focused-field scroll (TaskRunnable kind 19) uses. */
open class BloodPressureActivity : AppCompatActivity() {
    lateinit var scrollView: NestedScrollView
    lateinit var coordinator: View
}
