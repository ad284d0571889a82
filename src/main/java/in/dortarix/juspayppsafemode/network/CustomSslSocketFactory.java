/*
 * Wraps the default TLS socket factory and passes every socket it creates through enableTls12
 * before returning it. The constructor builds that delegate from an SSLContext. The cipher-suite
 * methods pass straight through, and the five createSocket overloads differ only in which delegate
 * overload they call.
 */
package in.dortarix.juspayppsafemode.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * The socket factory RestClient sets on its HTTPS connections: the platform's default TLS
 * sockets, with TLS 1.2 turned on where the platform has it but leaves it off.
 */
public abstract class CustomSslSocketFactory extends SSLSocketFactory {

    private final SSLSocketFactory delegate;

    public CustomSslSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext context = SSLContext.getInstance("TLS");
        // Null arguments make init use the installed default key managers, trust managers and
        // SecureRandom.
        context.init(null, null, null);
        delegate = context.getSocketFactory();
    }

    private Socket enableTls12(Socket socket) {
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            // Copied into an ArrayList because Arrays.asList gives a fixed-size list, which would
            // reject add.
            List<String> enabled = new ArrayList<>(Arrays.asList(sslSocket.getEnabledProtocols()));
            // Example: enabled [TLSv1] with supported [TLSv1, TLSv1.1, TLSv1.2] becomes enabled
            // [TLSv1, TLSv1.2]. If TLSv1.2 is already enabled or not supported, the socket is left
            // as it was.
            if (!enabled.contains("TLSv1.2") && Arrays.asList(sslSocket.getSupportedProtocols()).contains("TLSv1.2")) {
                enabled.add("TLSv1.2");
                sslSocket.setEnabledProtocols(enabled.toArray(new String[0]));
            }
        }
        // A socket that is not an SSLSocket comes back untouched.
        return socket;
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
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return enableTls12(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTls12(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTls12(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls12(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls12(delegate.createSocket(address, port, localAddress, localPort));
    }
}
