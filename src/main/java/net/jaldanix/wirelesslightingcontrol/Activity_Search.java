/*
 * Lists lighting servers found on the local network by UDP discovery and lets the user pick one as
 * the active server. Each time the activity resumes, it creates a Class_UDP helper bound to
 * handler_general, starts its listener and broadcasts a discovery request. Replies come back as
 * MESSAGE_AUTO_DISCOVERY messages on the handler, which parses them into Item_Server entries in
 * lstServer and refreshes Adapter_Server. Tapping an entry copies its name, IP, port and MAC into
 * Common's fields, stores them with save_conf and closes the screen. The socket is opened in
 * onResume and closed again in onPause.
 */
package net.jaldanix.wirelesslightingcontrol;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class Activity_Search extends Activity {

    private static String TAG = "Search";

    /**
     * Backing list shared with adapterServer, so the adapter shows this same list; every change
     * here is followed by notifyDataSetChanged so the ListView redraws.
     */
    List<Item_Server> lstServer = new ArrayList<Item_Server>();
    Adapter_Server adapterServer;
    ListView lvServer = null;
    /**
     * Created in onResume, so it is null until the first resume; do_search and the socket teardown
     * in onPause and onDestroy rely on onResume having run first.
     */
    Class_UDP UDPServer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        Button btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button btnRefresh = findViewById(R.id.btnRefresh);
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the list before broadcasting again lets servers that no longer answer
                // drop out; servers that do answer are added back by the handler.
                lstServer.clear();
                adapterServer.notifyDataSetChanged();
                do_search();
            }
        });

        TextView lblTitle = findViewById(R.id.lblTitle);
        lblTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lvServer = findViewById(R.id.lvServer);
        // The adapter gets handler_general so its rows can post messages back to this activity.
        adapterServer = new Adapter_Server(Activity_Search.this, R.layout.item_server, lstServer, handler_general);
        lvServer.setAdapter(adapterServer);
        lvServer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The click position indexes lstServer directly because the adapter is backed by
                // that same list.
                Common.g_strServer_Name = lstServer.get(i).getName();
                Common.g_strServer_IP = lstServer.get(i).getIP();
                Common.g_strServer_Port = lstServer.get(i).getPort();
                Common.g_strServer_Mac = lstServer.get(i).getMac();
                Common.save_conf(Activity_Search.this);
                finish();
            }
        });
    }

    @Override
    public void onStart(){
        Log.d(TAG, "onStart()");
        super.onStart();
    }

    @Override
    public void onRestart(){
        Log.d(TAG, "onRestart()");
        super.onRestart();
    }

    @Override
    public void onResume(){
        Log.d(TAG, "onResume()");
        super.onResume();

        // A fresh helper is built on each resume, and its listener is started before the broadcast
        // so that early replies are caught.
        UDPServer = new Class_UDP(handler_general, false);
        UDPServer.init_udp_socket();
        UDPServer.start_udp_listener();
        do_search();
    }

    @Override
    public void onPause(){
        Log.d(TAG, "onPause()");
        super.onPause();

        // onResume opens a new socket and listener, so this one is closed here.
        UDPServer.end_udp_listener();
        UDPServer.destroy_udp_socket();
    }

    @Override
    public void onStop(){
        Log.d(TAG, "onStop()");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        super.onDestroy();

        UDPServer.end_udp_listener();
        UDPServer.destroy_udp_socket();
    }


    private void do_search() {
        // Replies are not returned here; they arrive asynchronously on handler_general as
        // MESSAGE_AUTO_DISCOVERY messages.
        UDPServer.send_udp_broadcast("JALDANIX_UDP_WLS|DISCOVERY_WLS", Common.PORT_DISCOVERY, 3);
    }


    public android.os.Handler handler_general = new Handler() {
        public void handleMessage(Message msg) {
            int what = msg.what;
            String obj = (String) msg.obj;

            // A null payload becomes "" so that split and the log line below cannot throw on it.
            if (obj == null) {
                obj = "";
            }

            Log.i(TAG, "handler_general, received : what=" + what + ", obj=" + obj);

            switch(what){
                case Class_UDP.MESSAGE_AUTO_DISCOVERY:
                    Log.i(TAG, "MESSAGE_AUTO_DISCOVERY");
                    String strDesc = "";
                    String strName = "";
                    String strIP = "";
                    String strPort = "";
                    String strMac = "";
                    try {
                        // reply fields: magic|result|name|ip|mac|port|extra
                        String strAry[] = obj.split("\\|");
                        strName = strAry[2];
                        strDesc = strIP = strAry[3];
                        strMac = strAry[4];
                        strPort = strAry[5];
                        strDesc += ", " + strAry[6];
                    } catch (Exception e) {
                        Log.e(TAG, "e=" + e.getMessage());
                    }

                    if (strIP.equals("") || strPort.equals("")) {
                        break;
                    }

                    // A server is identified by IP plus port, so repeated replies from the same
                    // server add only one row.
                    boolean bExist = false;
                    for (int i=0; i<lstServer.size(); i++) {
                        if (strIP.equals(lstServer.get(i).getIP()) && strPort.equals(lstServer.get(i).getPort())) {
                            bExist = true;
                            break;
                        }
                    }

                    if (bExist == false) {
                        lstServer.add(new Item_Server(strName, strDesc, strIP, strPort, strMac));
                        adapterServer.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

}
