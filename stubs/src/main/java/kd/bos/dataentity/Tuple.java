// Stand-in for the platform's pair type: two public items.
package kd.bos.dataentity;

import java.io.Serializable;

/**
 * Items are public mutable fields, printed as (item1, item2).
 */
public class Tuple<A, B> implements Serializable {

    public A item1;
    public B item2;

    public Tuple(A item1, B item2) {
        this.item1 = item1;
        this.item2 = item2;
    }

    public static <A, B> Tuple<A, B> create(A item1, B item2) {
        return new Tuple<>(item1, item2);
    }

    @Override
    public String toString() {
        return "(" + item1 + ", " + item2 + ")";
    }
}
