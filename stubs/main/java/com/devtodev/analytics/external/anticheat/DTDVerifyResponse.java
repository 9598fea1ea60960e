// Stand-in for the devtodev payment verification answer, written for this project's calls.
package com.devtodev.analytics.external.anticheat;

public final class DTDVerifyResponse {

    private final DTDReceiptStatus receiptStatus;

    DTDVerifyResponse(DTDReceiptStatus receiptStatus) {
        this.receiptStatus = receiptStatus;
    }

    public DTDReceiptStatus getReceiptStatus() {
        return receiptStatus;
    }
}
