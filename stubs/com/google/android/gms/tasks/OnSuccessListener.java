// Stand-in for Play services' OnSuccessListener (an AAR).
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
