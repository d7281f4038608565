/*
 * Wraps a single optional 32-bit count, tag 1, as an immutable Wire message. It is built either
 * directly or through its Builder, and it has value-based equals and a cached hashCode.
 */
package com.pelmelix.m2appinsight.sdk.messages;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class DeviceBatteryLogsResponseMessage extends Message {

  /**
   * Neither constructor applies this default, so an unset field remains null.
   */
  public static final Integer DEFAULT_DEVICE_BATTERY_LOGS_ACCEPTED = 0;

  @ProtoField(tag = 1, type = Message.Datatype.INT32)
  public final Integer device_battery_logs_accepted;

  public DeviceBatteryLogsResponseMessage(Integer device_battery_logs_accepted) {
    this.device_battery_logs_accepted = device_battery_logs_accepted;
  }

  private DeviceBatteryLogsResponseMessage(Builder builder) {
    this(builder.device_battery_logs_accepted);
    setBuilder(builder);
  }

  @Override public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof DeviceBatteryLogsResponseMessage)) return false;
    DeviceBatteryLogsResponseMessage o = (DeviceBatteryLogsResponseMessage) other;
    return equals(device_battery_logs_accepted, o.device_battery_logs_accepted);
  }

  @Override public int hashCode() {
    int result = hashCode;
    // Caches the field's hash in the inherited hashCode field. A value of 7 gives 7, while null or
    // 0 gives 0, which looks uncomputed and so is recomputed on every call.
    return result != 0 ? result : (hashCode = (device_battery_logs_accepted != null ? device_battery_logs_accepted.hashCode() : 0));
  }

  public static final class Builder extends Message.Builder<DeviceBatteryLogsResponseMessage> {

    public Integer device_battery_logs_accepted;

    public Builder() {
    }

    /**
     * Copies the single field from an existing message, and a null message yields an empty
     * builder.
     */
    public Builder(DeviceBatteryLogsResponseMessage message) {
      super(message);
      if (message == null) return;
      this.device_battery_logs_accepted = message.device_battery_logs_accepted;
    }

    public Builder device_battery_logs_accepted(Integer device_battery_logs_accepted) {
      this.device_battery_logs_accepted = device_battery_logs_accepted;
      return this;
    }

    @Override public DeviceBatteryLogsResponseMessage build() {
      return new DeviceBatteryLogsResponseMessage(this);
    }
  }
}
