/*
 * Checks the signature on a payment result string with the public key that PayManager.startAliPay
 * stores in a static field before payment starts, so that field must be set before checkSign runs.
 */
package com.briratec.ali;

import com.briratec.util.Base64;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

// 用支付宝公钥验证支付宝返回结果的签名
public final class ResultChecker
{
    // 由PayManager.startAliPay填入服务器下发的rsaAlipayPublic
    public static String alipayPublicKey;
    
    private final String result;
    
    public ResultChecker(String result)
    {
        this.result = result;
    }
    
    // 0：结果未签名；1：验签失败；2：验签通过
    public int checkSign()
    {
        try
        {
            // The body is taken between "result={" and the last "}"; for content
            // a=1&b=2&sign_type="RSA"&sign="XYZ" the signed text is a=1&b=2 and the signature is
            // XYZ.
            String content = result.substring(
                result.indexOf("result={") + "result={".length(),
                result.lastIndexOf("}"));
            int signTypeIndex = content.indexOf("&sign_type=");
            if (signTypeIndex < 0)
            {
                return 0;
            }
            String sign = content.substring(content.indexOf("&sign=\"")
                + "&sign=\"".length(), content.lastIndexOf("\""));
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(Base64.decode(alipayPublicKey))));
            signature.update(content.substring(0, signTypeIndex).getBytes(
                "UTF-8"));
            return signature.verify(Base64.decode(sign)) ? 2 : 1;
        }
        catch (Exception e)
        {
            // Any parsing, decoding or crypto exception counts as a failed check rather than an
            // unsigned result.
            return 1;
        }
    }
}
