// Stand-in for the Facebook SDK's login callback, which can't reach Facebook here.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
