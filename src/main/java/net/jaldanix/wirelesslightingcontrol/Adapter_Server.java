/*
 * Shows each Item_Server as a list row, putting its name and description into two text views.
 * getView builds each row once per position, keeps it in PosViewMap, and hands back that same view
 * on later calls. notifyDataSetChanged empties that cache, so every row is rebuilt after the list
 * changes.
 */
package net.jaldanix.wirelesslightingcontrol;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class Adapter_Server extends ArrayAdapter<Item_Server> {
    public static final String TAG = "Adapter_Server";

    Context context;
    int ResourceId;
    List<Item_Server> listServer;
    boolean bSelectMode = false;
    Handler handler_general;

    /**
     * Keys are list positions, so the cache holds one view for each position shown until it is
     * cleared.
     */
    HashMap<Integer, View> PosViewMap = new HashMap<>();

    public Adapter_Server(Context c, int r, List<Item_Server> l, Handler h) {
        super(c, r, l);

        context = c;
        ResourceId = r;
        listServer = l;
        handler_general = h;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = null;
        holder_server holder = null;

        // convertView is ignored, so a row is inflated only the first time its position is
        // requested.
        if (PosViewMap.get(position) == null) {
            // inflate the layout
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(ResourceId, parent, false);

            holder = new holder_server();
            holder.txtText1 = v.findViewById(R.id.txtText1);
            holder.txtText2 = v.findViewById(R.id.txtText2);
            holder._position = position;
            PosViewMap.put(position, v);
            // store the holder with the view.
            v.setTag(holder);

        } else {
            v = PosViewMap.get(position);
            holder = (holder_server) v.getTag();
        }

        // get the listItem.
        Item_Server listItem = getItem(position);

        // assign the values to the views ;
        holder.txtText1.setText(listItem.getName());
        // The text is set on every call, so a cached row still shows the item now at that
        // position.
        holder.txtText2.setText(listItem.getDesc());

        return v;
    }

    @Override
    public void notifyDataSetChanged() {
        // The cache is cleared before the refresh so that the next getView calls inflate fresh
        // rows instead of returning views built for old positions.
        PosViewMap.clear();
        super.notifyDataSetChanged();
    }


    class holder_server {
        TextView txtText1;
        TextView txtText2;
        int _position;
    }
}
