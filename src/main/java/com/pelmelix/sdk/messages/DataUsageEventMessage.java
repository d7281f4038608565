/*
 * An immutable protobuf message with nine optional scalar fields, plus a mutable Builder and a
 * Wire ProtoAdapter that converts it to and from bytes. Values are set on a Builder, and build()
 * passes them to the full constructor. newBuilder() copies a message back into a Builder so it can
 * be changed. ADAPTER writes each non-null field in tag order and then the unknown-field bytes. On
 * decode it fills a Builder tag by tag and keeps unrecognised tags as unknown fields, so they
 * survive being re-encoded.
 */
package com.pelmelix.sdk.messages;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

import okio.ByteString;

public final class DataUsageEventMessage extends Message<DataUsageEventMessage, DataUsageEventMessage.Builder> {
  private static final long serialVersionUID = 0L;

  /**
   * Handed to the superclass in every constructor, so any message can serialise itself through
   * this adapter.
   */
  public static final ProtoAdapter<DataUsageEventMessage> ADAPTER = new ProtoAdapter_DataUsageEventMessage();

  public static final Long DEFAULT_APPLICATIONVERSIONID = 0L;

  public static final Long DEFAULT_STARTDATE = 0L;

  public static final Long DEFAULT_ENDDATE = 0L;

  public static final Integer DEFAULT_TYPE = 0;

  public static final Integer DEFAULT_STATE = 0;

  public static final Long DEFAULT_TX = 0L;

  public static final Long DEFAULT_RX = 0L;

  public static final String DEFAULT_PACKAGENAMES = "";

  public static final Integer DEFAULT_TIMEZONEOFFSET = 0;

  /**
   * Every field is nullable and null means absent: encode and encodedSize skip null fields. Tag
   * numbers are what identify a field on the wire, so changing one breaks reading bytes that are
   * already stored.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#INT64"
  )
  public final Long applicationVersionId;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#INT64"
  )
  public final Long startDate;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#INT64"
  )
  public final Long endDate;

  @WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#INT32"
  )
  public final Integer type;

  @WireField(
      tag = 5,
      adapter = "com.squareup.wire.ProtoAdapter#INT32"
  )
  public final Integer state;

  @WireField(
      tag = 6,
      adapter = "com.squareup.wire.ProtoAdapter#INT64"
  )
  public final Long tx;

  @WireField(
      tag = 7,
      adapter = "com.squareup.wire.ProtoAdapter#INT64"
  )
  public final Long rx;

  @WireField(
      tag = 8,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String packageNames;

  @WireField(
      tag = 9,
      adapter = "com.squareup.wire.ProtoAdapter#INT32"
  )
  public final Integer timeZoneOffset;

  /**
   * Same as the full constructor with no unknown fields, for messages built directly rather than
   * decoded.
   */
  public DataUsageEventMessage(Long applicationVersionId, Long startDate, Long endDate, Integer type, Integer state, Long tx, Long rx, String packageNames, Integer timeZoneOffset) {
    this(applicationVersionId, startDate, endDate, type, state, tx, rx, packageNames, timeZoneOffset, ByteString.EMPTY);
  }

