package com.huawei.hms.ml.scan;

/**
 * Stand-in for Huawei scan kit's code-type constants (the kit is not served by a public registry).
 */
public class HmsScanBase {
    public static final int QRCODE_SCAN_TYPE = 1;
}
