/*
 * Exposes a coroutine Job together with whether its holder is active.
 */
package unnamed;

import kotlinx.coroutines.Job;

public interface JobHolder {
    Job getJob();

    boolean isActive();
}
