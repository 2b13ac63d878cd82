// Stand-in for the Facebook Audience Network SDK's AdError: an ad SDK stand-in that loads nothing.
package com.facebook.ads;

public class AdError {
}
