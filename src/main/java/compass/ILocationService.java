/*
 * Binder contract for one argumentless call, requestLocation. A stub is subclassed by the service
 * to receive the call, and a private proxy is handed to clients by asInterface to send it. The
 * proxy writes the descriptor token and transaction code 1 into a parcel. The stub checks the
 * token, runs requestLocation and writes an empty success reply, which the proxy reads back so a
 * remote exception is rethrown for the caller.
 */
package compass;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILocationService extends IInterface {

    void requestLocation() throws RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    abstract class LocationServiceStub extends Binder implements ILocationService {

        private static final String DESCRIPTOR = "cn.com.elnetor.app.mftg.ILocationServiceAIDL";

        static final int TRANSACTION_requestLocation = 1;

        /**
         * Construct the stub at attach it to the interface.
         */
        public LocationServiceStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an LocationServiceAIDL object into an ILocationService interface,
         * generating a proxy if needed.
         */
        public static ILocationService asInterface(IBinder binder) {
            // A null binder yields null rather than a proxy.
            if (binder == null) {
                return null;
            }
            // In the same process the stub registered itself under the descriptor, so that object
            // is returned directly and calls skip parceling. Otherwise a proxy wraps the binder.
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof ILocationService) {
                return (ILocationService) iInterface;
            }

            return new LocationServiceProxy(binder);
        }

        public static ILocationService getDefaultImpl() {
            return LocationServiceProxy.defaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case TRANSACTION_requestLocation:
                    data.enforceInterface(DESCRIPTOR);
                    this.requestLocation();
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class LocationServiceProxy implements ILocationService {

            /**
             * This fallback stays null unless it is assigned from outside.
             */
            public static ILocationService defaultImpl;

            private IBinder remote;

            LocationServiceProxy(IBinder binder) {
                remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void requestLocation() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // transact returns false when the remote side did not handle the code. Only
                    // then, and only if a fallback exists, the call goes to the fallback instead.
                    boolean isTransact = this.remote.transact(TRANSACTION_requestLocation,
                            data, reply, 0);
                    if (!isTransact && LocationServiceStub.getDefaultImpl() != null) {
                        LocationServiceStub.getDefaultImpl().requestLocation();
                        return;
                    }
                    // Rethrows an exception that the remote side wrote into the reply.
                    reply.readException();
                } finally {
                    // Both parcels are returned to the pool on every path, including thrown
                    // exceptions.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

}
