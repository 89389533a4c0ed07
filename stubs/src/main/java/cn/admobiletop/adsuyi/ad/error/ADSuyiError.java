/* Stand-in for the ADSuyi ad SDK (not served by any registry here): it never fills, so every load ends in onAdFailed. */
package cn.admobiletop.adsuyi.ad.error;

public class ADSuyiError {
    private final int code;
    private final String error;

    public ADSuyiError(int code, String error) {
        this.code = code;
        this.error = error;
    }

    public String getError() {
        return error;
    }

    @Override
    public String toString() {
        return code + ": " + error;
    }
}
