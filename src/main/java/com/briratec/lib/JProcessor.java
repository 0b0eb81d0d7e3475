/*
 * Drives one purchase from the device side: init gathers device, SIM and app identifiers, config
 * asks the server for goods and offered pay types, and pay commits an order for the chosen type.
 * PayManager performs the requests, and the PayListener methods here receive the replies and post
 * Messages to uiHandler. State shared across calls (goodsOrder, productViewData, sequenceId,
 * retrying and dialogShown) is filled by onPrePaySuccess. So init, then config and a successful
 * reply, must come before pay, getOrderId and the result callbacks.
 */
package com.briratec.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.martd.common.MiddlewareDefinition;
import com.briratec.ali.ResultChecker;
import com.briratec.config.JConfig;
import com.briratec.data.JFailedOrderInfo;
import com.briratec.data.JGoods;
import com.briratec.data.JGoodsOrder;
import com.briratec.data.JProductData;
import com.briratec.data.JProductViewData;
import com.briratec.data.JRechargeCard;
import com.briratec.manager.JInterface;
import com.briratec.resource.JResource;
import com.briratec.util.Base64;
import com.briratec.util.CommonUtil;
import com.briratec.util.LogUtil;
import com.briratec.util.net.Network;
import com.briratec.util.phone.DeviceInfo;
import com.briratec.util.phone.SimcardInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JProcessor implements PayListener, JInterface
{
    /**
     * Used for device queries, preferences, resources and dialogs; set only by init.
     */
    Activity activity;
    /**
     * Null until the first successful config reply; pay and every result callback read it.
     */
    JGoodsOrder goodsOrder;
    PayManager requester;
    
    /**
     * Receives each outcome as a Message; code 102 carries a final result, with arg1 1 for success
     * or -1 for failure and obj holding the order id or a JFailedOrderInfo.
     */
    Handler uiHandler;
    /**
     * Device and SIM snapshot taken once in init and sent with every config request.
     */
    private PayParams deviceSession;
    
    private JProductData productData;
    /**
     * Built from the config reply and posted as msg.obj; its goodsName becomes the order subject
     * for pay type 2.
     */
    private JProductViewData productViewData;    
    
    private String cpId, appId, channelId;
    private int versionCode;
    
    /**
     * Server-issued id from the config reply; sent with each order request, returned by getOrderId
     * for pay types 1 and 8, and sent in the payment status query.
     */
    private String sequenceId;
    
    /**
     * Passed unchanged into both order request builders.
     */
    private boolean useCardPayment = false;
    /**
     * Set only when a type-3 payment fails with response code 908, so that the follow-up config
     * reply or error is absorbed without a new dialog or UI message; onPrePaySuccess and onError
     * both clear it again.
     */
    private boolean retrying = false;
    /**
     * True when onPrePaySuccess opened the confirmation dialog or the auto-submit path; it later
     * decides whether a type-4 success or a failure closes the progress dialog.
     */
    private boolean dialogShown = false;
    
    /**
     * Non-null only between showProgress in the auto-submit path and dismissProgress.
     */
    Dialog progressDialog;
    
    /**
     * Read only when pay is called with type 3.
     */
    private JRechargeCard rechargeCard;
    
    // 初始化。填入productData、activity、uiHandler
    public void init(JProductData productData, Activity activity,
        Handler uiHandler)
    {
        this.activity = activity;
        this.productData = productData;
        this.uiHandler = uiHandler;
        // The requester is created here, so config, pay and query all need init to have run first.
        requester = new PayManager(new CallbackHandler(this), activity);
        
        deviceSession = new PayParams();
        deviceSession.isInit = true;
        
        deviceSession.guid = DeviceInfo.getDeviceGUID(activity);
        
        // One slot is chosen and used for every per-SIM read below, so IMEI, IMSI, operator and
        // SMS centre all describe the same card.
        SimcardInfo.SimSlot simSlot = SimcardInfo.choiceSimSlot(activity);
        deviceSession.imei = SimcardInfo.getImei(activity, simSlot);
        deviceSession.imsi = SimcardInfo.getImsi(activity, simSlot);
        // The operator info is looked up twice; a null result is stored as the literal text null,
        // not left unset.
        if (SimcardInfo.getSimOperatorInfo(activity, simSlot) != null)
        {
            deviceSession.simType = SimcardInfo.getSimOperatorInfo(activity,
                simSlot).mOperatorName;
        }
        else
        {
            deviceSession.simType = "null";
        }
        deviceSession.netType = Network.getMobileDataType(activity)
            .getName();
        deviceSession.smsCenter = SimcardInfo.getSmsCenter(activity, simSlot);
        // A missing SMS centre is replaced by the placeholder text unkown, spelled as the code has
        // it.
        if (deviceSession.smsCenter == null)
        {
            deviceSession.smsCenter = "unkown";
        }
        deviceSession.simSlot = simSlot.getSimSlotNum();
        
        // 从JConfig获取cp id、app id、渠道号和版本号
        cpId = JConfig.getCPID(activity);
        appId = JConfig.getAPPID(activity);
        channelId = JConfig.getChannelID(activity);
        versionCode = JConfig.getVersionCode(activity);
        
        LogUtil.i("cpid = " + cpId + ",appid = " + appId + ",channelId = "
            + channelId + ",appVersionCode = " + versionCode);
        LogUtil.i("isInit = " + deviceSession.isInit + ",guid = "
            + deviceSession.guid);
        LogUtil.i("imei = " + deviceSession.imei + ",imsi = "
            + deviceSession.imsi);
        LogUtil.i("simType = " + deviceSession.simType + ",netType = "
            + deviceSession.netType + ",smsCnt = " + deviceSession.smsCenter
            + ",simSlot = " + deviceSession.simSlot);
    }
    
    // 获取商品信息。在pay之前必须调用config方法，有返回后才能继续调用pay
    public void config()
    {
        // Goods ids, quantities and devOrderId come from productData. onPrePaySuccess later pairs
        // productData.quantities with the returned goods by index.
        String jsonMsg = RequestBuilder.buildPayRequest(deviceSession.guid,
            cpId, appId, channelId, productData.goodsIds,
            productData.quantities, versionCode, "", productData.privateInfo,
            deviceSession.imsi, deviceSession.imei, deviceSession.smsCenter,
            deviceSession.simType, deviceSession.netType,
            productData.devOrderId);
        requester.prePay(jsonMsg);
        LogUtil.d("config jsonMsg = " + jsonMsg);
    }
    
    // 提交订单
    public void pay(int payType)
    {
        String jsonMsg;
        
        // Recording payType on the order lets getOrderId choose which id to return; the builders
        // below also read goodsOrder, so a config reply must have succeeded first.
        if (goodsOrder != null)
        {
            goodsOrder.payType = payType;
        }
        
        // Only type 3 carries rechargeCard, which setCardData must have set; every other type uses
        // the plain order request. The commit reply is handled in onCommitSuccess.
        if (payType == 3)
        {
            jsonMsg = RequestBuilder.buildRechargeCardRequest(payType,
                goodsOrder.amount, cpId, appId, channelId, versionCode,
                goodsOrder.userId, useCardPayment, sequenceId,
                rechargeCard);
        }
        else
        {
            jsonMsg = RequestBuilder.buildOrderRequest(payType,
                goodsOrder.amount, cpId, appId, channelId, versionCode,
                goodsOrder.userId, useCardPayment, sequenceId);
        }
        
        requester.commitOrder(jsonMsg);
        LogUtil.d("pay jsonMsg = " + jsonMsg);
    }
    
    // 在调用pay(3)前调用这个方法，传入充值卡信息
    public void setCardData(JRechargeCard rechargeCard)
    {
        this.rechargeCard = rechargeCard;
    }
    
    // 返回当前版本号
    public int getVersion()
    {
        // A constant, independent of the app versionCode read from JConfig in init.
        return 4;
    }
    
    // 返回商品交易生成的订单id
    public String getOrderId()
    {
        // Example: after pay(1) or pay(8) this returns sequenceId; after pay(2) it returns
        // goodsOrder.orderId, which stays null until onCommitSuccess stores it. Before any
        // successful config it returns null.
        if (goodsOrder != null)
        {
            if (goodsOrder.payType == 1 || goodsOrder.payType == 8)
            {
                return sequenceId;
            }
            return goodsOrder.orderId;
        }
        return null;
    }
    
    // 根据传入的订单id查询订单
    public void query(String orderId)
    {
        // Needs only the identifiers from init, not a prior config reply.
        String jsonMsg = RequestBuilder.buildOrderQueryRequest(cpId, appId,
            channelId, versionCode, orderId);
        requester.queryOrder(jsonMsg);
        LogUtil.d("query jsonMsg = " + jsonMsg);
    }
    
    @Override
    public final void onPrePaySuccess(String message)
    {
        LogUtil.i("onGoodsInfoObtained jsonMsg = " + message);
        // msg starts as code 100 carrying the view data; it becomes 101 when a dialog or
        // auto-submit is started, and 108 on a parse failure.
        Message msg = uiHandler.obtainMessage();
        msg.what = 100;
        
        int payMode;
        String hint;
        try
        {
            // Any missing key or wrong type in the reply throws into the catch below, which
            // reports 108 and clears retrying.
            JSONObject jObj = new JSONObject(message);
            JSONArray jGoodsArray = jObj.getJSONArray("goodsList");
            int len = jGoodsArray.length();
            List<JGoods> goodsList = new ArrayList<JGoods>(len);
            for (int i = 0; i < len; i++)
            {
                JGoods goods = new JGoods();
                JSONObject jGoods = jGoodsArray.getJSONObject(i);
                goods.id = jGoods.getInt("goodsId");
                goods.name = jGoods.getString("goodsName");
                goods.price = jGoods.getInt("price");
                // Quantities are matched by position, so goods i gets productData.quantities[i]; a
                // reply listing more goods than were requested throws
                // ArrayIndexOutOfBoundsException, which the same catch handles.
                goods.quantity = productData.quantities[i];
                goodsList.add(goods);
                
                LogUtil.i("goods " + (i + 1) + " detail:id = " + goods.id
                    + ",name = "
                    + goods.name + ",price = " + goods.price + ",quantity = "
                    + goods.quantity);
            }
            
            // goodsOrder is replaced before the remaining keys are read, so a reply that fails
            // later still leaves this new order in place while 108 is reported.
            goodsOrder = new JGoodsOrder();
            goodsOrder.goodsList = goodsList;
            // amount is an integer in hundredths; BigDecimal.valueOf(amount, 2) below and amount /
            // 100.0 in onCommitSuccess both shift it two places.
            goodsOrder.amount = jObj.getInt("amount");
            goodsOrder.dOrderId = productData.devOrderId;
            goodsOrder.userId = jObj.getInt("userId");
            LogUtil.i("order: amount = " + goodsOrder.amount + ",dOrderId = "
                + goodsOrder.dOrderId + ",userId =" + goodsOrder.userId);
            productViewData = new JProductViewData();
            productViewData.amount = goodsOrder.amount;
            productViewData.balance = jObj.getInt("balance");
            productViewData.serviceTel = jObj.getString("serviceTel");
            productViewData.notice = jObj.getString("notice");
            productViewData.goodsName = "";
            for (int i = 0; i < len; i++)
            {
                // Each item adds name, X, quantity and a space. Example: Coin with quantity 3,
                // then Gem with 1, gives CoinX3 GemX1 with a trailing space.
                productViewData.goodsName += goodsList.get(i).name + "X"
                    + goodsList.get(i).quantity + " ";
            }
            
            JSONArray jPayTypeArray = jObj.getJSONArray("payTypeList");
            len = jPayTypeArray.length();
            // Keeps only the payTypeCode of each entry, in server order.
            productViewData.payTypeArray = new int[len];
            for (int i = 0; i < len; i++)
            {
                JSONObject jPayType = jPayTypeArray.getJSONObject(i);
                int payType = jPayType.getInt("payTypeCode");
                productViewData.payTypeArray[i] = payType;
            }
            sequenceId = jObj.getString("sequenceId");
            
            msg.obj = productViewData;
            
            payMode = jObj.getInt("priPayMode");
            hint = jObj.getString("channelHint");
            LogUtil.i("viewData = " + productViewData.toString() + ",mode = "
                + payMode + ",hint =" + hint);
            
            // 记录渠道提示到本地
            SharedPreferences.Editor editor = activity.getSharedPreferences(
                "wiwi_data", Context.MODE_PRIVATE).edit();
            editor.putString("channelHint", hint);
            editor.commit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            msg.what = 108;
            msg.obj = "服务器异常。";
            uiHandler.sendMessage(msg);
            retrying = false;
            return;
        }
        
        // 如果是重试，不弹窗口
        if (!retrying)
        {
            // 检查手机是否有sim卡，有卡才给提示
            boolean hasCard = false;
            // hasCard becomes true only if type 4 is offered and either SIM slot is ready; no
            // other offered type triggers the dialog or the auto-submit here.
            int payTypeLength = productViewData.payTypeArray.length;
            for (int i = 0; i < payTypeLength; i++)
            {
                if (productViewData.payTypeArray[i] == 4)
                {
                    if (SimcardInfo.isSimReady(activity, SimcardInfo.SimSlot.SIM1)
                        || SimcardInfo.isSimReady(activity, SimcardInfo.SimSlot.SIM2))
                    {
                        hasCard = true;
                    }
                }
            }
            
            // Cleared on every non-retry reply, so the flag from an earlier purchase does not
            // carry into this one.
            dialogShown = false;
            // 检查是否有sim卡，有卡才弹窗口
            if (hasCard)
            {
                // priPayMode 1 asks for confirmation first and 2 commits type 4 at once with a
                // progress dialog; any other mode, or no ready SIM, sends code 100 with the view
                // data.
                if (payMode == 1)
                {
                    // 弹出确认对话框
                    dialogShown = true;
                    // An empty hint is replaced by the wiwi_use_operator text plus the amount.
                    // Example: amount 150 gives 1.5元 and 600 gives 6元, after stripTrailingZeros
                    // and toPlainString.
                    if (hint == null || hint.length() <= 0)
                    {
                        hint = activity
                            .getString(JResource.string(activity,
                                "wiwi_use_operator"))
                            + BigDecimal.valueOf(goodsOrder.amount, 2)
                                .stripTrailingZeros().toPlainString() + "元。";
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                        activity);
                    builder.setTitle(JResource.string(activity, "wiwi_hint"));
                    builder.setMessage(hint);
                    // Confirm goes to SimNotReadyListener and cancel to CancelOrderListener, both
                    // given this processor; setCancelable(false) leaves those two buttons as the
                    // only way out.
                    builder.setPositiveButton(
                        JResource.string(activity, "wiwi_ensure"),
                        new SimNotReadyListener(this));
                    builder.setNegativeButton(
                        JResource.string(activity, "wiwi_cancel"),
                        new CancelOrderListener(this));
                    
                    builder.setCancelable(false);
                    builder.show();
                    msg.what = 101;
                }
                else if (payMode == 2)
                {
                    // 直接提交订单并显示进度
                    dialogShown = true;
                    // The progress dialog shown next is closed by dismissProgress, either from the
                    // type-4 success branch or from onPayFailed; both are gated on dialogShown.
                    pay(4);
                    progressDialog = showProgress();
                    msg.what = 101;
                }
            }
            // Only non-retry replies reach the UI; a successful retry just refreshes goodsOrder,
            // sequenceId and productViewData.
            uiHandler.sendMessage(msg);
        }
        retrying = false;
    }
    
    final void dismissProgress()
    {
        // Nulling the field after dismissing makes a second call do nothing.
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    
    final ProgressDialog showProgress()
    {
        // The caller stores the returned dialog in progressDialog; the user cannot cancel it, so
        // it stays until dismissProgress.
        ProgressDialog progress = new ProgressDialog(activity);
        progress.setMessage(activity
            .getString(JResource.string(activity, "wiwi_commit_order")));
        progress.setCancelable(false);
        progress.show();
        
        return progress;
    }
    
    @Override
    public final void onError(String message)
    {
        // A failure of the retry's config request is swallowed; otherwise the server text is
        // forwarded as 108. retrying is cleared either way.
        if (!retrying)
        {
            Message msg = uiHandler.obtainMessage();
            msg.what = 108;
            msg.obj = message;
            uiHandler.sendMessage(msg);
        }
        retrying = false;
    }
    
    @Override
    public final void onCommitSuccess(String message)
    {
        LogUtil.i("onOrderCommited jsonMsg = " + message);
        Message msg = uiHandler.obtainMessage();
        // Filled only on failure paths. orderId is stored on goodsOrder before the switch, so
        // getOrderId and later callbacks can use it.
        JFailedOrderInfo failedOrderInfo = new JFailedOrderInfo();
        try
        {
            JSONObject jObj = new JSONObject(message);
            int payType = jObj.getInt("payTypeCode");
            goodsOrder.orderId = jObj.getString("orderId");
            switch (payType)
            {
                case 1:
                case 8:
                    // 银联支付
                    requester.startUnionPay(goodsOrder.orderId);
                    msg.what = 101;
                    uiHandler.sendMessage(msg);
                    LogUtil.i("unipay orderId = " + goodsOrder.orderId);
                    break;
                case 2:
                    // 支付宝支付，partner、seller、rsaPrivate、rsaAlipayPublic由服务器返回
                    String partner = jObj.getString("partner");
                    String seller = jObj.getString("seller");
                    String rsaPrivate = jObj.getString("rsaPrivate");
                    String rsaAlipayPublic = jObj.getString("rsaAlipayPublic");
                    
                    // Only partner and seller are checked, and empty ones report 104. All four
                    // keys are read before the check, so a missing key goes to the catch instead.
                    if (CommonUtil.isStringEmpty(partner)
                        || CommonUtil.isStringEmpty(seller))
                    {
                        msg.what = 104;
                        msg.obj = "支付宝配置出错！请选择其他支付方式！";
                    }
                    else
                    {
                        String subject = productViewData.goodsName;
                        int amount = goodsOrder.amount;
                        String orderId = goodsOrder.orderId;
                        
                        // Example: amount 1999 is passed as price 19.99, which getOrderInfo writes
                        // as total_fee.
                        String orderInfo = getOrderInfo(subject,
                            "商品由示例支付提供", amount / 100.0, orderId, partner,
                            seller);
                        LogUtil.i("alipay orderInfo = " + orderInfo);
                        
                        requester.startAliPay(orderInfo, rsaPrivate,
                            rsaAlipayPublic);
                        msg.what = 101;
                    }
                    uiHandler.sendMessage(msg);
                    break;
                case 3:
                    // 充值卡支付
                    int result = jObj.getInt("payResult");
                    int szfRspCode = jObj.getInt("szfRspCode");
                    LogUtil.i("szf payResult = " + result);
                    msg.what = 102;
                    if (result == 1)
                    {
                        msg.arg1 = 1;
                        msg.obj = goodsOrder.orderId;
                    }
                    else
                    {
                        msg.arg1 = -1;
                        failedOrderInfo.orderId = goodsOrder.orderId;
                        failedOrderInfo.orderStatus = result;
                        failedOrderInfo.errorMsg = "支付失败！";
                        msg.obj = failedOrderInfo;
                        // Code 908 with result 0 starts a silent config retry through retrying;
                        // the 102 failure message is still sent below.
                        if (szfRspCode == 908 && result == 0)
                        {
                            // 重新获取商品信息
                            retrying = true;
                            config();
                        }
                        else if (szfRspCode == 107 && result == 0)
                        {
                            failedOrderInfo.errorMsg += "卡内余额不足。";
                        }
                        else if (szfRspCode == 104 && result == 0)
                        {
                            failedOrderInfo.errorMsg += "卡号或密码不正确。";
                        }
                    }
                    uiHandler.sendMessage(msg);
                    break;
                case 4:
                    // Integer division: amount 1999 gives 19, so origin becomes the orderId, a bar
                    // and 19. The propConsumeMarstd call sits inside the log string, so removing
                    // this log line would also drop that call.
                    String origin = goodsOrder.orderId + "|" + goodsOrder.amount
                        / 100;
                    String prop = Base64.encode(origin.getBytes());
                    
                    LogUtil.i("origin = " + origin + ",prop = " + prop
                        + ",consumeResult = "
                        + MiddlewareDefinition.propConsumeMarstd(activity, prop));
                    
                    // Type 4 reports success as 102 with arg1 1 without reading any other reply
                    // field.
                    msg.what = 102;
                    msg.arg1 = 1;
                    msg.obj = goodsOrder.orderId;
                    uiHandler.sendMessage(msg);
                    
                    // dismissProgress does nothing when the confirmation path set dialogShown
                    // without opening a progress dialog.
                    if (dialogShown)
                    {
                        dismissProgress();
                    }
                    break;
                // Any other pay type sends nothing to the UI.
                default:
                    break;
            }
        }
        catch (Exception e)
        {
            // Any parse failure becomes a 102 failure with status -1; if orderId was not read,
            // goodsOrder keeps the id from an earlier commit.
            msg.what = 102;
            msg.arg1 = -1;
            failedOrderInfo.orderId = goodsOrder.orderId;
            failedOrderInfo.orderStatus = -1;
            failedOrderInfo.errorMsg = "服务器异常。";
            msg.obj = failedOrderInfo;
            uiHandler.sendMessage(msg);
        }
    }
    
    @Override
    public final void onExtraResult(String result)
    {
        Message msg = uiHandler.obtainMessage();
        LogUtil.i("alipay result = " + result);
        JFailedOrderInfo failedOrderInfo = new JFailedOrderInfo();
        // Two exception class names can arrive as the result text: a NullPointerException name is
        // treated as user cancellation, and a DeadObjectException name switches to a server status
        // query.
        if (result.equalsIgnoreCase("java.lang.NullPointerException"))
        {
            msg.what = 102;
            msg.arg1 = -1;
            failedOrderInfo.orderId = goodsOrder.orderId;
            failedOrderInfo.orderStatus = 0;
            failedOrderInfo.errorMsg = "交易已被取消！";
            msg.obj = failedOrderInfo;
        }
        else if (result.equalsIgnoreCase("android.os.DeadObjectException"))
        {
            // 通过网络查询支付结果
            try
            {
                JSONObject queryData = new JSONObject();
                queryData.put("sequenceId", sequenceId);
                queryData.put("orderId", goodsOrder.orderId);
                // Code 112 marks the status query as started rather than giving a final result.
                msg.what = 112;
                requester.queryAlipay(queryData.toString());
                LogUtil.i("alipay queryData = " + queryData.toString());
            }
            catch (Exception e)
            {
                e.printStackTrace();
                msg.what = 102;
                msg.arg1 = -1;
                failedOrderInfo.orderId = goodsOrder.orderId;
                failedOrderInfo.orderStatus = -1;
                failedOrderInfo.errorMsg = "服务器异常。";
                msg.obj = failedOrderInfo;
            }
        }
        else
        {
            // 结果格式：resultStatus={状态码};memo=...
            try
            {
                // Example: for resultStatus={9000};memo={} the substring runs from just after the
                // opening brace to the index of };memo=, giving 9000. A result without the };memo=
                // marker makes substring throw into the catch, which reports a plain failure.
                int statusIndex = result.indexOf("resultStatus=");
                String resultStatus = result.substring(
                    "resultStatus={".length() + statusIndex,
                    result.indexOf("};memo="));
                
                ResultChecker resultChecker = new ResultChecker(result);
                // The signature check comes first: checkSign returning 1 overrides even status
                // 9000 and reports tampering.
                int retVal = resultChecker.checkSign();
                
                if (retVal == 1)
                {
                    msg.what = 102;
                    msg.arg1 = -1;
                    failedOrderInfo.orderId = goodsOrder.orderId;
                    failedOrderInfo.orderStatus = 0;
                    failedOrderInfo.errorMsg = "支付失败！您的订单信息已被非法篡改。";
                    msg.obj = failedOrderInfo;
                }
                else if (resultStatus.equals("9000"))
                {
                    msg.what = 102;
                    msg.arg1 = 1;
                    msg.obj = goodsOrder.orderId;
                }
                else if (resultStatus.equals("6001"))
                {
                    msg.what = 102;
                    msg.arg1 = -1;
                    failedOrderInfo.orderId = goodsOrder.orderId;
                    failedOrderInfo.orderStatus = 0;
                    failedOrderInfo.errorMsg = "交易已被取消！";
                    msg.obj = failedOrderInfo;
                }
                else
                {
                    msg.what = 102;
                    msg.arg1 = -1;
                    failedOrderInfo.orderId = goodsOrder.orderId;
                    failedOrderInfo.orderStatus = 0;
                    failedOrderInfo.errorMsg = "支付失败！交易状态码：" + resultStatus;
                    msg.obj = failedOrderInfo;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                msg.what = 102;
                msg.arg1 = -1;
                failedOrderInfo.orderId = goodsOrder.orderId;
                failedOrderInfo.orderStatus = 0;
                failedOrderInfo.errorMsg = "支付失败！";
                msg.obj = failedOrderInfo;
            }
        }
        
        // Every branch, including the query-started case, sends exactly one message here.
        uiHandler.sendMessage(msg);
    }
    
    @Override
    public final void onAlipayQuerySuccess(String message)
    {
        Message msg = uiHandler.obtainMessage();
        msg.what = 102;
        JFailedOrderInfo failedOrderInfo = new JFailedOrderInfo();
        try
        {
            JSONObject jObj = new JSONObject(message);
            // 1：已支付
            int payResult = jObj.getInt("payResult");
            if (payResult == 1)
            {
                msg.arg1 = 1;
                msg.obj = goodsOrder.orderId;
            }
            else
            {
                msg.arg1 = -1;
                failedOrderInfo.orderId = goodsOrder.orderId;
                failedOrderInfo.orderStatus = payResult;
                failedOrderInfo.errorMsg = "支付失败！";
                msg.obj = failedOrderInfo;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            msg.arg1 = -1;
            failedOrderInfo.orderId = goodsOrder.orderId;
            failedOrderInfo.orderStatus = -1;
            failedOrderInfo.errorMsg = "服务器异常。";
            msg.obj = failedOrderInfo;
        }
        finally
        {
            // The finally block sends the single 102 message even after a parse failure.
            uiHandler.sendMessage(msg);
        }
    }
    
    @Override
    public final void onQueryResult(int arg1, int arg2, String result)
    {
        // Forwards the query outcome unchanged as code 103, with both ints in arg1 and arg2 and
        // the raw text in obj.
        Message msg = uiHandler.obtainMessage();
        msg.what = 103;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = result;
        uiHandler.sendMessage(msg);
    }
    
    @Override
    public final void onPayFailed(JFailedOrderInfo failedOrderInfo)
    {
        Message msg = uiHandler.obtainMessage();
        msg.what = 104;
        // arg1 is set to 3, and the progress dialog closed, only when dialogShown is true;
        // otherwise arg1 keeps the default 0 of an obtained Message.
        if (dialogShown)
        {
            msg.arg1 = 3;
            dismissProgress();
        }
        msg.obj = failedOrderInfo;
        uiHandler.sendMessage(msg);
    }
    
    /**
     * Builds key="value" pairs joined by &, in the fixed order partner, seller, out_trade_no,
     * subject, body, total_fee, notify_url. price goes through double-to-string conversion, so
     * amount 600 appears as 6.0 and amount 1999 as 19.99.
     */
    private String getOrderInfo(String subject, String body, double price,
        String orderId, String partner, String seller)
    {
        // 签约合作者身份ID
        String orderInfo = "partner=\"" + partner + "\"";
        
        // 签约卖家支付宝账号
        orderInfo += "&";
        orderInfo += "seller=\"" + seller + "\"";
        
        // 商户网站唯一订单号
        orderInfo += "&";
        orderInfo += "out_trade_no=\"" + orderId + "\"";
        
        // 商品名称
        orderInfo += "&";
        orderInfo += "subject=\"" + subject + "\"";
        
        // 商品详情
        orderInfo += "&";
        orderInfo += "body=\"" + body + "\"";
        
        // 商品金额
        orderInfo += "&";
        orderInfo += "total_fee=\"" + price + "\"";
        
        // 服务器异步通知页面
        orderInfo += "&";
        orderInfo += "notify_url=" + "\""
            + "http://pay.example:8800/pay/AlipayNotify.do" + "\"";
        
        return orderInfo;
    }
}
