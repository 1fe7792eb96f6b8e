package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.reflect.jvm.internal.impl.protobuf.CodedOutputStream;
import kotlin.reflect.jvm.internal.impl.protobuf.InvalidProtocolBufferException;
import kotlin.reflect.jvm.internal.impl.protobuf.UninitializedMessageException;

/**
 * Fields: optional int32 version as field 1 (default 6), repeated entries as field 2, and repeated
 * int32 codes as field 31. Extensions and unrecognised fields are kept as well.
 */
public final class ProtoRecord extends CompiledMessage.ExtensionMessage<ProtoRecord> {

    public static MessageParser<ProtoRecord> PARSER = new BaseParser() {
        @Override
        public Object parse(ProtoInput input, ExtensionLookup extensionRegistry)
                throws InvalidProtocolBufferException {
            return new ProtoRecord(input, extensionRegistry, null);
        }
    };

    /**
     * Shared default. mergeRecord checks for it by identity and returns at once.
     */
    public static final ProtoRecord DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = new ProtoRecord();
        DEFAULT_INSTANCE.version_ = 6;
        DEFAULT_INSTANCE.entries_ = Collections.emptyList();
        DEFAULT_INSTANCE.codes_ = Collections.emptyList();
    }

    public int bitField0_;
    public int version_;
    public List<EntryMessage> entries_;
    public List<Integer> codes_;
    public final Bytes unknownFields;
    /**
     * -1 means not yet computed. After the first call the cached result is reused, so fields must
     * not change afterwards.
     */
    public byte memoizedIsInitialized = -1;
    public int memoizedSerializedSize = -1;

    public ProtoRecord(CompiledMessage.ExtensionBuilder builder, InitMarker marker) {
        super(builder);
        this.unknownFields = builder.unknownFields;
    }

    public ProtoRecord() {
        this.unknownFields = Bytes.EMPTY;
    }

    /**
     * Reads tags until tag 0, or until parseUnknownField returns false. A tag is (field << 3) |
     * wire type: 8 is field 1 as a varint, 18 is field 2 length-delimited, and 248 and 250 are
     * field 31 unpacked and packed.
     */
    public ProtoRecord(ProtoInput input, ExtensionLookup extensionRegistry, InitMarker marker)
            throws InvalidProtocolBufferException {
        this.version_ = 6;
        this.entries_ = Collections.emptyList();
        this.codes_ = Collections.emptyList();
        Bytes.Output unknownFields =
                Bytes.newOutput();
        CodedOutputStream output = CodedOutputStream.k(unknownFields, 1);
        boolean done = false;
        // Bit 2 (entries) and bit 4 (codes) record that the shared empty default was replaced by a
        // fresh ArrayList during this parse. The finally block wraps only those lists.
        int mutable_bitField0_ = 0;
        try {
            while (!done) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    default:
                        if (!parseUnknownField(input, output, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    case 8:
                        // Bit 1 marks version as present. Only then is it counted in the size and
                        // written.
                        this.bitField0_ |= 1;
                        this.version_ = input.readInt32();
                        break;
                    case 18:
                        if ((mutable_bitField0_ & 2) != 2) {
                            this.entries_ = new ArrayList<EntryMessage>();
                            mutable_bitField0_ |= 2;
                        }
                        this.entries_.add(input.readMessage(EntryMessage.PARSER, extensionRegistry));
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
                        // Packed codes: a length prefix followed by varints up to the pushed
                        // limit. Both encodings feed the same list.
                        int length = input.readInt32();
                        int limit = input.pushLimit(length);
                        // An empty packed run leaves codes_ as the shared empty list.
                        if ((mutable_bitField0_ & 4) != 4 && input.bytesUntilLimit() > 0) {
                            this.codes_ = new ArrayList<Integer>();
                            mutable_bitField0_ |= 4;
                        }
                        while (input.bytesUntilLimit() > 0) {
                            this.codes_.add(input.readInt32());
                        }
                        // Restores the enclosing limit saved by pushLimit, so later fields are not
                        // cut short.
                        input.currentLimit = limit;
                        input.recomputeBufferLimit();
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // The partly filled message travels with the exception; parseAndMerge takes it from
            // there and merges it.
            e.g = this;
            throw e;
        } catch (IOException e) {
            // Other I/O failures are rewrapped, so callers only ever see
            // InvalidProtocolBufferException.
            InvalidProtocolBufferException wrapped = new InvalidProtocolBufferException(
                    e.getMessage());
            wrapped.g = this;
            throw wrapped;
        } finally {
            // Runs on failure too. Even a partial message ends with read-only lists and its
            // captured unknown fields.
            if ((mutable_bitField0_ & 2) == 2) {
                this.entries_ = Collections.unmodifiableList(this.entries_);
            }
            if ((mutable_bitField0_ & 4) == 4) {
                this.codes_ = Collections.unmodifiableList(this.codes_);
            }
            try {
                // The inner finally assigns unknownFields even if this call throws.
                output.j();
            } catch (IOException e) {
            } finally {
                this.unknownFields = unknownFields.toBytes();
            }
            extensions.makeImmutable();
        }
    }

    @Override
    public Message.Builder toBuilder() {
        ProtoRecordBuilder builder = new ProtoRecordBuilder();
        builder.mergeRecord(this);
        return builder;
    }

    @Override
    public Message getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        // Every entry and every extension must be initialized, and the outcome is cached either
        // way.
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
        // Cached after the first call, which relies on the message never being changed once built.
        int size = memoizedSerializedSize;
        if (size != -1) return size;

        size = 0;
        if ((bitField0_ & 1) == 1) {
            size += CodedOutputStream
                    .c(1, version_);
        }
        for (int i = 0; i < entries_.size(); i++) {
            size += CodedOutputStream
                    .e(2, entries_.get(i));
        }
        {
            // Codes are sized and written one tag per element, even though parsing also accepts
            // the packed form.
            int dataSize = 0;
            for (int i = 0; i < codes_.size(); i++) {
                dataSize += CodedOutputStream
                        .d(codes_.get(i));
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
    public Message.Builder newBuilder() {
        return new ProtoRecordBuilder();
    }

    @Override
    public void writeTo(CodedOutputStream output)
            throws IOException {
        // Computes and caches sizes up front; the length-prefixed entries depend on them.
        getSerializedSize();
        CompiledMessage.ExtensionMessage<ProtoRecord>.ExtensionWriter extensionWriter = newExtensionWriter();
        if ((bitField0_ & 1) == 1) {
            output.p(1, version_);
        }
        for (int i = 0; i < entries_.size(); i++) {
            output.r(2, entries_.get(i));
        }
        for (int i = 0; i < codes_.size(); i++) {
            output.p(31, codes_.get(i));
        }
        // Extensions numbered below 19000 follow the known fields. Unknown fields go last, byte
        // for byte as read.
        extensionWriter.writeUntil(19000, output);
        output.u(unknownFields);
    }

    /**
     * Here bits 2 and 4 mean the builder owns a private mutable list. When the bit is clear, the
     * list may be shared with a built message and must be copied before it is changed.
     */
    public static final class ProtoRecordBuilder extends CompiledMessage.ExtensionBuilder {
        public int bitField0_;
        public int version_ = 6;
        public List<EntryMessage> entries_ = Collections.emptyList();
        public List<Integer> codes_ = Collections.emptyList();

        @Override
        public Message.Builder mergeFrom(ProtoInput input,
                                         ExtensionLookup extensionRegistry)
                throws InvalidProtocolBufferException {
            parseAndMerge(input, extensionRegistry);
            return this;
        }

        @Override
        public Message build() {
            ProtoRecord result = buildPartial();
            // Unlike buildPartial, this rejects a result whose entries or extensions are not
            // initialized.
            if (!result.isInitialized()) {
                throw new UninitializedMessageException();
            }
            return result;
        }

        @Override
        public Object clone() {
            ProtoRecordBuilder result = new ProtoRecordBuilder();
            result.mergeRecord(buildPartial());
            return result;
        }

        @Override
        public BaseMessage.Builder mergeFromInput(ProtoInput input, ExtensionLookup extensionRegistry)
                throws InvalidProtocolBufferException {
            parseAndMerge(input, extensionRegistry);
            return this;
        }

        @Override
        public CompiledMessage.Builder copy() {
            ProtoRecordBuilder result = new ProtoRecordBuilder();
            result.mergeRecord(buildPartial());
            return result;
        }

        @Override
        public CompiledMessage.Builder mergeFromMessage(CompiledMessage other) {
            mergeRecord((ProtoRecord) other);
            return this;
        }

        public ProtoRecordBuilder parseAndMerge(ProtoInput input, ExtensionLookup extensionRegistry)
                throws InvalidProtocolBufferException {
            ProtoRecord parsedMessage = null;
            try {
                // On failure, whatever was parsed is still merged in the finally block before the
                // exception propagates.
                parsedMessage = (ProtoRecord) PARSER.parse(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (ProtoRecord) e.g;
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
            // Version is overwritten only when the other message has it set.
            if ((other.bitField0_ & 1) == 1) {
                bitField0_ |= 1;
                version_ = other.version_;
            }
            // Repeated fields append. An empty list simply shares the other message's read-only
            // list; a copy is made only before the first addAll.
            if (!other.entries_.isEmpty()) {
                if (entries_.isEmpty()) {
                    entries_ = other.entries_;
                    bitField0_ = (bitField0_ & ~2);
                } else {
                    if ((bitField0_ & 2) != 2) {
                        entries_ = new ArrayList<EntryMessage>(entries_);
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
            // Unknown field bytes are concatenated, never deduplicated.
            unknownFields = unknownFields.concat(other.unknownFields);
            return this;
        }

        /**
         * Only bit 1 carries over to the result. Ownership bits are cleared after the lists are
         * wrapped read-only, so a later merge copies instead of changing the built message.
         */
        public ProtoRecord buildPartial() {
            ProtoRecord result = new ProtoRecord(this, null);
            int from_bitField0_ = bitField0_;
            int to_bitField0_ = 0;
            if ((from_bitField0_ & 1) == 1) {
                to_bitField0_ |= 1;
            }
            // Copied even when unset, so the result holds 6 unless a merge changed it.
            result.version_ = version_;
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
