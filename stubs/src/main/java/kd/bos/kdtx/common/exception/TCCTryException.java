// Stand-in for the distributed-transaction try-phase exception: unchecked, only named in throws clauses.
package kd.bos.kdtx.common.exception;

import kd.bos.exception.KDException;

public class TCCTryException extends KDException {
    public TCCTryException(String message) {
        super(message);
    }
}
