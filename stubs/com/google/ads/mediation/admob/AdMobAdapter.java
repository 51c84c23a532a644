package com.google.ads.mediation.admob;

/** Stand-in for the ad SDK's AdMob adapter; the app names only its class, as the key of its extras. */
public class AdMobAdapter {
}
