/*
 * Describes one application usage event as an immutable Wire protobuf message with seventeen flat
 * fields: version id, type, start and end dates, run time, a continuation flag, and for both start
 * and end a location timestamp, provider, latitude, longitude and accuracy, plus the time zone
 * offset. Location data is spread over scalar fields rather than nested messages, so each
 * coordinate has its own tag. The Builder collects values through chained setters, and build hands
 * them in declaration order to the public constructor, then passes the builder to the Message
 * base; Builder(message) reverses this to edit a copy. equals and hashCode cover all seventeen
 * fields, and the hash is cached in the inherited hashCode field.
 */
package com.pelmelix.m2appinsight.sdk.messages;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class ApplicationUsageEventMessage extends Message {

    /**
     * Like every DEFAULT_ constant here, the provider defaults are never applied by the
     * constructor, so unset fields stay null in the message.
     */
    public static final String DEFAULT_ENDLOCATIONPROVIDER = "";
    public static final String DEFAULT_STARTLOCATIONPROVIDER = "";
    public static final Long DEFAULT_APPLICATION_VERSION_ID = 0L;
    public static final Integer DEFAULT_TYPE = 0;
    public static final Long DEFAULT_START_DATE = 0L;
    public static final Long DEFAULT_END_DATE = 0L;
    public static final Integer DEFAULT_RUN_TIME = 0;
    public static final Boolean DEFAULT_CONTINUATION = false;
    public static final Long DEFAULT_STARTLOCATIONTIMESTAMP = 0L;
    /**
     * Casting the int literal 0 to double gives 0.0, which autoboxes to Double; a bare 0 could not
     * be assigned to a Double field.
     */
    public static final Double DEFAULT_STARTLATITUDE = (double) 0;
    public static final Double DEFAULT_STARTLONGITUDE = (double) 0;
    public static final Double DEFAULT_STARTACCURACY = (double) 0;
    public static final Long DEFAULT_ENDLOCATIONTIMESTAMP = 0L;
    public static final Double DEFAULT_ENDLATITUDE = (double) 0;
    public static final Double DEFAULT_ENDLONGITUDE = (double) 0;
    public static final Double DEFAULT_ENDACCURACY = (double) 0;
    public static final Integer DEFAULT_TIMEZONEOFFSET = 0;

    /**
     * Tag 1
     * Application version id of the session
     */
    @ProtoField(tag = 1, type = Message.Datatype.INT64)
    public final Long application_version_id;
    /**
     * Tag 2
     * The type of ApplicationUsageEventMessage
     */
    @ProtoField(tag = 2, type = Message.Datatype.INT32)
    public final Integer type;
    /**
     * Tag 3
     * Timestamp of session start date
     */
    @ProtoField(tag = 3, type = Message.Datatype.INT64)
    public final Long start_date;
    /**
     * Tag 4
     * Timestamp of session end date
     */
    @ProtoField(tag = 4, type = Message.Datatype.INT64)
    public final Long end_date;
    /**
     * Tag 5
     * The run time of the session
     */
    @ProtoField(tag = 5, type = Message.Datatype.INT32)
    public final Integer run_time;
    /**
     * Tag 6
     * The continuation of this session event
     */
    @ProtoField(tag = 6, type = Message.Datatype.BOOL)
    public final Boolean continuation;
    /**
     * Tag 7
     * Start location's timestamp
     */
    @ProtoField(tag = 7, type = Message.Datatype.INT64)
    public final Long startLocationTimeStamp;
    /**
     * Tag 8
     * Start location's provider
     */
    @ProtoField(tag = 8, type = Message.Datatype.STRING)
    public final String startLocationProvider;
    /**
     * Tag 9
     * Start location's latitude
     */
    @ProtoField(tag = 9, type = Message.Datatype.DOUBLE)
    public final Double startLatitude;
    /**
     * Tag 10
     * Start location's longitude
     */
    @ProtoField(tag = 10, type = Message.Datatype.DOUBLE)
    public final Double startLongitude;
    /**
     * Tag 11
     * Start location's accuracy
     */
    @ProtoField(tag = 11, type = Message.Datatype.DOUBLE)
    public final Double startAccuracy;
    /**
     * Tag 12
     * End location's timestamp
     */
    @ProtoField(tag = 12, type = Message.Datatype.INT64)
    public final Long endLocationTimeStamp;
    /**
     * Tag 13
     * End location's provider
     */
    @ProtoField(tag = 13, type = Message.Datatype.STRING)
    public final String endLocationProvider;
    /**
     * Tag 14
     * End location's latitude
     */
    @ProtoField(tag = 14, type = Message.Datatype.DOUBLE)
    public final Double endLatitude;
    /**
     * Tag 15
     * End location's longitude
     */
    @ProtoField(tag = 15, type = Message.Datatype.DOUBLE)
    public final Double endLongitude;
    /**
     * Tag 16
     * End location's accuracy
     */
    @ProtoField(tag = 16, type = Message.Datatype.DOUBLE)
    public final Double endAccuracy;
    /**
     * Tag 17
     * The time zone offset of the session
     */
    @ProtoField(tag = 17, type = Message.Datatype.INT32)
    public final Integer timeZoneOffset;

    /**
     * Assigns every argument unchanged, with no defaults and no range checks, so latitude,
     * longitude and accuracy accept any Double, NaN included. Neighbouring parameters share types
     * (four Doubles in a row for each location), so a swapped argument still compiles; keep this
     * order in step with the this(...) call in the private constructor.
     */
    public ApplicationUsageEventMessage(Long application_version_id, Integer type, Long start_date, Long end_date, Integer run_time, Boolean continuation, Long startLocationTimeStamp, String startLocationProvider, Double startLatitude, Double startLongitude, Double startAccuracy, Long endLocationTimeStamp, String endLocationProvider, Double endLatitude, Double endLongitude, Double endAccuracy, Integer timeZoneOffset) {
        this.application_version_id = application_version_id;
        this.type = type;
        this.start_date = start_date;
        this.end_date = end_date;
        this.run_time = run_time;
        this.continuation = continuation;
        this.startLocationTimeStamp = startLocationTimeStamp;
        this.startLocationProvider = startLocationProvider;
        this.startLatitude = startLatitude;
        this.startLongitude = startLongitude;
        this.startAccuracy = startAccuracy;
        this.endLocationTimeStamp = endLocationTimeStamp;
        this.endLocationProvider = endLocationProvider;
        this.endLatitude = endLatitude;
        this.endLongitude = endLongitude;
        this.endAccuracy = endAccuracy;
        this.timeZoneOffset = timeZoneOffset;
    }

    /**
     * Only Builder.build calls this; it reads the builder fields in the public constructor's
     * parameter order, and setBuilder runs once all fields are set.
     */
    private ApplicationUsageEventMessage(Builder builder) {
        this(builder.application_version_id, builder.type, builder.start_date, builder.end_date, builder.run_time, builder.continuation, builder.startLocationTimeStamp, builder.startLocationProvider, builder.startLatitude, builder.startLongitude, builder.startAccuracy, builder.endLocationTimeStamp, builder.endLocationProvider, builder.endLatitude, builder.endLongitude, builder.endAccuracy, builder.timeZoneOffset);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof ApplicationUsageEventMessage)) return false;
        ApplicationUsageEventMessage o2 = (ApplicationUsageEventMessage) o;
        // Fields are compared with Message's two-argument equals; the Double fields follow
        // Double.equals, so two NaN coordinates count as equal while 0.0 and -0.0 do not, and the
        // provider strings compare by content.
        return (equals(application_version_id, o2.application_version_id))
                && (equals(type, o2.type))
                && (equals(start_date, o2.start_date))
                && (equals(end_date, o2.end_date))
                && (equals(run_time, o2.run_time))
                && (equals(continuation, o2.continuation))
                && (equals(startLocationTimeStamp, o2.startLocationTimeStamp))
                && (equals(startLocationProvider, o2.startLocationProvider))
                && (equals(startLatitude, o2.startLatitude))
                && (equals(startLongitude, o2.startLongitude))
                && (equals(startAccuracy, o2.startAccuracy))
                && (equals(endLocationTimeStamp, o2.endLocationTimeStamp))
                && (equals(endLocationProvider, o2.endLocationProvider))
                && (equals(endLatitude, o2.endLatitude))
                && (equals(endLongitude, o2.endLongitude))
                && (equals(endAccuracy, o2.endAccuracy))
                && (equals(timeZoneOffset, o2.timeZoneOffset));
    }

    @Override
    public int hashCode() {
        // The cached value lives in the hashCode field inherited from Message, and zero marks it
        // as not yet computed.
        int result = hashCode;
        if (result == 0) {
            // Folds the fields in declaration order as result*37 plus each field's hash, with null
            // as 0; for example application_version_id 7 and type 1 give 7*37+1 = 260 before
            // start_date joins. The int arithmetic wraps silently on overflow.
            result = application_version_id != null ? application_version_id.hashCode() : 0;
            result = result * 37 + (type != null ? type.hashCode() : 0);
            result = result * 37 + (start_date != null ? start_date.hashCode() : 0);
            result = result * 37 + (end_date != null ? end_date.hashCode() : 0);
            result = result * 37 + (run_time != null ? run_time.hashCode() : 0);
            // Boolean.hashCode gives 1231 for true and 1237 for false, so a set continuation flag
            // always adds a nonzero term, unlike a null one.
            result = result * 37 + (continuation != null ? continuation.hashCode() : 0);
            result = result * 37 + (startLocationTimeStamp != null ? startLocationTimeStamp.hashCode() : 0);
            result = result * 37 + (startLocationProvider != null ? startLocationProvider.hashCode() : 0);
            // Double hashes come from the value's bit pattern, matching Double.equals, so NaN
            // always hashes alike while 0.0 and -0.0 hash differently.
            result = result * 37 + (startLatitude != null ? startLatitude.hashCode() : 0);
            result = result * 37 + (startLongitude != null ? startLongitude.hashCode() : 0);
            result = result * 37 + (startAccuracy != null ? startAccuracy.hashCode() : 0);
            result = result * 37 + (endLocationTimeStamp != null ? endLocationTimeStamp.hashCode() : 0);
            result = result * 37 + (endLocationProvider != null ? endLocationProvider.hashCode() : 0);
            result = result * 37 + (endLatitude != null ? endLatitude.hashCode() : 0);
            result = result * 37 + (endLongitude != null ? endLongitude.hashCode() : 0);
            result = result * 37 + (endAccuracy != null ? endAccuracy.hashCode() : 0);
            result = result * 37 + (timeZoneOffset != null ? timeZoneOffset.hashCode() : 0);
            // The result is stored only after the full fold; a result of exactly zero is never
            // treated as cached and is recomputed on the next call.
            hashCode = result;
        }
        return result;
    }

    /**
     * Mutable builder whose public fields mirror the message; fields can be set directly or
     * through setters that return this so calls chain.
     */
    public static final class Builder extends Message.Builder<ApplicationUsageEventMessage> {

        public Long application_version_id;
        public Integer type;
        public Long start_date;
        public Long end_date;
        public Integer run_time;
        public Boolean continuation;
        public Long startLocationTimeStamp;
        public String startLocationProvider;
        public Double startLatitude;
        public Double startLongitude;
        public Double startAccuracy;
        public Long endLocationTimeStamp;
        public String endLocationProvider;
        public Double endLatitude;
        public Double endLongitude;
        public Double endAccuracy;
        public Integer timeZoneOffset;

        public Builder() {
        }

        public Builder(ApplicationUsageEventMessage message) {
            super(message);
            // super(message) must run first; a null message then leaves all seventeen fields null,
            // matching the no-arg constructor, and otherwise every field is copied across by
            // direct assignment.
            if (message == null) return;
            this.application_version_id = message.application_version_id;
            this.type = message.type;
            this.start_date = message.start_date;
            this.end_date = message.end_date;
            this.run_time = message.run_time;
            this.continuation = message.continuation;
            this.startLocationTimeStamp = message.startLocationTimeStamp;
            this.startLocationProvider = message.startLocationProvider;
            this.startLatitude = message.startLatitude;
            this.startLongitude = message.startLongitude;
            this.startAccuracy = message.startAccuracy;
            this.endLocationTimeStamp = message.endLocationTimeStamp;
            this.endLocationProvider = message.endLocationProvider;
            this.endLatitude = message.endLatitude;
            this.endLongitude = message.endLongitude;
            this.endAccuracy = message.endAccuracy;
            this.timeZoneOffset = message.timeZoneOffset;
        }

        /**
         * Each setter stores its value as given, null included, so passing null clears a field
         * seeded by Builder(message).
         */
        public Builder application_version_id(Long application_version_id) {
            this.application_version_id = application_version_id;
            return this;
        }

        public Builder type(Integer type) {
            this.type = type;
            return this;
        }

        public Builder start_date(Long start_date) {
            this.start_date = start_date;
            return this;
        }

        public Builder end_date(Long end_date) {
            this.end_date = end_date;
            return this;
        }

        public Builder run_time(Integer run_time) {
            this.run_time = run_time;
            return this;
        }

        public Builder continuation(Boolean continuation) {
            this.continuation = continuation;
            return this;
        }

        /**
         * The five start-location setters are independent: setting one does not fill the others,
         * and any left unset stay null in the built message.
         */
        public Builder startLocationTimeStamp(Long startLocationTimeStamp) {
            this.startLocationTimeStamp = startLocationTimeStamp;
            return this;
        }

        public Builder startLocationProvider(String startLocationProvider) {
            this.startLocationProvider = startLocationProvider;
            return this;
        }

        public Builder startLatitude(Double startLatitude) {
            this.startLatitude = startLatitude;
            return this;
        }

        public Builder startLongitude(Double startLongitude) {
            this.startLongitude = startLongitude;
            return this;
        }

        public Builder startAccuracy(Double startAccuracy) {
            this.startAccuracy = startAccuracy;
            return this;
        }

        /**
         * The end-location setters work the same way, separately from the start ones; setting an
         * end coordinate leaves the matching start field untouched.
         */
        public Builder endLocationTimeStamp(Long endLocationTimeStamp) {
            this.endLocationTimeStamp = endLocationTimeStamp;
            return this;
        }

        public Builder endLocationProvider(String endLocationProvider) {
            this.endLocationProvider = endLocationProvider;
            return this;
        }

        public Builder endLatitude(Double endLatitude) {
            this.endLatitude = endLatitude;
            return this;
        }

        public Builder endLongitude(Double endLongitude) {
            this.endLongitude = endLongitude;
            return this;
        }

        public Builder endAccuracy(Double endAccuracy) {
            this.endAccuracy = endAccuracy;
            return this;
        }

        /**
         * timeZoneOffset is a plain Integer with no range check; any value, negative included, is
         * stored as given.
         */
        public Builder timeZoneOffset(Integer timeZoneOffset) {
            this.timeZoneOffset = timeZoneOffset;
            return this;
        }

        @Override
        public ApplicationUsageEventMessage build() {
            // Each call builds a new message from the builder's current fields, so the builder can
            // be changed and built again.
            return new ApplicationUsageEventMessage(this);
        }
    }
}
