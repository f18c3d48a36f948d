/*
 * Encrypts and decrypts strings with Triple DES in CBC mode with PKCS5 padding, producing and
 * taking Base64 text without line breaks. Both methods derive the same 24-byte key from the
 * 16-byte MD5 digest of a fixed string, so the third DES key equals the first. The IV is eight
 * zero bytes in both directions, so the same plain text always gives the same cipher text.
 */
package com.fenrano.fenrano.mapping;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class TripleDesCipher {
    private Context context;

    public TripleDesCipher(Context context)
    {
        this.context = context;
    }

    public String encrypt(String plainText) throws Exception {
        // Arrays.copyOf pads the 16 digest bytes to 24 with zeros, and the loop then overwrites
        // those 8 bytes.
        byte[] keyArray = Arrays.copyOf(MessageDigest.getInstance("md5").digest("YOUR_SECRET_KEY".getBytes("utf-8")), 24);
        // fill the last 8 key bytes with the first 8 digest bytes
        int j = 16;
        for (int i = 0; i < 8;) {
            keyArray[j] = keyArray[i];
            i++;
            j++;
        }

        SecretKeySpec secretKey = new SecretKeySpec(keyArray, "DESede");

        IvParameterSpec ivParams = new IvParameterSpec(new byte[8]);
        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParams);
        byte[] encryptedBytes = cipher.doFinal(plainText.getBytes("utf-8"));

        return Base64.encodeToString(encryptedBytes, Base64.NO_WRAP);
    }

    public String decrypt(String encodedText)throws Exception {


        byte[] keyArray = Arrays.copyOf(MessageDigest.getInstance("md5").digest("YOUR_SECRET_KEY".getBytes("utf-8")), 24);

        // fill the last 8 key bytes with the first 8 digest bytes
        int j = 16;
        for (int i = 0; i < 8;) {
            keyArray[j] = keyArray[i];
            i++;
            j++;
        }

        SecretKeySpec secretKey = new SecretKeySpec(keyArray, "DESede");

        IvParameterSpec ivParams = new IvParameterSpec(new byte[8]);
        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParams);
        // The Base64 text is decoded before decryption; a wrong key or altered input makes doFinal
        // throw, typically on padding.
        byte[] decryptedBytes = cipher.doFinal(Base64.decode(encodedText,Base64.NO_WRAP));
        return new String(decryptedBytes, "UTF-8");
    }
}
