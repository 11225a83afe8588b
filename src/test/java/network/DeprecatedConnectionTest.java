/*
 * Checks that a DeprecatedConnection built over a connection manager and a pool entry starts
 * marked reusable and gives back that same manager and entry. It also checks that detach drops the
 * entry, after which asking for the route throws ConnectionShutdownException. The test never opens
 * a connection to the route's host.
 */
package network;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import cz.msebera.android.httpclient.HttpHost;
import cz.msebera.android.httpclient.conn.routing.HttpRoute;
import cz.msebera.android.httpclient.impl.conn.ConnectionShutdownException;
import cz.msebera.android.httpclient.impl.conn.DefaultClientConnectionOperator;
import cz.msebera.android.httpclient.impl.conn.SchemeRegistryFactory;
import cz.msebera.android.httpclient.impl.conn.tsccm.BasicPoolEntry;
import cz.msebera.android.httpclient.impl.conn.tsccm.ThreadSafeClientConnManager;

import org.junit.Test;

@SuppressWarnings("deprecation")
public class DeprecatedConnectionTest {
    @Test
    public void aNewConnectionIsReusableOverItsPoolEntryUntilDetached() {
        ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager();
        // The default scheme registry maps the http and https schemes, so the operator can serve
        // the plain http route built here.
        BasicPoolEntry entry = new BasicPoolEntry(new DefaultClientConnectionOperator(SchemeRegistryFactory.createDefault()),
                                                  new HttpRoute(new HttpHost("localhost", 8765)));
        DeprecatedConnection connection = new DeprecatedConnection(manager, entry);
        assertTrue(connection.isMarkedReusable());
        assertSame(manager, connection.getManager());
        assertSame(entry, connection.getPoolEntry());
        connection.detach();
        assertNull(connection.getPoolEntry());
        assertThrows(ConnectionShutdownException.class, connection::getRoute);
        manager.shutdown();
    }
}
