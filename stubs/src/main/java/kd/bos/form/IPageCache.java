// Stand-in for the platform's page cache: text values a form keeps between requests.
package kd.bos.form;

public interface IPageCache {
    void put(String key, String value);

    String get(String key);

    void remove(String key);
}
