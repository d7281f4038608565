/*
 * Holds the list of application info entries returned by an app sync as an immutable Wire protobuf
 * message. Callers either fill a Builder and call build, or pass the list straight to the public
 * constructor, and both paths store the list through immutableCopyOf.
 */
package com.pelmelix.m2appinsight.sdk.messages;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

/**
 * Application information returned by an app sync.
 */
public final class SyncAppsResponseMessage extends Message {

  /**
   * Default reported for the repeated field when it is absent; nothing here assigns it to
   * application_info.
   */
  public static final List<ApplicationInfoMessage> DEFAULT_APPLICATION_INFO = Collections.emptyList();

  /**
   * List of ApplicationInfoMessage objects
   */
  @ProtoField(label = Label.REPEATED, tag = 1)
  public final List<ApplicationInfoMessage> application_info;

  private SyncAppsResponseMessage(Builder builder) {
    this(builder.application_info);
    setBuilder(builder);
  }

  public SyncAppsResponseMessage(List<ApplicationInfoMessage> application_info) {
    this.application_info = immutableCopyOf(application_info);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof SyncAppsResponseMessage)) return false;
    return equals(application_info, ((SyncAppsResponseMessage) other).application_info);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    // The hash is cached in the inherited hashCode field, where 0 means not yet computed; a null
    // list hashes to 1, the same value an empty list gives.
    return result != 0 ? result : (hashCode = application_info != null ? application_info.hashCode() : 1);
  }

  public static final class Builder extends Message.Builder<SyncAppsResponseMessage> {

    public List<ApplicationInfoMessage> application_info;

    public Builder() {
      super();
    }

    public Builder(SyncAppsResponseMessage message) {
      super(message);
      if (message == null) return;
      this.application_info = copyOf(message.application_info);
    }

    /**
     * List of ApplicationInfoMessage objects
     */
    public Builder application_info(List<ApplicationInfoMessage> application_info) {
      // checkForNulls runs when the list is set, so a list containing null elements is rejected at
      // the builder rather than at build time.
      this.application_info = checkForNulls(application_info);
      return this;
    }

    @Override
    public SyncAppsResponseMessage build() {
      return new SyncAppsResponseMessage(this);
    }
  }

}
