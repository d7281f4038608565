/*
 * Holds one record as an immutable Wire protobuf message: two 32-bit codes and two 64-bit counters
 * under tags 1 to 4. Builder fills public fields through chained setters or from an existing
 * message, and build() creates the message through the private constructor. equals and hashCode
 * both read all four fields, and the hash is cached after its first nonzero result.
 */
package com.pelmelix.m2appinsight.sdk.messages;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class ApplicationSessionDataMessage extends com.squareup.wire.Message {

	public static final Integer DEFAULT_TYPE = 0;
    public static final Integer DEFAULT_STATE = 0;
    public static final Long DEFAULT_TX = 0L;
    public static final Long DEFAULT_RX = 0L;

    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public final Integer type;

    @ProtoField(tag = 2, type = Message.Datatype.INT32)
    public final Integer state;

    /**
     * tx and rx are INT64, so values above Integer.MAX_VALUE fit. Under protobuf varint encoding a
     * negative value takes ten bytes.
     */
    @ProtoField(tag = 3, type = Message.Datatype.INT64)
    public final Long tx;

    @ProtoField(tag = 4, type = Message.Datatype.INT64)
    public final Long rx;

    public ApplicationSessionDataMessage(Integer type, Integer state, Long tx, Long rx) {
        this.type = type;
        this.state = state;
        this.tx = tx;
        this.rx = rx;
    }

    private ApplicationSessionDataMessage(Builder builder) {
        this(builder.type, builder.state, builder.tx, builder.rx);
        // This must follow the delegating this(...) call, which Java requires to be first.
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof ApplicationSessionDataMessage)) return false;
        ApplicationSessionDataMessage o = (ApplicationSessionDataMessage) other;
        return equals(type, o.type)
                && equals(state, o.state)
                && equals(tx, o.tx)
                && equals(rx, o.rx);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // With type 1, state 2, tx 3 and rx 4 the steps are 1, 39, 1446 and 53506.
            // Long.hashCode of a small nonnegative value equals the value itself.
            result = type != null ? type.hashCode() : 0;
            result = result * 37 + (state != null ? state.hashCode() : 0);
            result = result * 37 + (tx != null ? tx.hashCode() : 0);
            result = result * 37 + (rx != null ? rx.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<ApplicationSessionDataMessage> {

        public Integer type;
        public Integer state;
        public Long tx;
        public Long rx;

        public Builder() {
        }

        /**
         * A null message returns right after super(message), leaving all four fields null.
         */
        public Builder(ApplicationSessionDataMessage message) {
            super(message);
            if (message == null) return;
            type = message.type;
            state = message.state;
            tx = message.tx;
            rx = message.rx;
        }

        public Builder type(Integer type) {
            this.type = type;
            return this;
        }

        public Builder state(Integer state) {
            this.state = state;
            return this;
        }

        public Builder tx(Long tx) {
            this.tx = tx;
            return this;
        }

        public Builder rx(Long rx) {
            this.rx = rx;
            return this;
        }

        @Override
        public ApplicationSessionDataMessage build() {
            return new ApplicationSessionDataMessage(this);
        }
    }
}
