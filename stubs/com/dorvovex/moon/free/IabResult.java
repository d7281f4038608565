// Stand-in for the in-app billing helper's result (see IabHelper).
package com.dorvovex.moon.free;

public class IabResult {

	static final int OK = 0;

	private final int response;

	IabResult(int response) {
		this.response = response;
	}

	public boolean isFailure() {
		return response != OK;
	}
}
