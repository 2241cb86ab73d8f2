package obrebex;

import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;
import com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;
import com.google.crypto.tink.shaded.protobuf.MessageLiteOrBuilder;
import com.google.crypto.tink.shaded.protobuf.Parser;

public final class Key extends GeneratedMessageLite<Key, Key.Builder>
        implements MessageLiteOrBuilder {
    private int bitField0_;

    public static final int VERSION_FIELD_NUMBER = 1;
    private int version_;

    private Key() {}

    public int getVersion() {
        return this.version_;
    }

    public static final int KEY_VALUE_FIELD_NUMBER = 2;
    private ByteString keyValue_ = ByteString.EMPTY;

    public ByteString getKeyValue() {
        return this.keyValue_;
    }

    private void setKeyValue(ByteString value) {
        value.getClass();
        this.keyValue_ = value;
    }

    public static final int PARAMS_FIELD_NUMBER = 3;
    private KeyParams params_;

    public KeyParams getParams() {
        return this.params_ == null ? KeyParams.getDefaultInstance() : this.params_;
    }

    private void setParams(KeyParams value) {
        value.getClass();
        this.params_ = value;
        this.bitField0_ |= 0x00000001;
    }

    public static Key parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static final class Builder
            extends GeneratedMessageLite.Builder<Key, Builder>
            implements MessageLiteOrBuilder {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        public Builder setKeyValue(ByteString value) {
            copyOnWrite();
            ((Key) instance).setKeyValue(value);
            return this;
        }

        public Builder setParams(KeyParams value) {
            copyOnWrite();
            ((Key) instance).setParams(value);
            return this;
        }
    }

    @Override
    protected final Object dynamicMethod(
            MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new Key();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[]{
                        "bitField0_",
                        "version_",
                        "keyValue_",
                        "params_",
                };
                return GeneratedMessageLite.newMessageInfo(
                        DEFAULT_INSTANCE,
                        "\u0000\u0003\u0000\u0001\u0001\u0003\u0003\u0000\u0000\u0000\u0001\u000b\u0002\n\u0003\u1009\u0000",
                        objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                Parser<Key> parser = PARSER;
                if (parser == null) {
                    synchronized (Key.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new GeneratedMessageLite.DefaultInstanceBasedParser<Key>(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            }
            case GET_MEMOIZED_IS_INITIALIZED: {
                return Byte.valueOf((byte) 1);
            }
            case SET_MEMOIZED_IS_INITIALIZED: {
                break;
            }
        }
        throw null;
    }

    private static final Key DEFAULT_INSTANCE;

    static {
        Key defaultInstance = new Key();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(Key.class, defaultInstance);
    }

    public static Parser<Key> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private static volatile Parser<Key> PARSER;

}
