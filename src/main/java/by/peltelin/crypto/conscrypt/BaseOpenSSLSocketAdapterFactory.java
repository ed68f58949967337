/*
 * Adapts an OpenSSLSocketFactoryImpl as an SSLSocketFactory. Each of the six createSocket
 * overloads forwards its arguments to the delegate, casts the result to OpenSSLSocketImpl and
 * passes it to the subclass's wrap. Subclasses therefore decide what socket type callers get,
 * while the cipher-suite lists come unchanged from the delegate.
 */
package by.peltelin.crypto.conscrypt;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLSocketFactory;

public abstract class BaseOpenSSLSocketAdapterFactory extends SSLSocketFactory {

    /**
     * Fixed at construction; all factory calls use this one instance.
     */
    private final OpenSSLSocketFactoryImpl delegate;

    protected BaseOpenSSLSocketAdapterFactory(
            OpenSSLSocketFactoryImpl delegate) {
        this.delegate = delegate;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket() throws IOException {
        // The cast expects the delegate to return OpenSSLSocketImpl; any other type fails with
        // ClassCastException before wrap is reached.
        return wrap((OpenSSLSocketImpl)delegate.createSocket());
    }

    @Override
    public Socket createSocket(String hostname, int port)
            throws IOException, UnknownHostException {
        return wrap((OpenSSLSocketImpl)delegate.createSocket(hostname, port));
    }

    @Override
    public Socket createSocket(String hostname, int port,
            InetAddress localAddress, int localPort)
            throws IOException, UnknownHostException {
        return wrap((OpenSSLSocketImpl)delegate.createSocket(hostname, port, localAddress, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return wrap((OpenSSLSocketImpl)delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port,
            InetAddress localAddress, int localPort)
            throws IOException {
        return wrap((OpenSSLSocketImpl)delegate.createSocket(address, port, localAddress, localPort));
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose)
            throws IOException {
        // Layers TLS over the existing socket s and passes autoClose through unchanged.
        return wrap((OpenSSLSocketImpl)delegate.createSocket(s, host, port,
                autoClose));
    }

    /**
     * Called once for each socket created; an IOException from it reaches the createSocket caller.
     */
    protected abstract Socket wrap(OpenSSLSocketImpl s) throws IOException;
}
