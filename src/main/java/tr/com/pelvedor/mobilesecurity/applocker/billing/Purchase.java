package tr.com.pelvedor.mobilesecurity.applocker.billing;

// SKELETON: issue 8 fills this in.
public class Purchase
{
    public String getSku() { return null; }
    public String getItemType() { return null; }
}
