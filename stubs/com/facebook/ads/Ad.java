package com.facebook.ads;

/** Plain stand-in for the Facebook Audience Network's Ad: an ad service is not rebuilt. */
public interface Ad {
}
