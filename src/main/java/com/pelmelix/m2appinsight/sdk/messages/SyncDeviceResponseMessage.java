/*
 * Carries the numeric device ID returned by a device sync as an immutable Wire protobuf message
 * with one optional int32 field at tag 1; a Builder collects the value and build passes it through
 * the private constructor.
 */
package com.pelmelix.m2appinsight.sdk.messages;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Device information returned by a device sync.
 */
public final class SyncDeviceResponseMessage extends Message {

  /**
   * Default for an absent device ID; device_id itself stays null unless set.
   */
  public static final Integer DEFAULT_DEVICE_ID = 0;

  /**
   * Device ID.
   */
  @ProtoField(tag = 1, type = Datatype.INT32)
  public final Integer device_id;

  private SyncDeviceResponseMessage(Builder builder) {
    this(builder.device_id);
    setBuilder(builder);
  }

  public SyncDeviceResponseMessage(Integer device_id) {
    this.device_id = device_id;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof SyncDeviceResponseMessage)) return false;
    return equals(device_id, ((SyncDeviceResponseMessage) other).device_id);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    // The hash is cached with 0 meaning not yet computed; a null ID and an ID of 0 both give 0, so
    // such messages recompute the hash on every call.
    return result != 0 ? result : (hashCode = device_id != null ? device_id.hashCode() : 0);
  }

  public static final class Builder extends Message.Builder<SyncDeviceResponseMessage> {

    public Integer device_id;

    public Builder() {
      super();
    }

    public Builder(SyncDeviceResponseMessage message) {
      super(message);
      // A null source message leaves device_id null instead of throwing.
      if (message == null) return;
      this.device_id = message.device_id;
    }

    /**
     * Device ID.
     */
    public Builder device_id(Integer device_id) {
      this.device_id = device_id;
      return this;
    }

    @Override
    public SyncDeviceResponseMessage build() {
      return new SyncDeviceResponseMessage(this);
    }
  }

}
