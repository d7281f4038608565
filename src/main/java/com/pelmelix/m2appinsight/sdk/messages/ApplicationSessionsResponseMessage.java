/*
 * A one-field immutable Wire protobuf message holding an Integer count under tag 1, built either
 * through the public constructor or through its Builder, whose build passes the field to that
 * constructor and then hands the builder to the Message base.
 */
package com.pelmelix.m2appinsight.sdk.messages;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class ApplicationSessionsResponseMessage extends Message {


    /**
     * This default is not applied anywhere in the class, so a count left unset stays null.
     */
    public static final Integer DEFAULT_APPLICATION_SESSIONSS_ACCEPTED = 0;
    /**
     * Tag 1
     * Number of sessions accepted
     */
    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public final Integer application_sessionss_accepted;

    public ApplicationSessionsResponseMessage(Integer applicationSessionssAccepted) {
        this.application_sessionss_accepted = applicationSessionssAccepted;
    }

    private ApplicationSessionsResponseMessage(Builder builder) {
        this(builder.application_sessionss_accepted);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof ApplicationSessionsResponseMessage)) return false;
        // Two messages are equal exactly when their counts match under Message's two-argument
        // equals.
        return equals(application_sessionss_accepted, ((ApplicationSessionsResponseMessage) o).application_sessionss_accepted);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        // Computes and caches in one expression: a count of 3 hashes to 3 and is stored, while a
        // null or zero count hashes to 0 and is therefore recomputed on every call.
        return result != 0 ? result : (hashCode = application_sessionss_accepted != null ? application_sessionss_accepted.hashCode() : 0);
    }

    public static final class Builder extends Message.Builder<ApplicationSessionsResponseMessage> {

        public Integer application_sessionss_accepted;

        public Builder() {
        }

        public Builder(ApplicationSessionsResponseMessage message) {
            super(message);
            // A null message leaves the count null, as with the no-arg constructor.
            if (message == null) return;
            this.application_sessionss_accepted = message.application_sessionss_accepted;
        }

        public Builder application_sessionss_accepted(Integer application_sessionss_accepted) {
            this.application_sessionss_accepted = application_sessionss_accepted;
            return this;
        }

        @Override
        public ApplicationSessionsResponseMessage build() {
            return new ApplicationSessionsResponseMessage(this);
        }
    }
}
