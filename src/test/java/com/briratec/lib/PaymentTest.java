/*
 * Payment flow tests per pay type: operator billing with and without confirmation, UnionPay,
 * Alipay outcomes and recharge card errors, each checked through the codes and texts that reach
 * the app handler.
 */
package com.briratec.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.DeadObjectException;
import android.os.Message;

import com.alipay.AliPay;
import com.briratec.data.JFailedOrderInfo;
import com.briratec.data.JRechargeCard;
import com.briratec.util.Base64;
import com.martd.common.MiddlewareDefinition;
import com.unionpay.UnionPay;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class PaymentTest extends PayTestBase
{
    private AlertDialog confirmDialog() throws Exception
    {
        // Pay mode 1 makes config end with code 101 and a confirmation dialog.
        server.priPayMode = 1;
        processor.config();
        await(101);
        return ShadowAlertDialog.getLatestAlertDialog();
    }
    
    private Message payAfterConfig(int payType, int what) throws Exception
    {
        processor.config();
        await(100);
        processor.pay(payType);
        return await(what);
    }
    
    private String failure(Message msg)
    {
        // Failed payment results have arg1 -1 and carry a JFailedOrderInfo whose message is
        // returned.
        assertEquals(-1, msg.arg1);
        return ((JFailedOrderInfo)msg.obj).errorMsg;
    }
    
    @Test
    public void operatorBillingConfirmPays() throws Exception
    {
        AlertDialog dialog = confirmDialog();
        assertEquals("使用话费支付，本次将扣费9元。", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A progress dialog stays up while the payment runs and is closed once 102 arrives.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Message paid = await(102);
        assertEquals(1, paid.arg1);
        // The billing middleware receives base64 of the order id with "|9" appended.
        assertEquals(paid.obj + "|9", new String(Base64.decode(
            MiddlewareDefinition.lastProp)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
    
    @Test
    public void operatorBillingPayModeTwoPaysAtOnce() throws Exception
    {
        // Pay mode 2 pays right after config, with no confirmation and no progress dialog left
        // open.
        server.priPayMode = 2;
        processor.config();
        await(101);
        assertEquals(1, await(102).arg1);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
    
    @Test
    public void confirmCancelAndFailedCommitTellTheApp() throws Exception
    {
        confirmDialog().getButton(DialogInterface.BUTTON_NEGATIVE)
            .performClick();
        Message cancelled = await(104);
        // A cancel reports status 3 and the cancellation text.
        assertEquals(3, cancelled.arg1);
        assertEquals("交易已被取消！",
            ((JFailedOrderInfo)cancelled.obj).errorMsg);
        
        // Goods 3 and 2 change the price in the dialog text to 10.5; a stopped server then makes
        // the confirmed commit fail, also with status 3.
        productData.goodsIds = new int[] {3, 2};
        AlertDialog dialog = confirmDialog();
        assertEquals("使用话费支付，本次将扣费10.5元。", shadowOf(dialog).getMessage());
        server.stop();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(3, await(104).arg1);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
    
    @Test
    public void unionPayGetsTheOrder() throws Exception
    {
        payAfterConfig(1, 101);
        // UnionPay receives the order id with "-1" appended.
        assertEquals(processor.getOrderId() + "-1", UnionPay.lastOrderId);
    }
    
    @Test
    public void alipaySignedSuccess() throws Exception
    {
        AliPay.status = "9000";
        // A result signed with the server's alipay key passes the check; the merchant key below
        // does not and gives the tampering text.
        AliPay.key = server.alipay.getPrivate();
        Message paid = payAfterConfig(2, 102);
        assertEquals(1, paid.arg1);
        assertEquals(processor.getOrderId(), paid.obj);
    }
    
    @Test
    public void alipayFailures() throws Exception
    {
        AliPay.status = "9000";
        AliPay.key = server.merchant.getPrivate();
        assertEquals("支付失败！您的订单信息已被非法篡改。",
            failure(payAfterConfig(2, 102)));
        AliPay.key = null;
        // Status 6001 and a thrown NullPointerException both read as cancelled, while another code
        // such as 4000 is shown in the text.
        AliPay.status = "6001";
        assertEquals("交易已被取消！", failure(payAfterConfig(2, 102)));
        AliPay.status = "4000";
        assertEquals("支付失败！交易状态码：4000", failure(payAfterConfig(2, 102)));
        AliPay.error = new NullPointerException();
        assertEquals("交易已被取消！", failure(payAfterConfig(2, 102)));
        // An empty partner from the server yields the configuration error as 104 instead of a
        // payment result.
        server.partner = "";
        assertEquals("支付宝配置出错！请选择其他支付方式！", payAfterConfig(2, 104).obj);
    }
    
    @Test
    public void alipayDeadObjectQueriesTheServer() throws Exception
    {
        // A DeadObjectException from AliPay makes the processor query the server (code 112), which
        // then reports a plain failure.
        AliPay.error = new DeadObjectException();
        payAfterConfig(2, 112);
        assertEquals("支付失败！", failure(await(102)));
    }
    
    @Test
    public void rechargeCardFailures() throws Exception
    {
        JRechargeCard card = new JRechargeCard();
        // An empty card fails with the wrong-number text; server codes 107 and 908 give the
        // balance and generic texts.
        processor.setCardData(card);
        assertEquals("支付失败！卡号或密码不正确。", failure(payAfterConfig(3, 102)));
        card.cardNo = "1234567890";
        card.cardPassword = "0000";
        server.cardRspCode = 107;
        processor.pay(3);
        assertEquals("支付失败！卡内余额不足。", failure(await(102)));
        server.cardRspCode = 908;
        processor.pay(3);
        assertEquals("支付失败！", failure(await(102)));
        // After a card failure the order id is cleared and no new product data message appears.
        idleUntil(() -> processor.getOrderId() == null);
        assertFalse(messages.stream().anyMatch(msg -> msg.what == 100));
    }
}
