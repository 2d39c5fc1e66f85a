package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's banner view, which no package registry here serves. MainActivity only
 * declares a field of this type, so the class has no members and shows no ads.
 */
public class AdView {
}
