package compass;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILocationHelperService extends IInterface {

    /**
     * Binder stub for setInterval. Callers must write this same DESCRIPTOR token, because
     * enforceInterface rejects a mismatch before setInterval runs.
     */
    abstract class LocationHelperServiceStub extends Binder implements ILocationHelperService {

        private static final String DESCRIPTOR = "cn.com.elnetor.app.mftg.ILocationHelperServiceAIDL";

        /**
         * Must equal the code the calling side sends; 1 is FIRST_CALL_TRANSACTION.
         */
        static final int TRANSACTION_setInterval = 1;

        public LocationHelperServiceStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            switch (i) {
                case INTERFACE_TRANSACTION:
                    parcel2.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_setInterval:
                    parcel.enforceInterface(DESCRIPTOR);
                    setInterval(parcel.readInt());
                    parcel2.writeNoException();
                    return true;
                // Unknown codes fall through to Binder's default handling.
                default:
            }
            return super.onTransact(i, parcel, parcel2, i2);
        }
    }

    void setInterval(int interval) throws RemoteException;
}
