/*
 * Plain holder for one goods item: id, unit price, quantity and name.
 */
package com.briratec.data;

public class JGoods
{
    public int id, price, quantity;
    public String name;
}
