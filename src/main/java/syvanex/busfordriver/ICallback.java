package syvanex.busfordriver;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder interface of the callback a client registers with IMyService. It carries no calls of its
 * own; Stub is the local side and Proxy wraps a remote binder.
 */
public interface ICallback extends IInterface {

    abstract class Stub extends Binder implements ICallback {
        private static final String DESCRIPTOR = "syvanex.busfordriver.ICallback";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ICallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof ICallback ? (ICallback) iin : new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements ICallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }
        }
    }
}
