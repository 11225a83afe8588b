package network;

/**
 * Every override only delegates to the superclass, so behaviour matches the parent connection
 * class.
 */
@Deprecated
public class DeprecatedConnection extends cz.msebera.android.httpclient.impl.conn.c_2 {

    protected DeprecatedConnection(ConnectionConfig config, cz.msebera.android.httpclient.impl.conn.b_2 multiThreadedConnManager) {
        super(config, multiThreadedConnManager);
        G0();
    }

    @Override
    protected void E() {
        super.E();
    }

    @Override
    protected cb.a_2 N() {
        return super.N();
    }

    @Override
    protected cz.msebera.android.httpclient.impl.conn.b_2 k0() {
        return super.k0();
    }
}
