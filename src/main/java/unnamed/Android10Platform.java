/*
 * Supplies OkHttp's platform hooks for Android at API level 29 and above. The constructor builds
 * an ordered list of socket adapters, the Android 10 one on a Dalvik VM, then deferred Play
 * provider, Conscrypt and BouncyCastle adapters. TLS extension setup and ALPN protocol lookup both
 * go to the first kept adapter that matches the socket. Certificate chain cleaning uses the
 * platform trust manager extensions, and cleartext permission comes from NetworkSecurityPolicy.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.net.http.X509TrustManagerExtensions;
import android.os.Build;
import android.security.NetworkSecurityPolicy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509TrustManager;

import kotlin.jvm.internal.Intrinsics;
import okhttp3.Protocol;
import okhttp3.internal.platform.Platform;
import okhttp3.internal.platform.android.Android10SocketAdapter;
import okhttp3.internal.platform.android.AndroidCertificateChainCleaner;
import okhttp3.internal.platform.android.AndroidSocketAdapter;
import okhttp3.internal.platform.android.BouncyCastleSocketAdapter;
import okhttp3.internal.platform.android.ConscryptSocketAdapter;
import okhttp3.internal.platform.android.DeferredSocketAdapter;
import okhttp3.internal.platform.android.SocketAdapter;
import okhttp3.internal.tls.CertificateChainCleaner;

public final class Android10Platform extends Platform {
    /**
     * ALPN requires both the Platform.isAndroid check and API level 29 or later.
     */
    public static final boolean ALPN_SUPPORTED = Platform.Companion.isAndroid() && Build.VERSION.SDK_INT >= 29;
    public static final Android10Platform INSTANCE = null;
    /**
     * Fixed after construction, in priority order; it may be empty, in which case
     * configureTlsExtensions does nothing and getSelectedProtocol returns null.
     */
    public final List<SocketAdapter> providers;

    public Android10Platform() {
        Android10SocketAdapter dalvikAdapter;

        // The Android10SocketAdapter adapter is offered only on a Dalvik VM at API level 29 or later.
        boolean isDalvik = Intrinsics.areEqual("Dalvik", System.getProperty("java.vm.name")) && Build.VERSION.SDK_INT >= 29;

        if (isDalvik) {
            dalvikAdapter = new Android10SocketAdapter();
        } else {
            dalvikAdapter = null;
        }

        // Order matters, because configureTlsExtensions and getSelectedProtocol use the first kept provider whose matchesSocket accepts the socket.
        // Only candidates whose isSupported() returns true are kept.
        List candidates = ViewUtilsKt.listOfNonNullElements(new SocketAdapter[]{dalvikAdapter, new DeferredSocketAdapter(AndroidSocketAdapter.Companion.getPlayProviderFactory()), new DeferredSocketAdapter(ConscryptSocketAdapter.Companion.getFactory()), new DeferredSocketAdapter(BouncyCastleSocketAdapter.Companion.getFactory())});
        ArrayList arrayList = new ArrayList();
        for (Object next : candidates) {
            if (((SocketAdapter) next).isSupported()) {
                arrayList.add(next);
            }
        }
        this.providers = arrayList;
    }


    @Override // okhttp3.internal.platform.Platform
    public CertificateChainCleaner buildCertificateChainCleaner(X509TrustManager trustManager) {
        CertificateChainCleaner b;
        X509TrustManagerExtensions trustManagerExtensions = null;
        // Use the platform trust manager extensions when they accept this trust manager
        try {
            trustManagerExtensions = new X509TrustManagerExtensions(trustManager);
        } catch (IllegalArgumentException e) {
        }
        // If the platform extensions reject the trust manager, the Platform implementation is used
        // instead.
        b = trustManagerExtensions != null ? new AndroidCertificateChainCleaner(trustManager, trustManagerExtensions) : null;
        return b != null ? b : super.buildCertificateChainCleaner(trustManager);
    }

    @Override // okhttp3.internal.platform.Platform
    public void configureTlsExtensions(SSLSocket sslSocket, String hostname, List<Protocol> protocols) {
        Object obj;
        Intrinsics.checkNotNullParameter(protocols, "protocols");
        // Linear search for the first adapter that matches this socket; obj ends as null when none
        // does.
        Iterator<SocketAdapter> iterator = this.providers.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                obj = null;
                break;
            }
            obj = iterator.next();
            SocketAdapter matched = (SocketAdapter) obj;
            if (matched.matchesSocket(sslSocket)) {
                break;
            }
        }
        SocketAdapter matched = (SocketAdapter) obj;
        // With no matching adapter the socket is left as it is, and no hostname or protocols are
        // applied.
        if (matched != null) {
            matched.configureTlsExtensions(sslSocket, hostname, protocols);
        }
    }

    @Override // okhttp3.internal.platform.Platform
    public String getSelectedProtocol(SSLSocket sslSocket) {
        Object obj;
        // Same first-match search as configureTlsExtensions, so both methods pick the same adapter
        // for a given socket.
        Iterator<SocketAdapter> iterator = this.providers.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                obj = null;
                break;
            }
            obj = iterator.next();

            SocketAdapter matched = (SocketAdapter) obj;
            if (matched.matchesSocket(sslSocket)) {
                break;
            }
        }
        SocketAdapter matched = (SocketAdapter) obj;
        if (matched != null) {
            return matched.getSelectedProtocol(sslSocket);
        }
        // No adapter matched, so no negotiated protocol is reported.
        return null;
    }

    @Override // okhttp3.internal.platform.Platform
    @SuppressLint({"NewApi"})
    public boolean isCleartextTrafficPermitted(String hostname) {
        Intrinsics.checkNotNullParameter(hostname, "hostname");
        // Answers per host from the system's network security policy.
        return NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(hostname);
    }
}
