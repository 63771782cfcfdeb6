// Stand-in for the Google Play in-app billing result: success when the response is 0.
package com.jalmezo.towngamehelper.billing;

public class BillingResult {

	public final int response;

	public BillingResult(int response, String message) {
		this.response = response;
	}

	public boolean isSuccess() {
		return response == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}
}
