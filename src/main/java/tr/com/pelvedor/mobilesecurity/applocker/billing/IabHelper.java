package tr.com.pelvedor.mobilesecurity.applocker.billing;

// SKELETON: issue 8 fills this in.
public class IabHelper
{
    public static String getResponseDesc(int code)
    {
        return "";
    }
}
