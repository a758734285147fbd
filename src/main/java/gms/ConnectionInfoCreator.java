package gms;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.MethodInvocation;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ConnectionInfoCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String cid = null;
        String packageName = null;
        long startTime = 0L;
        long endTime = 0L;
        int coreVersionCode = 0;
        int startHour = 0;
        int endHour = 0;
        int debug = 0;
        int versionCode = -1;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // The low 16 bits of the header hold the field id
            switch ((char) header) {
                case '\u0001':
                    coreVersionCode = SafeParcelReader.readInt(parcel, header);
                    continue;
                case '\u0002':
                    startHour = SafeParcelReader.readInt(parcel, header);
                    continue;
                case '\u0003':
                    endHour = SafeParcelReader.readInt(parcel, header);
                    continue;
                case '\u0004':
                    startTime = SafeParcelReader.readLong(parcel, header);
                    continue;
                case '\u0005':
                    endTime = SafeParcelReader.readLong(parcel, header);
                    continue;
                case '\u0006':
                    cid = SafeParcelReader.createString(parcel, header);
                    continue;
                case '\u0007':
                    packageName = SafeParcelReader.createString(parcel, header);
                    continue;
                case '\b':
                    debug = SafeParcelReader.readInt(parcel, header);
                    continue;
                case '\t':
                    versionCode = SafeParcelReader.readInt(parcel, header);
                    continue;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    continue;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new MethodInvocation(coreVersionCode, startHour, endHour, startTime, endTime, cid, packageName, debug, versionCode);
    }

    @Override
    public final Object[] newArray(int i) {
        return new MethodInvocation[i];
    }
}
