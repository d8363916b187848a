package tr.com.pelvedor.mobilesecurity.applocker.billing;

/**
 * Exception thrown when something went wrong with in-app billing.
 * An IabException has an associated IabResult (an error).
 * To get the IAB result that caused this exception to be thrown,
 * call {@link #getResult()}.
 */
public class IabException extends Exception
{
    IabResult result;

    public IabException(int response, String message)
    {
        this(new IabResult(response, message));
    }

    public IabException(int response, String message, Exception cause)
    {
        this(new IabResult(response, message), cause);
    }

    public IabException(IabResult r)
    {
        this(r, null);
    }

    /**
     * All other constructors end here. The exception message is taken from the result, so
     * getMessage matches the result's message as built.
     */
    public IabException(IabResult r, Exception cause)
    {
        // r must not be null, since its message is read first.
        super(r.getMessage(), cause);
        this.result = r;
    }

    public IabResult getResult()
    {
        return result;
    }
}
