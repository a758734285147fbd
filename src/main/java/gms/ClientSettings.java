package gms;

/**
 * Client settings; Options is the base of the option flag sets (DefaultFlags).
 */
public final class ClientSettings {
    /**
     * Declares nothing; subclasses add their own flags.
     */
    public static class Options {
    }
}
