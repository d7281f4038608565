/*
 * Immutable protocol buffer message, built on the Wire runtime, that carries one application
 * sample: identifiers, a timestamp, battery, CPU and memory readings with separate back_ variants,
 * data traffic split by mobile and Wi-Fi, storage sizes, run times, and two per-core CPU load
 * lists. Callers fill the nested Builder through chained setters or its public fields and call
 * build(), which passes every builder field positionally to the public constructor and then calls
 * setBuilder with the builder. Only the two list fields go through immutableCopyOf; the 24 scalar
 * fields are stored exactly as given, null included. equals compares all 26 fields in declaration
 * order, and hashCode mixes them in the same order and caches the result in the inherited hashCode
 * field.
 */
package com.pelmelix.m2appinsight.sdk.messages;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class ApplicationDataLogMessage extends Message {

    /**
     * Zero or empty defaults, one per field; neither constructor applies them, so a field left
     * unset in the Builder reaches the message as null rather than as these values.
     */
    public static final Integer DEFAULT_ID = 0;
    public static final Integer DEFAULT_APPLICATION_VERSION_ID = 0;
    public static final Long DEFAULT_DATE = 0L;
    public static final Double DEFAULT_BATTERY = 0.0;
    public static final Double DEFAULT_BACK_BATTERY = 0.0;
    public static final Double DEFAULT_CPU = 0.0;
    public static final Double DEFAULT_BACK_CPU = 0.0;
    public static final Double DEFAULT_MEMORY = 0.0;
    public static final Double DEFAULT_DATA = 0.0;
    public static final Integer DEFAULT_CRASH_COUNT = 0;
    public static final Double DEFAULT_MOBILE_DATA = 0.0;
    public static final Double DEFAULT_WIFI_DATA = 0.0;
    public static final Double DEFAULT_BACK_MEMORY = 0.0;
    public static final Double DEFAULT_BACK_DATA = 0.0;
    public static final Integer DEFAULT_CODE_SIZE = 0;
    public static final Integer DEFAULT_DATA_SIZE = 0;
    public static final Integer DEFAULT_CACHE_SIZE = 0;
    public static final Integer DEFAULT_OTHER_SIZE = 0;
    public static final String DEFAULT_APPLICATION_PACKAGE_NAME = "";
    public static final String DEFAULT_APPLICATION_VERSION = "";
    public static final Long DEFAULT_RUN_TIME = 0L;
    public static final Long DEFAULT_FRONT_RUN_TIME = 0L;
    public static final Double DEFAULT_MOBILE_BACKGROUND_DATA = 0.0;
    public static final Double DEFAULT_WIFI_BACKGROUND_DATA = 0.0;
    public static final List<Integer> DEFAULT_CPU_CORE_LOADS = Collections.emptyList();
    public static final List<Integer> DEFAULT_CPU_BACK_CORE_LOADS = Collections.emptyList();

    /**
     * The tag number, not the field name, identifies each field in the encoded bytes, so changing
     * a tag or Datatype breaks decoding of data written with the old value; tags 4 through 16 are
     * not used by this message.
     */
    @ProtoField(tag = 1, type = Datatype.INT32)
    public final Integer id;

    @ProtoField(tag = 2, type = Datatype.INT32)
    public final Integer application_version_id;

    @ProtoField(tag = 3, type = Datatype.INT64)
    public final Long date;

    @ProtoField(tag = 17, type = Datatype.DOUBLE)
    public final Double battery;

    @ProtoField(tag = 18, type = Datatype.DOUBLE)
    public final Double back_battery;

    @ProtoField(tag = 19, type = Datatype.DOUBLE)
    public final Double cpu;

    @ProtoField(tag = 20, type = Datatype.DOUBLE)
    public final Double back_cpu;

    @ProtoField(tag = 21, type = Datatype.DOUBLE)
    public final Double memory;

    @ProtoField(tag = 22, type = Datatype.DOUBLE)
    public final Double data;

    @ProtoField(tag = 23, type = Datatype.INT32)
    public final Integer crash_count;

    @ProtoField(tag = 24, type = Datatype.DOUBLE)
    public final Double mobile_data;

    @ProtoField(tag = 25, type = Datatype.DOUBLE)
    public final Double wifi_data;

    @ProtoField(tag = 26, type = Datatype.DOUBLE)
    public final Double back_memory;

    @ProtoField(tag = 27, type = Datatype.DOUBLE)
    public final Double back_data;

    @ProtoField(tag = 28, type = Datatype.INT32)
    public final Integer code_size;

    @ProtoField(tag = 29, type = Datatype.INT32)
    public final Integer data_size;

    @ProtoField(tag = 30, type = Datatype.INT32)
    public final Integer cache_size;

    @ProtoField(tag = 31, type = Datatype.INT32)
    public final Integer other_size;

    /**
     * The two STRING fields default to an empty string in the constants above, but an unset
     * builder value still arrives here as null.
     */
    @ProtoField(tag = 32, type = Datatype.STRING)
    public final String application_package_name;

    @ProtoField(tag = 33, type = Datatype.STRING)
    public final String application_version;

    @ProtoField(tag = 34, type = Datatype.INT64)
    public final Long run_time;

    @ProtoField(tag = 35, type = Datatype.INT64)
    public final Long front_run_time;

    @ProtoField(tag = 36, type = Datatype.DOUBLE)
    public final Double mobile_background_data;

    @ProtoField(tag = 37, type = Datatype.DOUBLE)
    public final Double wifi_background_data;

    /**
     * REPEATED marks a list field that may hold any number of INT32 values under tag 38, including
     * none.
     */
    @ProtoField(tag = 38, type = Datatype.INT32, label = Label.REPEATED)
    public final List<Integer> cpu_core_loads;

    @ProtoField(tag = 39, type = Datatype.INT32, label = Label.REPEATED)
    public final List<Integer> cpu_back_core_loads;

    /**
     * Parameters follow declaration order and the Builder constructor passes them positionally, so
     * adding or reordering one must be mirrored there; many neighbours share a type (battery and
     * back_battery are both Double), so a swapped pair would still compile.
     */
    public ApplicationDataLogMessage( final Integer id, final Integer application_version_id, final Long date,
            final Double battery, final Double back_battery, final Double cpu, final Double back_cpu,
            final Double memory, final Double data, final Integer crash_count, final Double mobile_data,
            final Double wifi_data, final Double back_memory, final Double back_data, final Integer code_size,
            final Integer data_size, final Integer cache_size, final Integer other_size,
            final String application_package_name, final String application_version, final Long run_time,
            final Long front_run_time, final Double mobile_background_data, final Double wifi_background_data,
            final List<Integer> cpu_core_loads, final List<Integer> cpu_back_core_loads )
    {
        // Scalar values are stored as given with no null or range checks, so null, negative sizes
        // or negative counts are all accepted.
        this.id = id;
        this.application_version_id = application_version_id;
        this.date = date;
        this.battery = battery;
        this.back_battery = back_battery;
        this.cpu = cpu;
        this.back_cpu = back_cpu;
        this.memory = memory;
        this.data = data;
        this.crash_count = crash_count;
        this.mobile_data = mobile_data;
        this.wifi_data = wifi_data;
        this.back_memory = back_memory;
        this.back_data = back_data;
        this.code_size = code_size;
        this.data_size = data_size;
        this.cache_size = cache_size;
        this.other_size = other_size;
        this.application_package_name = application_package_name;
        this.application_version = application_version;
        this.run_time = run_time;
        this.front_run_time = front_run_time;
        this.mobile_background_data = mobile_background_data;
        this.wifi_background_data = wifi_background_data;
        // Only the lists go through immutableCopyOf, so later edits to the caller's list do not
        // show up in this message; boxed numbers and strings need no copy because they cannot
        // change.
        this.cpu_core_loads = immutableCopyOf( cpu_core_loads );
        this.cpu_back_core_loads = immutableCopyOf( cpu_back_core_loads );
    }

    /**
     * Used only by Builder.build(); it reads every builder field at the moment of that call.
     */
    private ApplicationDataLogMessage( final Builder builder ) {
        this( builder.id, builder.application_version_id, builder.date, builder.battery, builder.back_battery,
                builder.cpu, builder.back_cpu, builder.memory, builder.data, builder.crash_count, builder.mobile_data,
                builder.wifi_data, builder.back_memory, builder.back_data, builder.code_size, builder.data_size,
                builder.cache_size, builder.other_size, builder.application_package_name, builder.application_version,
                builder.run_time, builder.front_run_time, builder.mobile_background_data, builder.wifi_background_data,
                builder.cpu_core_loads, builder.cpu_back_core_loads );
        // Java requires the this(...) call to come first, so setBuilder runs only after every
        // field has been assigned.
        setBuilder( builder );
    }

    @Override
    public boolean equals( final Object other ) {
        // Identity shortcut that skips the field-by-field comparison.
        if ( other == this ) {
            return true;
        }
        // The class is final, so instanceof admits only this exact type and keeps the check
        // symmetric; a null argument also returns false here.
        if ( !(other instanceof ApplicationDataLogMessage) ) {
            return false;
        }
        final ApplicationDataLogMessage o = (ApplicationDataLogMessage) other;
        // Fields are compared through the inherited two-argument equals helper in declaration
        // order, and && stops at the first mismatch; a field added to the class must be added here
        // and in hashCode so that equal messages keep equal hashes.
        return equals( id, o.id ) && equals( application_version_id, o.application_version_id )
                && equals( date, o.date ) && equals( battery, o.battery ) && equals( back_battery, o.back_battery )
                && equals( cpu, o.cpu ) && equals( back_cpu, o.back_cpu ) && equals( memory, o.memory )
                && equals( data, o.data ) && equals( crash_count, o.crash_count )
                && equals( mobile_data, o.mobile_data ) && equals( wifi_data, o.wifi_data )
                && equals( back_memory, o.back_memory ) && equals( back_data, o.back_data )
                && equals( code_size, o.code_size ) && equals( data_size, o.data_size )
                && equals( cache_size, o.cache_size ) && equals( other_size, o.other_size )
                && equals( application_package_name, o.application_package_name )
                && equals( application_version, o.application_version ) && equals( run_time, o.run_time )
                && equals( front_run_time, o.front_run_time )
                && equals( mobile_background_data, o.mobile_background_data )
                && equals( wifi_background_data, o.wifi_background_data )
                && equals( cpu_core_loads, o.cpu_core_loads )
                && equals( cpu_back_core_loads, o.cpu_back_core_loads );
    }

    @Override
    public int hashCode() {
        // hashCode is the cache held by the Message base class, and 0 means not yet computed; a
        // message whose fields really hash to 0 recomputes on every call and gets the same answer
        // each time.
        int result = hashCode;
        if ( result == 0 ) {
            result = id != null ? id.hashCode() : 0;
            // Each step multiplies by 37 and adds the next field's hash, with int overflow
            // wrapping silently; for example, id 2 and application_version_id 3 give 2 * 37 + 3 =
            // 77 before date is mixed in.
            result = result * 37
                    + (application_version_id != null ? application_version_id.hashCode() : 0);
            result = result * 37 + (date != null ? date.hashCode() : 0);
            result = result * 37 + (battery != null ? battery.hashCode() : 0);
            result = result * 37 + (back_battery != null ? back_battery.hashCode() : 0);
            result = result * 37 + (cpu != null ? cpu.hashCode() : 0);
            result = result * 37 + (back_cpu != null ? back_cpu.hashCode() : 0);
            result = result * 37 + (memory != null ? memory.hashCode() : 0);
            result = result * 37 + (data != null ? data.hashCode() : 0);
            result = result * 37 + (crash_count != null ? crash_count.hashCode() : 0);
            result = result * 37 + (mobile_data != null ? mobile_data.hashCode() : 0);
            result = result * 37 + (wifi_data != null ? wifi_data.hashCode() : 0);
            result = result * 37 + (back_memory != null ? back_memory.hashCode() : 0);
            result = result * 37 + (back_data != null ? back_data.hashCode() : 0);
            result = result * 37 + (code_size != null ? code_size.hashCode() : 0);
            result = result * 37 + (data_size != null ? data_size.hashCode() : 0);
            result = result * 37 + (cache_size != null ? cache_size.hashCode() : 0);
            result = result * 37 + (other_size != null ? other_size.hashCode() : 0);
            result = result * 37
                    + (application_package_name != null ? application_package_name.hashCode() : 0);
            result = result * 37
                    + (application_version != null ? application_version.hashCode() : 0);
            result = result * 37 + (run_time != null ? run_time.hashCode() : 0);
            result = result * 37 + (front_run_time != null ? front_run_time.hashCode() : 0);
            result = result * 37
                    + (mobile_background_data != null ? mobile_background_data.hashCode() : 0);
            result = result * 37
                    + (wifi_background_data != null ? wifi_background_data.hashCode() : 0);
            // Null lists add 1 rather than the 0 used for null scalars; an empty list's hashCode
            // is also 1, so null and empty lists hash alike.
            result = result * 37 + (cpu_core_loads != null ? cpu_core_loads.hashCode() : 1);
            result = result * 37 + (cpu_back_core_loads != null ? cpu_back_core_loads.hashCode() : 1);
            // Caching is sound because every field is final, so the stored value never goes stale.
            hashCode = result;
        }
        return result;
    }

    /**
     * Mutable collector for the message fields; each build() call makes a new message from the
     * current values, so one builder can produce several messages.
     */
    public static final class Builder extends Message.Builder<ApplicationDataLogMessage> {

        /**
         * Fields are public and can be assigned directly as well as through the setters; a direct
         * list assignment skips the checkForNulls step the list setters apply.
         */
        public Integer id;
        public Integer application_version_id;
        public Long date;
        public Double battery;
        public Double back_battery;
        public Double cpu;
        public Double back_cpu;
        public Double memory;
        public Double data;
        public Integer crash_count;
        public Double mobile_data;
        public Double wifi_data;
        public Double back_memory;
        public Double back_data;
        public Integer code_size;
        public Integer data_size;
        public Integer cache_size;
        public Integer other_size;
        public String application_package_name;
        public String application_version;
        public Long run_time;
        public Long front_run_time;
        public Double mobile_background_data;
        public Double wifi_background_data;
        public List<Integer> cpu_core_loads;
        public List<Integer> cpu_back_core_loads;

        /**
         * Leaves every field null, so build() right away gives a message with all scalars null.
         */
        public Builder() {
        }

        public Builder( final ApplicationDataLogMessage message ) {
            // Java requires the super call first, so it runs before the null check; a null message
            // leaves every field null, as with the no-argument constructor.
            super( message );
            if ( message == null ) {
                return;
            }
            id = message.id;
            application_version_id = message.application_version_id;
            date = message.date;
            battery = message.battery;
            back_battery = message.back_battery;
            cpu = message.cpu;
            back_cpu = message.back_cpu;
            memory = message.memory;
            data = message.data;
            crash_count = message.crash_count;
            mobile_data = message.mobile_data;
            wifi_data = message.wifi_data;
            back_memory = message.back_memory;
            back_data = message.back_data;
            code_size = message.code_size;
            data_size = message.data_size;
            cache_size = message.cache_size;
            other_size = message.other_size;
            application_package_name = message.application_package_name;
            application_version = message.application_version;
            run_time = message.run_time;
            front_run_time = message.front_run_time;
            mobile_background_data = message.mobile_background_data;
            wifi_background_data = message.wifi_background_data;
            // Lists pass through copyOf rather than being shared with the message, while scalar
            // values are shared directly.
            cpu_core_loads = copyOf( message.cpu_core_loads );
            cpu_back_core_loads = copyOf( message.cpu_back_core_loads );
        }

        /**
         * Each setter stores its argument, null included, and returns this so calls can be chained
         * before build().
         */
        public Builder id( final Integer id ) {
            this.id = id;
            return this;
        }

        public Builder application_version_id( final Integer application_version_id ) {
            this.application_version_id = application_version_id;
            return this;
        }

        public Builder date( final Long date ) {
            this.date = date;
            return this;
        }

        public Builder battery( final Double battery ) {
            this.battery = battery;
            return this;
        }

        public Builder back_battery( final Double back_battery ) {
            this.back_battery = back_battery;
            return this;
        }

        public Builder cpu( final Double cpu ) {
            this.cpu = cpu;
            return this;
        }

        public Builder back_cpu( final Double back_cpu ) {
            this.back_cpu = back_cpu;
            return this;
        }

        public Builder memory( final Double memory ) {
            this.memory = memory;
            return this;
        }

        public Builder data( final Double data ) {
            this.data = data;
            return this;
        }

        public Builder crash_count( final Integer crash_count ) {
            this.crash_count = crash_count;
            return this;
        }

        public Builder mobile_data( final Double mobile_data ) {
            this.mobile_data = mobile_data;
            return this;
        }

        public Builder wifi_data( final Double wifi_data ) {
            this.wifi_data = wifi_data;
            return this;
        }

        public Builder back_memory( final Double back_memory ) {
            this.back_memory = back_memory;
            return this;
        }

        public Builder back_data( final Double back_data ) {
            this.back_data = back_data;
            return this;
        }

        public Builder code_size( final Integer code_size ) {
            this.code_size = code_size;
            return this;
        }

        public Builder data_size( final Integer data_size ) {
            this.data_size = data_size;
            return this;
        }

        public Builder cache_size( final Integer cache_size ) {
            this.cache_size = cache_size;
            return this;
        }

        public Builder other_size( final Integer other_size ) {
            this.other_size = other_size;
            return this;
        }

        public Builder application_package_name( final String application_package_name ) {
            this.application_package_name = application_package_name;
            return this;
        }

        public Builder application_version( final String application_version ) {
            this.application_version = application_version;
            return this;
        }

        public Builder run_time( final Long run_time ) {
            this.run_time = run_time;
            return this;
        }

        public Builder front_run_time( final Long front_run_time ) {
            this.front_run_time = front_run_time;
            return this;
        }

        public Builder mobile_background_data( final Double mobile_background_data ) {
            this.mobile_background_data = mobile_background_data;
            return this;
        }

        public Builder wifi_background_data( final Double wifi_background_data ) {
            this.wifi_background_data = wifi_background_data;
            return this;
        }

        public Builder cpu_core_loads( final List<Integer> cpu_core_loads ) {
            // checkForNulls screens the list for null elements before it is stored.
            this.cpu_core_loads = checkForNulls( cpu_core_loads );
            return this;
        }

        public Builder cpu_back_core_loads( final List<Integer> cpu_back_core_loads ) {
            // Same null-element screening as cpu_core_loads, applied to the second per-core list.
            this.cpu_back_core_loads = checkForNulls( cpu_back_core_loads );
            return this;
        }

        @Override
        public ApplicationDataLogMessage build() {
            // Goes through the private constructor, whose immutableCopyOf calls keep the built
            // message apart from later edits to this builder's lists.
            return new ApplicationDataLogMessage( this );
        }
    }
}
