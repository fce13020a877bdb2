package ru.aldevo.testing;

import javax.net.ssl.SSLContext;
import org.junit.runner.notification.RunListener;

/**
 * Registered in surefire: starts SunJSSE before Robolectric puts Conscrypt first, so that the
 * stand-in server (which asks for SunJSSE by name) can serve TLS inside the tests' JVM.
 */
public class SunJsseFirst extends RunListener {
    static {
        try {
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(null, null, null);
            context.createSSLEngine();
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }
}
