/*
 * Parallel arrays of goods ids and quantities, plus private info and order id.
 */
package com.briratec.data;

public class JProductData
{
    public int[] goodsIds, quantities;
    public String privateInfo, devOrderId;
}
