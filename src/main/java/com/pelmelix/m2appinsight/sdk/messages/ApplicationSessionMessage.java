/*
 * Holds one application session as an immutable Wire protobuf message: version id, type, start and
 * end timestamps, run time, time zone offset, start and end locations, and a repeated list of
 * session data entries. Callers fill a Builder through its chained setters and call build, which
 * passes every builder field to the public constructor and then hands the builder to the Message
 * base through setBuilder. Builder(message) goes the other way, seeding a builder from an existing
 * message so an edited copy can be built. Equality and hashing both cover all nine fields, and the
 * hash is cached in the hashCode field inherited from Message.
 */
package com.pelmelix.m2appinsight.sdk.messages;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class ApplicationSessionMessage extends Message {

    /**
     * Nothing in this class applies these defaults, so a field left unset in the Builder stays
     * null in the built message rather than taking one of these values.
     */
    public static final Long DEFAULT_APPLICATIONVERSIONID = 0L;
    public static final Integer DEFAULT_TYPE = 0;
    public static final Long DEFAULT_STARTDATE = 0L;
    public static final Long DEFAULT_ENDDATE = 0L;
    public static final Integer DEFAULT_RUNTIME = 0;
    public static final Integer DEFAULT_TIMEZONEOFFSET = 0;
    /**
     * Collections.emptyList is immutable, so code that falls back on this default cannot add
     * entries to it.
     */
    public static final List<ApplicationSessionDataMessage> DEFAULT_DATA = Collections.emptyList();
    /**
     * Tag 1
     * Application version id of the session
     */
    @ProtoField(tag = 1, type = Message.Datatype.INT64)
    public final Long applicationVersionId;
    /**
     * Tag 2
     * Type of ApplicationSessionMessage
     */
    @ProtoField(tag = 2, type = Message.Datatype.INT32)
    public final Integer type;
    /**
     * Tag 3
     * Timestamp of session start date
     */
    @ProtoField(tag = 3, type = Message.Datatype.INT64)
    public final Long startDate;
    /**
     * Tag 4
     * Timestamp of session end date
     */
    @ProtoField(tag = 4, type = Message.Datatype.INT64)
    public final Long endDate;
    /**
     * Tag 5
     * The run_time of the session
     */
    @ProtoField(tag = 5, type = Message.Datatype.INT32)
    public final Integer runTime;
    /**
     * Tag 6
     * The time zone offset of the session
     */
    @ProtoField(tag = 6, type = Message.Datatype.INT32)
    public final Integer timeZoneOffset;
    /**
     * Tag 7
     * The location at the start of the session
     */
    @ProtoField(tag = 7)
    public final LocationLogMessage startLocation;
    /**
     * Tag 8
     * The location at the end of the session
     */
    @ProtoField(tag = 8)
    public final LocationLogMessage endLocation;
    /**
     * Tag 9
     * The session data coming from the session
     */
    @ProtoField(tag = 9, label = Message.Label.REPEATED)
    public final List<ApplicationSessionDataMessage> data;

    /**
     * Every argument is stored as given except data, which goes through Message.immutableCopyOf
     * rather than plain assignment; it is the only field the constructor treats differently.
     */
    public ApplicationSessionMessage(Long applicationVersionId, Integer type, Long startDate, Long endDate, Integer runTime, Integer timeZoneOffset, LocationLogMessage startLocation, LocationLogMessage endLocation, List<ApplicationSessionDataMessage> data) {
        this.applicationVersionId = applicationVersionId;
        this.type = type;
        this.startDate = startDate;
        this.endDate = endDate;
        this.runTime = runTime;
        this.timeZoneOffset = timeZoneOffset;
        this.startLocation = startLocation;
        this.endLocation = endLocation;
        this.data = Message.immutableCopyOf(data);
    }

    /**
     * Only Builder.build calls this; setBuilder comes after this(...) because a this(...) call
     * must be the first statement, so the fields are always set before the builder reaches the
     * Message base.
     */
    private ApplicationSessionMessage(Builder builder) {
        this(builder.applicationVersionId, builder.type, builder.startDate, builder.endDate, builder.runTime, builder.timeZoneOffset, builder.startLocation, builder.endLocation, builder.data);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof ApplicationSessionMessage)) return false;
        ApplicationSessionMessage o2 = (ApplicationSessionMessage) o;
        // Each field is compared with the two-argument equals from Message, so a message from the
        // Builder and one from the public constructor are equal when their field values match;
        // data is compared as a List, element by element in order.
        return (equals(applicationVersionId, o2.applicationVersionId))
                && (equals(type, o2.type))
                && (equals(startDate, o2.startDate))
                && (equals(endDate, o2.endDate))
                && (equals(runTime, o2.runTime))
                && (equals(timeZoneOffset, o2.timeZoneOffset))
                && (equals(startLocation, o2.startLocation))
                && (equals(endLocation, o2.endLocation))
                && (equals(data, o2.data));
    }

    @Override
    public int hashCode() {
        // The cached value is inherited from Message and zero means not yet computed, so a message
        // whose combined hash is exactly zero recomputes it on each call, always with the same
        // result.
        int result = hashCode;
        if (result == 0) {
            // Each field folds in as result*37 plus its hash, with null counting as 0; for example
            // applicationVersionId 5 and type 2 give 5*37+2 = 187 before startDate is folded in.
            // The int arithmetic wraps silently on overflow.
            result = applicationVersionId != null ? applicationVersionId.hashCode() : 0;
            result = result * 37 + (type != null ? type.hashCode() : 0);
            result = result * 37 + (startDate != null ? startDate.hashCode() : 0);
            result = result * 37 + (endDate != null ? endDate.hashCode() : 0);
            result = result * 37 + (runTime != null ? runTime.hashCode() : 0);
            result = result * 37 + (timeZoneOffset != null ? timeZoneOffset.hashCode() : 0);
            result = result * 37 + (startLocation != null ? startLocation.hashCode() : 0);
            result = result * 37 + (endLocation != null ? endLocation.hashCode() : 0);
            // A null data list adds 1 here instead of 0, unlike every other field in this fold.
            result = result * 37 + (data != null ? data.hashCode() : 1);
            hashCode = result;
        }
        return result;
    }

    /**
     * Mutable builder whose public fields mirror the message; setters return this so calls chain,
     * and each build call makes a new message from the current values.
     */
    public static final class Builder extends Message.Builder<ApplicationSessionMessage> {

        public Long applicationVersionId;
        public Integer type;
        public Long startDate;
        public Long endDate;
        public Integer runTime;
        public Integer timeZoneOffset;
        public LocationLogMessage startLocation;
        public LocationLogMessage endLocation;
        public List<ApplicationSessionDataMessage> data;

        public Builder() {
        }

        /**
         * super(message) must run first; a null message then leaves every field null, the same as
         * the no-arg constructor.
         */
        public Builder(ApplicationSessionMessage message) {
            super(message);
            if (message == null) return;
            this.applicationVersionId = message.applicationVersionId;
            this.type = message.type;
            this.startDate = message.startDate;
            this.endDate = message.endDate;
            this.runTime = message.runTime;
            this.timeZoneOffset = message.timeZoneOffset;
            this.startLocation = message.startLocation;
            this.endLocation = message.endLocation;
            // data goes through copyOf while the other eight fields are assigned directly.
            this.data = copyOf(message.data);
        }

        /**
         * Setters store the value as given, null included, so passing null clears a field that
         * Builder(message) had seeded.
         */
        public Builder applicationVersionId(Long applicationVersionId) {
            this.applicationVersionId = applicationVersionId;
            return this;
        }

        public Builder type(Integer type) {
            this.type = type;
            return this;
        }

        public Builder startDate(Long startDate) {
            this.startDate = startDate;
            return this;
        }

        public Builder endDate(Long endDate) {
            this.endDate = endDate;
            return this;
        }

        public Builder runTime(Integer runTime) {
            this.runTime = runTime;
            return this;
        }

        public Builder timeZoneOffset(Integer timeZoneOffset) {
            this.timeZoneOffset = timeZoneOffset;
            return this;
        }

        public Builder startLocation(LocationLogMessage startLocation) {
            this.startLocation = startLocation;
            return this;
        }

        public Builder endLocation(LocationLogMessage endLocation) {
            this.endLocation = endLocation;
            return this;
        }

        public Builder data(List<ApplicationSessionDataMessage> data) {
            // Wire's checkForNulls checks the list for null elements before it is stored.
            this.data = Message.Builder.checkForNulls(data);
            return this;
        }

        @Override
        public ApplicationSessionMessage build() {
            return new ApplicationSessionMessage(this);
        }
    }
}
