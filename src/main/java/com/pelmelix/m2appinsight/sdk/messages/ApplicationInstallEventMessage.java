/*
 * Records one event as an immutable Wire protobuf message with five optional fields: two 64-bit
 * version ids, a 32-bit type code, a 64-bit date and a 32-bit time-zone offset. Builder gathers
 * the values through chained setters or from an existing message, and build() passes them through
 * the private constructor. equals and hashCode read the same five fields, and the hash is cached
 * in the inherited field after its first nonzero result.
 */
package com.pelmelix.m2appinsight.sdk.messages;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class ApplicationInstallEventMessage extends com.squareup.wire.Message {

	/**
	 * Each default is boxed to match its field, Long for INT64 and Integer for INT32. This matters
	 * because Long 0L never equals Integer 0, so a comparison against the wrong type would always
	 * fail.
	 */
	public static final Long DEFAULT_APPLICATION_VERSION_ID = 0L;
    public static final Integer DEFAULT_TYPE = 0;
    public static final Long DEFAULT_DATE = 0L;
    public static final Long DEFAULT_UPDATED_APPLICATION_VERSION_ID = 0L;
    public static final Integer DEFAULT_TIMEZONEOFFSET = 0;

    /**
     * The field is INT64 on the wire and Long in Java. Changing the tag or the datatype breaks
     * reading of messages already encoded.
     */
    @ProtoField(tag = 1, type = Message.Datatype.INT64)
    public final Long application_version_id;

    @ProtoField(tag = 2, type = Message.Datatype.INT32)
    public final Integer type;

    @ProtoField(tag = 3, type = Message.Datatype.INT64)
    public final Long date;

    @ProtoField(tag = 4, type = Message.Datatype.INT64)
    public final Long updated_application_version_id;

    @ProtoField(tag = 5, type = Message.Datatype.INT32)
    public final Integer timeZoneOffset;

    /**
     * Each value is stored as given, and null is accepted for every field.
     */
    public ApplicationInstallEventMessage(Long application_version_id, Integer type, Long date,
                                          Long updated_application_version_id, Integer timeZoneOffset) {
        this.application_version_id = application_version_id;
        this.type = type;
        this.date = date;
        this.updated_application_version_id = updated_application_version_id;
        this.timeZoneOffset = timeZoneOffset;
    }

    private ApplicationInstallEventMessage(Builder builder) {
        this(builder.application_version_id, builder.type, builder.date,
                builder.updated_application_version_id, builder.timeZoneOffset);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof ApplicationInstallEventMessage)) return false;
        ApplicationInstallEventMessage o = (ApplicationInstallEventMessage) other;
        return equals(application_version_id, o.application_version_id)
                && equals(type, o.type)
                && equals(date, o.date)
                && equals(updated_application_version_id, o.updated_application_version_id)
                && equals(timeZoneOffset, o.timeZoneOffset);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // Long.hashCode XORs the high and low 32 bits, so 5 contributes 5 while 1L<<32
            // contributes 1. With application_version_id 5, type 2 and the rest null, the steps
            // are 5, then 187, 6919, 256003 and 9472111.
            result = application_version_id != null ? application_version_id.hashCode() : 0;
            result = result * 37 + (type != null ? type.hashCode() : 0);
            result = result * 37 + (date != null ? date.hashCode() : 0);
            result = result * 37 + (updated_application_version_id != null ? updated_application_version_id.hashCode() : 0);
            result = result * 37 + (timeZoneOffset != null ? timeZoneOffset.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<ApplicationInstallEventMessage> {

        public Long application_version_id;
        public Integer type;
        public Long date;
        public Long updated_application_version_id;
        public Integer timeZoneOffset;

        public Builder() {
        }

        /**
         * super(message) must come first. A null message returns early and leaves all five fields
         * null.
         */
        public Builder(ApplicationInstallEventMessage message) {
            super(message);
            if (message == null) return;
            application_version_id = message.application_version_id;
            type = message.type;
            date = message.date;
            updated_application_version_id = message.updated_application_version_id;
            timeZoneOffset = message.timeZoneOffset;
        }

        public Builder application_version_id(Long application_version_id) {
            this.application_version_id = application_version_id;
            return this;
        }

        public Builder type(Integer type) {
            this.type = type;
            return this;
        }

        public Builder date(Long date) {
            this.date = date;
            return this;
        }

        public Builder updated_application_version_id(Long updated_application_version_id) {
            this.updated_application_version_id = updated_application_version_id;
            return this;
        }

        public Builder timeZoneOffset(Integer timeZoneOffset) {
            this.timeZoneOffset = timeZoneOffset;
            return this;
        }

        /**
         * A new message is created per call, built from the builder's current field values.
         */
        @Override
        public ApplicationInstallEventMessage build() {
            return new ApplicationInstallEventMessage(this);
        }
    }
}
