/*
 * Builds random IDs from the 36 digits and lowercase letters with a shared SecureRandom; getId
 * gives 12 characters and getId8 gives 8, both through randomNanoId, which masks random bytes and
 * rejects out-of-range values.
 */
package cn.ms.util;

import java.security.SecureRandom;
import java.util.Random;

/**
 * 用于生成唯一ID
 */
public final class NanoIdUtil {
    private static final int DEFAULT_SIZE = 12;

    private static final SecureRandom DEFAULT_NUMBER_GENERATOR = new SecureRandom();

    private static final char[] DEFAULT_ALPHABET = "0123456789abcdefghijklmnopqrstuvwxyz".toCharArray();

    /**
     * 返回12位随机ID
     * @return
     */
    public static String getId(){
        return randomNanoId(DEFAULT_NUMBER_GENERATOR, DEFAULT_ALPHABET, DEFAULT_SIZE);
    }

    /**
     * 返回8位随机ID
     * @return
     */
    public static String getId8(){
        return randomNanoId(DEFAULT_NUMBER_GENERATOR, DEFAULT_ALPHABET, 8);
    }

    private static String randomNanoId(Random random, char[] alphabet, int size) {
        if (random == null) {
            throw new IllegalArgumentException("random cannot be null.");
        }
        if (alphabet == null) {
            throw new IllegalArgumentException("alphabet cannot be null.");
        }
        if (alphabet.length == 0 || alphabet.length >= 256) {
            throw new IllegalArgumentException("alphabet must contain between 1 and 255 symbols.");
        }
        if (size <= 0) {
            throw new IllegalArgumentException("size must be greater than zero.");
        }
        // mask is the smallest all-ones bit mask covering the highest index: for 36 symbols
        // floor(log2 35) = 5, so (2 << 5) - 1 = 63.
        int mask = (2 << (int) Math.floor(Math.log(alphabet.length - 1) / Math.log(2))) - 1;
        // step sizes each random batch to allow for rejected bytes: 1.6 × 63 × 12 / 36 = 33.6, so
        // 34 bytes for 12 characters and 23 for 8.
        int step = (int) Math.ceil(1.6 * mask * size / alphabet.length);

        StringBuilder idBuilder = new StringBuilder();
        while (true) {
            byte[] bytes = new byte[step];
            random.nextBytes(bytes);
            for (int i = 0; i < step; i++) {
                int alphabetIndex = bytes[i] & mask;
                // Masked values 36 to 63 are discarded rather than wrapped, so each symbol stays
                // equally likely; if a batch runs out before the ID is complete, the outer loop
                // draws another.
                if (alphabetIndex < alphabet.length) {
                    idBuilder.append(alphabet[alphabetIndex]);
                    if (idBuilder.length() == size) {
                        return idBuilder.toString();
                    }
                }
            }
        }
    }
}
