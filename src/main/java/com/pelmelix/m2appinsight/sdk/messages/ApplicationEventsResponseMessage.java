/*
 * Holds four optional 32-bit integers as an immutable Wire protobuf message, under tags 1 to 4.
 * Instances come either from the public constructor or from Builder, whose setters fill public
 * fields that build() passes through the private constructor. A Builder can also be seeded from an
 * existing message, so a caller can change a copy. equals and hashCode read the same four fields,
 * so equal messages hash alike, and the hash is cached in the inherited hashCode field after its
 * first nonzero result.
 */
package com.pelmelix.m2appinsight.sdk.messages;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class ApplicationEventsResponseMessage extends com.squareup.wire.Message {

	/**
	 * These are defaults for absent fields, but neither constructor substitutes them, so a field
	 * left unset stays null in the message.
	 */
	public static final Integer DEFAULT_APPLICATION_USAGE_EVENTS_ACCEPTED = 0;
    public static final Integer DEFAULT_APPLICATION_INSTALL_EVENTS_ACCEPTED = 0;
    public static final Integer DEFAULT_APPLICATION_SESSIONS_ACCEPTED = 0;
    public static final Integer DEFAULT_APPLICATION_DATA_USAGE_EVENTS_ACCEPTED = 0;

    /**
     * The tag number, not the field name or order, identifies each value in the encoded bytes, so
     * changing or reusing a tag breaks decoding of messages written with the old one.
     */
    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public final Integer application_usage_events_accepted;

    @ProtoField(tag = 2, type = Message.Datatype.INT32)
    public final Integer application_install_events_accepted;

    @ProtoField(tag = 3, type = Message.Datatype.INT32)
    public final Integer application_sessions_accepted;

    @ProtoField(tag = 4, type = Message.Datatype.INT32)
    public final Integer application_data_usage_events_accepted;

    /**
     * Each argument is stored as given, including null, with no validation or range check.
     */
    public ApplicationEventsResponseMessage(Integer application_usage_events_accepted,
                                            Integer application_install_events_accepted,
                                            Integer application_sessions_accepted,
                                            Integer application_data_usage_events_accepted) {
        this.application_usage_events_accepted = application_usage_events_accepted;
        this.application_install_events_accepted = application_install_events_accepted;
        this.application_sessions_accepted = application_sessions_accepted;
        this.application_data_usage_events_accepted = application_data_usage_events_accepted;
    }

    /**
     * setBuilder can only run after the delegating this(...) call, because Java requires that call
     * to come first; it hands the builder to the Wire base class once all fields are set.
     */
    private ApplicationEventsResponseMessage(Builder builder) {
        this(builder.application_usage_events_accepted,
                builder.application_install_events_accepted,
                builder.application_sessions_accepted,
                builder.application_data_usage_events_accepted);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        // The identity shortcut comes first, instanceof then rejects null and foreign types, and
        // the fields are compared in order with the base class's two-argument equals, stopping at
        // the first mismatch.
        if (other == this) return true;
        if (!(other instanceof ApplicationEventsResponseMessage)) return false;
        ApplicationEventsResponseMessage o = (ApplicationEventsResponseMessage) other;
        return equals(application_usage_events_accepted, o.application_usage_events_accepted)
                && equals(application_install_events_accepted, o.application_install_events_accepted)
                && equals(application_sessions_accepted, o.application_sessions_accepted)
                && equals(application_data_usage_events_accepted, o.application_data_usage_events_accepted);
    }

    @Override
    public int hashCode() {
        // The inherited hashCode field is the cache, and 0 means not yet computed. With fields 1,
        // 2, 3, 4 the steps are 1, then 1*37+2=39, then 39*37+3=1446, then 1446*37+4=53506, which
        // is stored. If every field is null the result is 0, so it is recomputed on every call.
        int result = hashCode;
        if (result == 0) {
            result = application_usage_events_accepted != null ? application_usage_events_accepted.hashCode() : 0;
            result = result * 37 + (application_install_events_accepted != null ? application_install_events_accepted.hashCode() : 0);
            result = result * 37 + (application_sessions_accepted != null ? application_sessions_accepted.hashCode() : 0);
            result = result * 37 + (application_data_usage_events_accepted != null ? application_data_usage_events_accepted.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    /**
     * This is the mutable counterpart with public fields. Setters return this for chaining, and
     * build() may be called repeatedly, each time making a new message from the current values.
     */
    public static final class Builder extends com.squareup.wire.Message.Builder<ApplicationEventsResponseMessage> {

        public Integer application_usage_events_accepted;
        public Integer application_install_events_accepted;
        public Integer application_sessions_accepted;
        public Integer application_data_usage_events_accepted;

        public Builder() {
        }

        /**
         * super(message) must be the first statement, so the base builder sees the message before
         * the null check; a null message leaves every field null.
         */
        public Builder(ApplicationEventsResponseMessage message) {
            super(message);
            if (message == null) return;
            application_usage_events_accepted = message.application_usage_events_accepted;
            application_install_events_accepted = message.application_install_events_accepted;
            application_sessions_accepted = message.application_sessions_accepted;
            application_data_usage_events_accepted = message.application_data_usage_events_accepted;
        }

        public Builder application_usage_events_accepted(Integer application_usage_events_accepted) {
            this.application_usage_events_accepted = application_usage_events_accepted;
            return this;
        }

        public Builder application_install_events_accepted(Integer application_install_events_accepted) {
            this.application_install_events_accepted = application_install_events_accepted;
            return this;
        }

        public Builder application_sessions_accepted(Integer application_sessions_accepted) {
            this.application_sessions_accepted = application_sessions_accepted;
            return this;
        }

        public Builder application_data_usage_events_accepted(Integer application_data_usage_events_accepted) {
            this.application_data_usage_events_accepted = application_data_usage_events_accepted;
            return this;
        }

        @Override
        public ApplicationEventsResponseMessage build() {
            return new ApplicationEventsResponseMessage(this);
        }
    }
}
