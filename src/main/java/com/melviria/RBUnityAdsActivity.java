/*
 * Adds no members of its own; all behaviour comes from RBAdColonyActivity.
 */
package com.melviria;

public class RBUnityAdsActivity extends RBAdColonyActivity {
}
