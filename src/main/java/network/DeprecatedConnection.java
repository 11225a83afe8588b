/*
 * Adapts a pooled HttpClient connection entry for its manager. It is marked reusable on creation,
 * and the accessor overrides only delegate to the superclass.
 */
package network;

@Deprecated
public class DeprecatedConnection extends cz.msebera.android.httpclient.impl.conn.AbstractPooledConnAdapter {

    protected DeprecatedConnection(cz.msebera.android.httpclient.conn.ClientConnectionManager manager, cz.msebera.android.httpclient.impl.conn.AbstractPoolEntry entry) {
        super(manager, entry);
        // Marks the connection as reusable, so the manager may keep it for reuse on release
        // instead of closing it.
        markReusable();
    }

    @Override
    protected void detach() {
        super.detach();
    }

    @Override
    protected cz.msebera.android.httpclient.conn.ClientConnectionManager getManager() {
        return super.getManager();
    }

    @Override
    protected cz.msebera.android.httpclient.impl.conn.AbstractPoolEntry getPoolEntry() {
        return super.getPoolEntry();
    }
}
