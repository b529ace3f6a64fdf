// Stand-in for the platform's localized text: holds one text, which toString gives back.
package kd.bos.dataentity.entity;

import java.io.Serializable;

public class LocaleString implements ILocaleString, Serializable {

    private final String text;

    public LocaleString(String text) {
        this.text = text;
    }

    @Override
    public String getLocaleValue() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
