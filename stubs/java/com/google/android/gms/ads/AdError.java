/*
 * Stand-in for Google's mobile ads SDK (ad services are not rebuilt here): every ad loads at
 * once and is blank; showing one reports it shown, then dismissed.
 */
package com.google.android.gms.ads;

public abstract class AdError {
    public abstract String getMessage();
}
