/*
 * Recharge card number, password, face value and card type for card payment.
 */
package com.briratec.data;

public class JRechargeCard
{
    public String cardNo, cardPassword;
    public int faceValue, cardType;
}
