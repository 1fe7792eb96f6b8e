/*
 * Sends a flag query through FlagProviderBinder.onTransact using a hand-built Parcel. It checks
 * that the call reaches getIntFlagValue and that the answer comes back in the reply after an empty
 * exception header.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.google.android.gms.dynamic.IObjectWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlagProviderStubTest {
    @Test
    public void answersAnIntFlagCall() throws Exception {
        // Only the int call is overridden to return something other than the default: 5 for the
        // key "retries".
        FlagProviderBinder provider = new FlagProviderBinder() {
            @Override public void init(IObjectWrapper context) { }
            @Override public boolean getBooleanFlagValue(String key, boolean defaultValue, int source) { return defaultValue; }
            @Override public int getIntFlagValue(String key, int defaultValue, int source) { return key.equals("retries") ? 5 : defaultValue; }
            @Override public long getLongFlagValue(String key, long defaultValue, int source) { return defaultValue; }
            @Override public String getStringFlagValue(String key, String defaultValue, int source) { return defaultValue; }
        };
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // The interface token is written first, as Binder stubs check it before reading any
        // arguments.
        data.writeInterfaceToken("com.google.android.gms.flags.IFlagProvider");
        data.writeString("retries");
        // The key is followed by a default of 1 and a 0 in the order of getIntFlagValue's
        // parameters; the reply of 5 rather than 1 shows the key matched.
        data.writeInt(1);
        data.writeInt(0);
        // The parcel is rewound so onTransact reads from the start.
        data.setDataPosition(0);
        // onTransact returns true when it handled transaction code 3.
        assertTrue(provider.onTransact(3, data, reply, 0));
        reply.setDataPosition(0);
        // The reply starts with an exception header, which must be read before the int result.
        reply.readException();
        assertEquals(5, reply.readInt());
    }
}
