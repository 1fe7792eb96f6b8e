/*
 * Models a tree of typed boxes: each box carries an int type shown as four characters, containers
 * hold child containers and leaves in separate lists, and leaves carry a byte payload. Lookups
 * scan only a container's direct children and return the first match by type.
 */
package unnamed;

import com.google.android.exoplayer2.util.ParsableByteArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class Atom {
    public final int type;

    public Atom(int type) {
        this.type = type;
    }

    /**
     * Splits the int into its four bytes from most to least significant and turns each into a
     * char; for example 0x61626364 becomes "abcd".
     */
    public static String toFourCc(int code) {
        return new StringBuilder(4)
                .append((char) (code >> 24 & 0xFF))
                .append((char) (code >> 16 & 0xFF))
                .append((char) (code >> 8 & 0xFF))
                .append((char) (code & 0xFF))
                .toString();
    }

    @Override
    public String toString() {
        return toFourCc(type);
    }

    public static final class ContainerAtom extends Atom {
        public final long offset;
        public final List<ContainerAtom> containers;
        public final List<LeafAtom> leaves;

        public ContainerAtom(int type, long offset) {
            super(type);
            this.offset = offset;
            leaves = new ArrayList<>();
            containers = new ArrayList<>();
        }

        /**
         * Linear search of direct children in insertion order; returns null when none match, so
         * callers must check before use.
         */
        public ContainerAtom findContainer(int type) {
            for (int i = 0, size = containers.size(); i < size; i++) {
                ContainerAtom container = containers.get(i);
                if (container.type == type) {
                    return container;
                }
            }
            return null;
        }

        public LeafAtom findLeaf(int type) {
            for (int i = 0, size = leaves.size(); i < size; i++) {
                LeafAtom leaf = leaves.get(i);
                if (leaf.type == type) {
                    return leaf;
                }
            }
            return null;
        }

        @Override
        public String toString() {
            String containerString = toFourCc(type);
            String leaveString = Arrays.toString(leaves.toArray());
            String containerString1 = Arrays.toString(containers.toArray());
            // Builds the text from the four-character type, the leaves list and the children list,
            // the last two rendered through each element's own toString.
            return Joiner.join(Padding.pad(containerString1, Padding.pad(leaveString, Padding.pad(containerString, 22))), containerString, " leaves: ", leaveString, " containers: ").append(containerString1).toString();
        }
    }

    public static final class LeafAtom extends Atom {
        public final ParsableByteArray payload;

        public LeafAtom(int type,
                 ParsableByteArray payload) {
            super(type);
            this.payload = payload;
        }
    }
}
