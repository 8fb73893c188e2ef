// Stand-in for the network's name lookup: sends http(s) URLs of a host named in a system property
// "stubs.host.<host>" (e.g. stubs.host.www.googleapis.com=http://127.0.0.1:PORT) to that address and
// every other host to the JDK's own handler. Chosen with -Djava.protocol.handler.pkgs=stubs.net.
package stubs.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public abstract class HostMap extends URLStreamHandler {
    private final URLStreamHandler jdk;
    private final int port;

    protected HostMap(String protocol, int port) {
        this.port = port;
        try {
            jdk = (URLStreamHandler) Class.forName("sun.net.www.protocol." + protocol + ".Handler").getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected URLConnection openConnection(URL u) throws IOException {
        return openConnection(u, null);
    }

    @Override
    protected URLConnection openConnection(URL u, Proxy proxy) throws IOException {
        String to = System.getProperty("stubs.host." + u.getHost());
        URL target = to != null ? new URL(to + u.getFile()) : new URL(null, u.toExternalForm(), jdk);
        return proxy == null ? target.openConnection() : target.openConnection(proxy);
    }

    @Override
    protected int getDefaultPort() {
        return port;
    }

    // No DNS lookup in URL.equals/hashCode: hosts compare by name.
    @Override
    protected InetAddress getHostAddress(URL u) {
        return null;
    }
}
