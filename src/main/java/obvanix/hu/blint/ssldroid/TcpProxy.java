/*
 * serve builds one TLS context, binds a loopback listener and leaves an accept thread running. For
 * each accepted socket, that thread dials the server, sets the SNI, completes the handshake and
 * starts two relay threads, one for each direction. Every open socket is kept in sockets, which
 * the accept thread, the relay threads and stop all change, so stop can close connections that are
 * still in use. A failure while dialing closes both ends, and the loop moves on to the next
 * client. serve must run before stop has anything to close.
 */
package obvanix.hu.blint.ssldroid;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SNIHostName;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import opt.log.OmLogger;

/**
 * Local tunnel: accepts plain TCP on 127.0.0.1:localPort and relays each connection over TLS to
 * remoteHost:remotePort, presenting sni as the server name. The server is reached by its address
 * under another host's name, so this TLS checks no certificate; OpenVPN inside checks the server
 * against the certificate in its profile. keyFile and keyPass name a PKCS#12 client certificate;
 * empty ones mean none.
 */
public class TcpProxy {

    /**
     * Used as the log tag and as the prefix of every thread name.
     */
    private final String name;
    private final int localPort;
    private final String remoteHost;
    private final int remotePort;
    private final String keyFile;
    private final String keyPass;
    private final String sni;
    /**
     * Copy-on-write, so stop can iterate while relay threads remove entries without a
     * ConcurrentModificationException.
     */
    private final List<Socket> sockets = new CopyOnWriteArrayList<>();
    /**
     * Null until serve binds; stop checks for that.
     */
    private ServerSocket serverSocket;

    public TcpProxy(String name, int localPort, String remoteHost, int remotePort, String keyFile, String keyPass, String sni, Context context) {
        this.name = name;
        this.localPort = localPort;
        this.remoteHost = remoteHost;
        this.remotePort = remotePort;
        this.keyFile = keyFile;
        this.keyPass = keyPass;
        this.sni = sni;
    }

    /**
     * Binds the local port and returns; a thread accepts the connections until stop().
     */
    public void serve() throws Exception {
        final SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered; the null random source lets the
        // provider pick its default.
        sslContext.init(keyManagers(), new TrustManager[]{new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }}, null);
        // Backlog 50, bound to the loopback address only, so other hosts cannot reach the port; a
        // port already in use makes serve throw before any thread starts.
        final ServerSocket listener = new ServerSocket(localPort, 50, InetAddress.getLoopbackAddress());
        serverSocket = listener;
        OmLogger.logger.info(name, "Listening on 127.0.0.1:" + localPort);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Ends after stop closes the listener: the pending accept throws, continue comes
                // back here, and isClosed is then true.
                while (!listener.isClosed()) {
                    Socket local;
                    try {
                        local = listener.accept();
                    } catch (IOException e) {
                        continue;
                    }
                    // Tracked before dialing, so stop also closes a client whose server connection
                    // is still being set up.
                    sockets.add(local);
                    SSLSocket remote = null;
                    try {
                        // Dialing and the handshake run on the accept thread, so a slow server
                        // delays accepting the next client.
                        remote = (SSLSocket) sslContext.getSocketFactory().createSocket(remoteHost, remotePort);
                        sockets.add(remote);
                        SSLParameters parameters = remote.getSSLParameters();
                        parameters.setServerNames(Collections.singletonList(new SNIHostName(sni)));
                        remote.setSSLParameters(parameters);
                        // An explicit handshake makes TLS failures land in the catch below rather
                        // than in a relay thread.
                        remote.startHandshake();
                        // Each thread copies one way; whichever ends first closes both sockets,
                        // which ends the other.
                        relay(local, remote);
                        relay(remote, local);
                    } catch (IOException e) {
                        OmLogger.logger.debug(name, "Connection failed: " + e);
                        close(local);
                        if (remote != null) {
                            close(remote);
                        }
                    }
                }
            }
        }, name + "-accept").start();
    }

    private KeyManager[] keyManagers() throws Exception {
        // No key file, whether null or empty, means no client certificate.
        if (keyFile == null || keyFile.isEmpty()) {
            return null;
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyFile)) {
            // The same keyPass opens the store and its key, so it must be non-null whenever
            // keyFile is set.
            keyStore.load(in, keyPass.toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore, keyPass.toCharArray());
        return factory.getKeyManagers();
    }

    /**
     * Copies from one socket to the other until either side closes, then closes both.
     */
    private void relay(final Socket from, final Socket to) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each read forwards whatever has arrived, up to 16 KB.
                byte[] buffer = new byte[16384];
                try {
                    InputStream in = from.getInputStream();
                    OutputStream out = to.getOutputStream();
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        // Flushed after each chunk so short messages are not held back.
                        out.flush();
                    }
                } catch (IOException ignored) {
                    // the other direction or stop() closed the sockets
                }
                // Both are closed after end of stream or an error, so the opposite relay's blocked
                // read fails and that thread exits too.
                close(from);
                close(to);
            }
        }, name + "-relay").start();
    }

    private void close(Socket socket) {
        // Removing or closing an already closed socket has no effect, so both relays and stop may
        // close the same socket.
        sockets.remove(socket);
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Closes the listener and every relayed connection.
     */
    public void stop() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException ignored) {
        }
        // Iterates a snapshot, so the removals made by close do not disturb the loop.
        for (Socket socket : sockets) {
            close(socket);
        }
    }
}
