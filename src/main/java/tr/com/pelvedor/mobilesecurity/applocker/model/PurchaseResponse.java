/*
 * Purchase reply as Gson reads it: a success flag and the text of an exception. A field missing
 * from the JSON leaves purchaseResult false and exception null.
 */
package tr.com.pelvedor.mobilesecurity.applocker.model;

import com.google.gson.annotations.SerializedName;

public class PurchaseResponse {

	@SerializedName("Exception")
	private String exception;

	@SerializedName("PurchaseResult")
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
