/*
 * Handles a value by the type set at construction: type 0 expects a kotlin.Unit and does nothing
 * with it, while any other type treats the value as a Throwable and prints its stack trace.
 */
package com.elbelix.themechange.changer.pay.billing.channel;

import functions.ValueConsumer;

public final class RestoreIgnoringConsumer implements ValueConsumer {
    public static final RestoreIgnoringConsumer ignoreInstance = new RestoreIgnoringConsumer(0);
    public static final RestoreIgnoringConsumer traceInstance = new RestoreIgnoringConsumer(1);
    // selects which action accept performs
    public final int type;

    public RestoreIgnoringConsumer(int type) {
        this.type = type;
    }

    @Override
    public final void accept(Object obj) {
        switch (type) {
            case 0: {
                // The cast still runs, so a value that is not a Unit throws ClassCastException.
                kotlin.Unit unit = (kotlin.Unit) obj;
                return;
            }
            default:
                ((Throwable) obj).printStackTrace();
                return;
        }
    }
}
