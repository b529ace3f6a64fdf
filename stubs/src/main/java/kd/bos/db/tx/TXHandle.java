// Stand-in for the platform's transaction handle: markRollback undoes the store writes made since the handle was opened.
package kd.bos.db.tx;

import standin.Store;

public class TXHandle implements AutoCloseable {

    private final long mark = Store.mark();
    private boolean rolledBack;

    public void markRollback() {
        if (!rolledBack) {
            rolledBack = true;
            Store.rollbackTo(mark);
        }
    }

    @Override
    public void close() {
    }
}
