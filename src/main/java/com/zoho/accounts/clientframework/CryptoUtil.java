/*
 * Holds the crypto helpers behind the login flow: RSA decryption with a private key kept in shared
 * preferences, AES encryption with a key from a native library, and creation of the RSA key pair.
 * ensureKeyPair must have stored both keys before decryptWithPrivateKey can succeed, because the
 * private key is read back from the same preferences file it writes. The static block loads the
 * native library when the class initializes, which must happen before getkey can be called. Most
 * failures surface differently: decryption throws, encryption returns null, and preference writes
 * are swallowed.
 */
package com.zoho.accounts.clientframework;

import android.content.Context;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class CryptoUtil {

    /**
     * Implemented in the native library loaded by the static block; it returns the string whose
     * bytes become the AES key.
     */
    private static native String getkey();

    static {
        zero = 0;
        // If loading throws, class initialization fails, and every later use of CryptoUtil fails
        // as well.
        System.loadLibrary("native-clientportal-lib");
    }

    // Not a compile-time constant, so reading it loads the native library
    public static final int zero;


    /**
     * The private key must be PKCS#8 bytes stored as URL-safe, unwrapped Base64, which is what
     * ensureKeyPair writes. The ciphertext, by contrast, is decoded as standard Base64. Every
     * failure propagates to the caller as an exception.
     */
    public static String decryptWithPrivateKey(Context mContext, String base64EncryptedText) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String base64PrivateKey = PrefHelper.getPref(mContext, "privatekey");
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(base64PrivateKey,Base64.URL_SAFE+Base64.NO_WRAP));
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PrivateKey privateKey = keyFactory.generatePrivate(keySpec);
        // The cipher comes from whatever provider is registered under the name "BC"; with PKCS#1
        // v1.5 padding a 2048-bit key decrypts one block of at most 245 plaintext bytes.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding",Security.getProvider("BC"));
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        byte[] decryptedBytes = cipher.doFinal(Base64.decode(base64EncryptedText, Base64.NO_WRAP));
        // No charset is given, so the platform default is used, which is UTF-8 on Android.
        return new String(decryptedBytes);
    }

    /**
     * Any exception, from key setup through encryption, is caught, and the method then returns
     * null instead of ciphertext.
     */
    public static String encryptWithAes(Context mContext, String data) {
        try {
            String key = CryptoUtil.getkey();
            byte[] keyBytes= key.getBytes();
            // AES accepts only 16, 24 or 32 key bytes; any other length makes cipher.init throw,
            // and the method returns null.
            SecretKeySpec aesKey = new SecretKeySpec(keyBytes, "AES");
            String clientId=null;
            String iamClientId= IAMClientSDKImpl.getInstance(mContext).clientId;
            if (iamClientId != null) {
                try {
                    // URL-encoding can lengthen the id, for example "a b" becomes "a+b" and "@"
                    // becomes "%40", so the IV depends on the encoded form.
                    clientId = URLEncoder.encode(iamClientId, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
            }
            // The IV is the first 16 characters of the encoded client id. A null id or one shorter
            // than 16 characters makes substring throw, so the method returns null.
            String iv=clientId.substring(0,16);
            byte[] ivBytes= iv.getBytes();
            IvParameterSpec ivParams = new IvParameterSpec(ivBytes);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE,aesKey, ivParams);
            // PKCS5 padding rounds up to whole 16-byte blocks. For example, 20 bytes of input give
            // 32 bytes of ciphertext, which become 44 Base64 characters.
            byte[] encryptedBytes = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            String encryptedBase64 = Base64.encodeToString(encryptedBytes, Base64.URL_SAFE+Base64.NO_WRAP);

            return encryptedBase64;
        } catch (Exception e) {
            return null;
        }
    }



    /**
     * Generates a 2048-bit RSA pair only when either stored key is missing. If only one is
     * missing, both are regenerated, so the stored public and private keys always come from the
     * same pair.
     */
    public static void ensureKeyPair(Context mContext) throws NoSuchAlgorithmException {
        if (PrefHelper.getPref(mContext, "publickey") == null || PrefHelper.getPref(mContext, "privatekey") == null) {

            String algorithm = "RSA";
            int keySize = 2048;
            int base64Mode = Base64.URL_SAFE + Base64.NO_WRAP;
            KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm);
            generator.initialize(keySize);
            KeyPair keyPair = generator.generateKeyPair();

            // getEncoded yields X.509 bytes for the public key and PKCS#8 bytes for the private
            // key; decryptWithPrivateKey relies on the PKCS#8 form.
            String publicKey = Base64.encodeToString(
                    keyPair.getPublic().getEncoded(), base64Mode);
            String privateKey = Base64.encodeToString(
                    keyPair.getPrivate().getEncoded(), base64Mode);

            try {
                // This is the same file PrefHelper.getPref reads. apply() updates the in-memory
                // preferences at once and writes to disk later.
                mContext.getSharedPreferences("iam-internal-client-portal-oauthlib.properties", Context.MODE_PRIVATE)
                        .edit().putString("publickey", publicKey).apply();
            } catch (Exception ignored) {
            }

            try {
                mContext.getSharedPreferences("iam-internal-client-portal-oauthlib.properties", Context.MODE_PRIVATE)
                        .edit().putString("privatekey", privateKey).apply();
            } catch (Exception ignored) {
            }
        }
    }



}
