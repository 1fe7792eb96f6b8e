/*
 * A one-argument Kotlin function object used as an Intent setup block: it writes the captured
 * boolean into the given intent as the "fromDebugScreen" extra and returns Unit.
 */
package io.healthy.dip.camera;

import android.content.Intent;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class DebugExtraSetter extends Lambda implements Function1 {
    public final boolean debugScreen;

    public DebugExtraSetter(boolean debugScreen) {
        super(1);
        this.debugScreen = debugScreen;
    }

    @Override
    public Object invoke(Object o) {
        // A non-Intent argument fails this cast, and a null one fails the Kotlin null check on the
        // next line.
        Intent intent = (Intent) o;
        Intrinsics.checkNotNullParameter(intent, "$this$launchActivity");
        intent.putExtra("fromDebugScreen", this.debugScreen);
        return Unit.INSTANCE;
    }
}
