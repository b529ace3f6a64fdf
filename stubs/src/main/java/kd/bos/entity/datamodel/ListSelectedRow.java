// Stand-in for the platform's selected list row: equal when the primary keys are equal.
package kd.bos.entity.datamodel;

import java.util.Objects;

public class ListSelectedRow {
    private final Object primaryKeyValue;

    public ListSelectedRow(Object primaryKeyValue) {
        this.primaryKeyValue = primaryKeyValue;
    }

    public Object getPrimaryKeyValue() {
        return primaryKeyValue;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ListSelectedRow && Objects.equals(primaryKeyValue, ((ListSelectedRow) other).primaryKeyValue);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(primaryKeyValue);
    }
}
