/*
 * Exposes a zero flags constant on a ClientSettings.Options subtype.
 */
package gms;

public final class DefaultFlags extends ClientSettings.Options {
    public static final int DEFAULT_FLAGS = 0;
}
