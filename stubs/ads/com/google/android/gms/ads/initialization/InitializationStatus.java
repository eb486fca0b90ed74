// Stand-in for Google Mobile Ads (an ad service is not rebuilt): only what MainActivity calls.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
