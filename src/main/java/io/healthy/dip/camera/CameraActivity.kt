package io.healthy.dip.camera

import android.app.Activity
import android.content.Intent
import android.util.Size
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import unnamed.Analytics
import unnamed.ScanPresenter

/**
 * The scan screen, with the members its preview-ready step (TaskRunnable kinds 20 and 21) uses: the shutter,
 * the loading cover, the camera parameters and the scan presenter.
 */
abstract class CameraActivity : AppCompatActivity() {
    var shutterButton: View? = null
    var loadingView: View? = null

    abstract fun analytics(): Analytics

    abstract fun cameraParams(): CameraParams

    abstract fun presenter(): ScanPresenter

    companion object {
        /** Opens the scan screen; [isScreening] marks a screening scan. */
        fun start(activity: Activity, isScreening: Boolean) {
            activity.startActivity(Intent(activity, CameraActivity::class.java).putExtra("isScreening", isScreening))
        }
    }

    interface CameraParams {
        fun previewSize(): Size

        fun orientation(): Int
    }
}
