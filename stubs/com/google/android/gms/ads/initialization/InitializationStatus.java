// Stand-in for the mobile ads SDK, which is not served here: the initialization status.
package com.google.android.gms.ads.initialization;

/**
 * Holds no adapter statuses.
 */
public class InitializationStatus {
}
