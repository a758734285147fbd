/*
 * Load target contract: a size query and start, failure, clear and ready callbacks, plus Glide's
 * lifecycle events.
 */
package target;

import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.request.target.SizeReadyCallback;

public interface ResourceTarget<R> extends LifecycleListener {
    void getSize(SizeReadyCallback callback);

    void onLoadCleared();

    void onLoadFailed();

    void onLoadStarted();

    void onResourceReady(Object obj);

}
