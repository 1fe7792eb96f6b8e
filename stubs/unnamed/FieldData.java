package unnamed;

import java.util.Objects;

/** Stand-in for protobuf-nano's FieldData: one field value, copy() copies it. */
public class FieldData {
    public final Object value;

    public FieldData(Object value) {
        this.value = value;
    }

    /**
     * Shares the same value, whereas protobuf-nano's FieldData clone copies arrays and messages.
     */
    public FieldData copy() {
        return new FieldData(value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FieldData && Objects.equals(value, ((FieldData) o).value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }
}
