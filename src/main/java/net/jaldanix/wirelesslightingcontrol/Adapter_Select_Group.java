/*
 * Shows a list of named groups, each with a checkbox whose state is written straight back to the
 * item's selected flag, so the choices are read from the items rather than sent as messages. As in
 * the schedule adapter, each position's row is inflated once, cached in PosViewMap and reused
 * instead of convertView until notifyDataSetChanged empties the cache.
 */
package net.jaldanix.wirelesslightingcontrol;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class Adapter_Select_Group extends ArrayAdapter<Item_Select_Group> {
	public static final String TAG = "Adapter_Select_Group";
	Context context;
	int ResourceId;
	List<Item_Select_Group> listGroup;
	Handler handler_general;
	boolean bSelectMode = false; 
	
	HashMap<Integer,View> PosViewMap = new HashMap<Integer,View>();
	
	public Adapter_Select_Group(Context context, int ResourceId, List<Item_Select_Group> listGroup, Handler handler_general) {
		super(context, ResourceId, listGroup);
		this.context = context;
		this.ResourceId = ResourceId;
		this.listGroup = listGroup;
		this.handler_general = handler_general;
	}

	@SuppressLint({ "ViewHolder", "ViewHolder", "ViewHolder", "InflateParams" })
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		View mView = PosViewMap.get(position);
		holder_select_group holder;
		
		if (mView == null) {
			LayoutInflater mInflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mView = mInflator.inflate(ResourceId, parent, false);
			holder = new holder_select_group();
			
			holder.txtText1 = mView.findViewById(R.id.txtText1);
			holder.chkSelect = mView.findViewById(R.id.chkSelect);
			
			holder._position = position;
			PosViewMap.put(position, mView);
			mView.setTag(holder);
		} else {
			holder = (holder_select_group) mView.getTag();
		}

		final Item_Select_Group itemFinal = getItem(position);
		
		holder.txtText1.setText(itemFinal.getName());
		// The box is set before the new listener is attached; on a cached row this fires the
		// listener from the previous bind, which writes the value just read back to its item.
		holder.chkSelect.setChecked(itemFinal.getSelected());
		
		holder.chkSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Changes the shared item directly; nothing is posted to handler_general.
				itemFinal.setSelected(isChecked);
			} 
		});
		
		return mView;
	}
	
	@Override
    public void notifyDataSetChanged() {
        PosViewMap.clear();
        super.notifyDataSetChanged();
    }
	
	public void setSelectMode(boolean bSelectMode){
		this.bSelectMode = bSelectMode;
	}
	
	class holder_select_group{
		TextView txtText1;
		CheckBox chkSelect;
		
		int _position;
	}
}
