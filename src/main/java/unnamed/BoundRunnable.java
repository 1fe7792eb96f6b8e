package unnamed;

public final class BoundRunnable implements Runnable {
    public final int kind;
    public final Action target;

    public BoundRunnable(Action target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // Only kind 0 skips the InitGuard read; every other value, negative ones included, takes
        // the default branch.
        switch (kind) {
            case 0:
                target.invoke();
                return;
            default:
                Action target = this.target;
                // reading the field makes sure InitGuard is initialized first
                int i = InitGuard.value;
                target.invoke();
                return;
        }
    }
}
