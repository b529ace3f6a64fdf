// Stand-in for the platform's image URL helper: prefixes a stored image path with the server's URL.
package kd.hr.hbp.common.util;

import kd.bos.url.UrlService;

public class HRImageUrlUtil {

    /** "" for an empty path, an absolute URL as is, otherwise the domain URL joined with the path. */
    public static String getImageFullUrl(String path) {
        if (HRStringUtils.isEmpty(path)) {
            return "";
        }
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        String base = UrlService.getDomainContextUrl();
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + (path.startsWith("/") ? "" : "/") + path;
    }
}
