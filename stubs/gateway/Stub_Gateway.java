/*
 * STAND-IN for the lighting gateway, the server that commands the lighting devices. It is not the
 * real gateway: it is written from the app's side of the protocol (Activity_Main, Activity_Search,
 * Class_UDP, Class_TCPClient) so that the app's own code runs whole on this machine's loopback.
 *
 * It answers UDP discovery on 127.0.0.1:8010 and serves app sessions over TCP on 127.0.0.1. Its
 * nodes, groups and schedules are read at start from a data file (stubs/gateway_data.txt unless
 * another is named) and every request of the app changes them; every answer is built from that
 * state. It prints one line for each message it receives and sends.
 *
 *   java stubs/gateway/Stub_Gateway.java [data file] [interval ms]
 */
package gateway;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Stub_Gateway {
    public static final String DEFAULT_DATA = "stubs/gateway_data.txt";
    public static final int PORT_DISCOVERY = 8010;
    static final String DISCOVERY = "JALDANIX_UDP_WLS|DISCOVERY_WLS";

    /** Every line the app sent over TCP, in arrival order. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    final Map<String, String> gateway = new LinkedHashMap<>();
    final List<Map<String, String>> nodes = new ArrayList<>();
    final List<Map<String, String>> groups = new ArrayList<>();
    final List<Map<String, String>> schedules = new ArrayList<>();
    final List<Map<String, String>> events = new ArrayList<>();
    final List<Session> sessions = new CopyOnWriteArrayList<>();
    final long interval;
    long lastGroupId;
    long lastScheduleId;
    volatile boolean running;
    DatagramSocket udp;
    ServerSocket tcp;

    public Stub_Gateway(String dataFile, long intervalMs) throws IOException {
        interval = intervalMs;
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\|");
            if (f[0].isEmpty() || f[0].startsWith("#"))
                continue;
            Map<String, String> r = fields(f);
            switch (f[0]) {
                case "GATEWAY": gateway.putAll(r); break;
                case "NODE": nodes.add(r); break;
                case "GROUP": groups.add(r); lastGroupId = Math.max(lastGroupId, id(r)); break;
                case "SCHEDULE": schedules.add(r); lastScheduleId = Math.max(lastScheduleId, id(r)); break;
                case "EVENT": events.add(r); break;
                default: throw new IOException("unknown record: " + line);
            }
        }
    }

    public String getName() { return gateway.get("NAME"); }
    public String getMac() { return gateway.get("MAC"); }
    public int getPort() { return Integer.parseInt(gateway.get("PORT")); }

    public void start() throws IOException {
        InetAddress lo = InetAddress.getLoopbackAddress();
        udp = new DatagramSocket(new InetSocketAddress(lo, PORT_DISCOVERY));
        tcp = new ServerSocket();
        tcp.setReuseAddress(true);
        tcp.bind(new InetSocketAddress(lo, getPort()));
        running = true;
        thread(this::discovery);
        thread(this::accept);
        thread(this::report);
        log("listening: udp 127.0.0.1:" + PORT_DISCOVERY + ", tcp 127.0.0.1:" + getPort());
    }

    public void stop() {
        running = false;
        udp.close();
        try {
            tcp.close();
        } catch (IOException e) {
            log("close: " + e.getMessage());
        }
        for (Session s : sessions)
            s.close();
    }

    /** Logged-in sessions, the ones that get the gateway's own messages. */
    public int sessionCount() { return sessions.size(); }

    /** A device reports a new value: the state changes and each session is told by DEVICE_STATUS. */
    public void setNodeValue(String nodeId, String key, String value) {
        String msg;
        synchronized (this) {
            Map<String, String> n = find(nodes, "ID", nodeId);
            n.put(key, value);
            msg = "<UniMSG><MSGTYPE>DEVICE_STATUS</MSGTYPE>" + xml(n) + "</UniMSG>";
        }
        for (Session s : sessions)
            s.send(msg);
    }

    void discovery() {
        byte[] buf = new byte[512];
        while (running) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                udp.receive(p);
                String req = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
                log("udp <- " + req);
                if (!req.equals(DISCOVERY))
                    continue;
                String answer = DISCOVERY + "=OK|" + getName() + "|127.0.0.1|" + getMac() + "|" + getPort() + "|" + gateway.get("MASK");
                byte[] out = answer.getBytes(StandardCharsets.UTF_8);
                udp.send(new DatagramPacket(out, out.length, p.getSocketAddress()));
                log("udp -> " + answer);
            } catch (IOException e) {
                if (running)
                    log("udp: " + e.getMessage());
            }
        }
    }

    void accept() {
        while (running) {
            try {
                Socket socket = tcp.accept();
                Session s = new Session(socket);
                thread(s::run);
            } catch (IOException e) {
                if (running)
                    log("tcp: " + e.getMessage());
            }
        }
    }

    /** KEEPALIVE and POWER_CONSUMPTION, each on its own, every interval. */
    void report() {
        while (running) {
            try {
                Thread.sleep(interval);
            } catch (InterruptedException e) {
                return;
            }
            String power;
            synchronized (this) {
                StringBuilder sb = new StringBuilder("<UniMSG><MSGTYPE>POWER_CONSUMPTION</MSGTYPE>");
                for (Map<String, String> n : nodes) {
                    if ("1".equals(n.get("AC")) || "1".equals(n.get("IV")))
                        sb.append("<NODE>").append(xml(n, "ID", "DEVNO", "AC", "IV", "IVALUE", "VVALUE", "PFVALUE")).append("</NODE>");
                }
                power = sb.append("</UniMSG>").toString();
            }
            for (Session s : sessions) {
                s.send("<UniMSG><MSGTYPE>KEEPALIVE</MSGTYPE><SVRMAC>" + getMac() + "</SVRMAC></UniMSG>");
                s.send(power);
            }
        }
    }

    /** One app connection: the login first, then one request a line. */
    class Session {
        final Socket socket;
        Writer out;

        Session(Socket socket) {
            this.socket = socket;
        }

        void run() {
            try {
                out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                String line = in.readLine();
                if (line == null)
                    return;
                received.add(line);
                log("<- " + line);
                if (!tag(line, "Account").equals(gateway.get("ACCOUNT")) || !tag(line, "Password").equals(gateway.get("PASSWORD"))) {
                    send("<UniMSG><Result>FAIL</Result></UniMSG>");
                    return;
                }
                send("<UniMSG><Result>OK</Result></UniMSG>");
                sessions.add(this);
                while ((line = in.readLine()) != null && !line.equals("<UniMSG>Logout</UniMSG>")) {
                    received.add(line);
                    log("<- " + line);
                    String answer = handle(line);
                    if (answer != null)
                        send(answer);
                }
                if (line != null) {
                    received.add(line);
                    log("<- " + line);
                }
            } catch (IOException e) {
                log("session: " + e.getMessage());
            } finally {
                close();
            }
        }

        /** Each message on its own line, flushed on its own. */
        synchronized void send(String msg) {
            try {
                out.write(msg + "\n");
                out.flush();
                log("-> " + msg);
            } catch (IOException e) {
                log("send: " + e.getMessage());
            }
        }

        void close() {
            sessions.remove(this);
            try {
                socket.close();
            } catch (IOException e) {
                log("close: " + e.getMessage());
            }
        }
    }

    /** Changes the state as the app asks; returns the answer, or null when there is none. */
    synchronized String handle(String line) {
        String type = tag(line, "MSGTYPE");
        if (type.equals("CHANGE_GROUP_MEMBER")) {
            find(groups, "ID", tag(line, "ID")).put("NODES", String.join(",", all(line, "NODE")));
            return null;
        }
        if (type.equals("CHANGE_SCHEDULE_MEMBER")) {
            String sid = tag(line, "ID");
            List<String> gids = all(line, "GROUP");
            events.removeIf(e -> e.get("SCHEDULE").equals(sid) && !gids.contains(e.get("GID")));
            for (String gid : gids) {
                if (findEvent(sid, gid) == null)
                    events.add(record("SCHEDULE", sid, "GID", gid, "TYPE", "1", "DIMLEVEL", "0", "EFFECTIVE", "false"));
            }
            return scheduleList();
        }
        String[] d = tag(line, "Description").split("\\|");
        Map<String, String> p = fields(d);
        switch (d[0]) {
            case "QUERY DEVICE LIST": {
                StringBuilder sb = new StringBuilder("<UniMSG><MSGTYPE>DEVICE_LIST</MSGTYPE>");
                for (Map<String, String> n : nodes)
                    sb.append("<NODE>").append(xml(n)).append("</NODE>");
                return sb.append("</UniMSG>").toString();
            }
            case "QUERY DEVICE GROUP": {
                StringBuilder sb = new StringBuilder("<UniMSG><MSGTYPE>DEVICE_GROUP</MSGTYPE>");
                for (Map<String, String> g : groups) {
                    sb.append("<GROUP>").append(xml(g, "ID", "NAME", "ACTIVE"));
                    for (String devno : g.get("NODES").split(","))
                        if (!devno.isEmpty())
                            sb.append("<NODE>").append(devno).append("</NODE>");
                    sb.append("</GROUP>");
                }
                return sb.append("</UniMSG>").toString();
            }
            case "QUERY SCHEDULE DETAIL LIST":
                return scheduleList();
            case "ADD GROUP": {
                Map<String, String> g = record("ID", "" + ++lastGroupId, "NAME", p.get("NAME"), "ACTIVE", "false", "NODES", "");
                groups.add(g);
                return "<UniMSG><MSGTYPE>ADD_GROUP_OK</MSGTYPE>" + xml(g, "ID", "NAME") + "</UniMSG>";
            }
            case "MODIFY GROUP":
                find(groups, "ID", p.get("ID")).put("NAME", p.get("VALUE"));
                return null;
            case "DELETE GROUP":
                groups.remove(find(groups, "ID", p.get("ID")));
                events.removeIf(e -> e.get("GID").equals(p.get("ID")));
                return null;
            case "TURN ON GROUP":
            case "TURN OFF GROUP": {
                boolean on = d[0].equals("TURN ON GROUP");
                find(groups, "ID", p.get("ID")).put("ACTIVE", "" + on);
                return "<UniMSG><MSGTYPE>MSG_TURN_" + (on ? "ON" : "OFF") + "_GROUP_OK</MSGTYPE><ID>" + p.get("ID") + "</ID></UniMSG>";
            }
            case "ADD SCHEDULE": {
                String sid = "" + ++lastScheduleId;
                schedules.add(record("ID", sid, "DAY", p.get("DAYS"), "TIME", time(p), "JUSTRAN", "false"));
                return "<UniMSG><MSGTYPE>ADD_SCHEDULE_OK</MSGTYPE><ID>" + sid + "</ID><HH>" + p.get("HH") + "</HH><MM>"
                        + p.get("MM") + "</MM><DAYS>" + p.get("DAYS") + "</DAYS></UniMSG>";
            }
            case "MODIFY SCHEDULE": {
                Map<String, String> s = find(schedules, "ID", p.get("ID"));
                s.put("TIME", time(p));
                s.put("DAY", p.get("DAYS"));
                return scheduleList();
            }
            case "DELETE SCHEDULE":
                schedules.remove(find(schedules, "ID", p.get("ID")));
                events.removeIf(e -> e.get("SCHEDULE").equals(p.get("ID")));
                return null;
            case "MODIFY_SCHEDULE_GROUP_EVENT_TYPE": {
                Map<String, String> e = findEvent(p.get("SGE_ID"), p.get("GID"));
                e.put("TYPE", p.get("TYPE"));
                if (!p.get("DIM").equals("-1"))
                    e.put("DIMLEVEL", p.get("DIM"));
                return null;
            }
            case "RUN SCHEDULE":
                run(p.get("SGE_ID"));
                return "<UniMSG><MSGTYPE>RUN_SCHEDULE_OK</MSGTYPE><ID>" + p.get("SGE_ID") + "</ID></UniMSG>";
            default:
                return null;    // KEEPALIVE answers and requests this stand-in does not act on
        }
    }

    /** The schedule just ran; each of its groups takes this event, and sensor-on makes a group active. */
    void run(String sid) {
        for (Map<String, String> s : schedules)
            s.put("JUSTRAN", "" + s.get("ID").equals(sid));
        for (Map<String, String> e : new ArrayList<>(events)) {
            if (!e.get("SCHEDULE").equals(sid))
                continue;
            for (Map<String, String> other : events)
                if (other.get("GID").equals(e.get("GID")))
                    other.put("EFFECTIVE", "" + (other == e));
            Map<String, String> g = find(groups, "ID", e.get("GID"));
            if (g != null)
                g.put("ACTIVE", "" + e.get("TYPE").equals("4"));
        }
    }

    String scheduleList() {
        List<Map<String, String>> sorted = new ArrayList<>(schedules);
        sorted.sort(Comparator.comparing((Map<String, String> s) -> s.get("TIME")));
        StringBuilder sb = new StringBuilder("<UniMSG><MSGTYPE>SCHEDULE_DETAIL_LIST</MSGTYPE>");
        for (Map<String, String> s : sorted) {
            sb.append("<SCHEDULE>").append(xml(s, "ID", "DAY", "TIME", "JUSTRAN"));
            for (Map<String, String> e : events) {
                Map<String, String> g = find(groups, "ID", e.get("GID"));
                if (e.get("SCHEDULE").equals(s.get("ID")) && g != null)
                    sb.append("<GROUP><GID>").append(e.get("GID")).append("</GID><GNAME>").append(g.get("NAME")).append("</GNAME>")
                            .append(xml(e, "TYPE", "DIMLEVEL", "EFFECTIVE")).append("</GROUP>");
            }
            sb.append("</SCHEDULE>");
        }
        return sb.append("</UniMSG>").toString();
    }

    Map<String, String> findEvent(String sid, String gid) {
        for (Map<String, String> e : events)
            if (e.get("SCHEDULE").equals(sid) && e.get("GID").equals(gid))
                return e;
        return null;
    }

    static Map<String, String> find(List<Map<String, String>> list, String key, String value) {
        for (Map<String, String> r : list)
            if (r.get(key).equals(value))
                return r;
        return null;
    }

    static Map<String, String> record(String... kv) {
        Map<String, String> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2)
            r.put(kv[i], kv[i + 1]);
        return r;
    }

    /** The KEY=value fields after the first, as in a data record or a request's Description. */
    static Map<String, String> fields(String[] f) {
        Map<String, String> r = new LinkedHashMap<>();
        for (int i = 1; i < f.length; i++) {
            int eq = f[i].indexOf('=');
            r.put(f[i].substring(0, eq), f[i].substring(eq + 1));
        }
        return r;
    }

    static String xml(Map<String, String> r, String... keys) {
        StringBuilder sb = new StringBuilder();
        for (String k : keys.length == 0 ? r.keySet().toArray(new String[0]) : keys)
            sb.append('<').append(k).append('>').append(r.getOrDefault(k, "")).append("</").append(k).append('>');
        return sb.toString();
    }

    static String tag(String s, String key) {
        List<String> values = all(s, key);
        return values.isEmpty() ? "" : values.get(0);
    }

    static List<String> all(String s, String key) {
        List<String> list = new ArrayList<>();
        Matcher m = Pattern.compile("<" + key + ">(.*?)</" + key + ">").matcher(s);
        while (m.find())
            list.add(m.group(1));
        return list;
    }

    static String time(Map<String, String> p) {
        return String.format("%02d:%02d", Integer.parseInt(p.get("HH")), Integer.parseInt(p.get("MM")));
    }

    static long id(Map<String, String> r) {
        return Long.parseLong(r.get("ID"));
    }

    static void thread(Runnable r) {
        Thread t = new Thread(r, "stub-gateway");
        t.setDaemon(true);
        t.start();
    }

    static void log(String s) {
        System.out.println("[gateway] " + s);
    }

    public static void main(String[] args) throws Exception {
        Stub_Gateway g = new Stub_Gateway(args.length > 0 ? args[0] : DEFAULT_DATA, args.length > 1 ? Long.parseLong(args[1]) : 5000);
        g.start();
        Thread.currentThread().join();
    }
}
