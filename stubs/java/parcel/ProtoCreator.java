package parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import java.lang.reflect.Array;

/**
 * Stand-in for protobuf-javanano's ParcelableMessageNanoCreator (Android source set, not in the
 * published jar): rebuilds a message of the given class from the bytes ProtoMessage wrote.
 */
public final class ProtoCreator<T extends MessageNano> implements Parcelable.Creator<T> {
    private final Class<T> type;

    public ProtoCreator(Class<T> type) {
        this.type = type;
    }

    @Override
    public T createFromParcel(Parcel in) {
        try {
            // Javanano's creator reads a class name first; this reads only bytes.
            return MessageNano.mergeFrom(type.getDeclaredConstructor().newInstance(), in.createByteArray());
        } catch (InvalidProtocolBufferNanoException e) {
            throw new IllegalArgumentException("Bad " + type.getName() + " in parcel", e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(type.getName() + " needs a public no-arg constructor", e);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public T[] newArray(int size) {
        return (T[]) Array.newInstance(type, size);
    }
}
