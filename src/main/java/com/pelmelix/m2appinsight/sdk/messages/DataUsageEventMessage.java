/*
 * Carries one data-usage record as a Wire protocol-buffer message with nine optional fields: ids
 * and timestamps as 64-bit values, type, state and offset as 32-bit values, and a string of
 * package names. Instances are immutable. Callers either pass all nine values to the public
 * constructor or fill a Builder and call build, which goes through the private constructor. equals
 * and hashCode cover all nine fields, and the hash is cached after its first computation.
 */
package com.pelmelix.m2appinsight.sdk.messages;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class DataUsageEventMessage extends Message {

  /**
   * Nothing in this class applies these defaults, so a field left unset in the constructor or
   * Builder stays null instead of taking these values.
   */
  public static final String DEFAULT_PACKAGENAMES = "";
  public static final Long DEFAULT_APPLICATIONVERSIONID = 0L;
  public static final Long DEFAULT_STARTDATE = 0L;
  public static final Long DEFAULT_ENDDATE = 0L;
  public static final Integer DEFAULT_TYPE = 0;
  public static final Integer DEFAULT_STATE = 0;
  public static final Long DEFAULT_TX = 0L;
  public static final Long DEFAULT_RX = 0L;
  public static final Integer DEFAULT_TIMEZONEOFFSET = 0;

    /**
     * The tag numbers, not the Java field order, identify each field on the wire. Changing a tag
     * stops already-encoded records from decoding into the same field.
     */
    @ProtoField(tag = 1, type = Message.Datatype.INT64)
  public final Long applicationVersionId;
    @ProtoField(tag = 2, type = Message.Datatype.INT64)
  public final Long startDate;
    @ProtoField(tag = 3, type = Message.Datatype.INT64)
  public final Long endDate;
    @ProtoField(tag = 4, type = Message.Datatype.INT32)
  public final Integer type;
    @ProtoField(tag = 5, type = Message.Datatype.INT32)
  public final Integer state;
    @ProtoField(tag = 6, type = Message.Datatype.INT64)
  public final Long tx;
    @ProtoField(tag = 7, type = Message.Datatype.INT64)
  public final Long rx;
    @ProtoField(tag = 8, type = Message.Datatype.STRING)
  public final String packageNames;
    @ProtoField(tag = 9, type = Message.Datatype.INT32)
  public final Integer timeZoneOffset;

  /**
   * Stores each argument exactly as given, nulls included. Nothing is checked, so for example
   * endDate may be earlier than startDate.
   */
  public DataUsageEventMessage(Long applicationVersionId, Long startDate, Long endDate, Integer type, Integer state, Long tx, Long rx, String packageNames, Integer timeZoneOffset) {
    this.applicationVersionId = applicationVersionId;
    this.startDate = startDate;
    this.endDate = endDate;
    this.type = type;
    this.state = state;
    this.tx = tx;
    this.rx = rx;
    this.packageNames = packageNames;
    this.timeZoneOffset = timeZoneOffset;
  }

  private DataUsageEventMessage(Builder builder) {
    this(builder.applicationVersionId, builder.startDate, builder.endDate, builder.type, builder.state, builder.tx, builder.rx, builder.packageNames, builder.timeZoneOffset);
    // Hands the builder to the Message base only after every field is assigned.
    setBuilder(builder);
  }

  @Override public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof DataUsageEventMessage)) return false;
    DataUsageEventMessage o = (DataUsageEventMessage) other;
    // Every one of the nine fields must match through the inherited two-argument equals, and a
    // null field matches only a null field.
    return equals(applicationVersionId, o.applicationVersionId)
        && equals(startDate, o.startDate)
        && equals(endDate, o.endDate)
        && equals(type, o.type)
        && equals(state, o.state)
        && equals(tx, o.tx)
        && equals(rx, o.rx)
        && equals(packageNames, o.packageNames)
        && equals(timeZoneOffset, o.timeZoneOffset);
  }

  @Override public int hashCode() {
    int result = hashCode;
    // Zero means the hash has not been computed yet. A record that hashes to zero, such as one
    // with every field null, is recomputed on each call but always gives the same value.
    if (result == 0) {
      result = applicationVersionId != null ? applicationVersionId.hashCode() : 0;
      // Each step multiplies by 37 and adds the next field's hash, with null counting as 0. With
      // only type set to 1, the result goes 1, 37, 1369, 50653, 1874161, and ends at 69343957
      // after timeZoneOffset. Larger values overflow int and wrap silently.
      result = result * 37 + (startDate != null ? startDate.hashCode() : 0);
      result = result * 37 + (endDate != null ? endDate.hashCode() : 0);
      result = result * 37 + (type != null ? type.hashCode() : 0);
      result = result * 37 + (state != null ? state.hashCode() : 0);
      result = result * 37 + (tx != null ? tx.hashCode() : 0);
      result = result * 37 + (rx != null ? rx.hashCode() : 0);
      result = result * 37 + (packageNames != null ? packageNames.hashCode() : 0);
      result = result * 37 + (timeZoneOffset != null ? timeZoneOffset.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  /**
   * Fields can be set directly or through chained setters that return this. Every build call
   * yields a new message from the current values.
   */
  public static final class Builder extends Message.Builder<DataUsageEventMessage> {

    public Long applicationVersionId;
    public Long startDate;
    public Long endDate;
    public Integer type;
    public Integer state;
    public Long tx;
    public Long rx;
    public String packageNames;
    public Integer timeZoneOffset;

    public Builder() {
    }

    /**
     * Copies every field of an existing message so that a modified copy can be built. A null
     * message gives an empty builder once the base constructor has run.
     */
    public Builder(DataUsageEventMessage message) {
      super(message);
      if (message == null) return;
      this.applicationVersionId = message.applicationVersionId;
      this.startDate = message.startDate;
      this.endDate = message.endDate;
      this.type = message.type;
      this.state = message.state;
      this.tx = message.tx;
      this.rx = message.rx;
      this.packageNames = message.packageNames;
      this.timeZoneOffset = message.timeZoneOffset;
    }

    public Builder applicationVersionId(Long applicationVersionId) {
      this.applicationVersionId = applicationVersionId;
      return this;
    }

    public Builder startDate(Long startDate) {
      this.startDate = startDate;
      return this;
    }

    public Builder endDate(Long endDate) {
      this.endDate = endDate;
      return this;
    }

    public Builder type(Integer type) {
      this.type = type;
      return this;
    }

    public Builder state(Integer state) {
      this.state = state;
      return this;
    }

    public Builder tx(Long tx) {
      this.tx = tx;
      return this;
    }

    public Builder rx(Long rx) {
      this.rx = rx;
      return this;
    }

    public Builder packageNames(String packageNames) {
      this.packageNames = packageNames;
      return this;
    }

    public Builder timeZoneOffset(Integer timeZoneOffset) {
      this.timeZoneOffset = timeZoneOffset;
      return this;
    }

    /**
     * No validation is done, so any field still null stays null in the message.
     */
    @Override public DataUsageEventMessage build() {
      return new DataUsageEventMessage(this);
    }
  }
}
