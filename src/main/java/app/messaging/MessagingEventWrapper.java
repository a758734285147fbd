/*
 * Immutable holder for a single MessagingClientEvent, set once in the constructor.
 */
package app.messaging;

import com.google.firebase.messaging.reporting.MessagingClientEvent;

public final class MessagingEventWrapper {
    public final MessagingClientEvent event;

    public MessagingEventWrapper(MessagingClientEvent messagingClientEvent) {
        this.event = messagingClientEvent;
    }
}
