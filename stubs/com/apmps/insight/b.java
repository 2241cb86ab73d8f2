// Stand-in for the crash monitor's crash type (scrambled name), which can't be had.
package com.apmps.insight;

public enum b {
    JAVA, NATIVE, CUSTOM
}
