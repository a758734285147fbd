package parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.protobuf.nano.MessageNano;

/**
 * Stand-in for protobuf-javanano's ParcelableMessageNano, which lives in the library's Android
 * source set and is not in the published jar: a message that travels in a Parcel as its encoded bytes.
 */
public abstract class ProtoMessage extends MessageNano implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes only the bytes; javanano's ParcelableMessageNano writes the class name before
        // them.
        out.writeByteArray(MessageNano.toByteArray(this));
    }
}
