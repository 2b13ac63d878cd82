// Stand-in for the Facebook Audience Network SDK's Ad: an ad SDK stand-in that loads nothing.
package com.facebook.ads;

public interface Ad {
}
