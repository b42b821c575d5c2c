/*
 * Displays Item_Group entries as list rows, each either a group header or a node row, and turns
 * button presses into Messages for the owner's handler. getView inflates each position's row once,
 * caches it in PosViewMap and binds fresh data on every call. notifyDataSetChanged empties that
 * cache so rows are rebuilt. Group rows carry go, delete, rename and select-node buttons; delete
 * and rename ask first through dialogs. Every button message carries the row position, in arg1, in
 * obj as a string, or in both.
 */
package net.jaldanix.wirelesslightingcontrol;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class Adapter_Group extends ArrayAdapter<Item_Group> {
    public static final String TAG = "Adapter_Group";

    Context context;
    int ResourceId;
    List<Item_Group> listZone;
    Handler handler_general;

    /**
     * Maps a list position to the row built for it; convertView is not used, so a position keeps
     * its own view until notifyDataSetChanged clears this map.
     */
    HashMap<Integer, View> PosViewMap = new HashMap<Integer, View>();

    public Adapter_Group(Context context, int resource, List<Item_Group> objects, Handler h) {
        super(context, resource, objects);
        this.context = context;
        ResourceId = resource;
        listZone = objects;
        handler_general = h;
    }

    @Override
    public View getView(int position, final View convertView, ViewGroup parent) {
        View row = null;
        holder_group holder;

        // On the first request for a position, the row is inflated and its child views are looked
        // up once into a holder stored as the row's tag; later calls reuse the row and holder from
        // the map.
        if (PosViewMap.get(position) == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(ResourceId, parent, false);
            holder = new holder_group();
            holder.layoutGroup = row.findViewById(R.id.layoutGroup);
            holder.ivGo = row.findViewById(R.id.ivGo);
            holder.txtGroup = row.findViewById(R.id.txtGroup);
            holder.btnGo = row.findViewById(R.id.btnGo);
            holder.btnDelete = row.findViewById(R.id.btnDelete);
            holder.btnEdit = row.findViewById(R.id.btnEdit);
            holder.btnSelect = row.findViewById(R.id.btnSelect);
            holder.layoutNode = row.findViewById(R.id.layoutNode);
            holder.ivDeviceStatus = row.findViewById(R.id.ivDeviceStatus);
            holder.txtText1 = row.findViewById(R.id.txtText1);
            holder.txtText2 = row.findViewById(R.id.txtText2);
            holder.layoutSensors = row.findViewById(R.id.layoutSensors);
            holder.imgDaylight = row.findViewById(R.id.imgDaylight);
            holder.imgLight = row.findViewById(R.id.imgLight);
            holder.imgMotion = row.findViewById(R.id.imgMotion);
            holder.imgPhotocell = row.findViewById(R.id.imgPhotocell);
            holder.imgSwitch = row.findViewById(R.id.imgSwitch);

            holder._position = position;

            PosViewMap.put(position, row);
            row.setTag(holder);
        } else {
            row = PosViewMap.get(position);
            holder =(holder_group) row.getTag();
        }

        // The item is fetched and bound again on every call, so a cached row still shows the
        // item's current state.
        final Item_Group data = getItem(position);

        // getGroup picks the row kind; each branch sets both layouts, so a cached row shows the
        // right one even if the item's kind has changed.
        if (data.getGroup()) {
            holder.layoutGroup.setVisibility(View.VISIBLE);
            holder.layoutNode.setVisibility(View.GONE);

            if (data.getGroupActive()) {
                holder.ivGo.setVisibility(View.GONE);
            }
            else
            {
                holder.ivGo.setVisibility(View.GONE);
            }

            holder.txtGroup.setText(data.getName1());

            // The background follows the group's state, stop when active and go otherwise, which
            // matches the message its click sends.
            if (data.getGroupHasSensor()) {
                holder.btnGo.setVisibility(View.GONE);
                if (data.getGroupActive())  {
                    holder.btnGo.setBackgroundResource(R.drawable.btn_stop_dgrey);
                }
                else
                {
                    holder.btnGo.setBackgroundResource(R.drawable.btn_go_dgrey);
                }
            }
            else {
                holder.btnGo.setVisibility(View.GONE);
            }

        }
        else {
            holder.layoutGroup.setVisibility(View.GONE);
            holder.layoutNode.setVisibility(View.VISIBLE);

            // Node rows always get the online indicator; no item field is consulted for it.
            holder.ivDeviceStatus.setImageResource(android.R.drawable.presence_online);

            holder.txtText1.setText(data.getName2());
            holder.txtText2.setText(data.getDesc2());

            // Each sensor flag picks between a highlighted icon and a grey one, the same pattern
            // for all five.
            if (data.getDaylight()) {
                holder.imgDaylight.setImageResource(R.drawable.ic_brightness_6_black_24dp);
            } else {
                holder.imgDaylight.setImageResource(R.drawable.ic_brightness_6_grey_24dp);
            }

            if (data.getLight()) {
                holder.imgLight.setImageResource(R.drawable.ic_wb_incandescent_dred_24dp);
            } else {
                holder.imgLight.setImageResource(R.drawable.ic_wb_incandescent_grey_24dp);
            }

            if (data.getMotion()) {
                holder.imgMotion.setImageResource(R.drawable.ic_directions_run_black_24dp);
            } else {
                holder.imgMotion.setImageResource(R.drawable.ic_directions_run_grey_24dp);
            }

            if (data.getPhotocell()) {
                holder.imgPhotocell.setImageResource(R.drawable.ic_timelapse_dred_24dp);
            } else {
                holder.imgPhotocell.setImageResource(R.drawable.ic_timelapse_grey_24dp);
            }

            if (data.getSwitch()) {
                holder.imgSwitch.setImageResource(R.drawable.ic_power_settings_new_dred_24dp);
            } else {
                holder.imgSwitch.setImageResource(R.drawable.ic_power_settings_new_grey_24dp);
            }
        }

        // Listeners are set again on every bind so that the closures capture the current item and
        // position rather than those of an earlier bind.
        holder.btnGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message;
                message = new Message();
                // The button toggles: an active group sends turn-off and an inactive one turn-on,
                // with the position passed only as a string in obj.
                if (data.getGroupActive()) {
                    message.what = Common.MSG_TURN_OFF_GROUP;
                } else {
                    message.what = Common.MSG_TURN_ON_GROUP;
                }
                message.obj = "" + position;
                handler_general.sendMessage(message);
            }
        });

        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DeleteGroupDesc is used as a format string and receives the localized OK label
                // as its argument.
                String strDesc = String.format(
                        context.getString(R.string.DeleteGroupDesc),
                        context.getString(android.R.string.ok)
                );
                new AlertDialog.Builder(context)
                        .setTitle(context.getString(R.string.DeleteGroup))
                        .setMessage(strDesc)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Message message;
                                message = new Message();
                                // Sent only when the user confirms; cancel does nothing. The
                                // position goes in arg1 and, as a string, in obj.
                                message.what = Common.MSG_DELETE_GROUP;
                                message.arg1 = position;
                                message.obj = "" + position;
                                handler_general.sendMessage(message);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int which){

                            };
                        })
                        .show();
            }
        });

        // The holder is copied into a final local so that the dialog callback can update this
        // row's title.
        final holder_group holderFinal = holder;
        holder.btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final EditText input = new EditText(context);
                input.setText(data.getName1());

                new AlertDialog.Builder(context)
                        .setTitle(context.getString(R.string.ModifyGroup))
                        .setMessage(R.string.Name)
                        .setView(input)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Message message;
                                message = new Message();
                                // The new name goes in obj and the position in arg1; the title is
                                // also set here at once, so the row shows the name before any
                                // rebuild. Empty text is passed on unchanged.
                                message.what = Common.MSG_MODIFY_GROUP;
                                message.arg1 = position;
                                message.obj = input.getText().toString();
                                handler_general.sendMessage(message);

                                holderFinal.txtGroup.setText(input.getText().toString());
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int which){

                            };
                        })
                        .show();

            }
        });

        holder.btnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message;
                message = new Message();
                // Asks the owner to open node selection for this group; only arg1 carries the
                // position, and obj stays null.
                message.what = Common.MESSAGE_SHOW_CLASS_SELECT_NODE;
                message.arg1 = position;
                handler_general.sendMessage(message);
            }
        });

        return row;
    }

    @Override
    public void notifyDataSetChanged() {
        // The cache is emptied first so that, after items are added or removed, every position
        // gets a newly inflated row instead of one built for another item.
        PosViewMap.clear();
        super.notifyDataSetChanged();
    }

    /**
     * Holds the row's child views, found once by findViewById and then reused through the row tag.
     */
    class holder_group {
        LinearLayout layoutGroup;
        ImageView ivGo;
        TextView txtGroup;
        Button btnGo;
        Button btnDelete;
        Button btnEdit;
        Button btnSelect;
        RelativeLayout layoutNode;
        ImageView ivDeviceStatus;
        TextView txtText1;
        TextView txtText2;
        LinearLayout layoutSensors;
        ImageView imgDaylight;
        ImageView imgLight;
        ImageView imgMotion;
        ImageView imgPhotocell;
        ImageView imgSwitch;

        int _position;
    }
}
