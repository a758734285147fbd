/*
 * Target whose width and height are both fixed at Integer.MIN_VALUE. Glide defines that value as
 * Target.SIZE_ORIGINAL, and Util.isValidDimensions accepts it, so getSize reports it to the
 * callback at once. The exception branch runs only if that check rejects the value.
 */
package target;

import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.util.Util;

public abstract class SizedTarget<Z> extends AbstractTarget<Z> {
    public final int height;
    public final int width;

    /**
     * Both sizes start at Integer.MIN_VALUE, so getSize succeeds only if Util accepts that
     * value as a valid size.
     */
    public SizedTarget() {
        this.width = Integer.MIN_VALUE;
        this.height = Integer.MIN_VALUE;
    }

    @Override
    public final void getSize(SizeReadyCallback sizeReadyCallback) {
        if (Util.isValidDimensions(this.width, this.height)) {
            sizeReadyCallback.onSizeReady(this.width, this.height);
            return;
        }
        StringBuilder sb = new StringBuilder("Width and height must both be > 0 or Target#SIZE_ORIGINAL, but given width: ");
        sb.append(this.width);
        sb.append(" and height: ");
        sb.append(this.height);
        sb.append(", either provide dimensions in the constructor or call override()");
        throw new IllegalArgumentException(sb.toString());
    }
}
