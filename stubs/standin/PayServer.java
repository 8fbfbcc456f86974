package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for PP's payment server, which is a billing host and can't be had here: it is not a
 * rebuild of it. One JDK-only program on 127.0.0.1 that answers the messages of PROTOCOL.md from
 * each request and its own memory (one payment per session cookie, bound cards and credit per
 * phone, the SMS codes it makes); it prints every SMS it would send.
 * Run: java standin.PayServer PORT   (0 takes any free port)
 */
public class PayServer {
    /** SMS sender numbers; the SDK's Data.smsSenders lists them. */
    public static final String PP_SENDER = "95516", BANK_SENDER = "1065502010";
    static final long CREDIT_LIMIT_FEN = 200000;
    static final int REPAY_DAYS = 30;

    /** Every SMS sent, oldest first: {phone, sender, text}. */
    public final List<String[]> sentSms = Collections.synchronizedList(new ArrayList<String[]>());
    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private final Map<String, Map<String, String>> boundCards = new HashMap<String, Map<String, String>>();
    private final Map<String, Long> creditBalance = new HashMap<String, Long>();
    private final Map<String, Long> debtSince = new HashMap<String, Long>();
    /** Order number to how it was paid: "card", or "credit:PHONE" until repaid. */
    private final Map<String, String> paidOrders = new HashMap<String, String>();
    private int cardCount = 0;

    static class Session {
        String phone = "", orderNo, orderInfo, payType, smsCode, bankCode;
        long amountFen;
        boolean smsVerified, bankSigned;
        Map<String, String> card;
    }

