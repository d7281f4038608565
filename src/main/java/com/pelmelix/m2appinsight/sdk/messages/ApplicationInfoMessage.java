/*
 * Describes one application as an immutable Wire protobuf message: scalar ids, names and version
 * data, plus four repeated string lists, under tags 1 to 9 and 17 to 19. Builder collects values
 * through chained setters or by copying an existing message, and build() routes them through the
 * private constructor into the public one. Lists are handled differently from scalars at each
 * step: setters pass them through checkForNulls, the copy constructor uses copyOf, and the message
 * constructor uses immutableCopyOf. equals and hashCode cover all twelve fields, and the hash is
 * cached after its first nonzero result.
 */
package com.pelmelix.m2appinsight.sdk.messages;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class ApplicationInfoMessage extends com.squareup.wire.Message {

	/**
	 * These are defaults for absent fields, including empty lists for the repeated ones. The
	 * constructors do not apply them, so unset scalars remain null.
	 */
	public static final String DEFAULT_NAME = "";
    public static final String DEFAULT_PACKAGE_NAME = "";
    public static final String DEFAULT_VERSION_NAME = "";
    public static final Integer DEFAULT_ID = 0;
    public static final Integer DEFAULT_VERSION_CODE = 0;
    public static final List<String> DEFAULT_PERMISSIONS = Collections.emptyList();
    public static final List<String> DEFAULT_ANALYTIC_PROVIDERS = Collections.emptyList();
    public static final List<String> DEFAULT_PACKAGE_NAMES = Collections.emptyList();
    public static final List<String> DEFAULT_APP_LABELS = Collections.emptyList();
    public static final Integer DEFAULT_APPLICATION_VERSION_ID = 0;
    public static final Integer DEFAULT_CATEGORY = 0;
    public static final Integer DEFAULT_M2_CATEGORY = 0;

    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public final Integer id;

    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public final String name;

    @ProtoField(tag = 3, type = Message.Datatype.STRING)
    public final String package_name;

    @ProtoField(tag = 4, type = Message.Datatype.STRING)
    public final String version_name;

    @ProtoField(tag = 5, type = Message.Datatype.INT32)
    public final Integer version_code;

    /**
     * Because the field is repeated, each list element is written as its own string under tag 6.
     */
    @ProtoField(tag = 6, type = Message.Datatype.STRING, label = Message.Label.REPEATED)
    public final List<String> permissions;

    @ProtoField(tag = 7, type = Message.Datatype.STRING, label = Message.Label.REPEATED)
    public final List<String> analytic_providers;

    @ProtoField(tag = 8, type = Message.Datatype.STRING, label = Message.Label.REPEATED)
    public final List<String> package_names;

    @ProtoField(tag = 9, type = Message.Datatype.STRING, label = Message.Label.REPEATED)
    public final List<String> app_labels;

    /**
     * Tags jump from 9 to 17. Only the numbers identify fields on the wire, so a new field must
     * take a tag not already in use.
     */
    @ProtoField(tag = 17, type = Message.Datatype.INT32)
    public final Integer application_version_id;

    @ProtoField(tag = 18, type = Message.Datatype.INT32)
    public final Integer category;

    @ProtoField(tag = 19, type = Message.Datatype.INT32)
    public final Integer m2_category;

    /**
     * Scalars are stored as given, while the four lists go through immutableCopyOf instead of
     * being assigned, so the list fields hold whatever that base-class helper returns.
     */
    public ApplicationInfoMessage(Integer id, String name, String package_name,
                                  String version_name, Integer version_code,
                                  List<String> permissions, List<String> analytic_providers,
                                  List<String> package_names, List<String> app_labels,
                                  Integer application_version_id, Integer category,
                                  Integer m2_category) {
        this.id = id;
        this.name = name;
        this.package_name = package_name;
        this.version_name = version_name;
        this.version_code = version_code;
        this.permissions = immutableCopyOf(permissions);
        this.analytic_providers = immutableCopyOf(analytic_providers);
        this.package_names = immutableCopyOf(package_names);
        this.app_labels = immutableCopyOf(app_labels);
        this.application_version_id = application_version_id;
        this.category = category;
        this.m2_category = m2_category;
    }

    private ApplicationInfoMessage(Builder builder) {
        this(builder.id, builder.name, builder.package_name, builder.version_name,
                builder.version_code, builder.permissions, builder.analytic_providers,
                builder.package_names, builder.app_labels, builder.application_version_id,
                builder.category, builder.m2_category);
        // This has to come after the delegating this(...) call, which Java requires to be the
        // first statement.
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof ApplicationInfoMessage)) return false;
        ApplicationInfoMessage o = (ApplicationInfoMessage) other;
        // Lists are compared with their own equality, where order counts, so ["a", "b"] and ["b",
        // "a"] make two messages unequal.
        return equals(id, o.id)
                && equals(name, o.name)
                && equals(package_name, o.package_name)
                && equals(version_name, o.version_name)
                && equals(version_code, o.version_code)
                && equals(permissions, o.permissions)
                && equals(analytic_providers, o.analytic_providers)
                && equals(package_names, o.package_names)
                && equals(app_labels, o.app_labels)
                && equals(application_version_id, o.application_version_id)
                && equals(category, o.category)
                && equals(m2_category, o.m2_category);
    }

    @Override
    public int hashCode() {
        // The inherited field caches the hash, and 0 means it has not been computed yet.
        int result = hashCode;
        if (result == 0) {
            result = id != null ? id.hashCode() : 0;
            result = result * 37 + (name != null ? name.hashCode() : 0);
            result = result * 37 + (package_name != null ? package_name.hashCode() : 0);
            result = result * 37 + (version_name != null ? version_name.hashCode() : 0);
            result = result * 37 + (version_code != null ? version_code.hashCode() : 0);
            // A null list adds 1 and a null scalar adds 0. An empty list's List hashCode is also
            // 1, so a null list and an empty list add the same amount. For example, id 2 with
            // everything else null gives 2, then 2*37+0=74 after name.
            result = result * 37 + (permissions != null ? permissions.hashCode() : 1);
            result = result * 37 + (analytic_providers != null ? analytic_providers.hashCode() : 1);
            result = result * 37 + (package_names != null ? package_names.hashCode() : 1);
            result = result * 37 + (app_labels != null ? app_labels.hashCode() : 1);
            result = result * 37 + (application_version_id != null ? application_version_id.hashCode() : 0);
            result = result * 37 + (category != null ? category.hashCode() : 0);
            result = result * 37 + (m2_category != null ? m2_category.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    /**
     * This is the mutable builder. Its public fields may be set directly or through the chaining
     * setters, and build() reads whatever they hold at that moment.
     */
    public static final class Builder extends com.squareup.wire.Message.Builder<ApplicationInfoMessage> {

        public Integer id;
        public String name;
        public String package_name;
        public String version_name;
        public Integer version_code;
        public List<String> permissions;
        public List<String> analytic_providers;
        public List<String> package_names;
        public List<String> app_labels;
        public Integer application_version_id;
        public Integer category;
        public Integer m2_category;

        public Builder() {
        }

        /**
         * Every field is copied. The lists go through copyOf while scalars are assigned directly.
         */
        public Builder(ApplicationInfoMessage message) {
            super(message);
            if (message == null) return;
            id = message.id;
            name = message.name;
            package_name = message.package_name;
            version_name = message.version_name;
            version_code = message.version_code;
            permissions = copyOf(message.permissions);
            analytic_providers = copyOf(message.analytic_providers);
            package_names = copyOf(message.package_names);
            app_labels = copyOf(message.app_labels);
            application_version_id = message.application_version_id;
            category = message.category;
            m2_category = message.m2_category;
        }

        public Builder id(Integer id) {
            this.id = id;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder package_name(String package_name) {
            this.package_name = package_name;
            return this;
        }

        public Builder version_name(String version_name) {
            this.version_name = version_name;
            return this;
        }

        public Builder version_code(Integer version_code) {
            this.version_code = version_code;
            return this;
        }

        /**
         * The list passes through checkForNulls before it is stored; the scalar setters do no such
         * check.
         */
        public Builder permissions(List<String> permissions) {
            this.permissions = checkForNulls(permissions);
            return this;
        }

        public Builder analytic_providers(List<String> analytic_providers) {
            this.analytic_providers = checkForNulls(analytic_providers);
            return this;
        }

        public Builder package_names(List<String> package_names) {
            this.package_names = checkForNulls(package_names);
            return this;
        }

        public Builder app_labels(List<String> app_labels) {
            this.app_labels = checkForNulls(app_labels);
            return this;
        }

        public Builder application_version_id(Integer application_version_id) {
            this.application_version_id = application_version_id;
            return this;
        }

        public Builder category(Integer category) {
            this.category = category;
            return this;
        }

        public Builder m2_category(Integer m2_category) {
            this.m2_category = m2_category;
            return this;
        }

        /**
         * Each call makes a new message from the current values, so one builder can produce
         * several messages if fields change between calls.
         */
        @Override
        public ApplicationInfoMessage build() {
            return new ApplicationInfoMessage(this);
        }
    }
}
