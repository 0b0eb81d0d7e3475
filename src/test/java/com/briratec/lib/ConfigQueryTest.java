/*
 * Drives the processor through init, config, pay and query against the test PayServer, checking
 * what reaches the app handler by code: 100 product data, 102 payment result, 103 query result,
 * 104 failed or cancelled payment, 108 error.
 */
package com.briratec.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Message;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.briratec.data.JFailedOrderInfo;
import com.briratec.data.JProductViewData;
import com.briratec.data.JRechargeCard;

import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class ConfigQueryTest extends PayTestBase
{
    @Test
    public void initLogsDeviceSimAndManifestValues()
    {
        TelephonyManager telephony = (TelephonyManager)activity
            .getSystemService(Context.TELEPHONY_SERVICE);
        // Slot 0 absent and slot 1 ready, so the processor picks SIM2 and logs simSlot = 2.
        shadowOf(telephony).setSimState(0, TelephonyManager.SIM_STATE_ABSENT);
        shadowOf(telephony).setSimState(1, TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setImei(1, "860000000000002");
        shadowOf(telephony).setSubscriberId("460001234567890");
        shadowOf(telephony).setSimOperatorName("CMCC");
        shadowOf(SmsManager.getDefault()).setSmscAddressPermission(true);
        shadowOf(SmsManager.getDefault()).setSmscAddress("+8613800100500");
        // Logs from the init in setUp are cleared so only this init's lines are checked.
        ShadowLog.clear();
        processor.init(productData, activity, processor.uiHandler);
        
        String log = ShadowLog.getLogsForTag("wiwi").stream()
            .map(item -> item.msg).collect(Collectors.joining("\n"));
        assertTrue(log, log.contains("cpid = 1001,appid = 2001,channelId = "
            + "3001,appVersionCode = 4"));
        assertTrue(log, log.contains("imei = 860000000000002,imsi = "
            + "460001234567890"));
        assertTrue(log, log.contains("simType = CMCC,"));
        assertTrue(log, log.contains("smsCnt = +8613800100500,simSlot = 2"));
        // The guid is read back from the stored preference, so the check holds whether it was
        // created now or in setUp.
        assertTrue(log, log.contains("guid = " + activity.getSharedPreferences(
            "wiwi_data", Context.MODE_PRIVATE).getString("guid", null)));
    }
    
    @Test
    public void configGivesGoodsInfoAndKeepsHint() throws Exception
    {
        // The hint from the server is expected under channelHint in the same preferences that hold
        // the guid.
        server.channelHint = "本次将扣费9元。";
        processor.config();
        JProductViewData viewData = (JProductViewData)await(100).obj;
        // Goods 1 x3 and goods 2 x1 from setUp produce this name and an amount of 900.
        assertEquals("金币X3 钻石X1 ", viewData.goodsName);
        assertEquals(900, viewData.amount);
        assertEquals("400-000-0000", viewData.serviceTel);
        assertArrayEquals(new int[] {1, 2, 3, 4, 8}, viewData.payTypeArray);
        assertEquals("本次将扣费9元。", activity.getSharedPreferences(
            "wiwi_data", Context.MODE_PRIVATE).getString("channelHint", null));
    }
    
    @Test
    public void configFailuresGiveError() throws Exception
    {
        // Goods id 9 is unknown to the server, giving its error reply; after stop the connection
        // itself fails.
        productData.goodsIds = new int[] {9};
        processor.config();
        assertEquals("服务器异常。", await(108).obj);
        server.stop();
        processor.config();
        assertEquals("网络连接失败。", await(108).obj);
    }
    
    @Test
    public void queryGivesOrderState() throws Exception
    {
        processor.config();
        await(100);
        // cardResult 1 makes the card payment succeed, and the success message carries the order
        // id in obj.
        server.cardResult = 1;
        JRechargeCard card = new JRechargeCard();
        card.cardNo = "1234567890";
        card.cardPassword = "0000";
        processor.setCardData(card);
        processor.pay(3);
        Message paid = await(102);
        assertEquals(1, paid.arg1);
        processor.query((String)paid.obj);
        Message result = await(103);
        // The query reply puts payResult in arg1 and payTypeCode in arg2: 1 matches the earlier
        // payment result and 3 the card pay type.
        assertEquals(1, result.arg1);
        assertEquals(3, result.arg2);
        assertTrue(((String)result.obj).contains((String)paid.obj));
        // An order id the server does not know comes back with payResult -1.
        processor.query("S9-9");
        assertEquals(-1, await(103).arg1);
    }
    
    @Test
    public void commitWithoutServerFails() throws Exception
    {
        processor.config();
        await(100);
        server.stop();
        processor.pay(2);
        Message failed = await(104);
        // A commit that cannot reach the server arrives as 104 with status 0 and never as a 102
        // result.
        assertEquals(0, failed.arg1);
        assertEquals("网络连接失败。", ((JFailedOrderInfo)failed.obj).errorMsg);
        assertFalse(messages.stream().anyMatch(msg -> msg.what == 102));
    }
}
