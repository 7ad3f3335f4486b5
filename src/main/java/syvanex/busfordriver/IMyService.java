/*
 * Defines a Binder interface with two calls: one passes an int, the other registers an ICallback.
 * A service subclasses Stub, and onTransact turns each incoming transaction into a call on its own
 * backResult or register. A client gets an IMyService from asInterface. In the same process that
 * is the Stub itself; otherwise it is a Proxy that packs each call into a Parcel and sends it with
 * transact. The Proxy must write the interface token and arguments in the order onTransact reads
 * them.
 */
package syvanex.busfordriver;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMyService extends IInterface {
    void backResult(int count) throws RemoteException;

    void register(ICallback listen) throws RemoteException;

    /**
     * Server side: subclasses supply backResult and register, and the Binder machinery routes
     * remote calls to onTransact.
     */
    abstract class Stub extends Binder implements IMyService {
        private static final String DESCRIPTOR = "syvanex.busfordriver.IMyService";
        /**
         * Proxy and onTransact must share these codes, or a call runs the wrong method or falls
         * through to Binder's default handling.
         */
        static final int TRANSACTION_backResult = 1;
        static final int TRANSACTION_register = 2;

        public Stub() {
            // Registering the descriptor lets queryLocalInterface find this object, so asInterface
            // in the same process skips parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the local object when the descriptor matches; any
         * other binder is wrapped in a Proxy.
         */
        public static IMyService asInterface(IBinder obj) {
            if(obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                return iin != null && iin instanceof IMyService?(IMyService)iin:new Proxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each known code checks the interface token, reads the arguments, calls the local method
         * and writes an empty exception header for the caller's readException.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
            case TRANSACTION_backResult:
                data.enforceInterface(DESCRIPTOR);
                int count = data.readInt();
                this.backResult(count);
                reply.writeNoException();
                return true;
            case TRANSACTION_register:
                data.enforceInterface(DESCRIPTOR);
                ICallback listen = ICallback.Stub.asInterface(data.readStrongBinder());
                this.register(listen);
                reply.writeNoException();
                return true;
            // The reply holds only the descriptor string.
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side: every method sends its arguments through the remote binder and waits for
         * the reply.
         */
        private static class Proxy implements IMyService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void backResult(int count) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(count);
                    // Flag 0 makes the call wait for the reply; readException then rethrows an
                    // exception the remote side reported, and finally recycles both parcels even
                    // when it throws.
                    this.mRemote.transact(Stub.TRANSACTION_backResult, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void register(ICallback listen) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener is sent as a null binder.
                    _data.writeStrongBinder(listen != null?listen.asBinder():null);
                    this.mRemote.transact(Stub.TRANSACTION_register, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }
    }
}
