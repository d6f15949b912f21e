// Stand-in for the platform's business exception: an unchecked error with a message for the user.
package kd.bos.exception;

public class KDBizException extends RuntimeException {
    public KDBizException(String message) {
        super(message);
    }
}
