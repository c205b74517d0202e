// Stand-in for the ReYun tracking SDK (not served by Maven Central), written for this build: only
// the debug switch the SDK sets.
package com.reyun.tracking.common;

public class ReYunConst {
    public static boolean DebugMode;
}
