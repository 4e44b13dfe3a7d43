/*
 * Binder-side contract for one remote call, setInterval, which takes a single int. The stub
 * answers the interface query with its descriptor. For a setInterval call it checks the descriptor
 * token, reads the int, passes it to the subclass and writes an empty success reply. Any other
 * code goes to Binder's default handling.
 */
package compass;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILocationHelperService extends IInterface {

    abstract class LocationHelperServiceStub extends Binder implements ILocationHelperService {

        private static final String DESCRIPTOR = "cn.com.elnetor.app.mftg.ILocationHelperServiceAIDL";

        static final int TRANSACTION_setInterval = 1;

        public LocationHelperServiceStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_setInterval:
                    // Rejects a parcel whose interface token does not match the descriptor before
                    // the int is read.
                    data.enforceInterface(DESCRIPTOR);
                    setInterval(data.readInt());
                    reply.writeNoException();
                    return true;
                default:
            }
            return super.onTransact(code, data, reply, flags);
        }
    }

    void setInterval(int interval) throws RemoteException;
}
