// Stand-in for the JDK's http handler: see stubs.net.HostMap.
package stubs.net.http;

public class Handler extends stubs.net.HostMap {
    public Handler() {
        super("http", 80);
    }
}
