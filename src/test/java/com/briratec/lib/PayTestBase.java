/*
 * Shared fixture: a fresh PayServer and activity per test, reset AliPay static fields, and an app
 * Handler that records every message so tests can wait for a result code.
 */
package com.briratec.lib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alipay.AliPay;
import com.briratec.data.JProductData;
import com.example.pay.PayServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// 应用一方：启动支付服务器替身，建Activity和Handler，调用init
@RunWith(RobolectricTestRunner.class)
public abstract class PayTestBase
{
    protected PayServer server;
    protected Activity activity;
    protected final JProcessor processor = new JProcessor();
    protected final JProductData productData = new JProductData();
    protected final List<Message> messages = new ArrayList<Message>();
    
    @Before
    public void setUp() throws Exception
    {
        server = new PayServer();
        // AliPay fields are static and outlive a test, so each test starts from status 6001 with
        // no key or error.
        AliPay.status = "6001";
        AliPay.key = null;
        AliPay.error = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        productData.goodsIds = new int[] {1, 2};
        productData.quantities = new int[] {3, 1};
        productData.privateInfo = "level 3";
        productData.devOrderId = "D100";
        processor.init(productData, activity,
            new Handler(Looper.getMainLooper())
            {
                @Override
                public void handleMessage(Message msg)
                {
                    // The looper recycles the message after handleMessage returns, so a copy is
                    // recorded instead of the original.
                    onMessage(Message.obtain(msg));
                }
            });
    }
    
    protected void onMessage(Message msg)
    {
        messages.add(msg);
    }
    
    @After
    public void tearDown()
    {
        server.stop();
    }
    
    protected void idleUntil(BooleanSupplier done) throws InterruptedException
    {
        // Up to 1000 rounds of 10 ms, about ten seconds, draining the main looper each round so
        // worker-thread results get delivered; the final assert fails the test on timeout.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++)
        {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
    
    protected Message await(int what) throws InterruptedException
    {
        idleUntil(() -> messages.stream().anyMatch(msg -> msg.what == what));
        for (Message msg : messages)
        {
            if (msg.what == what)
            {
                // Removing the match lets a later await for the same code find the next message,
                // and returning at once stops iterating the changed list.
                messages.remove(msg);
                return msg;
            }
        }
        return null;
    }
}
