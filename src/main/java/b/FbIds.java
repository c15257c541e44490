/*
 * Holds the placement id that Main passes to the Audience Network interstitial.
 */
package b;

/**
 * The Audience Network placement id of the banners and the interstitial.
 */
public class FbIds {
    public static String placementId = "0000000000000000_PLACEMENT_ID";
}
