/*
 * Adds no members of its own; all behaviour comes from RBFlurryActivity.
 */
package com.melviria;

public class RBUpsightActivity extends RBFlurryActivity {
}