  public DataUsageEventMessage(Long applicationVersionId, Long startDate, Long endDate, Integer type, Integer state, Long tx, Long rx, String packageNames, Integer timeZoneOffset, ByteString unknownFields) {
    // The superclass keeps the adapter and the unknown-field bytes; unknownFields() and the
    // encoder read them back later.
    super(ADAPTER, unknownFields);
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

  /**
   * Copies every field and the unknown fields, so calling build() right away gives a message equal
   * to this one.
   */
  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.applicationVersionId = applicationVersionId;
    builder.startDate = startDate;
    builder.endDate = endDate;
    builder.type = type;
    builder.state = state;
    builder.tx = tx;
    builder.rx = rx;
    builder.packageNames = packageNames;
    builder.timeZoneOffset = timeZoneOffset;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  /**
   * Unknown fields count toward equality, so two messages with the same known fields but different
   * unrecognised tags are not equal.
   */
  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof DataUsageEventMessage)) return false;
    DataUsageEventMessage o = (DataUsageEventMessage) other;
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(applicationVersionId, o.applicationVersionId)
        && Internal.equals(startDate, o.startDate)
        && Internal.equals(endDate, o.endDate)
        && Internal.equals(type, o.type)
        && Internal.equals(state, o.state)
        && Internal.equals(tx, o.tx)
        && Internal.equals(rx, o.rx)
        && Internal.equals(packageNames, o.packageNames)
        && Internal.equals(timeZoneOffset, o.timeZoneOffset);
  }

  @Override
  public int hashCode() {
    // The hash is cached in the inherited hashCode field, with 0 meaning not yet computed. A hash
    // that really is 0 is simply recomputed on each call, which gives the same result.
    int result = hashCode;
    if (result != 0) return result;
    result = unknownFields().hashCode();
    // Each step multiplies the running value by 37 before adding the next field, so field order
    // affects the result and a null field adds 0.
    result = result * 37 + (applicationVersionId != null ? applicationVersionId.hashCode() : 0);
    result = result * 37 + (startDate != null ? startDate.hashCode() : 0);
    result = result * 37 + (endDate != null ? endDate.hashCode() : 0);
    result = result * 37 + (type != null ? type.hashCode() : 0);
    result = result * 37 + (state != null ? state.hashCode() : 0);
    result = result * 37 + (tx != null ? tx.hashCode() : 0);
    result = result * 37 + (rx != null ? rx.hashCode() : 0);
    result = result * 37 + (packageNames != null ? packageNames.hashCode() : 0);
    result = result * 37 + (timeZoneOffset != null ? timeZoneOffset.hashCode() : 0);
    hashCode = result;
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // Each part starts with ", " and replace(0, 2, ...) turns the first separator into the class
    // prefix. With only tx=5 set, ", tx=5" becomes "DataUsageEventMessage{tx=5}". With every field
    // null the buffer is empty, and replace clamps its end index, giving
    // "DataUsageEventMessage{}".
    if (applicationVersionId != null) builder.append(", applicationVersionId=").append(applicationVersionId);
    if (startDate != null) builder.append(", startDate=").append(startDate);
    if (endDate != null) builder.append(", endDate=").append(endDate);
    if (type != null) builder.append(", type=").append(type);
    if (state != null) builder.append(", state=").append(state);
    if (tx != null) builder.append(", tx=").append(tx);
    if (rx != null) builder.append(", rx=").append(rx);
    if (packageNames != null) builder.append(", packageNames=").append(packageNames);
    if (timeZoneOffset != null) builder.append(", timeZoneOffset=").append(timeZoneOffset);
    return builder.replace(0, 2, "DataUsageEventMessage{").append('}').toString();
  }

  /**
   * Mutable and not synchronised: the fields are public and each setter returns this so calls can
   * be chained. Values not set stay null.
   */
  public static final class Builder extends Message.Builder<DataUsageEventMessage, Builder> {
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

    @Override
    public DataUsageEventMessage build() {
      // buildUnknownFields() gathers what addUnknownField recorded during decode, or what
      // newBuilder copied in, into the bytes the new message keeps.
      return new DataUsageEventMessage(applicationVersionId, startDate, endDate, type, state, tx, rx, packageNames, timeZoneOffset, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_DataUsageEventMessage extends ProtoAdapter<DataUsageEventMessage> {
    ProtoAdapter_DataUsageEventMessage() {
      // LENGTH_DELIMITED means that, inside another message, this one is written as a length
      // prefix followed by its encoded bytes.
      super(FieldEncoding.LENGTH_DELIMITED, DataUsageEventMessage.class);
    }

    @Override
    public int encodedSize(DataUsageEventMessage value) {
      // Must agree byte for byte with encode, with the same null checks and tag adapters plus the
      // raw unknown-field length, because the length prefix written for nested messages comes from
      // this sum.
      return (value.applicationVersionId != null ? ProtoAdapter.INT64.encodedSizeWithTag(1, value.applicationVersionId) : 0)
          + (value.startDate != null ? ProtoAdapter.INT64.encodedSizeWithTag(2, value.startDate) : 0)
          + (value.endDate != null ? ProtoAdapter.INT64.encodedSizeWithTag(3, value.endDate) : 0)
          + (value.type != null ? ProtoAdapter.INT32.encodedSizeWithTag(4, value.type) : 0)
          + (value.state != null ? ProtoAdapter.INT32.encodedSizeWithTag(5, value.state) : 0)
          + (value.tx != null ? ProtoAdapter.INT64.encodedSizeWithTag(6, value.tx) : 0)
          + (value.rx != null ? ProtoAdapter.INT64.encodedSizeWithTag(7, value.rx) : 0)
          + (value.packageNames != null ? ProtoAdapter.STRING.encodedSizeWithTag(8, value.packageNames) : 0)
          + (value.timeZoneOffset != null ? ProtoAdapter.INT32.encodedSizeWithTag(9, value.timeZoneOffset) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, DataUsageEventMessage value) throws IOException {
      // Known fields are written in ascending tag order, and the unknown-field bytes are copied as
      // they are at the end.
      if (value.applicationVersionId != null) ProtoAdapter.INT64.encodeWithTag(writer, 1, value.applicationVersionId);
      if (value.startDate != null) ProtoAdapter.INT64.encodeWithTag(writer, 2, value.startDate);
      if (value.endDate != null) ProtoAdapter.INT64.encodeWithTag(writer, 3, value.endDate);
      if (value.type != null) ProtoAdapter.INT32.encodeWithTag(writer, 4, value.type);
      if (value.state != null) ProtoAdapter.INT32.encodeWithTag(writer, 5, value.state);
      if (value.tx != null) ProtoAdapter.INT64.encodeWithTag(writer, 6, value.tx);
      if (value.rx != null) ProtoAdapter.INT64.encodeWithTag(writer, 7, value.rx);
      if (value.packageNames != null) ProtoAdapter.STRING.encodeWithTag(writer, 8, value.packageNames);
      if (value.timeZoneOffset != null) ProtoAdapter.INT32.encodeWithTag(writer, 9, value.timeZoneOffset);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public DataUsageEventMessage decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // The token from beginMessage is handed to endMessage so the reader can check that this
      // message's bytes were consumed exactly. nextTag returns -1 once they run out.
      final long token = reader.beginMessage();
      // When a tag appears more than once, the setter overwrites the earlier value, so the last
      // one read wins.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.applicationVersionId(ProtoAdapter.INT64.decode(reader)); break;
          case 2: builder.startDate(ProtoAdapter.INT64.decode(reader)); break;
          case 3: builder.endDate(ProtoAdapter.INT64.decode(reader)); break;
          case 4: builder.type(ProtoAdapter.INT32.decode(reader)); break;
          case 5: builder.state(ProtoAdapter.INT32.decode(reader)); break;
          case 6: builder.tx(ProtoAdapter.INT64.decode(reader)); break;
          case 7: builder.rx(ProtoAdapter.INT64.decode(reader)); break;
          case 8: builder.packageNames(ProtoAdapter.STRING.decode(reader)); break;
          case 9: builder.timeZoneOffset(ProtoAdapter.INT32.decode(reader)); break;
          default: {
            // An unrecognised tag is decoded by the raw adapter for its wire encoding and kept
            // with that encoding, so encode writes it out again.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public DataUsageEventMessage redact(DataUsageEventMessage value) {
      // No field here is marked redacted, so the copy keeps every known field and only drops the
      // unknown fields.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
