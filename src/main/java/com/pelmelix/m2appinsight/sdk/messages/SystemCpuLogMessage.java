/*
 * Immutable Wire protobuf message holding one CPU sample: a UTC time, time zone text, usage,
 * temperature and a raw_core_temperatures string. Callers create it through the public
 * constructor, or by setting fields on the nested Builder and calling build, which goes through
 * the private constructor. Equality compares all five fields, and hashCode combines them and
 * caches the result in the base class's hashCode field.
 */
package com.pelmelix.m2appinsight.sdk.messages;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class SystemCpuLogMessage extends Message {
	public static final Long DEFAULT_TIME_UTC = 0L;
	public static final String DEFAULT_TIME_ZONE = "";
	public static final Double DEFAULT_CPU_USAGE = 0.0;
	public static final Double DEFAULT_CPU_TEMPERATURE = 0.0;
	public static final String DEFAULT_RAW_CORE_TEMPERATURES = "";
	
	/**
	 * On the wire each value is identified by its tag number, not its field name; the tags are 1
	 * to 4 and 21, so renumbering one stops messages written with the old number from being read
	 * into it.
	 */
	@ProtoField(tag = 1, type = Datatype.INT64)
	public final Long time_utc;
	@ProtoField(tag = 2, type = Datatype.STRING)
	public final String time_zone;
	@ProtoField(tag = 3, type = Datatype.DOUBLE)
	public final Double cpu_usage;
	@ProtoField(tag = 4, type = Datatype.DOUBLE)
	public final Double cpu_temperature;
	@ProtoField(tag = 21, type = Datatype.STRING)
	public final String raw_core_temperatures;
	
	/**
	 * Each argument is stored as given, nulls included; the DEFAULT_ constants are not substituted
	 * here.
	 */
	public SystemCpuLogMessage(Long time_utc, String time_zone,
			Double cpu_usage, Double cpu_temperature,
			String raw_core_temperatures) {
		this.time_utc = time_utc;
		this.time_zone = time_zone;
		this.cpu_usage = cpu_usage;
		this.cpu_temperature = cpu_temperature;
		this.raw_core_temperatures = raw_core_temperatures;
	}

	private SystemCpuLogMessage(SystemCpuLogMessage.Builder builder) {
		this(builder.time_utc, builder.time_zone,
				builder.cpu_usage, builder.cpu_temperature,
				builder.raw_core_temperatures);
		// Java requires the delegating this(...) call to come first, so the builder reaches the
		// base class only after the fields are set.
		setBuilder(builder);
	}

	/** A builder class for the SystemCpuLogMessage class. */
	public final static class Builder extends Message.Builder<SystemCpuLogMessage> {
		public Long time_utc;
		public String time_zone;
		public Double cpu_usage;
		public Double cpu_temperature;
		public String raw_core_temperatures;
		
		public Builder() {}
		
		/**
		 * Initializes a builder with the fields of the message passed in
		 */
		public Builder(SystemCpuLogMessage message) {
			super(message);
			// A null message gives a builder with every field null, the same as the no-argument
			// constructor.
			if (message == null)
				return;

			this.time_utc = message.time_utc;
			this.time_zone = message.time_zone;
			this.cpu_usage = message.cpu_usage;
			this.cpu_temperature = message.cpu_temperature;
			this.raw_core_temperatures = message.raw_core_temperatures;
		}

		/** Builder method for the time_utc field. */
		public SystemCpuLogMessage.Builder time_utc(Long time_utc) {
			// Setters return this so calls can be chained; nothing is validated, so build accepts
			// fields that are still null.
			this.time_utc = time_utc;
			return this;
		}

		/** Builder method for the time_zone field. */
		public SystemCpuLogMessage.Builder time_zone(String time_zone) {
			this.time_zone = time_zone;
			return this;
		}
		
		/** Builder method for the cpu_usage field. */
		public SystemCpuLogMessage.Builder cpu_usage(Double cpu_usage) {
			this.cpu_usage = cpu_usage;
			return this;
		}
		
		/** Builder method for the cpu_temperature field. */
		public SystemCpuLogMessage.Builder cpu_temperature(Double cpu_temperature) {
			this.cpu_temperature = cpu_temperature;
			return this;
		}
		
		/** Builder method for the raw_core_temperatures field. */
		public SystemCpuLogMessage.Builder raw_core_temperatures(String raw_core_temperatures) {
			this.raw_core_temperatures = raw_core_temperatures;
			return this;
		}
		
		@Override
		public SystemCpuLogMessage build() {
			return new SystemCpuLogMessage(this);
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;

		if (!(obj instanceof SystemCpuLogMessage))
			return false;

		SystemCpuLogMessage other = (SystemCpuLogMessage) obj;

		return equals(this.time_utc, other.time_utc) &&
				equals(this.time_zone, other.time_zone) &&
				equals(this.cpu_usage, other.cpu_usage) &&
				equals(this.cpu_temperature, other.cpu_temperature) &&
				equals(this.raw_core_temperatures, other.raw_core_temperatures);
	}

	@Override
	public int hashCode() {
		// The hash is computed once and stored in the base class's hashCode field, where 0 means
		// not yet computed, so a message whose hash comes out as 0 (for example with all fields
		// null) is recomputed on every call. Example: with time_utc = 1L and the rest null, the
		// result goes 1, 37, 1369, 50653 and ends at 1874161.
		int result = hashCode;
		if (result == 0) {
			result = time_utc != null ? time_utc.hashCode() : 0;
			result = result * 37 + (time_zone != null ? time_zone.hashCode() : 0);
			result = result * 37 + (cpu_usage != null ? cpu_usage.hashCode() : 0);
			result = result * 37 + (cpu_temperature != null ? cpu_temperature.hashCode() : 0);
			result = result * 37 + (raw_core_temperatures != null ? raw_core_temperatures.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}
}
