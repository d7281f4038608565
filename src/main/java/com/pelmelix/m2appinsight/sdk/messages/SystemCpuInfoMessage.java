/*
 * Bundles system CPU log entries with two free-form strings, proc_info and collection_details, as
 * an immutable Wire protobuf message. Values reach the message either through the Builder, whose
 * build calls the private constructor, or directly through the public three-argument constructor,
 * and the log list is stored via immutableCopyOf on both paths. The field tags 1, 17 and 18 fix
 * the wire encoding, so they must stay unchanged for existing encoded data to decode.
 */
package com.pelmelix.m2appinsight.sdk.messages;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

/**
 * Information about the system CPU.
 */
public final class SystemCpuInfoMessage extends Message {

  /**
   * Defaults for absent fields; the strings default to empty, while the fields themselves stay
   * null unless set.
   */
  public static final List<SystemCpuLogMessage> DEFAULT_SYSTEM_CPU_LOGS = Collections.emptyList();
  public static final String DEFAULT_PROC_INFO = "";
  public static final String DEFAULT_COLLECTION_DETAILS = "";

  /**
   * System CPU log entries
   */
  @ProtoField(label = Label.REPEATED, tag = 1)
  public final List<SystemCpuLogMessage> system_cpu_logs;

  @ProtoField(tag = 17, type = Datatype.STRING)
  public final String proc_info;

  @ProtoField(tag = 18, type = Datatype.STRING)
  public final String collection_details;

  private SystemCpuInfoMessage(Builder builder) {
    this(builder.system_cpu_logs, builder.proc_info, builder.collection_details);
    setBuilder(builder);
  }

  public SystemCpuInfoMessage(List<SystemCpuLogMessage> system_cpu_logs, String proc_info, String collection_details) {
    this.system_cpu_logs = immutableCopyOf(system_cpu_logs);
    this.proc_info = proc_info;
    this.collection_details = collection_details;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof SystemCpuInfoMessage)) return false;
    SystemCpuInfoMessage o = (SystemCpuInfoMessage) other;
    return equals(system_cpu_logs, o.system_cpu_logs)
        && equals(proc_info, o.proc_info)
        && equals(collection_details, o.collection_details);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // Fields combine as ((listHash * 37) + procHash) * 37 + detailsHash; with a null or empty
      // list and both strings null, this gives 1 * 37 = 37, then 37 * 37 = 1369, which is then
      // cached.
      result = system_cpu_logs != null ? system_cpu_logs.hashCode() : 1;
      result = result * 37 + (proc_info != null ? proc_info.hashCode() : 0);
      result = result * 37 + (collection_details != null ? collection_details.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<SystemCpuInfoMessage> {

    public List<SystemCpuLogMessage> system_cpu_logs;
    public String proc_info;
    public String collection_details;

    public Builder() {
      super();
    }

    public Builder(SystemCpuInfoMessage message) {
      super(message);
      // A null source message leaves every field null.
      if (message == null) return;
      this.system_cpu_logs = copyOf(message.system_cpu_logs);
      this.proc_info = message.proc_info;
      this.collection_details = message.collection_details;
    }

    /**
     * System CPU log entries
     */
    public Builder system_cpu_logs(List<SystemCpuLogMessage> system_cpu_logs) {
      // checkForNulls rejects a log list containing null elements here, before build is called.
      this.system_cpu_logs = checkForNulls(system_cpu_logs);
      return this;
    }

    public Builder proc_info(String proc_info) {
      this.proc_info = proc_info;
      return this;
    }

    public Builder collection_details(String collection_details) {
      this.collection_details = collection_details;
      return this;
    }

    @Override
    public SystemCpuInfoMessage build() {
      return new SystemCpuInfoMessage(this);
    }
  }

}
