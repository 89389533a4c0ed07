package result;

/**
 * A server-reported failure handed on by ApiResponseObserver: the response's code, msg and data.
 * SneakerUtils.showToastObject reads the data as text, so getData returns it as a String
 * (String.valueOf of the stored data, or null when there is none).
 */
public class ApiResult {

    private final int code;

    private final String msg;

    private final Object data;

    public ApiResult(int code, String msg, Object data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public String getData() {
        return data == null ? null : String.valueOf(data);
    }
}
