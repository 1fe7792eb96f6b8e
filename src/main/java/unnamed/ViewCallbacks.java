/*
 * Declares four view callbacks: load, dismiss, cancel and a loading flag setter.
 */
package unnamed;

public interface ViewCallbacks {
    void onLoad();

    void onDismiss();

    void setLoading(boolean loading);

    void onCancel();
}
