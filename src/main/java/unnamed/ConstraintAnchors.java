/*
 * Plain mutable holder for one widget's layout record: its owner, the anchor widget on each side
 * with has-side flags, size, position, weight, priority, a size hint and an optional chain list.
 * Callers read and set the public fields directly; the class has no behavior beyond construction.
 */
package unnamed;

import java.util.ArrayList;

import androidx.constraintlayout.solver.widgets.ConstraintWidget;

public class ConstraintAnchors {
    public ConstraintWidget centerAnchor;
    public ArrayList<ConstraintWidget> chain = null;
    public int height;
    public boolean hasBottom;
    public boolean hasLeft;
    public boolean hasRight;
    public boolean hasTop;
    public ConstraintWidget leftAnchor;
    public boolean enabled;
    public ConstraintWidget rightAnchor;
    public ConstraintWidget baselineAnchor;
    public ConstraintWidget topAnchor;
    public int priority;
    public ConstraintWidget bottomAnchor;
    public int sizeHint;
    public ConstraintWidget owner;
    public float weight;
    public int width;
    public int xPosition;
    public int yPosition;

    /**
     * Weight starts at 0 and chain at null. Enabled ends with the argument's value, since the
     * argument is assigned after the reset to false.
     */
    public ConstraintAnchors(ConstraintWidget owner, int priority, boolean enabled) {
        this.weight = 0.0f;
        this.enabled = false;
        this.owner = owner;
        this.priority = priority;
        this.enabled = enabled;
    }
}
