package app.policy;

/**
 * Asks the server again for the policy of a running {@link PolicyService}, with its current config.
 */
public final class PolicyUpdater implements Runnable {
    private final PolicyService service;

    public PolicyUpdater(PolicyService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // Only queues the request on the service's thread. This returns before the request is
        // made.
        service.update();
    }
}
