/*
 * A value object of four nullable fields that implements gH. It has field-by-field equality and a
 * hash that matches it, and toString returns the same text as describe.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

public final class RequiredUserAttribute implements gH {
    public final Boolean required;
    public final String attributeName;
    public final Ba0 options;
    public final String type;

    /**
     * The parameter order (name, type, required, options) differs from the field declaration
     * order, so callers must follow the parameter list.
     */
    public RequiredUserAttribute(String attributeName, String type, Boolean required, Ba0 options) {
        this.attributeName = attributeName;
        this.type = type;
        this.required = required;
        this.options = options;
    }

    @Override
    public String describe() {
        return "RequiredUserAttribute(attributeName=" + this.attributeName + ", type=" + this.type + ", required=" + this.required + ", options=" + this.options + ")";
    }

    @Override
    public boolean validate() {
        return gH.a.a(this);
    }

    @Override
    public boolean equals(Object other) {

        if (this == other)
            return true;

        if (!(other instanceof RequiredUserAttribute))
            return false;

        RequiredUserAttribute requiredUserAttribute = (RequiredUserAttribute) other;
        // Intrinsics.areEqual treats two nulls as equal, so attributes whose missing fields are
        // both null still match.
        if (!Intrinsics.areEqual(this.attributeName, requiredUserAttribute.attributeName))
            return false;
        if (!Intrinsics.areEqual(this.type, requiredUserAttribute.type))
            return false;
        if (!Intrinsics.areEqual(this.required, requiredUserAttribute.required))
            return false;
        if (!Intrinsics.areEqual(this.options, requiredUserAttribute.options))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // The standard 31-multiplier hash over attributeName, type, required and options, with
        // null counted as 0; for example, attributeName "a" with the rest null gives 97 * 31^3 =
        // 2,889,727.
        return ((((((this.attributeName == null ? 0 : this.attributeName.hashCode()) * 31) + (this.type == null ? 0 : this.type.hashCode())) * 31) + (this.required == null ? 0 : this.required.hashCode())) * 31) + (this.options != null ? this.options.hashCode() : 0);
    }

    @Override
    public String toString() {
        return describe();
    }
}
