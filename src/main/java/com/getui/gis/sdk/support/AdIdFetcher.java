package com.getui.gis.sdk.support;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 获取ADID
 */
public class AdIdFetcher {

    /**
     * AD ID result callback interface
     */
    public interface AdIdCallback {

        /**
         * 获取AD ID成功
         * Called when the AD ID has been retrieved from the service
         *
         * @param result result containing individual fields of the retrieved AD ID
         */
        void onAdIdReceived(AdIdResult result);

        /**
         * 获取AD ID失败
         * Called when we're unable to retrieve the AD ID from the service
         */
        void onAdIdFailed();
    }

    /**
     * AD ID data
     */
    public static final class AdIdResult {
        /**
         * Either value can be whatever the service returned, including a null id.
         */
        private final String advertisingId;
        private final boolean adTrackingLimited;

        AdIdResult(String advertisingId, boolean adTrackingLimited) {
            this.advertisingId = advertisingId;
            this.adTrackingLimited = adTrackingLimited;
        }

        /**
         * AD ID
         */
        public String getAdvertisingId() throws RemoteException {
            return advertisingId;
        }

    }

    /**
     * Binds to google play service asynchronously.
     * Spawns a worker thread internally.
     *
     * @param callback callback for retrieval result
     */
    public static void bindAdIdServiceAsync(final Context context, final AdIdCallback callback) {
        // A fresh thread per call, so bindAdIdService sees a non-main looper and does not refuse.
        new Thread(new Runnable() {
            @Override
            public void run() {
                bindAdIdService(context, callback);
            }
        }).start();
    }

    /**
     * Binds to google play service synchronously.
     *
     * @param callback callback for retrieval result
     * @return true if this component is available and you may attempt to bind to it
     */
    public static boolean bindAdIdService(final Context context, final AdIdCallback callback) {
        // Refuses on the main thread and on a null context or callback; the callback is then never
        // invoked.
        if (Looper.myLooper() == Looper.getMainLooper()
                || context == null
                || callback == null) {
            return false;
        }
        //未安装 google play 时直接返回
        try {
            // getPackageInfo throws when the Play Store package is absent; that path returns false
            // without binding.
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
        } catch (Exception e) {
            return false;
        }
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        // Returns bindService's result. On true the callback comes later, once, from
        // onServiceConnected; on false it never comes.
        return context.bindService(intent, new ServiceConnection() {

            /**
             * {@inheritDoc}
             */
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                AdIdResult result = null;
                // Any failure reading either value leaves result null, which reports onAdIdFailed
                // instead.
                try {
                    AdvertisingIdProxy proxy = new AdvertisingIdProxy(service);
                    result = new AdIdResult(proxy.getAdvertisingId(), proxy.isLimitAdTracking(true));
                } catch (Exception e) {
                    Logger.log(e.toString());
                }
                // Callback exceptions are caught so the unbind below always runs.
                try {
                    if (result != null) {
                        callback.onAdIdReceived(result);
                    } else {
                        callback.onAdIdFailed();
                    }
                } catch (Exception e) {
                    Logger.log(e.toString());
                }
                try {
                    // Unbinds after one read, so each bind yields at most one callback.
                    context.unbindService(this);
                } catch (Exception e) {
                    Logger.log(e.toString());
                }
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
    }

    /**
     * AD ID service proxy.
     */
    private static final class AdvertisingIdProxy implements IInterface {

        /**
         * Underlying Google Play IBinder
         */
        private IBinder binder;

        /**
         * Constructs proxy object.
         *
         * @param binder underlying google play binder
         */
        public AdvertisingIdProxy(IBinder binder) {
            this.binder = binder;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public IBinder asBinder() {
            return binder;
        }

        /**
         * Reads ad id from the service.
         *
         * @return AD ID
         */
        public String getAdvertisingId() throws RemoteException {
            Parcel datain = Parcel.obtain();
            Parcel dataout = Parcel.obtain();
            try {
                // The interface token must be written first; the service checks it before reading
                // arguments.
                datain.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                binder.transact(1, datain, dataout, 0);
                // Rethrows an exception raised on the service side before the reply is read.
                dataout.readException();
                return dataout.readString();
            } finally {
                // Both parcels go back to the pool even when transact or a read throws.
                dataout.recycle();
                datain.recycle();
            }
        }

        /**
         * Reads if limit ad tracking is on.
         *
         * @param paramBoolean flag sent to the service
         * @return if limit ad tracking is enabled
         */
        public boolean isLimitAdTracking(boolean paramBoolean) throws RemoteException {
            Parcel datain = Parcel.obtain();
            Parcel dataout = Parcel.obtain();
            try {
                datain.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                // The flag travels as an int, 1 for true and 0 for false.
                datain.writeInt(paramBoolean ? 1 : 0);
                binder.transact(2, datain, dataout, 0);
                dataout.readException();
                // Any non-zero reply means limit ad tracking is on.
                return (0 != dataout.readInt());
            } finally {
                dataout.recycle();
                datain.recycle();
            }
        }

    }

}
