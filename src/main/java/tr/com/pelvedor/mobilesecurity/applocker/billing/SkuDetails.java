package tr.com.pelvedor.mobilesecurity.applocker.billing;

// SKELETON: issue 8 fills this in.
public class SkuDetails
{
    public String getSku() { return null; }
}
