package io.healthy.dip.camera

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

    interface CameraParams {
        fun previewSize(): Size

        fun orientation(): Int
    }
}
