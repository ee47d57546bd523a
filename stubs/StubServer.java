/*
 * StubServer: a small working replacement for the platform's backend, for running and testing the
 * app (the real backend cannot be reached). Not part of the app.
 *
 * Run from the project root with Java 17's single-file launcher and Jackson 1.9 on the class path:
 *   java -classpath <jackson-mapper-asl-1.9.13.jar>:<jackson-core-asl-1.9.13.jar> stubs/StubServer.java
 * It listens on 127.0.0.1:80 (the app's URLs name fixed hosts and no port; stubs/hosts maps those
 * hosts to 127.0.0.1 for a JVM started with -Djdk.net.hosts.file=stubs/hosts). If the port is taken
 * it says so and exits with status 0, taking the running server to be one from an earlier start.
 *
 * It serves, for every host alike:
 *   POST /services/news          the SOAP-style operations of AutomobileTradingInterface
 *   GET  /data.json?func=NAME    the JSON calls (top-level array of objects, all values strings)
 *   GET  /<path>                 plain files from stubs/files (placeholder pictures, apk)
 * Its data comes from stubs/seed.json (users, vehicles, auctions with start/end in minutes relative
 * to the server's start, bids, follows, messages, ...); registering, following, bidding, deleting
 * messages and the request forms change that state while it runs (it is not written back).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class StubServer {
    // Protocol texts, as unicode escapes so the source compiles the same under any default charset.
    /** 没有找到任何数据！ : the "no data" reply. */
    static final String NO_DATA = "\u6ca1\u6709\u627e\u5230\u4efb\u4f55\u6570\u636e\uff01";
    /** 自主定价 : a sealed (竞标) bid amount as others see it. */
    static final String SEALED = "\u81ea\u4e3b\u5b9a\u4ef7";
    /** Past the last page of a paged list. */
    static final String PAST_END = "ERRORE";
    static final int PAGE_SIZE = 10;
    static final int PORT = 80;
    static final Path FILES = Paths.get("stubs", "files");
    static final ObjectMapper JSON = new ObjectMapper();

    public static void main(String[] args) throws Exception {
        Store store = new Store(JSON.readTree(new File("stubs/seed.json")), System.currentTimeMillis());
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
        } catch (BindException e) {
            System.out.println("127.0.0.1:" + PORT + " is already in use; taking it to be a stub server from an earlier start");
            System.exit(0);
            return;
        }
        server.createContext("/", ex -> {
            try {
                route(store, ex);
            } catch (Exception e) {
                e.printStackTrace();
                send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                ex.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("stub server listening on 127.0.0.1:" + PORT);
    }

    static void route(Store store, HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        if ("POST".equals(ex.getRequestMethod()) && path.equals("/services/news")) {
            soap(store, ex);
        } else if (path.equals("/data.json")) {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            List<Map<String, String>> rows;
            synchronized (store) {
                rows = store.json(q.getOrDefault("func", ""), q);
            }
            send(ex, 200, "application/json; charset=utf-8", JSON.writeValueAsBytes(rows));
        } else {
            file(ex, path);
        }
    }

    // ---- SOAP ----

    static void soap(Store store, HttpExchange ex) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        f.setExpandEntityReferences(false);
        Element root = f.newDocumentBuilder()
                .parse(new ByteArrayInputStream(ex.getRequestBody().readAllBytes())).getDocumentElement();
        Element body = firstChild(root, "Body");
        Element opEl = body == null ? null : firstChild(body, null);
        String op = opEl == null ? "" : opEl.getLocalName();
        Map<String, String> p = new HashMap<>();
        for (Node n = opEl == null ? null : opEl.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) p.put(n.getLocalName(), n.getTextContent());
        }
        String result;
        synchronized (store) {
            result = store.op(op, p);
        }
        String env = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>";
        if (result == null) {
            String fault = env + "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>unknown operation "
                    + esc(op) + "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
            send(ex, 500, "text/xml; charset=utf-8", fault.getBytes(StandardCharsets.UTF_8));
            return;
        }
        String reply = env + "<ns:" + op + "Response xmlns:ns=\"http://ws.example\"><return>" + esc(result)
                + "</return></ns:" + op + "Response></soap:Body></soap:Envelope>";
        send(ex, 200, "text/xml; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
    }

    static Element firstChild(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) return (Element) n;
        }
        return null;
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- files and HTTP helpers ----

    static void file(HttpExchange ex, String path) throws IOException {
        Path f = FILES.resolve(path.replaceFirst("^/+", "")).normalize();
        if (!f.startsWith(FILES) || !Files.isRegularFile(f)) {
            send(ex, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = f.getFileName().toString();
        String type = name.endsWith(".png") ? "image/png"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive"
                : name.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
        send(ex, 200, type, "HEAD".equals(ex.getRequestMethod()) ? null : Files.readAllBytes(f));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String part : raw.split("&")) {
            int i = part.indexOf('=');
            String k = i < 0 ? part : part.substring(0, i), v = i < 0 ? "" : part.substring(i + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    // ---- the data ----

    static final class User {
        int id, quota;
        String account, password, username, bname, phone, bail;
        boolean verified;
    }

    static final class Vehicle {
        int vid;
        String brandName, seriesName, model, license, color, mileage, licenceDate, cartype, letquantity, derailleur, vin;
        List<String> pics = new ArrayList<>();
        Map<String, String> detail = new LinkedHashMap<>();
        List<Map<String, String>> inspections = new ArrayList<>();

        String modelName() {
            return brandName + " " + seriesName + " " + model;
        }
    }

    static final class Bid {
        final int user;
        final long price, time;
        final String total;

        Bid(int user, long price, long time, String total) {
            this.user = user;
            this.price = price;
            this.time = time;
            this.total = total;
        }
    }

    static final class Auction {
        int id;
        String atype;
        Vehicle v;
        long start, end, startPrice;
        Map<String, String> fees = new LinkedHashMap<>();
        List<Bid> bids = new ArrayList<>();

        boolean sealed() {
            return "2".equals(atype);
        }

        /** The best bid: the highest price, the earlier one on a tie; null without bids. */
        Bid best() {
            Bid b = null;
            for (Bid x : bids) if (b == null || x.price > b.price) b = x;
            return b;
        }

        /** Current price in yuan: the start price, or for 竞拍 the highest bid. */
        long current() {
            Bid b = best();
            return sealed() || b == null ? startPrice : b.price;
        }

        Bid lastOf(int user) {
            Bid b = null;
            for (Bid x : bids) if (x.user == user) b = x;
            return b;
        }
    }

    static final class News {
        int id, user;
        String type, memo;
        long time;
    }

    /** All state; every public entry point is called while holding the store's lock. */
    static final class Store {
        final long t0;
        final JsonNode seed;
        final Map<Integer, User> users = new LinkedHashMap<>();
        final Map<Integer, Vehicle> vehicles = new LinkedHashMap<>();
        final Map<Integer, Auction> auctions = new LinkedHashMap<>();
        final Map<Integer, LinkedHashSet<Integer>> follows = new HashMap<>();
        final List<News> news = new ArrayList<>();
        final Deque<String> push = new ArrayDeque<>();
        final List<Map<String, String>> requests = new ArrayList<>();
        final Map<String, String> attestNames = new HashMap<>();
        int nextUser, nextNews, nextRequest = 1;

        Store(JsonNode s, long t0) {
            this.seed = s;
            this.t0 = t0;
            for (JsonNode u : s.get("users")) addUser(u, u.get("id").asInt());
            attestNames.putAll(strings(s.get("attestNames")));
            Map<String, String> brandNames = new HashMap<>(), seriesNames = new HashMap<>(), seriesBrand = new HashMap<>(),
                    colorNames = new HashMap<>();
            for (JsonNode b : s.get("brands")) brandNames.put(b.get("brandid").asText(), b.get("name").asText());
            for (JsonNode x : s.get("series")) {
                seriesNames.put(x.get("seriesid").asText(), x.get("name").asText());
                seriesBrand.put(x.get("seriesid").asText(), x.get("brandid").asText());
            }
            for (JsonNode c : s.get("colors")) colorNames.put(c.get("id").asText(), c.get("name").asText());
            Map<String, String> defaults = strings(s.get("vehicleDefaults"));
            for (JsonNode j : s.get("vehicles")) {
                Vehicle v = new Vehicle();
                v.vid = j.get("vid").asInt();
                String sid = j.get("seriesid").asText();
                v.seriesName = seriesNames.get(sid);
                v.brandName = brandNames.get(seriesBrand.get(sid));
                v.model = j.get("model").asText();
                v.license = j.get("license").asText();
                v.color = colorNames.get(j.get("colorid").asText());
                v.mileage = j.get("mileage").asText();
                v.licenceDate = j.get("licencedate").asText();
                v.cartype = j.get("cartype").asText();
                v.letquantity = j.get("letquantity").asText();
                v.derailleur = j.get("derailleur").asText();
                v.vin = j.get("vin").asText();
                for (JsonNode p : j.get("pics")) v.pics.add(p.asText());
                v.detail.putAll(defaults);
                v.detail.putAll(strings(j.get("detail")));
                for (JsonNode i : s.get("inspectionSets").get(j.get("insp").asText())) v.inspections.add(strings(i));
                vehicles.put(v.vid, v);
            }
            Map<String, String> defaultFees = strings(s.get("defaultFees"));
            for (JsonNode j : s.get("auctions")) {
                Auction a = new Auction();
                a.id = j.get("id").asInt();
                a.v = vehicles.get(j.get("vid").asInt());
                a.atype = j.get("atype").asText();
                a.startPrice = j.get("startPrice").asLong();
                a.start = at(j.get("startMin").asLong());
                a.end = at(j.get("endMin").asLong());
                a.fees.putAll(j.has("fees") ? strings(j.get("fees")) : defaultFees);
                for (JsonNode b : j.get("bids")) a.bids.add(new Bid(b.get("user").asInt(), b.get("price").asLong(), at(b.get("min").asLong()), ""));
                a.bids.sort(Comparator.comparingLong(b -> b.time));
                auctions.put(a.id, a);
            }
            for (JsonNode f : s.get("follows")) {
                LinkedHashSet<Integer> set = follows.computeIfAbsent(f.get("user").asInt(), k -> new LinkedHashSet<>());
                for (JsonNode a : f.get("auctions")) set.add(a.asInt());
            }
            for (JsonNode m : s.get("messages")) {
                News n = new News();
                n.id = m.get("id").asInt();
                n.user = m.get("user").asInt();
                n.type = m.get("type").asText();
                n.memo = m.get("memo").asText();
                n.time = at(m.get("min").asLong());
                news.add(n);
                nextNews = Math.max(nextNews, n.id + 1);
            }
            for (JsonNode m : s.get("push")) push.add(m.asText());
        }

        long at(long minutes) {
            return t0 + minutes * 60_000L;
        }

        User addUser(JsonNode u, int id) {
            User x = new User();
            x.id = id;
            x.account = text(u, "account");
            x.password = text(u, "password");
            x.username = text(u, "username");
            x.bname = text(u, "bname");
            x.phone = text(u, "phone");
            x.verified = u.get("verified").asBoolean();
            x.bail = text(u, "bailamount");
            x.quota = u.get("tainum").asInt();
            users.put(id, x);
            nextUser = Math.max(nextUser, id + 1);
            return x;
        }

        User user(String id) {
            return users.get(num(id));
        }

        Auction auction(String id) {
            return auctions.get(num(id));
        }

        boolean started(Auction a) {
            return System.currentTimeMillis() >= a.start;
        }

        boolean ended(Auction a) {
            return System.currentTimeMillis() >= a.end;
        }

        boolean follows(User u, Auction a) {
            return u != null && follows.getOrDefault(u.id, new LinkedHashSet<>()).contains(a.id);
        }

        /** The winning bid of an ended auction, or null. */
        Bid winner(Auction a) {
            return ended(a) ? a.best() : null;
        }

        // ---- SOAP operations: the result string, or null for an unknown operation ----

        String op(String op, Map<String, String> p) {
            User u = user(p.get("userid"));
            switch (op) {
                case "Login": {
                    User x = users.values().stream().filter(y -> y.account.equals(p.get("user"))).findFirst().orElse(null);
                    if (x == null || !x.password.equals(p.get("pwd"))) return NO_DATA;
                    return xml(List.of(row("USERID", "" + x.id, "BNAME", x.bname, "USERNAME", x.username, "ACCOUNTCODE", x.account)));
                }
                case "register": return register(p);
                case "getUserItem": {
                    User x = user(p.get("employeeid"));
                    if (x == null) return NO_DATA;
                    return xml(List.of(row("USERNAME", x.username, "ACCOUNTCODE", x.account, "BNAME", x.bname, "PHONE", x.phone,
                            "ISATTESTNAME", attestNames.get("" + x.verified), "BAILAMOUNT", x.bail, "TAINUM", "" + x.quota)));
                }
                case "recommend": return xml(rows(a -> !ended(a), byStart(), u, null));
                case "auction": return xml(rows(a -> !ended(a) && !a.sealed(), byEnd(), u, null));
                case "Bid": return xml(rows(a -> !ended(a) && a.sealed(), byEnd(), u, null));
                case "iCar": return xml(bought(u));
                case "iCarByPage": return page(bought(u), p.get("page"));
                case "iBid": return xml(bidOn(u));
                case "iBidByPage": return page(bidOn(u), p.get("page"));
                case "attentionInformation": return xml(followed(u));
                case "attentionInformationByPage": return page(followed(u), p.get("page"));
                case "getNewest": return xml(newest(u));
                case "getNewestByPage": return page(newest(u), p.get("page"));
                case "searchCar": return xml(search(p, u));
                case "searchCarByPage": return page(search(p, u), p.get("page"));
                case "attention":
                case "cancelAttention": {
                    Auction a = auction(p.get("auctionid"));
                    if (u == null || a == null) return "false";
                    LinkedHashSet<Integer> set = follows.computeIfAbsent(u.id, k -> new LinkedHashSet<>());
                    if (op.equals("attention")) set.add(a.id);
                    else set.remove(a.id);
                    return "true";
                }
                case "getAuctionDetail": {
                    Auction a = auction(p.get("auctionid"));
                    return a == null ? NO_DATA : xml(List.of(auctionRow(a, u, "")));
                }
                case "price": return price(auction(p.get("auctionid")));
                case "checkPrice": {
                    Auction a = auction(p.get("auctionid"));
                    return a == null ? NO_DATA : "" + a.current();
                }
                case "judgeBid": {
                    Auction a = auction(p.get("auctionid"));
                    return a != null && u != null && a.lastOf(u.id) != null ? "1" : "0";
                }
                case "commitprice": return commit(auction(p.get("auctionID")), u, p.get("price"), p.get("Totalamount"));
                case "GetPriceHistory": return history(auction(p.get("auctionid")), null);
                case "GetBidHistory": return history(auction(p.get("auctionid")), u);
                case "getOneImageURl":
                case "getAllImageURl":
                case "getImage": {
                    Vehicle v = vehicles.get(num(p.get("vid")));
                    if (v == null || v.pics.isEmpty()) return NO_DATA;
                    return op.equals("getOneImageURl") ? v.pics.get(0) : String.join("&&", v.pics);
                }
                case "Auswertung03": {
                    Vehicle v = vehicles.get(num(p.get("vid")));
                    if (v == null) return NO_DATA;
                    return xml(v.inspections.stream().map(i -> row("TYPEID", i.get("typeid"), "NAME", i.get("name"),
                            "BEMERKUNG", (i.getOrDefault("schadentypename", "") + " " + i.getOrDefault("bemerkung", "")).trim()))
                            .collect(Collectors.toList()));
                }
                case "getNewsList": {
                    if (u == null) return NO_DATA;
                    return xml(news.stream().filter(n -> n.user == u.id).sorted(Comparator.comparingLong((News n) -> -n.time))
                            .map(n -> row("NEWSID", "" + n.id, "NEWSTYPENAME", n.type, "MEMO", n.memo, "ORDERDATE", date(n.time, true)))
                            .collect(Collectors.toList()));
                }
                case "delMessage": {
                    int mid = num(p.get("mid"));
                    return u != null && news.removeIf(n -> n.id == mid && n.user == u.id) ? "1" : "0";
                }
                case "feedback":
                    if (blank(p.get("content"))) return "0";
                    store(op, p);
                    return "1";
                case "saveAskToBuy":
                    return saveRequest(op, p, required(p, "purpose", "price2", "provinceid", "cityid", "name", "mobilephone"));
                case "saveAskToSale": {
                    boolean model = !blank(p.get("selfmodel")) || !blank(p.get("brandid")) && !blank(p.get("seriesid"));
                    boolean change = !"3".equals(p.get("tradetype")) || !blank(p.get("changeremark")) && p.get("changeremark").trim().length() <= 200;
                    boolean ok = model && change && required(p, "price", "provinceid", "cityid", "name", "mobilephone", "remark")
                            && p.get("remark").trim().length() <= 200;
                    return saveRequest(op, p, ok);
                }
                case "saveAccess":
                    return saveRequest(op, p, required(p, "assessemp", "provinceid", "cityid", "derailleur", "name", "mobilephone"));
                default: return null;
            }
        }

        String register(Map<String, String> p) {
            String acc = p.getOrDefault("uaccountcode", "").trim(), pwd = p.getOrDefault("upassword", "");
            if (acc.isEmpty() || pwd.isEmpty() || blank(p.get("phone"))) return "-1";
            if (users.values().stream().anyMatch(x -> x.account.equalsIgnoreCase(acc))) return "-2";
            JsonNode d = seed.get("newUser");
            User x = addUser(d, nextUser);
            x.account = acc;
            x.password = pwd;
            x.phone = p.get("phone").trim();
            x.username = x.bname = blank(p.get("uname")) ? acc : p.get("uname").trim();
            return "" + x.id;
        }

        boolean required(Map<String, String> p, String... names) {
            return Arrays.stream(names).noneMatch(n -> blank(p.get(n)));
        }

        String saveRequest(String kind, Map<String, String> p, boolean ok) {
            return ok ? store(kind, p) : "-1";
        }

        String store(String kind, Map<String, String> p) {
            Map<String, String> r = new LinkedHashMap<>(p);
            r.put("id", "" + nextRequest);
            r.put("kind", kind);
            r.put("time", date(System.currentTimeMillis(), true));
            requests.add(r);
            return "" + nextRequest++;
        }

        /** commitprice: the reply codes BidActivity shows, checked in this order. */
        String commit(Auction a, User u, String priceText, String total) {
            if (u == null) return "0";
            if (a == null) return "11";
            if (!started(a)) return "10";
            if (ended(a)) return "3";
            if (!u.verified) return "9";
            long price = num(priceText);
            if (a.sealed()) {
                if (a.lastOf(u.id) != null) return "12";
                if (price <= 0) return "4";
            } else {
                Bid best = a.best();
                if (best != null && best.user == u.id) return "5";
                if (price < a.current() + 200) return "4";
            }
            if (a.lastOf(u.id) == null) {
                long active = auctions.values().stream().filter(x -> !ended(x) && x.lastOf(u.id) != null).count();
                if (active + 1 > u.quota) return "2";
            }
            a.bids.add(new Bid(u.id, price, System.currentTimeMillis(), total == null ? "" : total));
            return "1";
        }

        String price(Auction a) {
            if (a == null) return NO_DATA;
            Map<String, String> r = row("NEWPRICE", "" + a.current());
            r.putAll(a.fees);
            r.putAll(row("EDATE", date(a.end, false), "DATETIME", left(a.end), "BDATE", date(a.start, false), "DATETIME2", left(a.start)));
            return xml(List.of(r));
        }

        /** Bids newest first; sealed amounts show only to their bidder (viewer null: to nobody). */
        String history(Auction a, User viewer) {
            if (a == null) return NO_DATA;
            List<Map<String, String>> rows = new ArrayList<>();
            for (int i = a.bids.size() - 1; i >= 0; i--) {
                Bid b = a.bids.get(i);
                boolean show = !a.sealed() || viewer != null && viewer.id == b.user;
                rows.add(row("USERNAME", users.get(b.user).account, "PRICE", show ? "" + b.price : SEALED, "ORDERDATE", date(b.time, true)));
            }
            return xml(rows);
        }

        // ---- auction lists ----

        Comparator<Auction> byEnd() {
            return Comparator.comparingLong((Auction a) -> a.end).thenComparingInt(a -> a.id);
        }

        Comparator<Auction> byStart() {
            return Comparator.comparingLong((Auction a) -> a.start).thenComparingInt(a -> a.id);
        }

        List<Map<String, String>> rows(Predicate<Auction> filter, Comparator<Auction> order, User u, Map<Integer, Long> orderPrice) {
            return auctions.values().stream().filter(filter).sorted(order)
                    .map(a -> auctionRow(a, u, orderPrice == null ? "" : "" + orderPrice.get(a.id)))
                    .collect(Collectors.toList());
        }

        /** 买到的车: ended auctions the user won, newest first, with the winning price. */
        List<Map<String, String>> bought(User u) {
            Map<Integer, Long> won = new HashMap<>();
            for (Auction a : auctions.values()) {
                Bid w = winner(a);
                if (u != null && w != null && w.user == u.id) won.put(a.id, w.price);
            }
            return rows(a -> won.containsKey(a.id), byEnd().reversed(), u, won);
        }

        /** 出价的车: auctions the user bid on, latest bid first, with the user's last bid. */
        List<Map<String, String>> bidOn(User u) {
            Map<Integer, Long> last = new HashMap<>();
            Map<Integer, Long> when = new HashMap<>();
            for (Auction a : auctions.values()) {
                Bid b = u == null ? null : a.lastOf(u.id);
                if (b != null) {
                    last.put(a.id, b.price);
                    when.put(a.id, b.time);
                }
            }
            return rows(a -> last.containsKey(a.id), Comparator.comparingLong((Auction a) -> -when.get(a.id)), u, last);
        }

        /** 关注的车: the user's followed auctions, by end time. */
        List<Map<String, String>> followed(User u) {
            return rows(a -> follows(u, a), byEnd(), u, null);
        }

        /** 最新成交: ended auctions with a winner, newest first, with the winning price. */
        List<Map<String, String>> newest(User u) {
            Map<Integer, Long> sold = new HashMap<>();
            for (Auction a : auctions.values()) {
                Bid w = winner(a);
                if (w != null) sold.put(a.id, w.price);
            }
            return rows(a -> sold.containsKey(a.id), byEnd().reversed(), u, sold);
        }

        /** Search over the auctions not ended: keyword in model name, plate or brand; price, mileage, age codes. */
        List<Map<String, String>> search(Map<String, String> p, User u) {
            String kw = p.getOrDefault("searchstr", "").trim().toLowerCase(Locale.ROOT);
            int sprice = num(p.get("sprice")), smileage = num(p.get("smileage")), sage = num(p.get("sage"));
            return rows(a -> !ended(a)
                    && (kw.isEmpty() || (a.v.modelName() + " " + a.v.license).toLowerCase(Locale.ROOT).contains(kw))
                    && priceMatches(sprice, a.current() / 10000.0)
                    && mileageMatches(smileage, Double.parseDouble(a.v.mileage))
                    && ageMatches(sage, age(a.v.licenceDate)), byEnd(), u, null);
        }

        static boolean priceMatches(int code, double wan) {
            int[] bounds = {5, 8, 12, 18, 25, 40, 80};
            if (code <= 0) return true;
            if (code > 80) return wan > 80;
            int lower = 0;
            for (int b : bounds) {
                if (b == code) return wan >= lower && wan < code;
                lower = b;
            }
            return wan < code;
        }

        static boolean mileageMatches(int code, double wanKm) {
            return code <= 0 || (code > 10 ? wanKm > 10 : wanKm < code);
        }

        static boolean ageMatches(int code, double years) {
            switch (code) {
                case 1: case 2: case 3: return years <= code;
                case 5: return years > 3 && years <= 5;
                case 8: return years > 5 && years <= 8;
                case 9: return years > 8;
                default: return true;
            }
        }

        /** Years since a "yyyy-MM" registration date. */
        static double age(String yearMonth) {
            Calendar c = Calendar.getInstance();
            String[] ym = yearMonth.split("-");
            int months = (c.get(Calendar.YEAR) - Integer.parseInt(ym[0])) * 12 + c.get(Calendar.MONTH) + 1 - Integer.parseInt(ym[1]);
            return months / 12.0;
        }

        /** One auction row with every field the list screens read. */
        Map<String, String> auctionRow(Auction a, User u, String orderPrice) {
            Vehicle v = a.v;
            return row("AUCTIONID", "" + a.id, "VID", "" + v.vid, "ATYPE", a.atype, "PRICE", wan(a.startPrice),
                    "NEWPRICE", wan(a.current()), "MILEAGE", v.mileage, "MODELNAME", v.modelName(),
                    "GETLICENCEDATE", v.licenceDate, "LICENSE", v.license, "CARTYPENAME", v.cartype, "BODYCOLORID", v.color,
                    "BDATE", date(a.start, false), "EDATE", date(a.end, false), "DATETIME", left(a.end),
                    "DATETIME2", left(a.start), "ATTENTION", follows(u, a) ? "1" : "0", "PICPATH", v.pics.isEmpty() ? "" : v.pics.get(0),
                    "ORDERPRICE", orderPrice, "TTYPE", started(a) && !ended(a) ? "1" : "2");
        }

        // ---- JSON calls ----

        List<Map<String, String>> json(String func, Map<String, String> q) {
            List<Map<String, String>> out = new ArrayList<>();
            switch (func) {
                case "getmsg":
                    while (!push.isEmpty()) out.add(row("msg", push.poll()));
                    break;
                case "gethomepic": return list(seed.get("banners"));
                case "getbrand": return list(seed.get("brands"));
                case "getseries": return list(seed.get("series"));
                case "getbodycolor": return list(seed.get("colors"));
                case "getaccess": return list(seed.get("assessors"));
                case "getversion": return List.of(strings(seed.get("version")));
                case "getattention": {
                    User u = user(q.get("eid"));
                    long now = System.currentTimeMillis();
                    for (Auction a : auctions.values()) {
                        if (!follows(u, a) || ended(a)) continue;
                        out.add(row("auctionid", "" + a.id, "btype", "" + Math.max(0, (a.start - now) / 1000),
                                "etype", "" + (a.end - now) / 1000, "license", a.v.license));
                    }
                    break;
                }
                case "getvehicleitem": {
                    Vehicle v = vehicles.get(num(q.get("vid")));
                    if (v == null) break;
                    Map<String, String> d = new LinkedHashMap<>(v.detail);
                    d.putAll(row("license", v.license, "bodycolorname", v.color, "getlicencedate", v.licenceDate,
                            "letquantity", v.letquantity, "derailleurname", v.derailleur, "mileage", v.mileage + "\u4e07\u516c\u91cc",
                            "carmodeltypename", v.cartype, "vin", v.vin));
                    Map<String, String> r = new LinkedHashMap<>();
                    for (String k : VEHICLE_KEYS) r.put(k, d.getOrDefault(k, ""));
                    out.add(r);
                    break;
                }
                case "getauswertung": {
                    Vehicle v = vehicles.get(num(q.get("vid")));
                    if (v == null) break;
                    for (Map<String, String> i : v.inspections) {
                        Map<String, String> r = new LinkedHashMap<>();
                        for (String k : INSPECTION_KEYS) r.put(k, i.getOrDefault(k, ""));
                        out.add(r);
                    }
                    break;
                }
                default: break;
            }
            return out;
        }
    }

    static final String[] VEHICLE_KEYS = {"cityname", "license", "bodycolorname", "getlicencedate", "letquantity",
            "derailleurname", "mileage", "usagename", "ischename", "pire", "seatnum", "vin", "isvinname", "criterionname",
            "engineno", "allnaturename", "factorydate", "carmodeltypename", "bconfiguration", "gxconfiguration", "checkdate",
            "purchasedate", "annualticket", "insurancedate", "syinsurance", "insuranceamount", "purchasename",
            "servicerecordname", "showplace", "showcontact", "showphone"};
    static final String[] INSPECTION_KEYS = {"typeid", "name", "schadentypename", "bemerkung", "pshtypname", "detectpic", "code"};

    // ---- formatting ----

    /** XML rows as the app's SAX parser reads them; no rows gives the no-data text. */
    static String xml(List<Map<String, String>> rows) {
        if (rows.isEmpty()) return NO_DATA;
        StringBuilder sb = new StringBuilder("<body>");
        for (Map<String, String> r : rows) {
            sb.append("<List>");
            r.forEach((k, v) -> sb.append('<').append(k).append('>').append(clean(v)).append("</").append(k).append('>'));
            sb.append("</List>");
        }
        return sb.append("</body>").toString();
    }

    /** No entity references may reach the app's parser, so markup characters become full-width ones. */
    static String clean(String v) {
        return v == null ? "" : v.replace('&', '\uff06').replace('<', '\uff1c').replace('>', '\uff1e');
    }

    /** One page (counted from 1) of 10 rows; ERRORE past the last page; the no-data text for no rows. */
    static String page(List<Map<String, String>> rows, String page) {
        if (rows.isEmpty()) return NO_DATA;
        int from = (Math.max(1, num(page)) - 1) * PAGE_SIZE;
        if (from >= rows.size()) return PAST_END;
        return xml(rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE)));
    }

    /** Time left until t as "D HH:MM:SS"; once passed a text containing "0-", the app's mark for it. */
    static String left(long t) {
        long s = (t - System.currentTimeMillis()) / 1000;
        if (s <= 0) return "0-0";
        return String.format("%d %02d:%02d:%02d", s / 86400, s % 86400 / 3600, s % 3600 / 60, s % 60);
    }

    static String date(long t, boolean seconds) {
        return new SimpleDateFormat(seconds ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm").format(new Date(t));
    }

    /** Yuan as 万元 text, e.g. 85200 gives "8.52". */
    static String wan(long yuan) {
        return BigDecimal.valueOf(yuan, 4).stripTrailingZeros().toPlainString();
    }

    static Map<String, String> row(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        return m;
    }

    static Map<String, String> strings(JsonNode o) {
        Map<String, String> m = new LinkedHashMap<>();
        if (o != null) o.getFieldNames().forEachRemaining(k -> m.put(k, o.get(k).asText()));
        return m;
    }

    static List<Map<String, String>> list(JsonNode arr) {
        List<Map<String, String>> out = new ArrayList<>();
        for (JsonNode o : arr) out.add(strings(o));
        return out;
    }

    static String text(JsonNode o, String k) {
        return o.has(k) ? o.get(k).asText() : "";
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** An integer parameter; -1 when missing or not a number. */
    static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return -1;
        }
    }
}
