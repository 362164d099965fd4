// Stand-in for Supersonic's error report.
package com.supersonic.mediationsdk.logger;

public class SupersonicError {
}
