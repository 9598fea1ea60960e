// Stand-in for the devtodev receipt statuses, written for this project's calls.
package com.devtodev.analytics.external.anticheat;

public enum DTDReceiptStatus {
    ReceiptValid,
    ReceiptNotValid
}
