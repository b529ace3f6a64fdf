// Stand-in for the platform's URL service: the domain context URL from the system property standin.url.
package kd.bos.url;

public class UrlService {
    public static String getDomainContextUrl() {
        return System.getProperty("standin.url", "http://localhost:8080/ierp");
    }
}
