// Stand-in for the platform's bill data model: the primary key of the bill being edited.
package kd.bos.entity.datamodel;

public interface IBillModel extends IDataModel {
    Object getPKValue();
}
