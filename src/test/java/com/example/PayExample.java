/*
 * Runs a payment processor through config, a card payment and an order query, blocking on numbered
 * messages between steps, and logs every message before handing it to the base class.
 */
package com.example;

import android.os.Message;

import com.briratec.data.JProductViewData;
import com.briratec.data.JRechargeCard;
import com.briratec.lib.PayTestBase;

import org.junit.Test;

// README的示例：应用一方对着替身服务器调用init、config、pay、query，打印收到的每条消息。
// 运行：mvn test -Dtest=PayExample
public class PayExample extends PayTestBase
{
    @Override
    protected void onMessage(Message msg)
    {
        // Product view payloads are condensed to goods name and amount; any other payload prints
        // unchanged.
        Object obj = msg.obj instanceof JProductViewData
            ? ((JProductViewData)msg.obj).goodsName + "共"
                + ((JProductViewData)msg.obj).amount + "分" : msg.obj;
        System.out.println("message " + msg.what + " arg1=" + msg.arg1
            + " arg2=" + msg.arg2 + " obj=" + obj);
        // Passing the message on keeps the base class's own handling of it.
        super.onMessage(msg);
    }
    
    @Test
    public void example() throws Exception
    {
        processor.config();
        await(100);
        server.cardResult = 1; // 替身服务器：这张卡付款成功
        JRechargeCard card = new JRechargeCard();
        card.cardNo = "1234567890";
        card.cardPassword = "0000";
        card.faceValue = 10;
        processor.setCardData(card);
        // 3 is the code the server's card branch handles, so a non-empty card number and password
        // with cardResult 1 store the order as paid.
        processor.pay(3);
        // Message 102 carries the order id as its obj.
        processor.query((String)await(102).obj);
        await(103);
    }
}
