/*
 * Runs UDP discovery over one shared DatagramSocket, bound to Common.PORT_DISCOVERY in server role
 * and to a system-chosen port otherwise. start_udp_listener receives datagrams on a background
 * thread: a discovery text whose prefix has no "=" goes to handler_this, which in server role
 * broadcasts a reply to the sender's port, while one with "DISCOVERY_WLS=" goes to the caller's
 * Handler as MESSAGE_AUTO_DISCOVERY. send_udp_broadcast and send_to_client send on the same socket
 * from their own threads. end_udp_listener stops the loop, after which the listener thread closes
 * the socket; send_to_client reopens it when needed.
 */
package net.jaldanix.wirelesslightingcontrol;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.text.SimpleDateFormat;

public class Class_UDP {
    /**
     * Used both to receive and to send; null means not open, and init_udp_socket leaves it null
     * when creation fails.
     */
    private DatagramSocket g_socketUDP_server = null;//--> UDP
    private Handler mHandler = null;
    /**
     * Greater than zero while the listener thread should keep looping.
     */
    private int m_nListening_udp = 0;
    /**
     * what code for a discovery datagram; arg1 carries the sender's port and obj the raw text.
     */
    public static final int MESSAGE_AUTO_DISCOVERY = 111;
    public static final int MESSAGE_AUTO_DISCOVERY_DONE = 112;
    private final String TAG = "UDPServer";
    private SimpleDateFormat m_sdfLogTime = new SimpleDateFormat("MM/dd HH:mm:ss");
    private String m_strTraceLog = "";
    private long m_lTraceLog = 0;
    /**
     * true binds the fixed discovery port and makes handler_this answer discovery requests; false
     * takes an ephemeral port and ignores them.
     */
    private boolean bServerRole = true;

    public Class_UDP(Handler _handler, boolean _bServer) {
        mHandler = _handler;
        bServerRole = _bServer;
    }

    /**
     * Does nothing if a socket already exists. Failures are only logged, so callers must test the
     * field for null afterwards. The 5000 ms timeout set here is replaced by 250 ms when the
     * listener starts.
     */
    public void init_udp_socket() {    //--> UDP
        Log.i(TAG, "init_udp_socket()");
        if (g_socketUDP_server == null) {
            try {
                if (bServerRole)
                    g_socketUDP_server = new DatagramSocket(Common.PORT_DISCOVERY);
                else
                    g_socketUDP_server = new DatagramSocket();    //--> auto allocate port number
                g_socketUDP_server.setSoTimeout(5000); // milliseconds
                Log.i(TAG, "init_udp_socket(), g_socketUDP_server at port " + g_socketUDP_server.getLocalPort() + " ... OK!");
            } catch (SocketException e) {
                Log.e(TAG, "init_udp_socket(), " + e.getMessage());
            } catch (Exception e) {
                Log.e(TAG, "init_udp_socket(), " + e.getMessage());
            }
        }
    }

