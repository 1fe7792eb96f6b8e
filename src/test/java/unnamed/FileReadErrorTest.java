/*
 * Checks that FileReadError builds its message from the file name and exposes its context text and
 * metadata values.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FileReadErrorTest {
    @Test
    public void reportsItsFields() {
        // The arguments supply the file name, folder, decryption flag, description and context;
        // the final 0 is not checked.
        FileReadError error = new FileReadError("exam.json", "exams", true, "bad json", "loading exam", 0);
        assertEquals("Error reading file: exam.json", error.getErrorMessage());
        assertEquals("loading exam", error.getContextMessage());
        // The boolean argument is stored in the metadata as shouldDecryptFile.
        assertEquals(true, error.getMetadata().get("shouldDecryptFile"));
        assertEquals("bad json", error.getMetadata().get("description"));
    }
}