    public PayServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        PayServer s = new PayServer(Integer.parseInt(args[0]));
        System.out.println("stand-in payment server on http://127.0.0.1:" + s.port() + "/creditpay");
    }

    private void handle(HttpExchange ex) throws IOException {
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        String transdata = "";
        for (String pair : body.split("&")) {
            if (pair.startsWith("transdata=")) {
                transdata = URLDecoder.decode(pair.substring(10), "UTF-8");
            }
        }
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        String sessionId = cookie != null && cookie.contains("PPSESSION=")
                ? cookie.substring(cookie.indexOf("PPSESSION=") + 10).split(";")[0] : null;
        Map<String, String> reply;
        synchronized (this) {
            Map<String, String> req = parse(transdata);
            if ("010004".equals(req.get("opcode"))) {
                sessionId = Long.toHexString(random.nextLong());
                Session s = new Session();
                reply = init(req, s);
                if (reply.get("tranresult").equals("000000")) {
                    sessions.put(sessionId, s);
                    ex.getResponseHeaders().add("Set-Cookie", "PPSESSION=" + sessionId + "; Path=/");
                }
            } else if (sessionId == null || !sessions.containsKey(sessionId)) {
                reply = error("2P0001", "会话已失效，请重新支付");
            } else {
                reply = answer(req, sessions.get(sessionId));
            }
        }
        byte[] out = toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private Map<String, String> init(Map<String, String> req, Session s) {
        if (req.getOrDefault("merchantid", "").isEmpty()) {
            return error("2P1001", "商户号不能为空");
        }
        Map<String, String> order = new HashMap<String, String>();
        for (String pair : req.getOrDefault("orders", "").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                order.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        try {
            s.amountFen = new BigDecimal(order.get("amount")).movePointRight(2).longValueExact();
        } catch (RuntimeException e) {
            s.amountFen = 0;
        }
        if (order.getOrDefault("orderno", "").isEmpty() || s.amountFen <= 0) {
            return error("2P1002", "订单信息有误");
        }
        s.orderNo = order.get("orderno");
        s.orderInfo = order.getOrDefault("orderinfo", "");
        s.phone = req.getOrDefault("phone", "");
        s.payType = req.get("paytype");
        Map<String, String> r = ok("初始化成功");
        r.put("orderno", s.orderNo);
        r.put("amount", yuan(s.amountFen));
        r.put("orderinfo", s.orderInfo);
        r.put("phone", s.phone);
        r.put("hints", "2".equals(s.payType)
                ? "先消费，后还款<br/>当前可用额度" + yuan(CREDIT_LIMIT_FEN + credit(s.phone)) + "元<br/>请在" + REPAY_DAYS + "天内还款"
                : "支持储蓄卡和信用卡<br/>单笔限额" + yuan(CREDIT_LIMIT_FEN) + "元");
        r.put("errors", "[{\"code\":\"2P5028\",\"message\":\"请先提交银行卡信息\",\"content\":\"-1\"},"
                + "{\"code\":\"2P5025\",\"message\":\"银行验证未通过，请重新获取验证码\",\"content\":\"-1\"},"
                + "{\"code\":\"2P6001\",\"message\":\"该订单已支付，请勿重复支付\",\"content\":\"-2\"}]");
        return r;
    }

    private Map<String, String> answer(Map<String, String> req, Session s) {
        String op = req.getOrDefault("opcode", "");
        Map<String, String> r;
        switch (op) {
            case "282004": { // bound card of a phone
                Map<String, String> card = boundCards.get(req.get("userid"));
                if (card == null) {
                    return error("2P3002", "无绑定银行卡");
                }
                r = ok("查询成功");
                r.putAll(card);
                return r;
            }
            case "281004": { // card check
                String cardNum = req.getOrDefault("cardnum", "");
                if (!cardNum.matches("\\d{12,19}") || req.getOrDefault("userid", "").isEmpty()) {
                    return error("2P2001", "银行卡信息有误");
                }
                s.phone = req.get("userid");
                Map<String, String> bound = boundCards.get(s.phone);
                boolean isBound = bound != null && bound.get("cardnum").equals(cardNum);
                s.card = isBound ? bound : newCard(req);
                r = ok("校验成功");
                r.put("cardindex", s.card.get("cardindex"));
                r.put("bankname", s.card.get("bankname"));
                r.put("banktype", s.card.get("banktype"));
                r.put("cardtype", s.card.get("cardtype"));
                r.put("needbind", isBound ? "0" : "1");
                return r;
            }
            case "290004": { // sign state
                if (s.card == null) {
                    return error("2P5028", "请先提交银行卡信息");
                }
                boolean isBound = s.card == boundCards.get(s.phone);
                boolean bankSms = !isBound && bankSignsBySms(s.card.get("cardnum"));
                r = ok("查询成功");
                r.put("paymethod", "2".equals(s.card.get("cardtype")) ? "2" : "1");
                r.put("paychannel", s.card.get("banktype"));
                r.put("paypalmsmssend", isBound || bankSms ? "0" : "1");
                r.put("banksmssend", bankSms ? "1" : "0");
                r.put("signflag", isBound ? "0" : bankSms ? "2" : "1");
                return r;
            }
            case "640004": { // PP's SMS code
                String phone = req.getOrDefault("phone", "");
                if (!phone.matches("1\\d{10}")) {
                    return error("2P5029", "手机号码有误");
                }
                s.phone = phone;
                s.smsCode = String.format("%06d", random.nextInt(1000000));
                sms(phone, PP_SENDER, "【PP钱包】您的验证码为" + s.smsCode + "，订单金额" + yuan(s.amountFen) + "元，请勿告诉他人。");
                r = ok("验证码已发送");
                r.put("phonemask", phone.substring(0, 3) + "****" + phone.substring(7));
                r.put("authcode", s.smsCode.replaceAll(".", "*"));
                return r;
            }
            case "660004": { // check PP's SMS code
                if (s.smsCode == null || !s.smsCode.equals(req.get("authcode"))) {
                    return error("2P5030", "短信验证码错误，请重新输入");
                }
                s.smsCode = null;
                s.smsVerified = true;
                if ("2".equals(s.payType)) {
                    if (paidOrders.containsKey(s.orderNo)) {
                        return error("2P6001", "该订单已支付");
                    }
                    if (CREDIT_LIMIT_FEN + credit(s.phone) < s.amountFen) {
                        return error("2P6002", "信用额度不足");
                    }
                    creditBalance.put(s.phone, credit(s.phone) - s.amountFen);
                    debtSince.putIfAbsent(s.phone, System.currentTimeMillis());
                    paidOrders.put(s.orderNo, "credit:" + s.phone);
                    return ok("信用支付成功");
                }
                return ok("验证成功");
            }
            case "190004": { // the bank's stages
                if ("1".equals(req.get("authcode"))) {
                    if (s.card == null) {
                        return error("2P5028", "请先提交银行卡信息");
                    }
                    s.bankCode = String.format("%06d", random.nextInt(1000000));
                    sms(s.phone, BANK_SENDER, "【" + s.card.get("bankname") + "】您正在签约快捷支付，验证码" + s.bankCode + "。");
                    r = ok("银行验证码已发送");
                    r.put("secondreqflag", "1");
                    return r;
                }
                if (s.bankCode == null) {
                    r = error("2P5025", "银行验证未通过");
                    r.put("verifyresultflag", "0");
                    return r;
                }
                s.bankCode = null;
                s.bankSigned = true;
                r = ok("银行验证成功");
                r.put("secondreqflag", "0");
                return r;
            }
            case "140004": { // bind the card to the session's phone
                if (s.card == null || !(s.smsVerified || s.bankSigned)) {
                    return error("2P5031", "请先完成短信验证");
                }
                boundCards.put(s.phone, s.card);
                r = ok("绑定成功");
                r.put("cardindex", s.card.get("cardindex"));
                r.put("bankname", s.card.get("bankname"));
                r.put("banktype", s.card.get("banktype"));
                return r;
            }
            case "561004":
                return s.phone.isEmpty() ? error("2P4002", "用户不存在") : ok("用户存在");
            case "390004": { // pay, or repay an order paid on credit
                Map<String, String> card = boundCards.get(s.phone);
                if (card == null || !card.get("cardindex").equals(req.get("cardindex"))) {
                    return error("2P4001", "银行卡未绑定");
                }
                String paid = paidOrders.get(s.orderNo);
                if (paid == null) {
                    paidOrders.put(s.orderNo, "card");
                    return ok("支付成功");
                }
                if (paid.startsWith("credit:")) {
                    String debtor = paid.substring(7);
                    creditBalance.put(debtor, credit(debtor) + s.amountFen);
                    if (credit(debtor) >= 0) {
                        debtSince.remove(debtor);
                    }
                    paidOrders.put(s.orderNo, "card");
                    return ok("还款成功");
                }
                return error("2P6001", "该订单已支付");
            }
            case "3A0004": { // credit state of a phone
                String phone = req.getOrDefault("userid", "");
                long balance = credit(phone);
                Long since = debtSince.get(phone);
                r = ok("查询成功");
                r.put("acctamt", String.valueOf(Math.max(balance, 0)));
                r.put("creditbalance", String.valueOf(balance));
                r.put("creditamt", String.valueOf(CREDIT_LIMIT_FEN));
                r.put("usingamt", String.valueOf(Math.max(-balance, 0)));
                r.put("duedate", String.valueOf(since == null ? REPAY_DAYS
                        : REPAY_DAYS - (System.currentTimeMillis() - since) / 86400000L));
                return r;
            }
            default:
                return error("2P0002", "不支持的交易：" + op);
        }
    }

    /** A card not bound yet; its bank comes from the first digits of its number. */
    private Map<String, String> newCard(Map<String, String> req) {
        String cardNum = req.get("cardnum");
        Map<String, String> card = new HashMap<String, String>();
        card.put("cardindex", "C" + (++cardCount));
        card.put("banktype", cardNum.substring(0, 4));
        card.put("cardtype", cardNum.startsWith("4") || cardNum.startsWith("5") ? "2" : "1");
        card.put("cardnum", cardNum);
        card.put("cardstatus", "1");
        card.put("bankname", cardNum.startsWith("6222") ? "工商银行" : bankSignsBySms(cardNum) ? "招商银行" : "银联银行卡");
        card.put("id", req.getOrDefault("id", ""));
        card.put("accname", req.getOrDefault("accname", ""));
        return card;
    }

    /** Banks that sign a new card with their own SMS stages. */
    private static boolean bankSignsBySms(String cardNum) {
        return cardNum.startsWith("6225");
    }

    public long credit(String phone) {
        return creditBalance.getOrDefault(phone, 0L);
    }

    private void sms(String phone, String sender, String text) {
        sentSms.add(new String[] { phone, sender, text });
        System.out.println("[stand-in SMS] to " + phone + " from " + sender + ": " + text);
    }

    private static String yuan(long fen) {
        return BigDecimal.valueOf(fen, 2).toPlainString();
    }

    private static Map<String, String> ok(String info) {
        Map<String, String> r = new LinkedHashMap<String, String>();
        r.put("tranresult", "000000");
        r.put("resultinfo", info);
        return r;
    }

    private static Map<String, String> error(String code, String info) {
        Map<String, String> r = ok(info);
        r.put("tranresult", code);
        return r;
    }

    /** Reads the SDK's flat message: single-quoted values, backslash escapes, \\uXXXX. */
    static Map<String, String> parse(String msg) {
        Map<String, String> map = new HashMap<String, String>();
        List<String> tokens = new ArrayList<String>();
        for (int i = 0; i < msg.length(); i++) {
            if (msg.charAt(i) != '\'') {
                continue;
            }
            StringBuilder sb = new StringBuilder();
            for (i++; i < msg.length() && msg.charAt(i) != '\''; i++) {
                char c = msg.charAt(i);
                if (c == '\\' && i + 1 < msg.length()) {
                    c = msg.charAt(++i);
                    if (c == 'u' && i + 4 < msg.length()) {
                        c = (char) Integer.parseInt(msg.substring(i + 1, i + 5), 16);
                        i += 4;
                    }
                }
                sb.append(c);
            }
            tokens.add(sb.toString());
        }
        for (int i = 0; i + 1 < tokens.size(); i += 2) {
            map.put(tokens.get(i), tokens.get(i + 1));
        }
        return map;
    }

    private static String toJson(Map<String, String> reply) {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, String> e : reply.entrySet()) {
            sb.append(sb.length() > 1 ? "," : "").append('"').append(e.getKey()).append("\":");
            String v = e.getValue();
            if (e.getKey().equals("errors")) {
                sb.append(v);
                continue;
            }
            sb.append('"');
            for (char c : v.toCharArray()) {
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < 0x20) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        }
        return sb.append('}').toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