    /**
     * Also called by the listener thread when its loop ends, so stopping the listener closes the
     * socket that the send methods share.
     */
    public void destroy_udp_socket() {    //--> UDP
        Log.i(TAG, "destroy_sid_socket()");
        if (g_socketUDP_server != null) {
            try {
                g_socketUDP_server.disconnect();
                g_socketUDP_server.close();
                g_socketUDP_server = null;
            } catch (Exception e) {
                Log.e(TAG, "error=" + e.getMessage());
            }
        }
    }
    public void start_udp_listener() {    //--> UDP
        Log.i(TAG, "start_udp_listener(), start");
        if (g_socketUDP_server == null)
            init_udp_socket();
        // Still null means the socket could not be created, so no listener thread starts.
        if (g_socketUDP_server == null) return;

        m_nListening_udp = 1;

        try {
            // With a 250 ms timeout receive returns at least that often, so a cleared
            // m_nListening_udp is seen within about 250 ms.
            g_socketUDP_server.setSoTimeout(250);
        } catch (SocketException e) {
            Log.e(TAG, "start_udp_listener(), " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "start_udp_listener(), " + e.getMessage());
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                int receiver_port = 0;
                while (m_nListening_udp > 0) {
                    // A fresh buffer each pass; a datagram longer than 512 bytes is cut to its
                    // first 512.
                    byte[] buf = new byte[512];
                    DatagramPacket datagramPacket = new DatagramPacket(buf, buf.length);
                    String strReceived = "";
                    try {
                        g_socketUDP_server.receive(datagramPacket);
                        // Kept across passes and updated only on a successful receive; it starts
                        // at 0, which handler_this treats as no sender to answer.
                        receiver_port = datagramPacket.getPort();
                    } catch (IOException e) {
                        // A receive timeout lands here; the packet then stays unfilled and the
                        // text built below matches neither discovery prefix.
                        if (e.getMessage() != null) {
                            Log.e(TAG, "start_udp_listener(), error=" + e.getMessage());
                        }
                    } catch (Exception e) {
                        if (e.getMessage() != null)
                            Log.e(TAG, "start_udp_listener(), error=" + e.getMessage());
                    }
                    try {
                        // 讀取回應的資料
                        strReceived = new String(datagramPacket.getData(), 0, datagramPacket.getLength());
                        // The prefix with "=" must be tested first because it also matches the
                        // shorter prefix below; this case is forwarded to the caller's Handler.
                        if (strReceived.startsWith("JALDANIX_UDP_WLS|DISCOVERY_WLS=")) {
                            Log.i(TAG, "start_udp_listener(), strReceived = [" + strReceived + "]");
                            Message m = new Message();
                            m.what = MESSAGE_AUTO_DISCOVERY;
                            m.arg1 = receiver_port;
                            m.obj = strReceived;
                            mHandler.sendMessage(m);
                        } else if (strReceived.startsWith("JALDANIX_UDP_WLS|DISCOVERY_WLS")) {
                            Log.i(TAG, "start_udp_listener(), strReceived = [" + strReceived + "]");
                            Message m = new Message();
                            m.what = MESSAGE_AUTO_DISCOVERY;
                            m.arg1 = receiver_port;
                            m.obj = strReceived;
                            handler_this.sendMessage(m);
                        } else {
                            // Parse JALDANIX WLS command
                            String strUniMsg = Common.getXmlValue(strReceived, "UniMSG");
                            // Other datagrams are only logged, and only when they carry a
                            // non-empty UniMSG value; nothing is forwarded.
                            if (strUniMsg.equals("") == false) {
                                Log.i(TAG, "start_udp_listener(), received UniMsg = [" + strUniMsg + "]");
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "start_udp_listener(), error=" + e.getMessage());
                    }
                }
                Log.i(TAG, "start_udp_listener()... end");
                destroy_udp_socket();
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }

    public void end_udp_listener() {    //--> UDP
        Log.i(TAG, "end_udp_listener()");
        m_nListening_udp = 0;
    }

    /**
     * Sends v_strCmd to the broadcast address on v_nPort v_nRepeat times on a new thread,
     * switching SO_BROADCAST on the shared socket on before and off after. With a repeat of 3 it
     * sends three times with a 500 ms pause after each, about 1.5 s in all; a repeat of 1 sends
     * once with no pause and 0 or less sends nothing. Each step logs its own errors and the next
     * step still runs.
     */
    public void send_udp_broadcast(final String v_strCmd, final int v_nPort, final int v_nRepeat) {
        // 產生執行緒子CLASS
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    g_socketUDP_server.setBroadcast(true);
                    if (g_socketUDP_server.getLocalAddress() != null) {
                        Log.i(TAG, "Send " + v_strCmd);
                    } else {
                        Log.e(TAG, "search g_socketUDP_server not bound");
                    }
                } catch (SocketException e) {
                    Log.e(TAG, "send_udp_command()-1, " + e.getMessage());
                } catch (Exception e) {
                    Log.e(TAG, "send_udp_command(), " + e.getMessage());
                }

                // 設定廣播訊息
                InetAddress addr_broadcast = null;
                // Broadcast to Common.g_strBroadcast_IP (255.255.255.255 unless set otherwise)
                try {
                    addr_broadcast = InetAddress.getByName(Common.g_strBroadcast_IP);
                } catch (IOException e) {
                    Log.e(TAG, "send_udp_command()-2, " + e.getMessage());
                } catch (Exception e) {
                    Log.e(TAG, "send_udp_command(), " + e.getMessage());
                }
                byte[] sendbyte = v_strCmd.getBytes();

                // A failed address lookup skips the sends, but broadcast is still switched off
                // below.
                if (addr_broadcast != null) {
                    DatagramPacket packet = new DatagramPacket(sendbyte, sendbyte.length, addr_broadcast, v_nPort);
                    for (int i = 0; i < v_nRepeat; i++) {
                        try {
                            // 送出廣播訊息
                            g_socketUDP_server.send(packet);
                        } catch (Exception e) {
                            Log.e(TAG, "send_udp_command()-3, " + e.getMessage());
                        }
                        if (v_nRepeat > 1) {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                Log.e(TAG, "send_udp_command()-4, " + e.getMessage());
                            }
                        }
                    }
                }

                // Close broadcast
                try {
                    g_socketUDP_server.setBroadcast(false);
                } catch (SocketException e) {
                    Log.e(TAG, "send_udp_command()-5, " + e.getMessage());
                } catch (Exception e) {
                    Log.e(TAG, "send_sid_command(), " + e.getMessage());
                }
            }
        };
        // 產生Thread物件
        Thread thread = new Thread(runnable);
        // 執行緒開始
        thread.start();
    }

    /**
     * Built by a field initializer with no Looper given, so it binds to the Looper of the thread
     * constructing this object and replies start from that thread; constructing on a thread
     * without a Looper throws.
     */
    private Handler handler_this = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.i(TAG, "handler_this, what=" + msg.what + ", msg.arg1=" + msg.arg1 + ", msg.obj=" + msg.obj);
            if (msg.what == MESSAGE_AUTO_DISCOVERY) {
                Log.i(TAG, "MESSAGE_AUTO_DISCOVERY");
                if (bServerRole == true) {
                    int nRemotePort = msg.arg1;
                    // Port 0 means no datagram has been received yet, so there is no port to reply
                    // to.
                    if (nRemotePort != 0) {
                        // The %% gives a literal percent sign and the three %s take the server
                        // name, the local IPv4 address and "8022".
                        String strDiscovery = String.format("UNISVR_UDP_WLS|DISCOVERY_WLS=|%%|%s|%s|%s", Common.g_strServer_Name, Common.getLocalIpV4Address(), "8022", "8021");
                        Log.i(TAG, "reply: " + strDiscovery);
                        // The reply is broadcast rather than addressed to the requester, aimed at
                        // the requester's source port, three times.
                        send_udp_broadcast(strDiscovery, nRemotePort, 3);
                    }
                } else {
                    Log.i(TAG, "  -- not server role, ignored");
                }
            }
        }
    };

    /**
     * Sends _str to _ip on Common.PORT_DISCOVERY _count times with a 150 ms pause after each,
     * opening the socket first if it is null. An IOException, including a failed host lookup, ends
     * the remaining sends.
     */
    public void send_to_client(final String _ip, final String _str, final int _count) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "send_to_client(), _ip=" + _ip + ", _str=" + _str);
                if (g_socketUDP_server == null) {
                    try {
                        init_udp_socket();
                    } catch (Exception e) {
                        Log.e(TAG, "send_to_client(), error=" + e.getMessage());
                    }
                }
                if (g_socketUDP_server == null) {
                    Log.e(TAG, "send_to_client(), g_socketUDP_server is null, can not send");
                } else {
                    try {
                        InetAddress host_address = InetAddress.getByName(_ip);
                        byte[] sendbyte = _str.getBytes();
                        DatagramPacket outPacket = new DatagramPacket(sendbyte, sendbyte.length, host_address, Common.PORT_DISCOVERY);
                        for (int i1 = 0; i1 < _count; i1++) {
                            g_socketUDP_server.send(outPacket);
                            try {
                                Thread.sleep(150);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (IOException e) {
                        Log.e(TAG, "send_to_client, error=" + e.getMessage());
                    }
                }
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }
}
