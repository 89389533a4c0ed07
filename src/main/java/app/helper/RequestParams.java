/*
 * Parses the query of a URL-encoded link into a key-value map, then lets callers append a
 * parameter to another URL only when the key is neither in that map nor present in the URL text.
 */
package app.helper;

import android.text.TextUtils;

import java.net.URLDecoder;
import java.util.HashMap;

public class RequestParams {
    HashMap params = new HashMap();
    private final String tag = "RequestParam";

    public RequestParams(String paramStr) {
        try {
            if (TextUtils.isEmpty(paramStr))
                return;
            // The whole string is decoded before splitting; the single-argument URLDecoder.decode
            // uses the platform default charset.
            paramStr = URLDecoder.decode(paramStr);
            if (!paramStr.contains("?"))
                return;
            // Only the text between the first and second ? is parsed.
            String[] urlParts = paramStr.split("\\?");
            if (urlParts.length < 2)
                return;
            String query = urlParts[1];
            String[] pairs = query.split("&");
            String[] keyValue = null;
            for (String pair : pairs) {
                // Pairs without = or with an empty value are skipped, and for a=b=c only b is
                // kept; a later duplicate key overwrites an earlier one.
                keyValue = pair.split("=");
                if (keyValue.length > 1)
                    params.put(keyValue[0], keyValue[1]);
            }
        } catch (Exception e) {
            // A parsing error leaves whatever pairs were already collected.
            e.printStackTrace();
        }

    }

    public String appendParam(String url, String key, String value) {

        if (TextUtils.isEmpty(key))
            return url;

        StringBuilder param = null;
        // The URL check is a plain substring test, so the key text appearing anywhere in the URL
        // prevents appending; the value is added without encoding.
        if (!hasParam(key) && !url.contains(key)) {
            param = new StringBuilder();
            param.append(key);
            param.append("=");
            param.append(value);
            StringBuilder sb = new StringBuilder(url);
            // For example, appending k=v to a.com gives a.com?k=v, to a.com?x=1 gives
            // a.com?x=1&k=v, and a URL ending in ? or & gets k=v added directly.
            if (!url.contains("?")) {
                sb = sb.append("?");
                sb.append(param);
            } else if (url.endsWith("&") || url.endsWith("?")) {
                sb.append(param);
            } else {
                sb = sb.append("&");
                sb.append(param);
            }
            url = sb.toString();
        }

        return url;
    }

    public boolean hasParam(String key) {
        return params.containsKey(key);
    }


}
