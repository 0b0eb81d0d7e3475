/*
 * Encrypts a string with AES in ECB mode with PKCS5 padding under a caller-supplied raw key and
 * returns Base64 text; decrypt reverses it. Both methods build a fresh Cipher on each call and
 * rethrow any failure unchecked through doThrow, so their trailing return null is never reached.
 */
package com.briratec.lib;

import com.briratec.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class AesCrypto
{
    private static Key newAesKey(byte[] key)
    {
        // SecretKeySpec accepts any length; a key that is not 16, 24 or 32 bytes fails later at
        // cipher.init, not here.
        return new SecretKeySpec(key, "AES");
    }
    
    public static String encrypt(String data, byte[] key)
    {
        try
        {
            // getBytes here and new String in decrypt both use the platform default charset, so
            // both ends must share it for text to round-trip.
            byte[] bytesData = data.getBytes();
            
            Key aesKey = newAesKey(key);
            
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, aesKey);
            
            byte[] cipherBytes = cipher.doFinal(bytesData);
            
            return Base64.encode(cipherBytes);
        }
        catch (Throwable t)
        {
            doThrow(t);
        }
        
        return null;
    }
    
    public static String decrypt(String base64, byte[] key)
    {
        try
        {
            byte[] cipherBytes = Base64.decode(base64);
            
            Key aesKey = newAesKey(key);
            
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, aesKey);
            
            byte[] result = cipher.doFinal(cipherBytes);
            
            return new String(result);
        }
        catch (Throwable t)
        {
            doThrow(t);
        }
        
        return null;
    }
    
    // 不声明受检异常而原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void doThrow(Throwable e) throws T 
    {
        throw (T)e;
    }
}
