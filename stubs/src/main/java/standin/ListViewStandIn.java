// Stand-in for a platform list page: a FormViewStandIn whose operations run on the selected rows of the bill form.
package standin;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;

public class ListViewStandIn extends FormViewStandIn implements IListView {
    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();

    public ListViewStandIn(ListShowParameter showParameter, Object... selectedPks) {
        super(showParameter);
        for (Object pk : selectedPks) {
            selectedRows.add(new ListSelectedRow(pk));
        }
    }

    @Override
    protected String entityNumber() {
        return ((ListShowParameter) getFormShowParameter()).getBillFormId();
    }

    @Override
    protected Object[] pks() {
        return selectedRows.getPrimaryKeyValues();
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }
}
