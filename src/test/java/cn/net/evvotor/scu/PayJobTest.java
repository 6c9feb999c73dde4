/*
 * Drives a payment end to end from a web page: a logged-in member opens a page in WebActivity, the
 * page's JavaScript bridge is called with an order, the PaySelectActivity it starts is launched
 * and Alipay is tapped, and that screen's result is handed back to the web screen. Each test
 * varies only the order content and compares the script the WebView last evaluated.
 */
package cn.net.evvotor.scu;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import cn.net.evvotor.scu.ui.activities.WebActivity;

import com.evvotor.bcpay.ui.PaySelectActivity;
import com.evvotor.bcpay.utils.JsWebInterface;
import com.evvotor.bcpay.utils.WebViewHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PayJobTest extends JobTestBase {

    /**
     * Puts the order JSON inside j_content as a JSON string, so its double quotes are escaped; for
     * example {"a":"b"} becomes {"j_content":"{\"a\":\"b\"}","sign":"stub"}.
     */
    private static String order(String content) {
        return "{\"j_content\":\"" + content.replace("\"", "\\\"") + "\",\"sign\":\"stub\"}";
    }

    /** The horse page calls BCHelper.pay(order); the member picks Alipay; returns the script the page was told by. */
    private String payFromHorsePage(String order) {
        login(MEMBER);
        String page = "http://127.0.0.1:" + server.port() + "/html/horse/1";
        WebActivity web = launch(WebActivity.class, new Intent().putExtra("url", page).putExtra("title", "小强"));
        ShadowWebView webView = shadowOf((WebView) web.findViewById(R.id.webView));
        // The web screen must have loaded the url extra unchanged before the bridge is used.
        assertEquals(page, webView.getLastLoadedUrl());

        ((JsWebInterface) webView.getJavascriptInterface(WebViewHelper.JS_CAll_NAME)).pay(order);
        // Read without waiting, so the bridge call is expected to have started the select screen
        // by the time it returns.
        Intent request = started(web);
        assertEquals(PaySelectActivity.class.getName(), request.getComponent().getClassName());
        assertEquals("6f1c2a7e-0000-4000-8000-000000000001", request.getStringExtra("openid"));

        PaySelectActivity pay = launch(PaySelectActivity.class, request);
        pay.findViewById(com.evvotor.bcpay.R.id.alipay_layout).performClick();
        // The select screen finishes only after its payment attempt completes on another thread,
        // so the test waits for it.
        waitFor(pay::isFinishing);
        ShadowActivity result = shadowOf(pay);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        // Routes the select screen's result code and intent to the web activity, matched by the
        // request intent; the script evaluated after that is what this method returns.
        shadowOf(web).receiveResult(request, result.getResultCode(), result.getResultIntent());
        return webView.getLastEvaluatedJavascript();
    }

    @Test
    public void horsePagePaysWithAlipayAndTheUnpaidResultReachesThePage() {
        String script = payFromHorsePage(order("{\"app_id\":\"2017050407111111\",\"out_trade_no\":\"H1\",\"subject\":\"小强\",\"body\":\"1\",\"total_fee\":\"0.01\"}"));
        // The select screen ends with RESULT_OK, yet the page is told status "3" with "user cancel
        // pay".
        assertEquals("BC.payResult(\"3\", \"user cancel pay\")", script);
    }

    @Test
    public void badOrdersAreReportedToThePage() {
        // the payment server refuses a zero fee in its error envelope
        String script = payFromHorsePage(order("{\"app_id\":\"2017050407111111\",\"out_trade_no\":\"H1\",\"subject\":\"小强\",\"body\":\"1\",\"total_fee\":\"0\"}"));
        assertEquals("BC.payResult(\"1\", \"参数错误\")", script);
        // an order without subject is refused before any request
        script = payFromHorsePage(order("{\"app_id\":\"2017050407111111\",\"out_trade_no\":\"H1\",\"body\":\"1\",\"total_fee\":\"0.01\"}"));
        assertEquals("BC.payResult(\"4\", \"param error\")", script);
    }
}
