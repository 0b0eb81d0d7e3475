/*
 * Plain holder for an order: its goods, amount, user, pay type and identifiers.
 */
package com.briratec.data;

import java.util.List;

public class JGoodsOrder
{
    public List<JGoods> goodsList;
    public int amount, userId, payType;
    public String dOrderId, orderId;
}
