// Replacement for the payment server of the bcpay module (not available): Address.BASS_ADDRESS + CommonData/…
// Stateless; always HTTP 200, errors in the {"Code","Message","ReturnValue"} envelope.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class PayServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private HttpServer server;

    public PayServer start(int port) {
        server = ClubServer.listen(port, Executors.newFixedThreadPool(4), this::handle);
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String out;
            if (path.equals("/CommonData/GetAppPayType")) {
                out = "{\"PayTypeList\":[{\"PayType\":\"1\"},{\"PayType\":\"2\"}]}";
            } else if (path.equals("/CommonData/v2/zfb/scu/beforepay") || path.equals("/CommonData/BeforePaySignWX")) {
                out = GSON.toJson(order(body, path.endsWith("WX")));
            } else {
                out = GSON.toJson(envelope("404", "not found", ""));
            }
            byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
        } finally {
            ex.close();
        }
    }

    /** The Alipay order string, or the WeChat pay parameters as JSON text. */
    private static Map<String, Object> order(String body, boolean wx) {
        JsonObject req, content;
        double fee;
        try {
            req = JsonParser.parseString(body).getAsJsonObject();
            content = JsonParser.parseString(req.get("j_content").getAsString()).getAsJsonObject();
            fee = Double.parseDouble(content.get("total_fee").getAsString());
            if (req.get("openid").getAsString().isEmpty() || content.get("out_trade_no").getAsString().isEmpty()
                    || content.get("subject").getAsString().isEmpty() || !(fee > 0)) throw new IllegalArgumentException();
        } catch (Exception e) {
            return envelope("400", "参数错误", "");
        }
        String no = content.get("out_trade_no").getAsString();
        String appId = content.has("app_id") ? content.get("app_id").getAsString() : "";
        // Both order kinds carry the fixed sign value stub, where a real Alipay order string or
        // WeChat app payment parameters carry a signature computed over their other fields.
        if (!wx)
            return envelope("200", "ok", "app_id=" + appId + "&out_trade_no=" + no + "&total_fee=" + content.get("total_fee").getAsString() + "&sign=stub");
        Map<String, Object> pay = new LinkedHashMap<>();
        pay.put("appid", req.has("appid") ? req.get("appid").getAsString() : "");
        pay.put("partnerid", "1900000109");
        pay.put("prepayid", "wx" + no);
        pay.put("noncestr", Long.toHexString(System.nanoTime()));
        pay.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        pay.put("package", "Sign=WXPay");
        pay.put("sign", "stub");
        return envelope("200", "ok", GSON.toJson(pay));
    }

    private static Map<String, Object> envelope(String code, String message, String value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Code", code);
        m.put("Message", message);
        m.put("ReturnValue", value);
        return m;
    }
}
