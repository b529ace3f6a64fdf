// Stand-in for the platform's localized text: one text, given back by getLocaleValue and toString.
package kd.bos.dataentity.entity;

public interface ILocaleString {

    String getLocaleValue();
}
