/*
 * Immutable Wire message with one INT32 field, application_data_logs_accepted, plus a nested
 * Builder whose build() passes that value to the public constructor and then calls setBuilder.
 */
package com.pelmelix.m2appinsight.sdk.messages;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class ApplicationDataLogResponseMessage extends Message {

    /**
     * Not applied by either constructor; an unset builder field yields a null field.
     */
    public static final Integer DEFAULT_APPLICATION_DATA_LOGS_ACCEPTED = 0;

    @ProtoField(tag = 1, type = Datatype.INT32)
    public final Integer application_data_logs_accepted;

    public ApplicationDataLogResponseMessage( final Integer application_data_logs_accepted ) {
        this.application_data_logs_accepted = application_data_logs_accepted;
    }

    private ApplicationDataLogResponseMessage( final Builder builder ) {
        this( builder.application_data_logs_accepted );
        setBuilder( builder );
    }

    @Override
    public boolean equals( final Object other ) {
        if ( other == this ) {
            return true;
        }
        if ( !(other instanceof ApplicationDataLogResponseMessage) ) {
            return false;
        }
        final ApplicationDataLogResponseMessage o = (ApplicationDataLogResponseMessage) other;
        // With one field, equality is just the inherited helper's comparison of that value.
        return equals( application_data_logs_accepted, o.application_data_logs_accepted );
    }

    @Override
    public int hashCode() {
        // Cached in the inherited hashCode field: a value of 7 hashes to 7, while 0 and null both
        // hash to 0 and so are recomputed on every call.
        int result = hashCode;
        if ( result == 0 ) {
            result = application_data_logs_accepted != null ? application_data_logs_accepted.hashCode() : 0;
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<ApplicationDataLogResponseMessage> {

        public Integer application_data_logs_accepted;

        public Builder() {
        }

        /**
         * super must come first; a null message leaves the field null.
         */
        public Builder( final ApplicationDataLogResponseMessage message ) {
            super( message );
            if ( message == null ) {
                return;
            }
            application_data_logs_accepted = message.application_data_logs_accepted;
        }

        public Builder application_data_logs_accepted( final Integer application_data_logs_accepted ) {
            this.application_data_logs_accepted = application_data_logs_accepted;
            return this;
        }

        @Override
        public ApplicationDataLogResponseMessage build() {
            // Each call makes a new message from the current field, so the builder can be reused.
            return new ApplicationDataLogResponseMessage( this );
        }
    }
}
