// Stand-in for a platform bill page: a FormViewStandIn whose model and operations are about one bill pk.
package standin;

import kd.bos.bill.IBillView;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;

public class BillViewStandIn extends FormViewStandIn implements IBillView {
    private final Object pk;

    public BillViewStandIn(FormShowParameter showParameter, Object pk) {
        super(showParameter);
        this.pk = pk;
    }

    @Override
    protected Object[] pks() {
        return new Object[] {pk};
    }

    @Override
    public IDataModel getModel() {
        return (IBillModel) () -> pk;
    }
}
