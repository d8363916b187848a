/*
 * Returns the MD5 of a string as 32 lowercase hex characters, or an empty string if MD5 is
 * unavailable.
 */
package tr.com.pelvedor.mobilesecurity.applocker.settings;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    public static String md5(String str) {
        byte[] digest = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so non-ASCII input can hash
            // differently under another default.
            md.update(str.getBytes());
            digest = md.digest();
            StringBuffer hexString = new StringBuffer();
            for (byte aDigest : digest) {
                // Masking with 0xFF turns a negative byte into 0..255 so %02x writes two digits,
                // e.g. -1 becomes "ff".
                hexString.append(String.format("%02x", 0xFF & aDigest));
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
}
