package io.healthy.dip;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import io.healthy.dip.exam.ExamService;
import io.healthy.shared.camera.PreviewFrames;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import server.BackendServer;
import unnamed.AppComponent;
import unnamed.AppContainer;
import unnamed.AppModule;
import unnamed.Dependencies;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start under Robolectric (not a test; surefire runs it only when named: see README).
 * Properties: start.activity (class name; default the manifest's launcher), start.extras ("k=v,k=v" string extras),
 * start.steps ("click:ID;type:ID=TEXT;code:ID=PHONE;back;wait:MS;restart;offline", ids by name), start.out (folder; default
 * target/start). code types the verification code the replacement server sent to PHONE; wait lets MS pass (also in
 * real time, for the app's background calls); restart starts the app again: a new graph loads the saved state, as at
 * the app's start, and the first activity opens again; offline stops the replacement server (out of reach).
 * After the launch and after each step it writes NN.png (the top activity drawn) and NN.txt (its visible views).
 * The backend's replacement (stubs/server) runs on a free local port, and the app's base URL setting points at it.
 * The phone has a back camera, which sees the image files named by start.frames (comma-separated) in turn, and the
 * exam service is bound as on a phone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void run() throws Exception {
        File out = new File(System.getProperty("start.out", "target/start")).getAbsoluteFile();
        out.mkdirs();
        android.app.Application app = RuntimeEnvironment.getApplication();
        BackendServer backend = BackendServer.start(0);
        for (String pair : System.getProperty("start.sections", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) backend.setChatSection(pair.substring(0, eq), pair.substring(eq + 1));
        }
        new Dependencies(app).putString("Environment", "http://127.0.0.1:" + backend.port() + "/", false);
        CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        ((ShadowCameraCharacteristics) Shadow.extract(camera)).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", camera);
        // The user allows the camera when the app asks.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        List<Bitmap> frames = new ArrayList<>();
        for (String file : System.getProperty("start.frames", "").split(",")) {
            if (!file.isEmpty()) frames.add(BitmapFactory.decodeFile(file));
        }
        PreviewFrames.setImages(frames);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ExamService.class),
                Robolectric.buildService(ExamService.class, new Intent(app, ExamService.class)).create().startCommand(0, 1).get().binder);
        String name = System.getProperty("start.activity", "");
        Intent intent = name.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, name);
        if (intent == null) throw new IllegalStateException("no launcher activity: give -Dstart.activity=CLASS");
        for (String pair : System.getProperty("start.extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        current = Robolectric.buildActivity(type, intent).setup().get();
        int n = 0;
        settle(1500);
        n = dump(out, n, "launch " + type.getName());
        for (String step : System.getProperty("start.steps", "").split(";")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            if (step.startsWith("click:")) {
                find(current, step.substring(6)).performClick();
            } else if (step.startsWith("tap:")) {
                // As a finger would: on the dialog in front if one shows, to the nearest view that takes clicks.
                android.app.Dialog dialog = frontDialog();
                View hit = tap((dialog != null ? dialog.getWindow() : current.getWindow()).getDecorView(), step.substring(4));
                while (!hit.isClickable() && hit.getParent() instanceof View) hit = (View) hit.getParent();
                hit.performClick();
            } else if (step.startsWith("type:")) {
                String[] idText = step.substring(5).split("=", 2);
                ((TextView) find(current, idText[0])).setText(idText.length > 1 ? idText[1] : "");
            } else if (step.startsWith("code:")) {
                String[] idPhone = step.substring(5).split("=", 2);
                ((TextView) find(current, idPhone[0])).setText(backend.codeFor(idPhone[1]));
            } else if (step.equals("restart")) {
                current.finish();
                below.clear();
                requestCodes.clear();
                AppComponent component = new AppComponent(new AppModule(app), null);
                AppContainer.setComponent(component);
                component.model.get().load();
                current = Robolectric.buildActivity(type, intent).setup().get();
                settle(1500);
                current.onBackPressed();
            } else if (step.equals("back")) {
                // The phone's Back button, on the dialog in front if one shows.
                android.app.Dialog dialog = frontDialog();
                if (dialog != null) dialog.onBackPressed();
                else current.onBackPressed();
            } else if (step.equals("offline")) {
                backend.stop();
            } else if (step.startsWith("wait:")) {
                for (long ms = Long.parseLong(step.substring(5)); ms > 0; ms -= 50) {
                    Thread.sleep(50);
                    settle(50);
                    follow();
                }
            } else {
                throw new IllegalArgumentException("unknown step: " + step);
            }
            settle(300);
            n = dump(out, n, step);
        }
        System.out.println("start: wrote " + n + " screens to " + out);
        unnamed.ExamInfo order = AppContainer.getComponent().orderManager.get().current;
        if (order != null) System.out.println("start: the server holds order " + order.id + " as " + backend.orderStatus(order.id));
        backend.stop();
    }

    private Activity current;

    private static void settle(long ms) {
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screens under the current one, and the request code each started the one above it with (-1: none). */
    private final Deque<Activity> below = new ArrayDeque<>();
    private final Deque<Integer> requestCodes = new ArrayDeque<>();

    /**
     * Creates the activity that the current one started, if any (Robolectric starts none by itself); a screen that
     * finished shows the one under it again, with its result when that one asked for it.
     */
    private void follow() {
        Intent next;
        while ((next = shadowOf(current).getNextStartedActivity()) != null && next.getComponent() != null) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                Activity caller = current;
                ShadowActivity.IntentForResult forResult = shadowOf(current).peekNextStartedActivityForResult();
                boolean asked = forResult != null && forResult.intent.filterEquals(next);
                if (asked) shadowOf(current).getNextStartedActivityForResult();
                if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                    below.clear();
                    requestCodes.clear();
                } else if (!current.isFinishing()) {
                    below.push(current);
                    requestCodes.push(asked ? forResult.requestCode : -1);
                }
                ActivityController<? extends Activity> started = Robolectric.buildActivity(type, next);
                // A screen started for a result knows its caller, as on a device.
                if (asked) shadowOf(started.get()).setCallingActivity(caller.getComponentName());
                current = started.setup().get();
                settle(300);
            } catch (ClassNotFoundException e) {
                return;
            }
        }
        while (current.isFinishing() && !below.isEmpty()) {
            Activity done = current;
            int requestCode = requestCodes.pop();
            current = below.pop();
            if (requestCode >= 0) {
                shadowOf(current).callOnActivityResult(requestCode, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
            }
            settle(300);
        }
    }

    /** The shown view whose text is [text], e.g. a chat answer. */
    private static View tap(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = tap(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        if (v == v.getRootView()) throw new IllegalArgumentException("no view shows " + text);
        return null;
    }

    private static View find(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View v = id == 0 ? null : activity.getWindow().getDecorView().findViewById(id);
        if (v == null) throw new IllegalArgumentException("no view with id " + idName + " on " + activity);
        return v;
    }

    private int dump(File out, int n, String label) throws IOException {
        follow();
        View root = current.getWindow().getDecorView();
        int w = 1080, h = 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String base = String.format("%02d", n);
        try (FileOutputStream png = new FileOutputStream(new File(out, base + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        try (PrintWriter txt = new PrintWriter(new File(out, base + ".txt"), "UTF-8")) {
            txt.println("# " + label + " -> " + current.getClass().getName() + (current.isFinishing() ? " (finishing)" : ""));
            views(root, 0, txt);
            android.app.Dialog dialog = frontDialog();
            if (dialog != null) {
                txt.println("# dialog in front");
                views(dialog.getWindow().getDecorView(), 0, txt);
            }
        }
        return n + 1;
    }

    private static android.app.Dialog frontDialog() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static void views(View v, int depth, PrintWriter txt) {
        if (v.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder("  ".repeat(depth)).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                line.append(" id=").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException ignored) {
                line.append(" id=").append(v.getId());
            }
        }
        if (v instanceof TextView) line.append(" text=\"").append(((TextView) v).getText()).append('"');
        if (v instanceof EditText) line.append(" hint=\"").append(((EditText) v).getHint()).append('"');
        if (v instanceof Checkable) line.append(" checked=").append(((Checkable) v).isChecked());
        if (!v.isEnabled()) line.append(" disabled");
        txt.println(line);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) views(g.getChildAt(i), depth + 1, txt);
        }
    }
}
