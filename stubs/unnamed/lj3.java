package unnamed;

import java.util.Objects;

/** Stand-in for protobuf-nano's FieldData (obfuscated lj3): one field value, e() copies it. */
public class lj3 {
    public final Object value;

    public lj3(Object value) {
        this.value = value;
    }

    public lj3 e() {
        return new lj3(value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof lj3 && Objects.equals(value, ((lj3) o).value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }
}
