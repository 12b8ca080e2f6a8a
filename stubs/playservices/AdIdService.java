/*
 * Stand-in for Google Play services' advertising-id service, which can't be had here: a Binder
 * that the host registers for the intent com.google.android.gms.ads.identifier.service.START.
 * It checks the interface token, answers transaction 1 with no exception then the id, and
 * transaction 2 with no exception then the limit-ad-tracking flag as an int. The id and the flag
 * are whatever the host gives it.
 */
package playservices;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

public class AdIdService extends Binder {

    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    private final String advertisingId;
    private final boolean limitAdTracking;

    public AdIdService(String advertisingId, boolean limitAdTracking) {
        this.advertisingId = advertisingId;
        this.limitAdTracking = limitAdTracking;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 1:
                data.enforceInterface(DESCRIPTOR);
                reply.writeNoException();
                reply.writeString(advertisingId);
                return true;
            case 2:
                // Transaction 2 reads nothing after the interface token in this stub, unlike Play
                // services' isLimitAdTrackingEnabled, which takes a boolean argument.
                data.enforceInterface(DESCRIPTOR);
                reply.writeNoException();
                reply.writeInt(limitAdTracking ? 1 : 0);
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
