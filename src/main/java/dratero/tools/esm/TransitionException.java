/*
 * Unchecked exception carrying a message; callers need not declare it.
 */
package dratero.tools.esm;

public class TransitionException extends RuntimeException {
    public TransitionException(String message) {
        super(message);
    }
}
