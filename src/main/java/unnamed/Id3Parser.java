/*
 * Reads ID3 tags that sit back to back from the input's peek position using only peeks, decodes
 * the first into Metadata and skips the rest. It returns null when no tag is found, and finally
 * sets the peek position to the read position plus the bytes of all tags.
 */
package unnamed;

import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.id3.Id3Decoder;
import com.google.android.exoplayer2.util.ParsableByteArray;

import java.io.EOFException;
import java.io.IOException;

public final class Id3Parser {
    public final ParsableByteArray headerBuffer = new ParsableByteArray(10);

    public Metadata readMetadata(ExtractorInput extractorInput, Id3Decoder.FramePredicate framePredicate)
            throws IOException {
        Metadata metadata = null;
        int peekedId3Bytes = 0;
        while (true) {
            try {
                // Fewer than ten bytes left ends the scan instead of failing.
                extractorInput.peekFully(this.headerBuffer.getData(), 0, 10);
            } catch (EOFException e) {
                break;
            }
            this.headerBuffer.setPosition(0);
            // "ID3" tag
            if (this.headerBuffer.readUnsignedInt24() != Id3Decoder.ID3_TAG) {
                break;
            }
            this.headerBuffer.skipBytes(3);
            // The synchsafe size excludes the ten-byte header; e.g. a size of 1000 gives a tag
            // length of 1010.
            int framesLength = this.headerBuffer.readSynchSafeInt();
            int tagLength = framesLength + Id3Decoder.ID3_HEADER_LENGTH;
            if (metadata == null) {
                byte[] tagData = new byte[tagLength];
                System.arraycopy(this.headerBuffer.getData(), 0, tagData, 0, Id3Decoder.ID3_HEADER_LENGTH);
                extractorInput.peekFully(tagData, Id3Decoder.ID3_HEADER_LENGTH, framesLength);
                metadata = new Id3Decoder(framePredicate).decode(tagData, tagLength);
            } else {
                extractorInput.advancePeekPosition(framesLength);
            }
            peekedId3Bytes += tagLength;
        }
        // Resetting drops the partial peek of the failing header, so the peek position ends
        // exactly after the counted tags.
        extractorInput.resetPeekPosition();
        extractorInput.advancePeekPosition(peekedId3Bytes);
        return metadata;
    }
}
