// Stand-in for the JDK's https handler: see stubs.net.HostMap.
package stubs.net.https;

public class Handler extends stubs.net.HostMap {
    public Handler() {
        super("https", 443);
    }
}
