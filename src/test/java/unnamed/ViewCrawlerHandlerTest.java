/*
 * Tests ViewCrawlerHandler's bindings: a LayoutBindingListener applies a ViewVisitor to its root
 * view and cleans it up once done, and attachListeners adds no second listener for the same view
 * and binding.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewCrawlerHandlerTest {
    @Test
    public void aBindingIsAppliedAtOnceAndCleanedUpExactlyOnceWhenDone() {
        List<String> calls = new ArrayList<>();
        View root = new View(RuntimeEnvironment.getApplication());
        ViewCrawlerHandler.LayoutBindingListener listener = new ViewCrawlerHandler.LayoutBindingListener(root, new ViewVisitor() {
            @Override public void visit(View rootView) { calls.add("visit"); }
            @Override public void cleanup() { calls.add("cleanup"); }
        }, new Handler(Looper.getMainLooper()));
        // With mDone set, the two runs together leave one visit and one cleanup, so a run after
        // cleanup adds nothing.
        listener.mDone = true;
        listener.run();
        listener.run();
        assertEquals(List.of("visit", "cleanup"), calls);
    }

    @Test
    public void bindingsScheduledAgainKeepOneListenerPerViewAndBinding() {
        List<String> calls = new ArrayList<>();
        View root = new View(RuntimeEnvironment.getApplication());
        List<ViewVisitor> bindings = List.of(new ViewVisitor() {
            @Override public void visit(View rootView) { calls.add("visit"); }
            @Override public void cleanup() { calls.add("cleanup"); }
        });
        ViewCrawlerHandler handler = new ViewCrawlerHandler();
        handler.attachListeners(root, bindings);
        // The second attach for the same root and bindings neither visits again nor adds a
        // listener, so mListeners keeps one entry.
        handler.attachListeners(root, bindings);
        assertEquals(List.of("visit"), calls);
        assertEquals(1, handler.mListeners.size());
    }
}
