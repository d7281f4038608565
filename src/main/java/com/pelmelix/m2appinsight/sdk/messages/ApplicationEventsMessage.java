/*
 * Immutable Wire message that bundles four repeated lists of nested messages under tags 1 to 4:
 * usage events, install events, sessions and data usage events. The constructor copies each list
 * through immutableCopyOf. The nested Builder collects the lists through setters that screen them
 * with checkForNulls, and build() hands them to that constructor before calling setBuilder. equals
 * compares the four lists in order, and hashCode mixes them with a multiplier of 37 and caches the
 * result in the inherited hashCode field.
 */
package com.pelmelix.m2appinsight.sdk.messages;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class ApplicationEventsMessage extends Message {

    /**
     * Empty-list defaults, one per repeated field; neither constructor uses them.
     */
    public static final List<ApplicationUsageEventMessage> DEFAULT_APPLICATION_USAGE_EVENTS = Collections.emptyList();
    public static final List<ApplicationInstallEventMessage> DEFAULT_APPLICATION_INSTALL_EVENTS = Collections.emptyList();
    public static final List<ApplicationSessionMessage> DEFAULT_APPLICATION_SESSIONS = Collections.emptyList();
    public static final List<DataUsageEventMessage> DEFAULT_DATA_USAGE_EVENTS = Collections.emptyList();

    /**
     * Tags 1 to 4 identify the lists in the encoded form, so renumbering them breaks reading data
     * encoded earlier.
     */
    @ProtoField(tag = 1, label = Label.REPEATED)
    public final List<ApplicationUsageEventMessage> application_usage_events;

    @ProtoField(tag = 2, label = Label.REPEATED)
    public final List<ApplicationInstallEventMessage> application_install_events;

    @ProtoField(tag = 3, label = Label.REPEATED)
    public final List<ApplicationSessionMessage> application_sessions;

    @ProtoField(tag = 4, label = Label.REPEATED)
    public final List<DataUsageEventMessage> data_usage_events;

    public ApplicationEventsMessage( final List<ApplicationUsageEventMessage> application_usage_events,
            final List<ApplicationInstallEventMessage> application_install_events,
            final List<ApplicationSessionMessage> application_sessions,
            final List<DataUsageEventMessage> data_usage_events )
    {
        // Each list is copied on its own, so later edits to any caller list do not change this
        // message.
        this.application_usage_events = immutableCopyOf( application_usage_events );
        this.application_install_events = immutableCopyOf( application_install_events );
        this.application_sessions = immutableCopyOf( application_sessions );
        this.data_usage_events = immutableCopyOf( data_usage_events );
    }

    private ApplicationEventsMessage( final Builder builder ) {
        this( builder.application_usage_events, builder.application_install_events, builder.application_sessions,
                builder.data_usage_events );
        // Runs after this(...) has set every list, because Java requires the delegating call to
        // come first.
        setBuilder( builder );
    }

    @Override
    public boolean equals( final Object other ) {
        if ( other == this ) return true;
        if ( !(other instanceof ApplicationEventsMessage) ) return false;
        final ApplicationEventsMessage o = (ApplicationEventsMessage) other;
        // Lists compare element by element in order, so the same events in a different order make
        // two messages unequal.
        return equals( application_usage_events, o.application_usage_events )
                && equals( application_install_events, o.application_install_events )
                && equals( application_sessions, o.application_sessions )
                && equals( data_usage_events, o.data_usage_events );
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if ( result == 0 ) {
            // Null lists count as 1, the same as an empty list's hashCode, so with all four lists
            // null or empty the running result goes 1, 38, 1407 and finally 52060.
            result = application_usage_events != null ? application_usage_events.hashCode() : 1;
            result = result * 37 + (application_install_events != null ? application_install_events.hashCode() : 1);
            result = result * 37 + (application_sessions != null ? application_sessions.hashCode() : 1);
            result = result * 37 + (data_usage_events != null ? data_usage_events.hashCode() : 1);
            // Cached in the inherited field; the lists are final fields, so the cache stays valid.
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<ApplicationEventsMessage> {

        public List<ApplicationUsageEventMessage> application_usage_events;
        public List<ApplicationInstallEventMessage> application_install_events;
        public List<ApplicationSessionMessage> application_sessions;
        public List<DataUsageEventMessage> data_usage_events;

        public Builder() {}

        public Builder( final ApplicationEventsMessage message ) {
            super( message );
            // super must come first; with a null message all four lists stay null.
            if ( message == null ) return;
            // Each list passes through copyOf rather than being shared with the message.
            application_usage_events = copyOf( message.application_usage_events );
            application_install_events = copyOf( message.application_install_events );
            application_sessions = copyOf( message.application_sessions );
            data_usage_events = copyOf( message.data_usage_events );
        }

        public Builder application_usage_events( final List<ApplicationUsageEventMessage> application_usage_events ) {
            // checkForNulls screens the list for null elements; assigning the public field
            // directly skips that screen.
            this.application_usage_events = checkForNulls( application_usage_events );
            return this;
        }

        public Builder application_install_events(
                final List<ApplicationInstallEventMessage> application_install_events )
        {
            this.application_install_events = checkForNulls( application_install_events );
            return this;
        }

        public Builder application_sessions( final List<ApplicationSessionMessage> application_sessions ) {
            this.application_sessions = checkForNulls( application_sessions );
            return this;
        }

        public Builder data_usage_events( final List<DataUsageEventMessage> data_usage_events ) {
            this.data_usage_events = checkForNulls( data_usage_events );
            return this;
        }

        @Override
        public ApplicationEventsMessage build() {
            // Every call makes a new message from the builder's current lists, so the builder can
            // be reused.
            return new ApplicationEventsMessage( this );
        }
    }
}
