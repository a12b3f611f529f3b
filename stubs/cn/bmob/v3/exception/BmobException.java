// Local stand-in for the Bmob SDK exception: an error code plus message (9016 would mean no network).
package cn.bmob.v3.exception;

/**
 * Error reported to a listener. The local store never produces 9016 (no network).
 */
public class BmobException extends Exception {
    private final int errorCode;

    public BmobException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
