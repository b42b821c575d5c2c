/*
 * Binds the rows of a schedule list, showing one of three sub-layouts picked by each item's row
 * type: a timed schedule with highlighted weekdays, a sensor group with its event type, or a node
 * row, which is left as the view already has it. Each position's row is inflated once, cached in
 * PosViewMap and reused instead of convertView until notifyDataSetChanged empties the cache.
 * Buttons and their dialogs never modify the Item_Schedule objects; they post Messages to
 * handler_general, with the row position in arg1 or obj, and leave the update to that handler.
 * Hidden items are bound as usual but replaced by an empty Space on return.
 */
package net.jaldanix.wirelesslightingcontrol;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;

public class Adapter_Schedule  extends ArrayAdapter<Item_Schedule> {
	public static final String TAG = "Adapter_Schedule";
	Context context;
	int ResourceId;
	List<Item_Schedule> listSchedule;
	/**
	 * Receives every user action from the rows as a Message; the what field says which action:
	 * run, delete, modify time, select group or modify event type.
	 */
	Handler handler_general;
	
	/**
	 * Row view per position, filled on the first getView for that position and emptied by
	 * notifyDataSetChanged; it keeps a view for every position bound since the last clear.
	 */
	HashMap<Integer,View> PosViewMap = new HashMap<Integer,View>();
	
	/**
	 * The list goes to ArrayAdapter as well, so getItem and listSchedule see the same items.
	 */
	public Adapter_Schedule(Context context, int ResourceId, List<Item_Schedule> listSchedule, Handler handler_general) {
		super(context, ResourceId, listSchedule);
		this.context = context;
		this.ResourceId = ResourceId;
		this.listSchedule = listSchedule;
		this.handler_general = handler_general;
	}

	@SuppressLint({ "ViewHolder", "ViewHolder", "ViewHolder", "InflateParams" })
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		holder_schedule holder;
		
		// convertView is ignored: the row comes from the per-position cache, so each position
		// keeps its own view and has its listeners set again on every bind.
		View mView = PosViewMap.get(position);
		if (mView == null) {
			LayoutInflater mInflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mView = mInflator.inflate(ResourceId, parent, false);
			holder = new holder_schedule();
			
			holder.layoutSchedule = mView.findViewById(R.id.layoutSchedule);
			holder.ivJustRan = mView.findViewById(R.id.ivJustRan);
			holder.txtSchedule = mView.findViewById(R.id.txtSchedule);
			holder.txtSun = mView.findViewById(R.id.txtSun);
			holder.txtMon = mView.findViewById(R.id.txtMon);
			holder.txtTue = mView.findViewById(R.id.txtTue);
			holder.txtWed = mView.findViewById(R.id.txtWed);
			holder.txtThu = mView.findViewById(R.id.txtThu);
			holder.txtFri = mView.findViewById(R.id.txtFri);
			holder.txtSat = mView.findViewById(R.id.txtSat);
			holder.btnDelete = mView.findViewById(R.id.btnDelete);
			holder.btnEdit = mView.findViewById(R.id.btnEdit);
			holder.btnSelect = mView.findViewById(R.id.btnSelect);
			
			holder.layoutSensor = mView.findViewById(R.id.layoutSensor);
			holder.ivGroupEffective = mView.findViewById(R.id.ivGroupEffective);
			holder.txtSensor = mView.findViewById(R.id.txtSensor);
			holder.ivEventType = mView.findViewById(R.id.ivEventType);
			holder.txtDimLevel = mView.findViewById(R.id.txtDimLevel);
			holder.btnGo = mView.findViewById(R.id.btnGo);
			holder.btnDetail = mView.findViewById(R.id.btnDetail);
			holder.btnDetail.setVisibility(View.GONE);
			holder.btnEditEvent = mView.findViewById(R.id.btnEditEvent);
			
			holder.layoutNode = mView.findViewById(R.id.layoutNode);
			holder.ivDeviceStatus = mView.findViewById(R.id.ivDeviceStatus);
			holder.txtText1 = mView.findViewById(R.id.txtText1);
			holder.txtText2 = mView.findViewById(R.id.txtText2);
			holder.imgDaylight = mView.findViewById(R.id.imgDaylight);
			holder.imgLight = mView.findViewById(R.id.imgLight);
			holder.imgMotion = mView.findViewById(R.id.imgMotion);
			holder.imgPhotocell = mView.findViewById(R.id.imgPhotocell);
			holder.imgSwitch = mView.findViewById(R.id.imgSwitch);
			
			holder._position = position;
			PosViewMap.put(position, mView);
			mView.setTag(holder);
		} else {
			holder = (holder_schedule) mView.getTag();
		}

		
		final holder_schedule holderFinal = holder;
		final Item_Schedule itemFinal = getItem(position);
		// A hidden item is still bound below, but the method returns a blank Space in place of its
		// row.
		final boolean visible = !itemFinal.getHide();
		
