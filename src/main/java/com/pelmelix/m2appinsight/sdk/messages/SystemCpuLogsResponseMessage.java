/*
 * Immutable Wire protobuf message with one optional INT32 count, system_cpu_logs_accepted. It is
 * created directly or through the nested Builder, whose build call goes through the private
 * constructor. Equality and hashCode depend on that one field alone.
 */
package com.pelmelix.m2appinsight.sdk.messages;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class SystemCpuLogsResponseMessage extends Message {
	public static final Integer DEFAULT_SYSTEM_CPU_LOGS_ACCEPTED = 0;
	
	@ProtoField(tag = 1, type = Datatype.INT32)
	public final Integer system_cpu_logs_accepted;
	
	
	/**
	 * A null count stays null; DEFAULT_SYSTEM_CPU_LOGS_ACCEPTED is not applied here.
	 */
	public SystemCpuLogsResponseMessage(Integer system_cpu_logs_accepted) {
		this.system_cpu_logs_accepted = system_cpu_logs_accepted;
	}

	private SystemCpuLogsResponseMessage(SystemCpuLogsResponseMessage.Builder builder) {
		this(builder.system_cpu_logs_accepted);
		setBuilder(builder);
	}
	
	/** A builder class for the SystemCpuLogsResponseMessage class. */
	public final static class Builder extends Message.Builder<SystemCpuLogsResponseMessage> {
		public Integer system_cpu_logs_accepted;
		
		public Builder() {}
		
		/**
		 * Initializes a builder with the fields of the message passed in
		 */
		public Builder(SystemCpuLogsResponseMessage message) {
			super(message);
			// With a null message the builder starts with the field null.
			if (message == null)
				return;

			this.system_cpu_logs_accepted = message.system_cpu_logs_accepted;
		}

		/** Builder method for the system_cpu_logs_accepted field. */
		public SystemCpuLogsResponseMessage.Builder system_cpu_logs_accepted(Integer system_cpu_logs_accepted) {
			this.system_cpu_logs_accepted = system_cpu_logs_accepted;
			return this;
		}
		
		@Override
		public SystemCpuLogsResponseMessage build() {
			return new SystemCpuLogsResponseMessage(this);
		}
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;

		if (!(obj instanceof SystemCpuLogsResponseMessage))
			return false;

		SystemCpuLogsResponseMessage other = (SystemCpuLogsResponseMessage) obj;

		return equals(this.system_cpu_logs_accepted, other.system_cpu_logs_accepted);
	}
	
	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// The hash is the Integer's own hash. A count of 5 caches 5, while a count of 0 or
			// null gives 0, which leaves the cache looking empty, so the hash is recomputed on
			// each call.
			result = system_cpu_logs_accepted != null ? system_cpu_logs_accepted.hashCode() : 0;
			hashCode = result;
		}
		return result;
	}
}
