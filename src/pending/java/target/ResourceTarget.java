package target;

import lifecycle.LifecycleHooks;

/**
 * Lifecycle hooks are inherited so targets can react to start, stop and destroy.
 */
public interface ResourceTarget<R> extends LifecycleHooks {
    void getSize(SizeCallback callback);

    void onLoadCleared();

    void onLoadFailed();

    void onLoadStarted();

    void onResourceReady(Object obj);

}
