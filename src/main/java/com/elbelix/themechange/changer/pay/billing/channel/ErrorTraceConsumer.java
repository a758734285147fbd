/*
 * Handles a Throwable in one of two ways, chosen by the type fixed at construction: type 0 does
 * nothing with it and every other type prints its stack trace.
 */
package com.elbelix.themechange.changer.pay.billing.channel;

import functions.ValueConsumer;

public final class ErrorTraceConsumer implements ValueConsumer {
    public static final ErrorTraceConsumer ignoreInstance = new ErrorTraceConsumer(0);
    public static final ErrorTraceConsumer traceInstance = new ErrorTraceConsumer(1);
    // selects which action accept performs
    public final int type;

    public ErrorTraceConsumer(int type) {
        this.type = type;
    }

    @Override
    public final void accept(Object obj) {
        switch (type) {
            case 0: {
                // The cast still runs on the ignore path, so a value that is not a Throwable
                // throws ClassCastException here too.
                Throwable t = (Throwable) obj;
                return;
            }
            default: {
                Throwable t = (Throwable) obj;
                t.printStackTrace();
                return;
            }
        }
    }
}
