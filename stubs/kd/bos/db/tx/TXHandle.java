// Stand-in for the platform's transaction handle: the store keeps no rollback, the mark is recorded only.
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {
    private boolean rollback;

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
    }
}
