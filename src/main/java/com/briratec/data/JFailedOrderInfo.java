/*
 * Plain holder for a failed order: its id, message and status code.
 */
package com.briratec.data;

public class JFailedOrderInfo
{
    public String orderId, errorMsg;
    public int orderStatus;
}
