package com.zalrolix.android.model;

/**
 * Outcome of a server call: not successful until setSuccessful(true), with an error message when
 * it failed.
 */
public class APIResult {

	private boolean successful;
	private String error;

	public boolean isSuccessful() {
		return successful;
	}

	public void setSuccessful(boolean successful) {
		this.successful = successful;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

}
