// Stands in for the app's native library behind AppJNI.getMd5, which Robolectric cannot load (it
// turns native methods into no-ops): the digest is computed here in Java.
package device;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import vn.syvira.tevi.jni.AppJNI;

@Implements(AppJNI.class)
public class ShadowAppJNI {

    /**
     * The lowercase hex MD5 digest of privateKey followed by queryStr, in UTF-8.
     */
    @Implementation
    protected static String getMd5(String privateKey, String queryStr) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((privateKey + queryStr).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
