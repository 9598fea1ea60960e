// Stand-in for the devtodev anti-cheat payment check, written for this project's calls.
package com.devtodev.analytics.external.anticheat;

import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

/**
 * Checks a store receipt's SHA1withRSA signature against the Base64 X.509 RSA public key it is
 * given. A missing, empty or unusable key, receipt or signature is answered ReceiptNotValid; no
 * key is ever made up. Every answer is kept in {@link #answers}; the callback runs on the main
 * looper.
 */
public final class DTDAntiCheat {

    public static final DTDAntiCheat INSTANCE = new DTDAntiCheat();

    public final List<DTDReceiptStatus> answers = Collections.synchronizedList(new ArrayList<>());

    private DTDAntiCheat() {}

    public void verifyPayment(String receipt, String signature, String publicKey,
                              Function<DTDVerifyResponse, Void> callback) {
        final DTDReceiptStatus status = signatureMatches(receipt, signature, publicKey)
                ? DTDReceiptStatus.ReceiptValid
                : DTDReceiptStatus.ReceiptNotValid;
        answers.add(status);
        new Handler(Looper.getMainLooper()).post(() -> callback.apply(new DTDVerifyResponse(status)));
    }

    private static boolean signatureMatches(String receipt, String signature, String publicKey) {
        if (isEmpty(receipt) || isEmpty(signature) || isEmpty(publicKey)) {
            return false;
        }
        try {
            byte[] keyBytes = Base64.getDecoder().decode(publicKey.replaceAll("\\s", ""));
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(receipt.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.getDecoder().decode(signature.replaceAll("\\s", "")));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }
}
