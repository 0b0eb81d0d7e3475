/*
 * Values for the payment screen, including the offered pay type codes.
 */
package com.briratec.data;

public class JProductViewData
{
    public int amount, balance;
    public String serviceTel, notice, goodsName;
    public int[] payTypeArray;
}
