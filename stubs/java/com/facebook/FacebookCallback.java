// Stand-in for the Facebook SDK (a sign-in and Graph service that cannot be had here).
package com.facebook;

public interface FacebookCallback<RESULT> {
	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}
