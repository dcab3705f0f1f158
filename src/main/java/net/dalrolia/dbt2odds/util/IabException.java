/*
 * Carries a failed in-app billing IabResult as a checked exception. Every constructor funnels into
 * the (IabResult, Exception) form, which uses the result's message as the exception message and
 * keeps the result for getResult.
 */
package net.dalrolia.dbt2odds.util;

/**
 * Exception thrown when something went wrong with in-app billing.
 * An IabException has an associated IabResult (an error).
 * To get the IAB result that caused this exception to be thrown,
 * call {@link #getResult()}.
 */

public class IabException extends Exception {
    IabResult mResult;

    public IabException(IabResult iabResult) {
        // No underlying cause is attached.
        this(iabResult, null);
    }

    /**
     * Wraps the response code and message in an IabResult.
     * @param responseCode the billing response code
     * @param message the error message
     */
    public IabException(int responseCode, String message) {
        this(new IabResult(responseCode, message));
    }

    public IabException(IabResult result, Exception cause) {
        // Calls getMessage on result, so a null result throws here.
        super(result.getMessage(), cause);
        mResult = result;
    }

    public IabException(int responseCode, String message, Exception cause) {
        this(new IabResult(responseCode, message), cause);
    }

    /** Returns the IAB result (error) that this exception signals. */
    public IabResult getResult() {
        return mResult;
    }
}
