package topics;

/**
 * The messaging topic subscriber as the messaging success callback sees it: it syncs the pending
 * topic subscriptions when asked.
 */
public interface TopicSync {
    /**
     * May be called often; the subscriber checks whether a sync is needed.
     */
    void startSyncIfNeeded();
}
