/*
 * Builds the JSON bodies for the payment server. Every request starts from the same four app
 * identification fields; order and card requests add the payment fields through order, and the
 * card request adds the card fields on top of those.
 */
package com.briratec.lib;

import com.briratec.data.JRechargeCard;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

// 生成发给支付服务器的JSON请求
public final class RequestBuilder
{
    private static Map<String, Object> base(String cpId, String appId,
        String channelId, int versionCode)
    {
        // A HashMap, so the key order in the produced JSON text is unspecified.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("cpId", cpId);
        map.put("appId", appId);
        map.put("channelId", channelId);
        map.put("versionCode", versionCode);
        return map;
    }
    
    public static String buildPayRequest(String guid, String cpId,
        String appId, String channelId, int[] goodsIds, int[] quantities,
        int versionCode, String userName, String privateInfo, String imsi,
        String imei, String smsCenter, String simType, String netType,
        String devOrderId)
    {
        Map<String, Object> map = base(cpId, appId, channelId, versionCode);
        map.put("guid", guid);
        // The arrays stay parallel: goodsIds {1, 2} with quantities {3, 1} means three of goods 1
        // and one of goods 2.
        map.put("goodsIds", goodsIds);
        map.put("quantities", quantities);
        map.put("userName", userName);
        map.put("privateInfo", privateInfo);
        map.put("imsi", imsi);
        map.put("imei", imei);
        map.put("smsCenter", smsCenter);
        map.put("simType", simType);
        map.put("netType", netType);
        map.put("devOrderId", devOrderId);
        return new JSONObject(map).toString();
    }
    
    public static String buildRechargeCardRequest(int payType, int amount,
        String cpId, String appId, String channelId, int versionCode,
        int userId, boolean useCardPayment, String sequenceId,
        JRechargeCard rechargeCard)
    {
        Map<String, Object> map = order(payType, amount, cpId, appId,
            channelId, versionCode, userId, useCardPayment, sequenceId);
        // A null card throws here; fields left unset are sent as their Java defaults.
        map.put("cardNo", rechargeCard.cardNo);
        map.put("cardPassword", rechargeCard.cardPassword);
        map.put("faceValue", rechargeCard.faceValue);
        map.put("cardType", rechargeCard.cardType);
        return new JSONObject(map).toString();
    }
    
    public static String buildOrderRequest(int payType, int amount,
        String cpId, String appId, String channelId, int versionCode,
        int userId, boolean useCardPayment, String sequenceId)
    {
        // Same fields as the card request without card data: the four base fields plus
        // payTypeCode, amount, userId, useCardPayment and sequenceId.
        return new JSONObject(order(payType, amount, cpId, appId, channelId,
            versionCode, userId, useCardPayment, sequenceId)).toString();
    }
    
    private static Map<String, Object> order(int payType, int amount,
        String cpId, String appId, String channelId, int versionCode,
        int userId, boolean useCardPayment, String sequenceId)
    {
        Map<String, Object> map = base(cpId, appId, channelId, versionCode);
        // The pay type goes out under payTypeCode, the same key PayManager reads from query
        // replies.
        map.put("payTypeCode", payType);
        map.put("amount", amount);
        map.put("userId", userId);
        map.put("useCardPayment", useCardPayment);
        map.put("sequenceId", sequenceId);
        return map;
    }
    
    public static String buildOrderQueryRequest(String cpId, String appId,
        String channelId, int versionCode, String orderId)
    {
        Map<String, Object> map = base(cpId, appId, channelId, versionCode);
        // A query body holds five keys: the four base fields and the order id.
        map.put("orderId", orderId);
        return new JSONObject(map).toString();
    }
}
