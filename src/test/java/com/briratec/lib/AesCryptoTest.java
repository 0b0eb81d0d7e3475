/*
 * Encrypts with a 16-byte key and checks that decryption restores the text, including non-ASCII
 * characters and separators.
 */
package com.briratec.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class AesCryptoTest
{
    private static final byte[] KEY = "0123456789abcdef".getBytes();
    
    @Test
    public void roundTripAndWrongKey()
    {
        String cipher = AesCrypto.encrypt("订单 S1-1|9", KEY);
        assertEquals("订单 S1-1|9", AesCrypto.decrypt(cipher, KEY));
        // A wrong key may either give different text or fail on padding; both pass, while any
        // other exception fails the test.
        try
        {
            assertNotEquals("订单 S1-1|9", AesCrypto.decrypt(cipher,
                "fedcba9876543210".getBytes()));
        }
        catch (Exception e)
        {
            assertEquals("javax.crypto.BadPaddingException",
                e.getClass().getName());
        }
    }
}
