/*
 * Payment API the app calls; init supplies the product data, the activity and the Handler that
 * receives results.
 */
package com.briratec.manager;

import android.app.Activity;
import android.os.Handler;

import com.briratec.data.JProductData;
import com.briratec.data.JRechargeCard;

// 应用调用的支付接口
public interface JInterface
{
    void init(JProductData productData, Activity activity, Handler uiHandler);
    
    void config();
    
    void pay(int payType);
    
    void setCardData(JRechargeCard rechargeCard);
    
    int getVersion();
    
    String getOrderId();
    
    void query(String orderId);
}
