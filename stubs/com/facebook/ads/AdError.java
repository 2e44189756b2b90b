package com.facebook.ads;

/** Plain stand-in for the Facebook Audience Network's AdError: an ad service is not rebuilt. */
public class AdError {
}
