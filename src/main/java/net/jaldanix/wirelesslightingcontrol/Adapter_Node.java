/*
 * Displays Item_Node entries as list rows with name, description, five sensor icons and, for AC or
 * IV nodes, a power reading. A select mode swaps the power reading and edit button for checkboxes.
 * As in the group adapter, one inflated row per position is cached in PosViewMap, data is bound
 * again on every getView, and notifyDataSetChanged drops the cache. setSelectMode only flips a
 * flag, and rows change on the next redraw. Checkbox changes write straight into each item's
 * selected flag, so the caller reads the choices from the same list.
 */
package net.jaldanix.wirelesslightingcontrol;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class Adapter_Node extends ArrayAdapter<Item_Node> {
    public static final String TAG = "Adapter_Node";

    Context context;
    int ResourceId;
    List<Item_Node> listNode;
    Handler handler_general;

    HashMap<Integer, View> PosViewMap = new HashMap<Integer, View>();

    /**
     * When true, rows hide the power reading and edit button and show a checkbox bound to the
     * item's selected flag.
     */
    boolean bSelectMode = false;

    public Adapter_Node(Context context, int resource, List<Item_Node> objects, Handler h) {
        super(context, resource, objects);
        this.context = context;
        ResourceId = resource;
        listNode = objects;
        handler_general = h;
    }

    @Override
    public View getView(int position, final View convertView, ViewGroup parent) {
        View row = null;
        holder_node holder;

        if (PosViewMap.get(position) == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(ResourceId, parent, false);
            holder = new holder_node();
            holder.ivDeviceStatus = row.findViewById(R.id.ivDeviceStatus);
            holder.txtText1 = row.findViewById(R.id.txtText1);
            holder.txtText2 = row.findViewById(R.id.txtText2);
            holder.layoutWatt = row.findViewById(R.id.layoutWatt);
            holder.txtWatt = row.findViewById(R.id.txtWatt);
            holder.txtWattDesc = row.findViewById(R.id.txtWattDesc);
            holder.btnEdit = row.findViewById(R.id.btnEdit);
            holder.chkSelect = row.findViewById(R.id.chkSelect);
            // Hidden when created; the select-mode branch below sets its visibility on every bind
            // anyway.
            holder.chkSelect.setVisibility(View.GONE);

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
            holder =(holder_node) row.getTag();
        }

        final Item_Node data = getItem(position);

        holder.ivDeviceStatus.setVisibility(View.VISIBLE);
        holder.ivDeviceStatus.setImageResource(android.R.drawable.presence_online);

        holder.txtText1.setText(data.getName());
        holder.txtText2.setText(data.getDesc());

        if (bSelectMode) {
            holder.layoutWatt.setVisibility(View.GONE);
        }
        else
        {
            if (data.getAC() || data.getIV()) {
                holder.layoutWatt.setVisibility(View.VISIBLE);

                // The raw readings are fixed-point integers: current in thousandths of an amp,
                // volts in hundredths, and power factor in thousandths. For example, 1500, 22000
                // and 980 become 1.5 A, 220.0 V and 0.98, and the float casts keep integer
                // division from dropping the fractions.
                float fCurrent = (float) (data.getI_value1000()) / 1000;
                float fVolts = (float) (data.getV_value100()) / 100;
                float fPowerFactor = (float) (data.getPF_value1000()) / 1000;
                // Real power is current times volts times the power factor. With 1.5 A, 220 V
                // and 0.98 this gives 323.4 W.
                float fPower = fCurrent * fVolts * fPowerFactor;

                // The cast truncates toward zero, so 323.4 is shown as 323.
                int nPower = (int) fPower;

                // Any negative value shows "- W" instead of a number, but the raw figures are
                // still shown in the description line.
                if (nPower < 0 || fCurrent < 0 || fVolts < 0) {
                    holder.txtWatt.setText("- W");
                    // Current and power factor get two decimals, while volts are truncated to a
                    // whole number, for example "(1.50A, 220V, 0.98)". String.format uses the
                    // default locale, so the decimal separator can be a comma.
                    holder.txtWattDesc.setText("(" + String.format("%.2f", fCurrent) + "A, " + (int) fVolts + "V, " + String.format("%.2f", fPowerFactor) + ")");
                } else {
                    holder.txtWatt.setText("" + nPower + "W");
                    holder.txtWattDesc.setText("(" + String.format("%.2f", fCurrent) + "A, " + (int) fVolts + "V, " + String.format("%.2f", fPowerFactor) + ")");
                }
            } else {
                holder.layoutWatt.setVisibility(View.GONE);
            }
        }

        if (bSelectMode) {
            holder.btnEdit.setVisibility(View.INVISIBLE);
            holder.chkSelect.setVisibility(View.VISIBLE);
            // The box is checked from the item, so a selection survives the row being bound again.
            holder.chkSelect.setChecked(data.getSelected());

        }
        else {
            holder.btnEdit.setVisibility(View.VISIBLE);
            holder.chkSelect.setVisibility(View.INVISIBLE);
        }

        // the Edit button is always hidden
        holder.btnEdit.setVisibility(View.GONE);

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

        // Attached on every bind even though the button is hidden just above.
        holder.btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Common.show_not_implemented_yet(context);
            }
        });

        // Replaced on every bind so that toggles write to the item bound now, which lives in the
        // caller's list.
        holder.chkSelect.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                data.setSelected(isChecked);
            }
        });

        return row;
    }

    @Override
    public void notifyDataSetChanged() {
        // Forces every position to be inflated again so that no cached row built for a different
        // item is reused.
        PosViewMap.clear();
        super.notifyDataSetChanged();
    }

    public void setSelectMode(boolean b) {
        // Only stores the flag; visible rows update when getView runs again, for example after
        // notifyDataSetChanged.
        bSelectMode = b;
    }

    class holder_node {
        ImageView ivDeviceStatus;
        TextView txtText1;
        TextView txtText2;
        LinearLayout layoutWatt;
        TextView txtWatt;
        TextView txtWattDesc;
        Button btnEdit;
        CheckBox chkSelect;
        ImageView imgDaylight;
        ImageView imgLight;
        ImageView imgMotion;
        ImageView imgPhotocell;
        ImageView imgSwitch;

        int _position;
    }
}
