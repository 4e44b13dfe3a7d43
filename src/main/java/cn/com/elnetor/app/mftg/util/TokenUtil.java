/*
 * Produces a random hex salt and a token that joins the salt to a SHA-256 digest of salt and
 * password. isValid splits a token at its first colon and recomputes the token from the same
 * password to compare.
 */
package cn.com.elnetor.app.mftg.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Login tokens for password login: "salt:SHA-256(salt:password)" in hex.
 */
public class TokenUtil {

    public static String getSalt() {
        // 8 bytes give a 16-character hex salt, which never contains a colon.
        byte[] salt = new byte[8];
        new SecureRandom().nextBytes(salt);
        return hex(salt);
    }

    public static String generateToken(String password, String salt) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return salt + ":" + hex(digest.digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean isValid(String password, String token) {
        int colon = token == null ? -1 : token.indexOf(':');
        // colon > 0 rejects null, colon-free tokens and an empty salt; for "ab:..." the salt "ab"
        // is rehashed with the password and the whole string is compared.
        return colon > 0 && generateToken(password, token.substring(0, colon)).equals(token);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
