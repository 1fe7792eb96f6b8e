/*
 * Describes a failed file read as an ErrorReport: the file and folder, whether the file was to be
 * decrypted, a description and a context message. The error message and a metadata map of the
 * decrypt flag and the description are built once in the constructor. Equality, hash and string
 * form cover only the five fields passed in, not the derived ones.
 */
package unnamed;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

public final class FileReadError implements ErrorReport {
    public final String fileName;
    public final String folderName;
    public final boolean shouldDecryptFile;
    public final String description;

    public final String contextMessage;

    public final String errorMessage;
    public final Map<String, Object> metadata;

    public FileReadError(String fileName, String folderName, boolean shouldDecryptFile, String description, String contextMessage, int defaultsMask) {
        this.fileName = fileName;
        this.folderName = folderName;
        this.shouldDecryptFile = shouldDecryptFile;
        this.description = description;
        this.contextMessage = contextMessage;
        // Derived from fileName alone, so two errors for the same file share this message.
        this.errorMessage = ErrorMessagesKt.withSuffix("Error reading file: ", fileName);
        Pair pair = new Pair("shouldDecryptFile",Boolean.valueOf(shouldDecryptFile));
        // The metadata map gets exactly two keys, shouldDecryptFile and description.
        this.metadata = MapsKt.mapOf(new Pair[]{pair, new Pair("description",description)});
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String getContextMessage() {
        return contextMessage;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FileReadError)) {
            return false;
        }
        FileReadError other = (FileReadError) o;
        if (!Intrinsics.areEqual(fileName, other.fileName)) {
            return false;
        }
        if (!Intrinsics.areEqual(folderName, other.folderName)) {
            return false;
        }
        if (shouldDecryptFile != other.shouldDecryptFile) {
            return false;
        }
        if (!Intrinsics.areEqual(description, other.description)) {
            return false;
        }
        if (!Intrinsics.areEqual(contextMessage, other.contextMessage)) {
            return false;
        }
        return true;
    }

    @Override
    public Map<String, Object> getMetadata() {
        return metadata;
    }

    @Override
    public int hashCode() {
        // Covers the same five fields as equals, so equal errors hash alike; fileName is hashed
        // without a null check, while a null contextMessage adds 0.
        int result = fileName.hashCode() * 31;
        result = HashCodes.combine(folderName, result, 31);
        result = (result + (shouldDecryptFile ? 1 : 0)) * 31;
        result = HashCodes.combine(description, result, 31);
        return result + (contextMessage == null ? 0 : contextMessage.hashCode());
    }

    @Override
    public String toString() {
        // The prefix label is ErrorReadingFileFromDisk, followed by all five compared fields.
        return StringBuilderFinisher.finish(StringBuilderFactory.create("ErrorReadingFileFromDisk(fileName=", fileName, ", folderName=", folderName, ", shouldDecryptFile=")
                .append(shouldDecryptFile).append(", description=").append(description).append(", contextMessage="), contextMessage, ")");
    }
}
