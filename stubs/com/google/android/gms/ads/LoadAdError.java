package com.google.android.gms.ads;

/** Stand-in for the ad SDK's load error type. */
public class LoadAdError extends AdError {
}
