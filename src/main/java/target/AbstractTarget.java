/*
 * Base target that keeps its Request in a public field and gives overridable empty load callbacks
 * and final empty lifecycle callbacks. Subclasses only need to supply getSize and onResourceReady.
 */
package target;

import com.bumptech.glide.request.Request;

public abstract class AbstractTarget<Z> implements ResourceTarget<Z> {
    public Request request;

    public AbstractTarget() {
    }

    @Override
    public void onLoadStarted() {
    }

    @Override
    public void onLoadFailed() {
    }

    @Override
    public void onLoadCleared() {
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onStop() {
    }

    @Override
    public final void onDestroy() {
    }
}
