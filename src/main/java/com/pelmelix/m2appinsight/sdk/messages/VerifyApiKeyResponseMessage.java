/*
 * Immutable Wire protobuf message holding one optional INT32 company_id. It is created directly or
 * through the nested Builder, whose chained setter and build call feed the private constructor.
 * Equality and the cached hashCode depend on company_id alone.
 */
package com.pelmelix.m2appinsight.sdk.messages;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class VerifyApiKeyResponseMessage extends Message {
	
	public static final Integer DEFAULT_COMPANY_ID = 0;
	
	/**
	 * Tag 1, not the field name, identifies company_id on the wire, so it must match the number
	 * the other side uses.
	 */
	@ProtoField(tag = 1, type = Datatype.INT32)
	public final Integer company_id;
	
	public VerifyApiKeyResponseMessage(Integer company_id) {
		this.company_id = company_id;
	}

	private VerifyApiKeyResponseMessage(Builder builder) {
		this(builder.company_id);
		setBuilder(builder);
	}
	
	/** A builder class for the VerifyApiKeyResponseMessage class. */
	public final static class Builder extends Message.Builder<VerifyApiKeyResponseMessage> {
		public Integer company_id;
		
		public Builder() {}
		
		/**
		 * Initializes a builder with the fields of the message passed in
		 */
		public Builder(VerifyApiKeyResponseMessage message) {
			super(message);
			// A null message leaves company_id null in the new builder.
			if (message == null)
				return;

			this.company_id = message.company_id;
		}

		/** Builder method for the company_id field. */
		public VerifyApiKeyResponseMessage.Builder company_id(Integer company_id) {
			this.company_id = company_id;
			return this;
		}
		
		@Override
		public VerifyApiKeyResponseMessage build() {
			return new VerifyApiKeyResponseMessage(this);
		}
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;

		if (!(obj instanceof VerifyApiKeyResponseMessage))
			return false;

		VerifyApiKeyResponseMessage other = (VerifyApiKeyResponseMessage) obj;

		return equals(this.company_id, other.company_id);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// An Integer hashes to its own value, so a company_id of 42 caches 42. A value of 0 or
			// null leaves the cache at 0, so this work repeats on each call.
			result = company_id != null ? company_id.hashCode() : 0;
			hashCode = result;
		}
		return result;
	}
}
