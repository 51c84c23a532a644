package com.google.android.gms.ads;

/** Stand-in for the ad SDK's error type; only a test makes one, for a show that fails. */
public class AdError {
}
