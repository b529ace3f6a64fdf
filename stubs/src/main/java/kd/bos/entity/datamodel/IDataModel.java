// Stand-in for the platform's data model of a form (no members are called on it directly).
package kd.bos.entity.datamodel;

public interface IDataModel {
}
