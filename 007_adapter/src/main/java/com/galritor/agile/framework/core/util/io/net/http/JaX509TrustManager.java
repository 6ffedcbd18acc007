/*
 * Wraps the JDK's default X509 trust manager so that initTLS can put it in a TLS SSLContext and
 * make that context the JVM default; each check is handed to the wrapped manager, whose
 * CertificateException rejects the chain.
 */
package com.galritor.agile.framework.core.util.io.net.http;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import lombok.SneakyThrows;

/**
 * Trust manager that checks certificates against the JDK's trust store.
 */
public class JaX509TrustManager implements X509TrustManager {

    /**
     * Read and set only inside the synchronized initTLS, so later calls leave the first default
     * context in place.
     */
    private static volatile boolean initialized;

    private final X509TrustManager delegate;

    @SneakyThrows
    private JaX509TrustManager() {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory load the JDK's default trust store.
        factory.init((KeyStore) null);
        X509TrustManager found = null;
        // When the factory returns several X509 managers, the last one is kept.
        for (TrustManager trustManager : factory.getTrustManagers()) {
            if (trustManager instanceof X509TrustManager) {
                found = (X509TrustManager) trustManager;
            }
        }
        this.delegate = found;
    }

    /**
     * Makes a TLS context with this trust manager the JVM's default, once.
     */
    @SneakyThrows
    public static synchronized void initTLS() {
        if (!initialized) {
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered; a null SecureRandom takes
            // the default source.
            context.init(null, new TrustManager[]{new JaX509TrustManager()}, null);
            SSLContext.setDefault(context);
            initialized = true;
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        delegate.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        delegate.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return delegate.getAcceptedIssuers();
    }
}
