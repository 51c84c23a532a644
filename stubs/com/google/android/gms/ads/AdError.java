package com.google.android.gms.ads;

/** Stand-in for the ad SDK's error type; the stand-ins never fail, so none is made. */
public class AdError {
}
