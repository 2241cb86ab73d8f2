package j.drama.play.jowosdk.sdk;

/**
 * The answer of a JOWO call: code 0 means success and data holds the result.
 */
public class Result<T> {
    private final int code;
    private final String msg;
    private final T data;

    public Result(int code, String msg) {
        this(code, msg, null);
    }

    public Result(int code, String msg, T data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
