/*
 * A deprecated callback contract that receives ListenerEvent objects and state updates made of
 * maxLives and running.
 */
package unnamed;

@Deprecated
public interface EventListener {
    void onEvent(ListenerEvent event);

    void onStateChanged(int maxLives, boolean running);
}
