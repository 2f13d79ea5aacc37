// Part of the stand-in for the app's backend: an error answer, sent as HTTP `status` with body {code, msg}.
package standin;

public class ApiError extends Exception {
    public final int status, code;

    /** Use 400/403/500 for status, never 401 (old Android HttpURLConnection then loses the body). */
    public ApiError(int status, int code, String msg) {
        super(msg);
        this.status = status;
        this.code = code;
    }

    /** HTTP 400 with the given code and message. */
    public static ApiError bad(int code, String msg) {
        return new ApiError(400, code, msg);
    }

    /** Code 1001: the client drops its token and opens the login screen. */
    public static ApiError loginExpired() {
        return new ApiError(403, 1001, "登录已过期，请重新登录");
    }
}
