/*
 * Marker interface with no members, parameterized by a View subtype.
 */
package unnamed;

import android.view.View;

public interface ViewHolder<T extends View> {
}
