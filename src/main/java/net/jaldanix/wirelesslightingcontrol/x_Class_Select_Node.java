/*
 * Shows a list of nodes in select mode inside a full-screen overlay window added through the
 * WindowManager, and reports the choice to the handler given at construction. A caller sets the
 * node list and position, then calls Show, which attaches the window and wires the buttons and the
 * adapter. OK sends MESSAGE_SELECT_NODE_DONE with the stored position in arg1 and removes the
 * overlay; Cancel only removes it. g_bShow tracks whether the overlay is attached and bounds the
 * polling thread of change_orientation.
 */
package net.jaldanix.wirelesslightingcontrol;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class x_Class_Select_Node {

    private Context m_context;
    private Handler m_handler;

    private View m_view;
    private static final String TAG = "x_Class_Select_Node";
    /**
     * Set true once createPreviewInstance attaches the view and false in Hide; the
     * change_orientation thread reads it to know when to stop.
     */
    public boolean g_bShow = false;

    WindowManager m_wm;

    LinearLayout m_layoutSelectNode;

    Button btnOK;

    Adapter_Node adapterNode;
    /**
     * Show hands this reference to the adapter, so a setLstNode after Show does not reach the list
     * already on screen; getLstNode returns the same object.
     */
    List<Item_Node> lstNode = new ArrayList<Item_Node>();
    ListView lvNode = null;

    /**
     * Copied into arg1 of the done message; stays -1 unless setPosition is called first.
     */
    int m_nPosition = -1;

    public x_Class_Select_Node(Context context, Handler handler){
        m_context = context;
        m_handler = handler;
    }

    public void setLstNode(List<Item_Node> list){
        lstNode = list;
    }

    public void setPosition(int position){
        m_nPosition = position;
    }

    public List<Item_Node> getLstNode() {
        return lstNode;
    }

    /**
     * 화면에 보여준다.
     */
    public void Show() {
        Context appcontext = m_context.getApplicationContext();
        // createPreviewInstance and Hide both use m_wm, so it has to be assigned before the next
        // line.
        m_wm = (WindowManager) appcontext.getSystemService(Context.WINDOW_SERVICE);

        // Attaches the inflated view and sets g_bShow; the lookups below read from this view.
        m_view = createPreviewInstance(R.layout.x_fullscreen_select_node);

        m_layoutSelectNode = m_view.findViewById(R.id.layoutSelectNode);

        Button btnCancel = m_view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Hide();
            }
        });

        Button btnOK = m_view.findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Message msg = new Message();
                msg.what = Common.MESSAGE_SELECT_NODE_DONE;
                msg.arg1 = m_nPosition;
                // sendMessage only queues the message, so the receiving handler's code does not
                // run inside this click.
                m_handler.sendMessage(msg);
                Hide();
            }
        });

        lvNode = m_view.findViewById(R.id.lvNode);

        // handler_small ignores every message, so whatever the adapter sends through it has no
        // effect here.
        adapterNode = new Adapter_Node(m_context, R.layout.item_node, lstNode, handler_small);
        lvNode.setAdapter(adapterNode);

        // Select mode is switched on after the adapter is attached, and the refresh below redraws
        // the rows with it.
        adapterNode.setSelectMode(true);
        adapterNode.notifyDataSetChanged();
    }

    /**
     * 화면을 숨긴다.
     */
    public void Hide() {
        g_bShow = false;
        // Hide before Show fails because m_wm and m_view are still null, and a second Hide asks
        // the WindowManager to remove a view no longer attached.
        m_wm.removeView(m_view);
    }

    /**
     * Waits until the layout matches the given orientation, then notifies handler_small.
     */
    public void change_orientation(final int _ori){
        // Polls every 250 ms off the UI thread, reading m_layoutSelectNode's size until it fits
        // the requested orientation. A square layout matches neither orientation, so polling
        // continues while the overlay is shown.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while(g_bShow) {
                    try {
                        Thread.sleep(250);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // An interrupt ends the thread without sending any message.
                        return;
                    }

                    // Because && binds tighter than ||, this reads as portrait and taller than
                    // wide, or landscape and wider than tall.
                    if (_ori == Configuration.ORIENTATION_PORTRAIT && m_layoutSelectNode.getWidth() < m_layoutSelectNode.getHeight()
                            || _ori == Configuration.ORIENTATION_LANDSCAPE && m_layoutSelectNode.getWidth() > m_layoutSelectNode.getHeight()
                            ) {
                        handler_small.sendEmptyMessage(0);
                        break;
                    } else {
                        Log.i(TAG, "Show(), waiting...");
                    }
                }
            }
        }).start();
    }

    /**
     * Inflates the layout into a full-screen overlay window.
     */
    private View createPreviewInstance(int resource) {
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // TYPE_APPLICATION_OVERLAY is the overlay type from API 26 on; older versions fall back to
        // TYPE_TOAST.
        if (Build.VERSION.SDK_INT >= 26) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        else {
            params.type = WindowManager.LayoutParams.TYPE_TOAST;
        }

        // The window keeps the screen on and never takes input focus.
        params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        final LayoutInflater inflater = LayoutInflater.from(m_context);
        // With a null parent the layout root's own layout params are dropped, so the window params
        // above decide the size.
        final View view = inflater.inflate(resource, null);
        m_wm.addView(view, params);
        g_bShow = true;
        return view;
    }

    /**
     * Built with the no-argument constructor, so it binds to the looper of the thread creating
     * this object. Both branches do nothing.
     */
    private Handler handler_small = new Handler() {
        @Override
        public void handleMessage(Message m) {
            switch(m.what){
                case 0:
                    break;
                default:
                    break;
            }
        }
    };

}
