/*
 * Receives binder calls for a flag provider and turns each one into a method call on this object,
 * which must be a FlagProviderBinder. Codes 1 to 5 are handled. Code 1 passes an object wrapper to
 * init. Codes 2 to 5 read a flag name, a default value and an int, and reply with a boolean, int,
 * long or string. Each reply starts with writeNoException, so the caller can check for an
 * exception before reading the value.
 */
package unnamed;

import com.google.android.gms.dynamic.IObjectWrapper;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class FlagProviderStub extends Binder implements IInterface {
    public FlagProviderStub(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override // android.os.Binder
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean handled;
        boolean defaultValue = false;
        // Codes above LAST_CALL_TRANSACTION are system transactions left to Binder; for all other
        // codes the caller's interface token must match this binder's descriptor, or
        // enforceInterface throws SecurityException.
        if (code > IBinder.LAST_CALL_TRANSACTION) {
            handled = super.onTransact(code, data, reply, flags);
        } else {
            data.enforceInterface(getInterfaceDescriptor());
            handled = false;
        }
        if (handled) {
            return true;
        }
        // The cast throws ClassCastException unless this object is a FlagProviderBinder.
        FlagProvider provider = (FlagProviderBinder) this;
        switch (code) {
            case 1:
                provider.init(IObjectWrapper.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                break;
            case 2:
                // Arguments are read in the order the caller wrote them; reordering these reads
                // would shift every value.
                String readString = data.readString();
                int initFlag = ParcelCodec.initFlag;
                // Booleans travel as ints: any nonzero value is true, and the reply writes 1 or 0.
                if (data.readInt() != 0) {
                    defaultValue = true;
                }
                boolean booleanFlagValue = provider.getBooleanFlagValue(readString, defaultValue, data.readInt());
                reply.writeNoException();
                reply.writeInt(booleanFlagValue ? 1 : 0);
                break;
            case 3:
                int intFlagValue = provider.getIntFlagValue(data.readString(), data.readInt(), data.readInt());
                reply.writeNoException();
                reply.writeInt(intFlagValue);
                break;
            case 4:
                long longFlagValue = provider.getLongFlagValue(data.readString(), data.readLong(), data.readInt());
                reply.writeNoException();
                reply.writeLong(longFlagValue);
                break;
            case 5:
                String stringFlagValue = provider.getStringFlagValue(data.readString(), data.readString(), data.readInt());
                reply.writeNoException();
                reply.writeString(stringFlagValue);
                break;
            default:
                // An unknown code returns false, so Binder reports the transaction as not handled.
                return false;
        }
        return true;
    }

    @Override // android.os.IInterface
    public IBinder asBinder() {
        return this;
    }
}
