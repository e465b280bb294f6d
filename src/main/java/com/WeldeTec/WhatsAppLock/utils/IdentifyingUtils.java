package com.WeldeTec.WhatsAppLock.utils;

import java.security.SecureRandom;

/**
 * Makes the verification code mailed to the user for a password reset.
 */
public class IdentifyingUtils {

    private static final int CODE_LENGTH = 6;
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * A new code of six random digits; leading zeros are kept, for example "042917".
     */
    public static String generateCode() {
        StringBuilder code = new StringBuilder(CODE_LENGTH);
        for (int i = 0; i < CODE_LENGTH; i++) {
            code.append(RANDOM.nextInt(10));
        }
        return code.toString();
    }
}
