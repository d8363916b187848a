package tr.com.pelvedor.mobilesecurity.applocker.model;

/**
 * Until set, purchaseResult is false and exception is null.
 */
public class PurchaseResponse {

	@c.b.c.z.c_2("Exception")
	private String exception;

	@c.b.c.z.c_2("PurchaseResult")
	private boolean purchaseResult;

	public String getException() {
		return exception;
	}

	public boolean isPurchaseResult() {
		return purchaseResult;
	}

	public void setException(String exception) {
		this.exception = exception;
	}

	public void setPurchaseResult(boolean purchaseResult) {
		this.purchaseResult = purchaseResult;
	}
}
