/*
 * A protobuf-lite message with an optional int32 field 1 (version_, default 6), a repeated
 * ValueParameter field 2 (entries_), a repeated int32 field 31 (codes_), extensions and retained
 * unknown bytes. The stream constructor does the parsing and PARSER wraps it; the builder merges
 * parsed or existing records and buildPartial hands its lists to a new record. In bitField0_, bit
 * 1 marks version_ as present, and in the builder and parser bits 2 and 4 mark entries_ and codes_
 * as privately owned mutable lists. isInitialized and getSerializedSize cache their first result,
 * so fields must not change after either is called.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf;
import kotlin.reflect.jvm.internal.impl.protobuf.AbstractMessageLite;
import kotlin.reflect.jvm.internal.impl.protobuf.AbstractParser;
import kotlin.reflect.jvm.internal.impl.protobuf.ByteString;
import kotlin.reflect.jvm.internal.impl.protobuf.CodedInputStream;
import kotlin.reflect.jvm.internal.impl.protobuf.CodedOutputStream;
import kotlin.reflect.jvm.internal.impl.protobuf.ExtensionRegistryLite;
import kotlin.reflect.jvm.internal.impl.protobuf.GeneratedMessageLite;
import kotlin.reflect.jvm.internal.impl.protobuf.InvalidProtocolBufferException;
import kotlin.reflect.jvm.internal.impl.protobuf.MessageLite;
import kotlin.reflect.jvm.internal.impl.protobuf.Parser;
import kotlin.reflect.jvm.internal.impl.protobuf.UninitializedMessageException;

public final class ProtoRecord extends GeneratedMessageLite.ExtendableMessage<ProtoRecord> {

    /**
     * Builds records through the stream constructor and does not check isInitialized, so required
     * data inside entries_ may be missing.
     */
    public static Parser<ProtoRecord> PARSER = new AbstractParser<ProtoRecord>() {
        @Override
        public ProtoRecord parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new ProtoRecord(input, extensionRegistry, null);
        }
    };

    public static final ProtoRecord DEFAULT_INSTANCE;

    static {
        // Bit 1 stays clear here, so the default version 6 is never written; mergeRecord
        // recognises this instance by identity and skips it.
        DEFAULT_INSTANCE = new ProtoRecord();
        DEFAULT_INSTANCE.version_ = 6;
        DEFAULT_INSTANCE.entries_ = Collections.emptyList();
        DEFAULT_INSTANCE.codes_ = Collections.emptyList();
    }

    /**
     * Bit 1 set means version_ was read or merged; only then is field 1 counted and written.
     */
    public int bitField0_;
    public int version_;
    public List<ProtoBuf.ValueParameter> entries_;
    public List<Integer> codes_;
    public final ByteString unknownFields;
    /**
     * -1 not yet computed, 0 false, 1 true.
     */
    public byte memoizedIsInitialized = -1;
    public int memoizedSerializedSize = -1;

    /**
     * Used by buildPartial, which fills in every field after this call.
     */
    public ProtoRecord(GeneratedMessageLite.ExtendableBuilder<ProtoRecord, ?> builder, InitMarker marker) {
        super(builder);
        this.unknownFields = builder.getUnknownFields();
    }

    public ProtoRecord() {
        this.unknownFields = ByteString.EMPTY;
    }

    /**
     * Reads tags until tag 0 or until parseUnknownField returns false. A tag is field number
     * shifted left 3 plus wire type: 8 is field 1 varint, 18 is field 2 length-delimited, 248 is
     * field 31 varint and 250 is field 31 packed.
     */
    public ProtoRecord(CodedInputStream input, ExtensionRegistryLite extensionRegistry, InitMarker marker)
            throws InvalidProtocolBufferException {
        this.version_ = 6;
        this.entries_ = Collections.emptyList();
        this.codes_ = Collections.emptyList();
        ByteString.Output unknownFields =
                ByteString.newOutput();
        CodedOutputStream output = CodedOutputStream.newInstance(unknownFields, 1);
        boolean done = false;
        // Bit 2 and bit 4 record that entries_ and codes_ were replaced by fresh ArrayLists; the
        // starting empty lists are shared and cannot be added to.
        int mutable_bitField0_ = 0;
        try {
            while (!done) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    default:
                        // Unrecognised tags and extensions go through here; unknown ones are
                        // copied into the side stream that becomes unknownFields.
                        if (!parseUnknownField(input, output, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    case 8:
                        this.bitField0_ |= 1;
                        this.version_ = input.readInt32();
                        break;
                    case 18:
                        if ((mutable_bitField0_ & 2) != 2) {
                            this.entries_ = new ArrayList<ProtoBuf.ValueParameter>();
                            mutable_bitField0_ |= 2;
                        }
                        this.entries_.add(input.readMessage(ProtoBuf.ValueParameter.PARSER, extensionRegistry));
                        break;
                    case 248: {
                        if ((mutable_bitField0_ & 4) != 4) {
                            this.codes_ = new ArrayList<Integer>();
                            mutable_bitField0_ |= 4;
                        }
                        this.codes_.add(input.readInt32());
                        break;
                    }
                    case 250: {
                        // Packed form: a byte length, then varints up to that limit; for example
                        // length 2 followed by 5 and 7 appends 5 and 7 to codes_.
                        int length = input.readInt32();
                        int limit = input.pushLimit(length);
                        // An empty packed run allocates nothing and leaves the shared empty list
                        // in place.
                        if ((mutable_bitField0_ & 4) != 4 && input.getBytesUntilLimit() > 0) {
                            this.codes_ = new ArrayList<Integer>();
                            mutable_bitField0_ |= 4;
                        }
                        while (input.getBytesUntilLimit() > 0) {
                            this.codes_.add(input.readInt32());
                        }
                        // Restores the outer limit so reading continues after the packed run.
                        input.popLimit(limit);
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // Attaching the partly filled record lets parseAndMerge keep what was read before the
            // error.
            e.setUnfinishedMessage(this);
            throw e;
        } catch (IOException e) {
            // Other I/O errors are rewrapped so callers only see InvalidProtocolBufferException,
            // still carrying the partial record.
            InvalidProtocolBufferException wrapped = new InvalidProtocolBufferException(
                    e.getMessage());
            wrapped.setUnfinishedMessage(this);
            throw wrapped;
        } finally {
            // Runs on success and on failure, so lists filled here are wrapped unmodifiable before
            // the record can be seen.
            if ((mutable_bitField0_ & 2) == 2) {
                this.entries_ = Collections.unmodifiableList(this.entries_);
            }
            if ((mutable_bitField0_ & 4) == 4) {
                this.codes_ = Collections.unmodifiableList(this.codes_);
            }
            try {
                output.flush();
            } catch (IOException e) {
            } finally {
                this.unknownFields = unknownFields.toByteString();
            }
            makeExtensionsImmutable();
        }
    }

    @Override
    public MessageLite.Builder toBuilder() {
        // The new builder starts with empty lists, so mergeRecord adopts this record's lists
        // without copying them.
        ProtoRecordBuilder builder = new ProtoRecordBuilder();
        builder.mergeRecord(this);
        return builder;
    }

    @Override
    public MessageLite getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        // Every entry must report initialized, and so must the extensions; the answer is cached in
        // memoizedIsInitialized.
        for (int i = 0; i < entries_.size(); i++) {
            if (!entries_.get(i).isInitialized()) {
                memoizedIsInitialized = 0;
                return false;
            }
        }
        if (!extensionsAreInitialized()) {
            memoizedIsInitialized = 0;
            return false;
        }
        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) return size;

        // Field 1's tag takes one byte and computeInt32Size includes it; for codes [5, 300] the
        // data is 1 + 2 = 3 bytes plus 4 tag bytes, giving 7.
        size = 0;
        if ((bitField0_ & 1) == 1) {
            size += CodedOutputStream
                    .computeInt32Size(1, version_);
        }
        for (int i = 0; i < entries_.size(); i++) {
            size += CodedOutputStream
                    .computeMessageSize(2, entries_.get(i));
        }
        {
            int dataSize = 0;
            for (int i = 0; i < codes_.size(); i++) {
                dataSize += CodedOutputStream
                        .computeInt32SizeNoTag(codes_.get(i));
            }
            size += dataSize;
            // Field 31 takes a two-byte tag per element.
            size += 2 * codes_.size();
        }
        size += extensionsSerializedSize();
        size += unknownFields.size();
        memoizedSerializedSize = size;
        return size;
    }

    @Override
    public MessageLite.Builder newBuilderForType() {
        return new ProtoRecordBuilder();
    }

    @Override
    public void writeTo(CodedOutputStream output)
            throws IOException {
        // Computing sizes first caches them across nested messages before writeMessage needs their
        // length prefixes.
        getSerializedSize();
        GeneratedMessageLite.ExtendableMessage<ProtoRecord>.ExtensionWriter extensionWriter = newExtensionWriter();
        if ((bitField0_ & 1) == 1) {
            output.writeInt32(1, version_);
        }
        for (int i = 0; i < entries_.size(); i++) {
            output.writeMessage(2, entries_.get(i));
        }
        for (int i = 0; i < codes_.size(); i++) {
            // Codes are always written unpacked, one tag per value, matching the size computed
            // above; the parser accepts both forms.
            output.writeInt32(31, codes_.get(i));
        }
        // Writes the extensions numbered below 19000 after the regular fields.
        extensionWriter.writeUntil(19000, output);
        // Unknown bytes go out verbatim at the end, so unrecognised fields survive a
        // parse-and-write round trip.
        output.writeRawBytes(unknownFields);
    }

    /**
     * Mirrors the record's fields. When bit 2 or 4 is clear the list may be shared with a built
     * record or be the shared empty list, and it is copied into a new ArrayList before any append.
     */
    public static final class ProtoRecordBuilder extends GeneratedMessageLite.ExtendableBuilder<ProtoRecord, ProtoRecordBuilder> {
        public int bitField0_;
        public int version_ = 6;
        public List<ProtoBuf.ValueParameter> entries_ = Collections.emptyList();
        public List<Integer> codes_ = Collections.emptyList();

        @Override
        public ProtoRecordBuilder mergeFrom(CodedInputStream input,
                                         ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            parseAndMerge(input, extensionRegistry);
            return this;
        }

        @Override
        public ProtoRecord build() {
            // Throws UninitializedMessageException when an entry or extension is not initialized.
            ProtoRecord result = buildPartial();
            if (!result.isInitialized()) {
                throw new UninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public ProtoRecordBuilder clone() {
            ProtoRecordBuilder result = new ProtoRecordBuilder();
            // Goes through buildPartial, which freezes this builder's lists, so both builders
            // share them until either appends and copies.
            result.mergeRecord(buildPartial());
            return result;
        }

        public AbstractMessageLite.Builder mergeFromInput(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            // Same behaviour as mergeFrom(CodedInputStream, ExtensionRegistryLite).
            parseAndMerge(input, extensionRegistry);
            return this;
        }

        public GeneratedMessageLite.Builder copy() {
            ProtoRecordBuilder result = new ProtoRecordBuilder();
            result.mergeRecord(buildPartial());
            return result;
        }

        @Override
        public ProtoRecordBuilder mergeFrom(ProtoRecord other) {
            mergeRecord((ProtoRecord) other);
            return this;
        }

        @Override
        public ProtoRecord getDefaultInstanceForType() {
            return ProtoRecord.DEFAULT_INSTANCE;
        }

        @Override
        public boolean isInitialized() {
            for (int i = 0; i < entries_.size(); i++) {
                if (!entries_.get(i).isInitialized()) {
                    return false;
                }
            }
            return extensionsAreInitialized();
        }

        public ProtoRecordBuilder parseAndMerge(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            ProtoRecord parsedMessage = null;
            // The finally block merges even a partial record taken from the exception before
            // rethrowing it.
            try {
                parsedMessage = (ProtoRecord) PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (ProtoRecord) e.getUnfinishedMessage();
                throw e;
            } finally {
                if (parsedMessage != null) {
                    mergeRecord(parsedMessage);
                }
            }
            return this;
        }

        public ProtoRecordBuilder mergeRecord(ProtoRecord other) {
            if (other == ProtoRecord.DEFAULT_INSTANCE) return this;
            // version_ is replaced only when the other record set it, so the last merged record
            // that has a version wins.
            if ((other.bitField0_ & 1) == 1) {
                bitField0_ |= 1;
                version_ = other.version_;
            }
            // An empty builder adopts the other list and clears bit 2 instead of copying. For
            // example, adopting [a, b] and then merging [c] copies into a new ArrayList holding
            // [a, b, c].
            if (!other.entries_.isEmpty()) {
                if (entries_.isEmpty()) {
                    entries_ = other.entries_;
                    bitField0_ = (bitField0_ & ~2);
                } else {
                    if ((bitField0_ & 2) != 2) {
                        entries_ = new ArrayList<ProtoBuf.ValueParameter>(entries_);
                        bitField0_ |= 2;
                    }
                    entries_.addAll(other.entries_);
                }

            }
            if (!other.codes_.isEmpty()) {
                if (codes_.isEmpty()) {
                    codes_ = other.codes_;
                    bitField0_ = (bitField0_ & ~4);
                } else {
                    if ((bitField0_ & 4) != 4) {
                        codes_ = new ArrayList<Integer>(codes_);
                        bitField0_ |= 4;
                    }
                    codes_.addAll(other.codes_);
                }

            }
            mergeExtensionFields(other);
            // Unknown bytes are concatenated in merge order.
            setUnknownFields(getUnknownFields().concat(other.unknownFields));
            return this;
        }

        public ProtoRecord buildPartial() {
            ProtoRecord result = new ProtoRecord(this, null);
            // Only bit 1 carries into the record; list ownership bits never do.
            int from_bitField0_ = bitField0_;
            int to_bitField0_ = 0;
            if ((from_bitField0_ & 1) == 1) {
                to_bitField0_ |= 1;
            }
            // Copied even when unset; with bit 1 clear it is not serialized.
            result.version_ = version_;
            // Freezing and clearing the bit lets record and builder share one list; a later
            // builder append copies first, leaving the built record unchanged.
            if ((bitField0_ & 2) == 2) {
                entries_ = Collections.unmodifiableList(entries_);
                bitField0_ = (bitField0_ & ~2);
            }
            result.entries_ = entries_;
            if ((bitField0_ & 4) == 4) {
                codes_ = Collections.unmodifiableList(codes_);
                bitField0_ = (bitField0_ & ~4);
            }
            result.codes_ = codes_;
            result.bitField0_ = to_bitField0_;
            return result;
        }
    }
}
