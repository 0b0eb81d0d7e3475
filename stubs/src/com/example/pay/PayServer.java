/*
 * Stand-in for the pay server (an outside party): a small HTTP server on 127.0.0.1 that tests and the
 * example start. It prices the goods asked from a tiny goods table, makes sequence and order ids, offers
 * pay types, hands out Alipay keys from two RSA pairs that it makes, and keeps each order's state.
 * Billing answers are unpaid unless a test sets them (cardResult, cardRspCode, orders).
 */
package com.example.pay;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PayServer
{
    public static final int PORT = 18800;
    private static final String[] NAMES = {"金币", "钻石", "体力"};
    private static final int[] PRICES = {100, 600, 150}; // 分
    private static final int[] PAY_TYPES = {1, 2, 3, 4, 8};
    
    public final KeyPair merchant, alipay;
    // 订单号 -> {支付方式, 支付结果(1已支付)}
    public final Map<String, int[]> orders = new ConcurrentHashMap<>();
    public int priPayMode, cardResult, cardRspCode;
    public String channelHint = "", partner = "2088000000000001",
        seller = "seller@pay.example";
    private final HttpServer server;
    private int sequence;
    
    public PayServer() throws Exception
    {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        merchant = generator.generateKeyPair();
        alipay = generator.generateKeyPair();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/pay/", this::handle);
        server.start();
    }
    
    public void stop()
    {
        server.stop(0);
    }
    
    private void handle(HttpExchange exchange) throws java.io.IOException
    {
        String path = exchange.getRequestURI().getPath();
        JSONObject answer;
        try
        {
            answer = answer(path.substring(path.lastIndexOf('/') + 1),
                new JSONObject(new Scanner(exchange.getRequestBody(), "UTF-8")
                    .useDelimiter("\\A").next()));
        }
        catch (Exception e)
        {
            answer = new JSONObject(Collections.singletonMap("error",
                e.toString()));
        }
        byte[] body = answer.toString().getBytes("UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }
    
    private synchronized JSONObject answer(String action, JSONObject request)
        throws Exception
    {
        JSONObject answer = new JSONObject();
        switch (action)
        {
            case "prePay.do":
                JSONArray ids = request.getJSONArray("goodsIds");
                JSONArray quantities = request.getJSONArray("quantities");
                JSONArray goods = new JSONArray(), payTypes = new JSONArray();
                int amount = 0;
                for (int i = 0; i < ids.length(); i++)
                {
                    int id = ids.getInt(i);
                    goods.put(new JSONObject().put("goodsId", id)
                        .put("goodsName", NAMES[id - 1])
                        .put("price", PRICES[id - 1]));
                    amount += PRICES[id - 1] * quantities.getInt(i);
                }
                for (int payType : PAY_TYPES)
                {
                    payTypes.put(new JSONObject().put("payTypeCode", payType));
                }
                return answer.put("goodsList", goods).put("amount", amount)
                    .put("userId", request.getString("guid").hashCode() & 0xffff)
                    .put("balance", 0).put("serviceTel", "400-000-0000")
                    .put("notice", "").put("payTypeList", payTypes)
                    .put("sequenceId", "S" + ++sequence)
                    .put("priPayMode", priPayMode)
                    .put("channelHint", channelHint);
            case "commitOrder.do":
                int payType = request.getInt("payTypeCode");
                String orderId = request.getString("sequenceId") + "-"
                    + (orders.size() + 1);
                int[] order = {payType, 0};
                answer.put("payTypeCode", payType).put("orderId", orderId);
                if (payType == 2)
                {
                    answer.put("partner", partner).put("seller", seller)
                        .put("rsaPrivate", Base64.getEncoder().encodeToString(
                            merchant.getPrivate().getEncoded()))
                        .put("rsaAlipayPublic", Base64.getEncoder()
                            .encodeToString(alipay.getPublic().getEncoded()));
                }
                else if (payType == 3)
                {
                    boolean noCard = request.isNull("cardNo")
                        || request.isNull("cardPassword")
                        || request.getString("cardNo").isEmpty()
                        || request.getString("cardPassword").isEmpty();
                    order[1] = noCard ? 0 : cardResult;
                    answer.put("payResult", order[1]).put("szfRspCode",
                        noCard ? 104 : cardRspCode);
                }
                orders.put(orderId, order);
                return answer;
            default: // queryOrder.do, queryAlipay.do
                orderId = request.getString("orderId");
                order = orders.getOrDefault(orderId, new int[] {0, -1});
                return answer.put("orderId", orderId)
                    .put("payTypeCode", order[0]).put("payResult", order[1]);
        }
    }
}
