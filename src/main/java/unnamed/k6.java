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

public final class k6 extends us1 {
    /**
     * ALPN requires both the us1 check and API level 29 or later.
     */
    public static final boolean ALPN_SUPPORTED = us1.c_3.c() && Build.VERSION.SDK_INT >= 29;
    public static final k6 INSTANCE = null;
    public final List<ig2> providers;

    public k6() {
        l6 dalvikAdapter;

        // The l6 adapter is offered only on a Dalvik VM at API level 29 or later.
        boolean isDalvik = lb0.i("Dalvik", System.getProperty("java.vm.name")) && Build.VERSION.SDK_INT >= 29;

        if (isDalvik) {
            dalvikAdapter = new l6();
        } else {
            dalvikAdapter = null;
        }

        // Order matters, because d and f use the first kept provider whose a() accepts the socket.
        // Only candidates whose c() returns true are kept.
        List candidates = ViewUtilsKt.listOfNonNullElements(new ig2[]{dalvikAdapter, new n40(x6.f), new n40(kw.a), new n40(vj.a_4)});
        ArrayList arrayList = new ArrayList();
        for (Object next : candidates) {
            if (((ig2) next).c()) {
                arrayList.add(next);
            }
        }
        this.providers = arrayList;
    }


    @Override // unnamed.us1
    public bp b(X509TrustManager trustManager) {
        bp b;
        X509TrustManagerExtensions trustManagerExtensions = null;
        // Use the platform trust manager extensions when they accept this trust manager
        try {
            trustManagerExtensions = new X509TrustManagerExtensions(trustManager);
        } catch (IllegalArgumentException e) {
        }
        // If the platform extensions reject the trust manager, the us1 implementation is used
        // instead.
        b = trustManagerExtensions != null ? new n6(trustManager, trustManagerExtensions) : null;
        return b != null ? b : super.b(trustManager);
    }

    @Override // unnamed.us1
    public void d(SSLSocket sslSocket, String hostname, List<? extends rw1> protocols) throws IOException, NoSuchMethodException {
        Object obj;
        lb0.m(protocols, "protocols");
        // The first provider that accepts the socket wins. If none does, nothing is configured and
        // no error is raised.
        Iterator<ig2> iterator = this.providers.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                obj = null;
                break;
            }
            obj = iterator.next();
            ig2 matched = (ig2) obj;
            if (matched.a(sslSocket)) {
                break;
            }
        }
        ig2 matched = (ig2) obj;
        if (matched != null) {
            matched.d(sslSocket, hostname, protocols);
        }
    }

    @Override // unnamed.us1
    public String f(SSLSocket sslSocket) throws NoSuchMethodException {
        Object obj;
        // Returns null when no provider accepts the socket.
        Iterator<ig2> iterator = this.providers.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                obj = null;
                break;
            }
            obj = iterator.next();

            ig2 matched = (ig2) obj;
            if (matched.a(sslSocket)) {
                break;
            }
        }
        ig2 matched = (ig2) obj;
        if (matched != null) {
            return matched.b(sslSocket);
        }
        return null;
    }

    @Override // unnamed.us1
    @SuppressLint({"NewApi"})
    public boolean h(String hostname) {
        lb0.m(hostname, "hostname");
        // The platform network security policy decides whether this host allows cleartext traffic.
        return NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(hostname);
    }
}
