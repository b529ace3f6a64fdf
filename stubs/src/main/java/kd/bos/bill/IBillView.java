// Stand-in for the platform's bill view: a form view that edits one bill (its model is an IBillModel).
package kd.bos.bill;

import kd.bos.form.IFormView;

public interface IBillView extends IFormView {
}
