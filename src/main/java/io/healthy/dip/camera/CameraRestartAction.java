/*
 * A no-argument Kotlin function object that, when invoked, resets the camera activity's view model
 * and then relaunches the camera through CameraLauncher with three false flags, returning Unit.
 */
package io.healthy.dip.camera;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import unnamed.CameraLauncher;

public final class CameraRestartAction extends Lambda implements Function0 {
    public final CameraActivity activity;

    public CameraRestartAction(CameraActivity cameraActivity) {
        super(0);
        this.activity = cameraActivity;
    }

    @Override
    public Object invoke() {
        this.activity.getViewModel().reset();
        CameraLauncher.launch(this.activity, false, false, false);
        return Unit.INSTANCE;
    }
}
