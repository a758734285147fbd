/*
 * Value key for a bindable service: equals and hashCode both cover action and package and tolerate
 * nulls, so two keys with the same pair share one map entry.
 */
package gms;

import android.content.Intent;

import java.util.Objects;

/**
 * Identifies one bindable service: the intent action served by a package.
 */
public final class ComponentKey {
    public final String action;
    public final String packageName;

    public ComponentKey(String action, String packageName) {
        this.action = action;
        this.packageName = packageName;
    }

    public final Intent getIntent() {
        // A new Intent on each call, so callers may change it without touching the key.
        return new Intent(action).setPackage(packageName);
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof ComponentKey)) {
            return false;
        }
        ComponentKey key = (ComponentKey) other;
        return Objects.equals(action, key.action) && Objects.equals(packageName, key.packageName);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(action, packageName);
    }

    @Override
    public final String toString() {
        return action + "@" + packageName;
    }
}