		// row type 1: schedule time
		if (itemFinal.getRowType() == Item_Schedule.SCHEDULE_ROW_TYPE_SCHEDULE) {
			// Only this row type's sub-layout is shown and the other two are hidden, so a cached
			// view never shows two groups at once.
			holderFinal.layoutSchedule.setVisibility(View.VISIBLE);
			holderFinal.layoutSensor.setVisibility(View.GONE);
			holderFinal.layoutNode.setVisibility(View.GONE);
			
			if (itemFinal.getScheduleJustRan())
				holderFinal.ivJustRan.setVisibility(View.VISIBLE);
			else
				holderFinal.ivJustRan.setVisibility(View.GONE);

			holderFinal.txtSchedule.setText(itemFinal.getTime());

			// weekday bit mask: Sun=64, Mon=32, Tue=16, Wed=8, Thu=4, Fri=2, Sat=1
			int weight = itemFinal.getWeekday();
			// Decodes the mask by subtracting each day's weight from largest to smallest, which
			// works because each weight is larger than the sum of all smaller ones; e.g. 34 takes
			// Mon (32), leaving 2, which takes Fri, and every other flag stays false.
			boolean bSun = false, bMon = false, bTue = false, bWed = false, bThu = false;
			boolean bFri = false, bSat = false; 
			
			if (weight >= Common.DOW_SUN) {
				weight = weight - Common.DOW_SUN;
				bSun = true;
			}
			
			if (weight >= Common.DOW_MON) {
				weight = weight - Common.DOW_MON;
				bMon = true;
			}
			
			if (weight >= Common.DOW_TUE) {
				weight = weight - Common.DOW_TUE;
				bTue = true;
			}
			
			if (weight >= Common.DOW_WED) {
				weight = weight - Common.DOW_WED;
				bWed = true;
			}
			
			if (weight >= Common.DOW_THU) {
				weight = weight - Common.DOW_THU;
				bThu = true;
			}
			
			if (weight >= Common.DOW_FRI) {
				weight = weight - Common.DOW_FRI;
				bFri = true;
			}
			
			// No subtraction after the last day, since nothing is tested later.
			if (weight >= Common.DOW_SAT) {
				bSat = true;
			}

			// Selected days are black and bold, others grey and normal; both branches set color
			// and typeface because a cached view may still carry styling from an earlier bind.
			if (bSun) {
				holderFinal.txtSun.setTextColor(Color.parseColor("#000000"));
				holderFinal.txtSun.setTypeface(null, Typeface.BOLD);
			}
			else {
				holderFinal.txtSun.setTextColor(Color.parseColor("#808080"));
				holderFinal.txtSun.setTypeface(null, Typeface.NORMAL);
			}
			
			if (bMon) {
				holderFinal.txtMon.setTextColor(Color.parseColor("#000000"));
				holderFinal.txtMon.setTypeface(null, Typeface.BOLD);
			}
			else {
				holderFinal.txtMon.setTextColor(Color.parseColor("#808080"));
				holderFinal.txtMon.setTypeface(null, Typeface.NORMAL);
			}
			
			if (bTue) {
				holderFinal.txtTue.setTextColor(Color.parseColor("#000000"));
				holderFinal.txtTue.setTypeface(null, Typeface.BOLD);
			}
			else {
				holderFinal.txtTue.setTextColor(Color.parseColor("#808080"));
				holderFinal.txtTue.setTypeface(null, Typeface.NORMAL);
			}
			
			if (bWed) {
				holderFinal.txtWed.setTextColor(Color.parseColor("#000000"));
				holderFinal.txtWed.setTypeface(null, Typeface.BOLD);
			}
			else {
				holderFinal.txtWed.setTextColor(Color.parseColor("#808080"));
				holderFinal.txtWed.setTypeface(null, Typeface.NORMAL);
			}
			
			if (bThu) {
				holderFinal.txtThu.setTextColor(Color.parseColor("#000000"));
				holderFinal.txtThu.setTypeface(null, Typeface.BOLD);
			}
			else {
				holderFinal.txtThu.setTextColor(Color.parseColor("#808080"));
				holderFinal.txtThu.setTypeface(null, Typeface.NORMAL);
			}
			
			if (bFri) {
				holderFinal.txtFri.setTextColor(Color.parseColor("#000000"));
				holderFinal.txtFri.setTypeface(null, Typeface.BOLD);
			}
			else {
				holderFinal.txtFri.setTextColor(Color.parseColor("#808080"));
				holderFinal.txtFri.setTypeface(null, Typeface.NORMAL);
			}
			
			if (bSat) {
				holderFinal.txtSat.setTextColor(Color.parseColor("#000000"));
				holderFinal.txtSat.setTypeface(null, Typeface.BOLD);
			}
			else {
				holderFinal.txtSat.setTextColor(Color.parseColor("#808080"));
				holderFinal.txtSat.setTypeface(null, Typeface.NORMAL);
			}
			
			holderFinal.btnGo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Message message = new Message();
					message.what = Common.MSG_RUN_SCHEDULE;
					// Run request: the position travels only in obj, as a decimal string such as
					// "3", with arg1 left unset.
					message.obj = "" + position;
					handler_general.sendMessage(message);
				}
			});  // End of holderFinal.btnGo.setOnClickListener
			
			holderFinal.btnDelete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Puts the OK button's label into the description's format string, so the text
					// names the button that confirms.
					String sMsg = String.format(context.getString(R.string.DeleteScheduleDesc), 
							context.getString(android.R.string.ok));
					
					new AlertDialog.Builder(context)
					.setTitle(context.getString(R.string.DeleteSchedule))
					.setMessage(sMsg)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// continue with delete
							Message message = new Message();
							// Deletion happens only once the handler processes this; arg1 and obj
							// both carry the position, as an int and as a string.
							message.what = Common.MSG_DELETE_SCHEDULE;
							message.arg1 = position;
							message.obj = "" + position;
							handler_general.sendMessage(message);
						}
					})
					.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// do nothing
						}
					})
					.show();
				}
			});
			
			// Final copies of the decoded days so the anonymous listener can capture them; they
			// are the days as of this bind, not read again from the item when the dialog opens.
			final boolean fbSun = bSun;
			final boolean fbMon = bMon;
			final boolean fbTue = bTue;
			final boolean fbWed = bWed;
			final boolean fbThu = bThu;
			final boolean fbFri = bFri;
			final boolean fbSat = bSat;
			
			holderFinal.btnEdit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					View dialogView = View.inflate(context, R.layout.dialog_schedule, null);
					final EditText textTime = dialogView.findViewById(R.id.textTime);
					// The time, unlike the days, is read from the item at click time.
					textTime.setText(itemFinal.getTime());
					
				    final CheckBox chkSun = dialogView.findViewById(R.id.chkSun);
					chkSun.setChecked(fbSun);
				    
				    final CheckBox chkMon = dialogView.findViewById(R.id.chkMon);
					chkMon.setChecked(fbMon);
				    
				    final CheckBox chkTue = dialogView.findViewById(R.id.chkTue);
					chkTue.setChecked(fbTue);
				    
				    final CheckBox chkWed = dialogView.findViewById(R.id.chkWed);
					chkWed.setChecked(fbWed);
				    
				    final CheckBox chkThu = dialogView.findViewById(R.id.chkThu);
					chkThu.setChecked(fbThu);
				    
				    final CheckBox chkFri = dialogView.findViewById(R.id.chkFri);
					chkFri.setChecked(fbFri);
				    
				    final CheckBox chkSat = dialogView.findViewById(R.id.chkSat);
					chkSat.setChecked(fbSat);
				    
				    new AlertDialog.Builder(context)
					.setTitle(context.getString(R.string.ModifySchedule))
					.setView(dialogView)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							int nHH = -1, nMM = -1;
							try
							{
							    // Expects "HH:MM", e.g. "7:05" gives nHH=7 and nMM=5. With no
							    // colon, indexOf is -1 and substring throws. The catch then leaves
							    // both values at -1, so the toast is shown.
							    int index = textTime.getText().toString().indexOf(":");
								nHH = Integer.parseInt(textTime.getText().toString().substring(0, index));
								nMM = Integer.parseInt(textTime.getText().toString().substring(index + 1));
							}
							catch(Exception e)
							{
								Log.e(TAG, "  -- time format incorrect");
							}
							
							Log.i(TAG, "  -- nHH=" + nHH + ", nMM=" + nMM);
							
							// Rebuilds the mask by summing each checked day's weight; with no day
							// checked it is 0 and is still sent.
							int weight = (chkSun.isChecked() ? Common.DOW_SUN : 0) 
									+ (chkMon.isChecked() ? Common.DOW_MON : 0) 
									+ (chkTue.isChecked() ? Common.DOW_TUE : 0) 
									+ (chkWed.isChecked() ? Common.DOW_WED : 0) 
									+ (chkThu.isChecked() ? Common.DOW_THU : 0) 
									+ (chkFri.isChecked() ? Common.DOW_FRI : 0) 
									+ (chkSat.isChecked() ? Common.DOW_SAT : 0);
							
							// Rejects out-of-range times such as "24:00" or "12:60"; a negative
							// part such as "-1:30" parses to -1 and is rejected as well.
							if (nHH >= 0 && nHH < 24 && nMM >= 0 && nMM < 60) {
								Message message = new Message();
								message.what = Common.MSG_MODIFY_SCHEDULE;
								message.arg1 = position;
								message.arg2 = weight;
								// The text is sent as typed, e.g. "7:5" passes the check and goes
								// out unpadded; arg2 carries the new weekday mask.
								message.obj = textTime.getText().toString();
								handler_general.sendMessage(message);
	
								// The row shows the new time at once, before the handler has
								// acted, while the weekday highlights change only on the next
								// bind.
								holderFinal.txtSchedule.setText(textTime.getText().toString());
							}
							else {
								Toast.makeText(context,
										R.string.IncorrectTimeFormat,
										Toast.LENGTH_LONG).show();
							}
						}
					})
					.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.show();
				}
			});  // End of holderFinal.btnEdit.setOnClickListener
			
			holderFinal.btnSelect.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Posts only the position in arg1; what follows depends on the handler.
					Message message = new Message();
					message.what = Common.MESSAGE_SHOW_CLASS_SELECT_GROUP;
					message.arg1 = position;
					handler_general.sendMessage(message);
				} 
			});
		}
		// row type 2: event sensor
		else if (itemFinal.getRowType() == Item_Schedule.SCHEDULE_ROW_TYPE_SENSOR_GROUP) {
			holderFinal.layoutSchedule.setVisibility(View.GONE);
			holderFinal.layoutSensor.setVisibility(View.VISIBLE);
			holderFinal.layoutNode.setVisibility(View.GONE);
			
			if (itemFinal.getGroupEffective())
				holderFinal.ivGroupEffective.setVisibility(View.VISIBLE);
			else
				holderFinal.ivGroupEffective.setVisibility(View.GONE);
			
			holderFinal.txtSensor.setText(itemFinal.getSGName());
			// Hidden first and shown again only for the dimming type, so a cached view that
			// earlier showed a level does not keep it.
			holderFinal.txtDimLevel.setVisibility(View.GONE);
			
			// event types: 1 all on, 2 all off, 3 dimming level, 4 sensor on, 5 sensor off
			if (itemFinal.getEventType() == Common.EVENT_TYPE_ALL_ON)
				holderFinal.ivEventType.setBackgroundResource(R.drawable.ic_power_settings_new_green_24dp);
			else if (itemFinal.getEventType() == Common.EVENT_TYPE_ALL_OFF) 
				holderFinal.ivEventType.setBackgroundResource(R.drawable.ic_power_settings_new_dgrey_24dp);
			else if (itemFinal.getEventType() == Common.EVENT_TYPE_DIM) {
				// Only the dimming type shows the level, as the dim level plus a percent sign,
				// e.g. 40 shows "40%". An event type outside the five listed leaves the icon
				// background as it was.
				holderFinal.ivEventType.setBackgroundResource(R.drawable.ic_timelapse_green_24dp);
				holderFinal.txtDimLevel.setText(itemFinal.getDimLevel() + "%");
				holderFinal.txtDimLevel.setVisibility(View.VISIBLE);
			}
			else if (itemFinal.getEventType() == Common.EVENT_TYPE_SENSOR_ON)
				holderFinal.ivEventType.setBackgroundResource(R.drawable.ic_disc_full_green_24dp);
			else if (itemFinal.getEventType() == Common.EVENT_TYPE_SENSOR_OFF)
				holderFinal.ivEventType.setBackgroundResource(R.drawable.ic_disc_full_dgrey_24dp);
					
			// A true detail flag selects the btn_detail_off drawable and false selects
			// btn_detail_on; the button itself was hidden at inflation.
			if (itemFinal.getDetail())
				holderFinal.btnDetail.setBackgroundResource(R.drawable.btn_detail_off);
			else
				holderFinal.btnDetail.setBackgroundResource(R.drawable.btn_detail_on);
			
			holderFinal.btnEditEvent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					View dialogView = View.inflate(context, R.layout.dialog_event_type, null);
				    
				    final RadioButton rbAllOn = dialogView.findViewById(R.id.rbAllOn);
				    final RadioButton rbAllOff = dialogView.findViewById(R.id.rbAllOff);
				    final RadioButton rbDimLevel = dialogView.findViewById(R.id.rbDimLevel);
				    final RadioButton rbSensorOn = dialogView.findViewById(R.id.rbSensorOn);
				    final RadioButton rbSensorOff = dialogView.findViewById(R.id.rbSensorOff);
					final EditText txtPercent = dialogView.findViewById(R.id.txtPercent);

					final View viewDummy = 	dialogView.findViewById(R.id.viewDummy);
					// Focus goes to this view first so that txtPercent does not hold focus when
					// the dialog opens.
					viewDummy.requestFocus();
					
					// Initial states are set before any listener is attached, so these calls move
					// no focus and uncheck nothing.
					rbAllOn.setChecked(itemFinal.getEventType() == Common.EVENT_TYPE_ALL_ON);
					rbAllOff.setChecked(itemFinal.getEventType() == Common.EVENT_TYPE_ALL_OFF);
					rbDimLevel.setChecked(itemFinal.getEventType() == Common.EVENT_TYPE_DIM);
					rbSensorOn.setChecked(itemFinal.getEventType() == Common.EVENT_TYPE_SENSOR_ON);
					rbSensorOff.setChecked(itemFinal.getEventType() == Common.EVENT_TYPE_SENSOR_OFF);
					// A dim level of -1 is shown as "0".
					txtPercent.setText(itemFinal.getDimLevel() == -1 ? "0" : "" + itemFinal.getDimLevel());
					
					// The five buttons are kept mutually exclusive here: checking one unchecks the
					// other four. Those setChecked(false) calls re-enter the other listeners with
					// isChecked false, which do nothing, so the calls do not loop.
					rbAllOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			            @Override
			            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			                if(isChecked){
			                    rbAllOff.setChecked(false);
			                    rbDimLevel.setChecked(false);
			                    rbSensorOn.setChecked(false);
			                    rbSensorOff.setChecked(false);
			                    viewDummy.requestFocus();
			                }
			            }
			        });
					
					rbAllOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			            @Override
			            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			                if(isChecked){
			                    rbAllOn.setChecked(false);
			                    rbDimLevel.setChecked(false);
			                    rbSensorOn.setChecked(false);
			                    rbSensorOff.setChecked(false);
			                    viewDummy.requestFocus();
			                }
			            }
			        });
					
					rbDimLevel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			            @Override
			            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			                if(isChecked){
			                    rbAllOn.setChecked(false);
			                    rbAllOff.setChecked(false);
			                    rbSensorOn.setChecked(false);
			                    rbSensorOff.setChecked(false);
			                    // Choosing dimming moves focus to the percent field; every other
			                    // choice parks focus on viewDummy.
			                    txtPercent.requestFocus();
			                }
			            }
			        });
					
					rbSensorOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			            @Override
			            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			                if(isChecked){
			                    rbAllOn.setChecked(false);
			                    rbAllOff.setChecked(false);
			                    rbDimLevel.setChecked(false);
			                    rbSensorOff.setChecked(false);
			                    viewDummy.requestFocus();
			                }
			            }
			        });
					
					rbSensorOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			            @Override
			            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			                if(isChecked){
			                    rbAllOn.setChecked(false);
			                    rbAllOff.setChecked(false);
			                    rbDimLevel.setChecked(false);
			                    rbSensorOn.setChecked(false);
			                    viewDummy.requestFocus();
			                }
			            }
			        });
					
					new AlertDialog.Builder(context)
					.setTitle(context.getString(R.string.ModifyEvent))
					.setView(dialogView)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Takes the first checked button in this order; with none checked the
							// type is EVENT_TYPE_NA.
							int nEventType = rbAllOn.isChecked() ? Common.EVENT_TYPE_ALL_ON
									: rbAllOff.isChecked() ? Common.EVENT_TYPE_ALL_OFF
									: rbDimLevel.isChecked() ? Common.EVENT_TYPE_DIM
									: rbSensorOn.isChecked() ? Common.EVENT_TYPE_SENSOR_ON
									: rbSensorOff.isChecked() ? Common.EVENT_TYPE_SENSOR_OFF
									: Common.EVENT_TYPE_NA;
							
							Message message = new Message();
							message.what = Common.MSG_MODIFY_SCHEDULE_GROUP_EVENT_TYPE;
							message.arg1 = position;
							message.arg2 = nEventType;
							// The percent text goes as typed, unparsed, and is sent for every
							// event type, not only dimming.
							message.obj = txtPercent.getText().toString();
							handler_general.sendMessage(message);
						}
					})
					.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// do nothing
						}
					})
					.show();
				}
			});
		}
		// row type 3: event node, left as it is
		else if (itemFinal.getRowType() == Item_Schedule.SCHEDULE_ROW_TYPE_NODE) {
		}
		else {
			// Any other row type hides all three sub-layouts, leaving an empty row.
			holderFinal.layoutSchedule.setVisibility(View.GONE);
			holderFinal.layoutSensor.setVisibility(View.GONE);
			holderFinal.layoutNode.setVisibility(View.GONE);
		}
		
		// The Space is made new on each call and not cached, while the bound row stays in
		// PosViewMap for when the item is shown again.
		if (visible)
			return mView;
		else
			return new Space(context); 
	}
	
	@Override
    public void notifyDataSetChanged() {
        // Dropping every cached row makes the next getView inflate a new view for each position,
        // so rows follow their items after an insert or delete.
        PosViewMap.clear();
        super.notifyDataSetChanged();
    }
	
	/**
	 * Child views of one row, looked up once at inflation and stored as the row's tag; it has
	 * fields for all three row types though each bind uses one group.
	 */
	class holder_schedule{
		LinearLayout layoutSchedule;
		ImageView ivJustRan;
		TextView txtSchedule, txtSun, txtMon, txtTue, txtWed, txtThu, txtFri, txtSat;
		Button btnDelete, btnEdit, btnSelect;
		
		LinearLayout layoutSensor;
		ImageView ivGroupEffective;
		TextView txtSensor;
		ImageView ivEventType;
		TextView txtDimLevel;
		Button btnGo, btnDetail, btnEditEvent;
		
		RelativeLayout layoutNode;
		TextView txtText1, txtText2;
		ImageView ivDeviceStatus, imgDaylight, imgLight, imgMotion, imgPhotocell, imgSwitch;
		
		int _position;
	}
}
