// Stand-in for Supersonic's reward placement.
package com.supersonic.mediationsdk.model;

public class Placement {
}
