/*
 * Shows a picker dialog pinned to the bottom of the screen, with two lists side by side, fills
 * them from HTTP endpoints on background threads, and reports the chosen row's id to a listener
 * supplied by the caller. Builder holds all the state. create() builds the two lists and a
 * two-button bottom bar, and setLoad_data must run before it because create() hands that list to
 * the left adapter. A bottom button sets query_type and refills the left list, and a left-list
 * click loads the matching second level into the right list. A right-list click sends query_type
 * and the row id to LeaveDialogListener, then closes the dialog.
 */
package com.mg.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.mg.activity.R;
import com.mg.utils.HttpRequestUtils;
import com.mg.utils.ServiceTypeAdapter;
import com.mg.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds no behaviour of its own; all layout, loading and click handling live in the nested Builder.
 */
public class ServiceTypeDialog extends Dialog{

	public ServiceTypeDialog(Context context) {
		super(context);
	}
	
	/**
	 * The theme id goes straight to Dialog; Builder.create() always passes R.style.Dialog here.
	 */
	public ServiceTypeDialog(Context context, int theme){
        super(context, theme);
    }
	
	/**
	 * Holds every piece of state the dialog needs, so one Builder should back one dialog from
	 * create() until the right-list click closes it.
	 */
	@SuppressLint("ResourceAsColor")
	public static class Builder {

		Context context;
		ListView left_list_v;
		private ListView right_list_v = null;
		
		/**
		 * Rows shown in the left list when create() runs; each map needs an "id" entry, because
		 * the left click listener calls toString on it.
		 */
		private List<HashMap<String, Object>> load_data;
		/**
		 * Result slot shared by both loaders: each worker thread puts a fresh list here before
		 * posting success, and the Handler on the starting thread reads it.
		 */
		List<HashMap<String, Object>> data;
		
		private int mScreenWidth,mScreenHeight;
		
		/**
		 * query_type picks the endpoint family in both loaders ("service_type" selects the
		 * service-type endpoints and any other value the area endpoints) and is also what the
		 * listener receives. city_name is sent as area_name for first-level areas.
		 * service_frist_type_id is the parent id loaded by the 类别 (category) button.
		 */
		String query_type,servie_type_id = "",area_id = "",city_name = "",service_frist_type_id = "";
		
		/**
		 * Receives the selection; the right-list click handler calls it just before cancelling the
		 * dialog.
		 */
		private LeaveDialogListener leaveDialogListener;
		
		/**
		 * query_type must be non-null before any load runs, because both worker threads call
		 * equals on it.
		 */
		public Builder(Context context,int mScreenWidth,int mScreenHeight,String query_type,LeaveDialogListener leaveDialogListener,String city_name,String service_frist_type_id) {
			this.context = context;
			this.mScreenWidth = mScreenWidth;
			this.mScreenHeight = mScreenHeight;
			this.query_type = query_type;
			this.leaveDialogListener = leaveDialogListener;
			this.city_name = city_name;
			this.service_frist_type_id = service_frist_type_id;
		}
		
		/**
		 * Must be called before create(); the left ServiceTypeAdapter is built from this list at
		 * that point.
		 */
		public void setLoad_data(List<HashMap<String, Object>> load_data) {
			this.load_data = load_data;
		}
		
		/**
		 * Read only when a loadSecondListData result is delivered, so it can be set at any time
		 * before the data arrives.
		 */
		public void setServie_type_id(String servie_type_id) {
			this.servie_type_id = servie_type_id;
		}
		
		/**
		 * Like servie_type_id, this is handed to the adapter only when loadSecondListData delivers
		 * rows.
		 */
		public void setArea_id(String area_id) {
			this.area_id = area_id;
		}
		

		/**
		 * Builds the view tree: a white horizontal content row (full screen width, 40% of the
		 * screen height), then a 1dp coloured line, then the bottom bar. The right list starts
		 * empty and fills on the first left-list click.
		 */
		public ServiceTypeDialog create() {
			final ServiceTypeDialog dialog = new ServiceTypeDialog(context,R.style.Dialog);
			dialog.getWindow().setGravity(Gravity.BOTTOM);
			
			LinearLayout main_ll = new LinearLayout(context);
			main_ll.setOrientation(LinearLayout.VERTICAL);
			
			LinearLayout content_ll = new LinearLayout(context);
			// Example: mScreenHeight 1920 gives (int)(1920 * 0.4) = 768 px of list area, whatever
			// the row count.
			LayoutParams content_ll_params = new LayoutParams(mScreenWidth, (int) (mScreenHeight * 0.4));
			content_ll.setLayoutParams(content_ll_params);
			content_ll.setBackgroundColor(Color.WHITE);
			content_ll.setOrientation(LinearLayout.HORIZONTAL);
			main_ll.addView(content_ll);
			
			ScrollView left_sv = new ScrollView(context);
			// Width 0 with weight 1 splits the width left over after the 1dp divider evenly
			// between the two scroll views.
			LayoutParams left_sv_params = new LayoutParams(0,LayoutParams.MATCH_PARENT);
			left_sv_params.weight = 1;
			left_sv.setLayoutParams(left_sv_params);
			left_sv.setFillViewport(true);
			content_ll.addView(left_sv);
			
			LinearLayout left_sv_child_ll = new LinearLayout(context);
			LayoutParams left_sv_child_ll_params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			left_sv_child_ll_params.setMargins(Utils.dip2px(context, 15), 0, 0, 0);
			left_sv_child_ll.setOrientation(LinearLayout.VERTICAL);
			left_sv_child_ll.setLayoutParams(left_sv_child_ll_params);
			left_sv.addView(left_sv_child_ll);
			
			left_list_v = new ListView(context);
			LayoutParams lv_params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			lv_params.leftMargin = Utils.dip2px(context, 15);
			left_list_v.setLayoutParams(lv_params);
			// Both loaders cast this adapter back to ServiceTypeAdapter, so the left list must
			// keep an adapter of that type.
			left_list_v.setAdapter(new ServiceTypeAdapter(context,load_data));
			left_sv_child_ll.addView(left_list_v);
			left_list_v.setOnItemClickListener(new ItemClickListener());
			
			LinearLayout o_line_ll = new LinearLayout(context);
			LayoutParams o_line_params = new LayoutParams(Utils.dip2px(context, 1), LayoutParams.MATCH_PARENT);
			o_line_ll.setLayoutParams(o_line_params);
			o_line_ll.setBackgroundResource(R.color._e6e7eb);
			content_ll.addView(o_line_ll);
			
			ScrollView right_sv = new ScrollView(context);
			LayoutParams right_sv_params = new LayoutParams(0,LayoutParams.MATCH_PARENT);
			right_sv_params.weight = 1;
			right_sv.setLayoutParams(left_sv_params);
			right_sv.setFillViewport(true);
			content_ll.addView(right_sv);
			
			LinearLayout right_sv_child_ll = new LinearLayout(context);
			LayoutParams right_sv_child_ll_params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			right_sv_child_ll_params.setMargins(Utils.dip2px(context, 15), 0, 0, 0);
			right_sv_child_ll.setOrientation(LinearLayout.VERTICAL);
			right_sv_child_ll.setLayoutParams(left_sv_child_ll_params);
			right_sv.addView(right_sv_child_ll);
			
			right_list_v = new ListView(context);
			right_list_v.setLayoutParams(lv_params);
			// An empty list gives the right list an adapter from the start, so loadSecondListData
			// can cast it and fill it on the first left click.
			right_list_v.setAdapter(new ServiceTypeAdapter(context,new ArrayList<HashMap<String, Object>>()));
			// The listener keeps the dialog so it can cancel it after reporting the choice.
			right_list_v.setOnItemClickListener(new rigthItemClickListener(dialog));
			right_sv_child_ll.addView(right_list_v);
			
			LinearLayout line_ll = new LinearLayout(context);
			LayoutParams line_params = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.dip2px(context, 1));
			line_ll.setLayoutParams(line_params);
			line_ll.setBackgroundResource(R.color.mainc);
			main_ll.addView(line_ll);
			
			LinearLayout bottom_ll = getBottom();
			main_ll.addView(bottom_ll);
			
			dialog.addContentView(main_ll,
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			dialog.setContentView(main_ll);
			return dialog;

		}
		
		//底部
		private LinearLayout getBottom(){
			// The bottom bar is 50dp high: two equal-weight buttons with a 1dp by 20dp separator
			// between them, each an icon plus an 18sp label.
			LinearLayout bottom_ll = new LinearLayout(context);
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,Utils.dip2px(context, 50));
			bottom_ll.setLayoutParams(params);
			bottom_ll.setOrientation(LinearLayout.HORIZONTAL);
			
			LinearLayout left_ll = new LinearLayout(context);
			LayoutParams left_params = new LayoutParams(0,LayoutParams.MATCH_PARENT);
			left_params.weight = 1;
			left_ll.setLayoutParams(left_params);
			left_ll.setBackgroundColor(Color.WHITE);
			left_ll.setOrientation(LinearLayout.HORIZONTAL);
			left_ll.setGravity(Gravity.CENTER);
			left_ll.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// With "service_type" set, loadSecondListData fetches second-level service
					// types under service_frist_type_id, and the rows go into the left list, not
					// the right.
					query_type = "service_type";
					loadSecondListData(service_frist_type_id,left_list_v);
				}
			});
			bottom_ll.addView(left_ll);
			
			LinearLayout center_ll = new LinearLayout(context);
			LayoutParams center_params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
			center_ll.setLayoutParams(center_params);
			center_ll.setGravity(Gravity.CENTER);
			center_ll.setBackgroundColor(Color.WHITE);
			
			LinearLayout center_content_ll = new LinearLayout(context);
			LayoutParams center_content_params = new LayoutParams(Utils.dip2px(context, 1),Utils.dip2px(context, 20));
			center_content_ll.setLayoutParams(center_content_params);
			center_content_ll.setBackgroundResource(R.color.center_line);
			center_ll.addView(center_content_ll);
			
			bottom_ll.addView(center_ll);
			
			LinearLayout right_ll = new LinearLayout(context);
			// Sharing left_params gives the right button the same 0 width and weight 1 as the left
			// one, so the two halves match.
			right_ll.setLayoutParams(left_params);
			right_ll.setBackgroundColor(Color.WHITE);
			right_ll.setOrientation(LinearLayout.HORIZONTAL);
			right_ll.setGravity(Gravity.CENTER);
			bottom_ll.addView(right_ll);
			
			// One params object serves both icons: 20dp square with a 6dp gap before the label.
			LayoutParams img_params = new LayoutParams(Utils.dip2px(context, 20),Utils.dip2px(context, 20));
			img_params.setMargins(0, 0, Utils.dip2px(context, 6), 0);
			
			ImageView left_iv = new ImageView(context);
			left_iv.setLayoutParams(img_params);
			left_iv.setImageResource(R.drawable.leibie);
			left_ll.addView(left_iv);
			
			ImageView right_iv = new ImageView(context);
			right_iv.setLayoutParams(img_params);
			right_iv.setImageResource(R.drawable.didian_2);
			right_ll.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// "query_area" sends loadListData to the first-level area endpoint for
					// city_name. Later left-list clicks then load second-level areas, because they
					// read the same field.
					query_type = "query_area";
					loadListData(left_list_v);
				}
			});
			right_ll.addView(right_iv);
			
			LayoutParams tv_params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			tv_params.setMargins(Utils.dip2px(context, 6), 0, 0, 0);
			
			TextView left_tv = new TextView(context);
			left_tv.setText("类别");
			left_tv.setTextColor(context.getResources().getColor(R.color.bwc));
			left_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
			left_tv.setLayoutParams(tv_params);
			left_ll.addView(left_tv);
			
			TextView right_tv = new TextView(context);
			right_tv.setText("服务范围");
			right_tv.setTextColor(context.getResources().getColor(R.color.bwc));
			right_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
			right_tv.setLayoutParams(tv_params);
			right_ll.addView(right_tv);
			return bottom_ll;
		}
		
		/**
		 * Loads first-level rows into list_v. It shows a progress dialog, runs the HTTP call on a
		 * new thread, and has that thread post what=1 on success or what=2 on failure. Either
		 * message cancels the progress dialog.
		 */
		@SuppressLint("HandlerLeak")
		final void loadListData(final ListView list_v){
			
			// The last argument false makes the progress dialog non-cancelable, so only the
			// handler's cancel call closes it.
			final ProgressDialog load_dialog = ProgressDialog.show(context, null, "加载中...", true, false);
			
			@SuppressLint("HandlerLeak")
			final Handler handler = new Handler(){
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						load_dialog.cancel();
						// The selection is reset to -1 before the new rows go in, so no stale
						// highlight index is kept.
						ServiceTypeAdapter adapter = (ServiceTypeAdapter) list_v.getAdapter();
						adapter.setSelectItem(-1);
						adapter.addData(data);
						break;
					case 2:
						load_dialog.cancel();
						Toast.makeText(context, "网络错误", Toast.LENGTH_LONG).show();
						break; 

					default:
						break;
					}
				};
			};
			
			new Thread(){
				public void run() {
					try {
						// Any query_type other than "service_type" falls through to the area
						// branch.
						if(query_type.equals("service_type")){
							Map<String, String> params = new HashMap<String, String>();
							JSONObject json = HttpRequestUtils.post("service/tep_one_service_type", params,context);
							// json.get throws JSONException when "status" is absent, and the catch
							// turns that into what=2.
							if (json != null
									&& json.get("status").equals("success")) {
								if (json.has("rows")) {
									data = new ArrayList<HashMap<String, Object>>();
									JSONArray r_json_arr = json.getJSONArray("rows");
									// An empty "rows" array still counts as success: data stays an
									// empty list and what=1 is posted.
									if(r_json_arr != null && r_json_arr.length() > 0){
										for (int i = 0; i < r_json_arr.length(); i++) {
											JSONObject r_json = r_json_arr.getJSONObject(i);
											HashMap<String, Object> data_map = new HashMap<String, Object>();
											data_map.put("id", r_json.getString("ID"));
											data_map.put("title", r_json.getString("TYPE_NAME"));
											data.add(data_map);
										}
									}
									// data is assigned before the message is sent, so the handler
									// reads the list built by this load.
									Message msg = new Message();
									msg.what = 1;
									handler.sendMessage(msg);
								}else{
									Message msg = new Message();
									msg.what = 2;
									handler.sendMessage(msg);
								}
							} else {
								Message msg = new Message();
								msg.what = 2;
								handler.sendMessage(msg);
							}
						}else{
							Map<String, String> params = new HashMap<String, String>();
							// The city name is the only filter for first-level areas; the
							// service-type branch sends an empty params map.
							params.put("area_name", city_name);
							JSONObject json = HttpRequestUtils.post("service/service_area_one", params, context);
							if (json != null
									&& json.get("status").equals("success")) {
								if (json.has("rows")) {
									data = new ArrayList<HashMap<String, Object>>();
									JSONArray r_json_arr = json.getJSONArray("rows");
									if(r_json_arr != null && r_json_arr.length() > 0){
										for (int i = 0; i < r_json_arr.length(); i++) {
											JSONObject r_json = r_json_arr.getJSONObject(i);
											HashMap<String, Object> data_map = new HashMap<String, Object>();
											data_map.put("id", r_json.getString("ID"));
											data_map.put("title", r_json.getString("NAME"));
											data.add(data_map);
										}
									}
									Message msg = new Message();
									msg.what = 1;
									handler.sendMessage(msg);
								}else{
									Message msg = new Message();
									msg.what = 2;
									handler.sendMessage(msg);
								}
							} else {
								Message msg = new Message();
								msg.what = 2;
								handler.sendMessage(msg);
							}
						}
					} catch (JSONException e) {
						// A row missing "ID" or its title key also throws here, so one bad row
						// turns the whole load into the 网络错误 (network error) toast and no rows are
						// added.
						Message msg = new Message();
						msg.what = 2;
						handler.sendMessage(msg);
						e.printStackTrace();
					}
					
				};
			}.start();
		}
		
		/**
		 * Loads rows under frist_type_id into list_v with the same progress-dialog, worker and
		 * handler steps as loadListData. The id is sent as tep_one_id for service types or as
		 * parent_id for areas, depending on query_type when the thread runs.
		 */
		@SuppressLint("HandlerLeak")
		final void loadSecondListData(final String frist_type_id,final ListView list_v){
			
			final ProgressDialog dialog = ProgressDialog.show(context, null, "加载中...", true, false);
			
			@SuppressLint("HandlerLeak")
			final Handler handler = new Handler(){
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						dialog.cancel();
						ServiceTypeAdapter adapter = (ServiceTypeAdapter) list_v.getAdapter();
						adapter.setSelectItem(-1);
						// Hands the current area_id and servie_type_id to the adapter along with
						// the new rows.
						adapter.setArea_id(area_id);
						adapter.setService_type_id(servie_type_id);
						adapter.addData(data);
						break;
					case 2:
						dialog.cancel();
						Toast.makeText(context, "网络错误", Toast.LENGTH_LONG).show();
						break; 

					default:
						break;
					}
				};
			};
			
			new Thread(){
				public void run() {
					try {
						if(query_type.equals("service_type")){
							Map<String, String> params = new HashMap<String, String>();
							// Example: clicking a left row whose "id" is "7" while query_type is
							// "service_type" posts tep_one_id=7 to service/tep_two_service_type.
							params.put("tep_one_id", frist_type_id);
							JSONObject json = HttpRequestUtils.post("service/tep_two_service_type", params,context);
							if (json != null
									&& json.get("status").equals("success")) {
								if (json.has("rows")) {
									data = new ArrayList<HashMap<String, Object>>();
									JSONArray r_json_arr = json.getJSONArray("rows");
									if(r_json_arr != null && r_json_arr.length() > 0){
										for (int i = 0; i < r_json_arr.length(); i++) {
											JSONObject r_json = r_json_arr.getJSONObject(i);
											HashMap<String, Object> data_map = new HashMap<String, Object>();
											data_map.put("id", r_json.getString("ID"));
											data_map.put("title", r_json.getString("TYPE_NAME"));
											data.add(data_map);
										}
									}
									Message msg = new Message();
									msg.what = 1;
									handler.sendMessage(msg);
								}else{
									Message msg = new Message();
									msg.what = 2;
									handler.sendMessage(msg);
								}
							} else {
								Message msg = new Message();
								msg.what = 2;
								handler.sendMessage(msg);
							}
						}else{
							Map<String, String> params = new HashMap<String, String>();
							// For areas the same id goes out as parent_id to
							// service/service_area_two.
							params.put("parent_id", frist_type_id);
							JSONObject json = HttpRequestUtils.post("service/service_area_two", params, context);
							if (json != null
									&& json.get("status").equals("success")) {
								if (json.has("rows")) {
									data = new ArrayList<HashMap<String, Object>>();
									JSONArray r_json_arr = json.getJSONArray("rows");
									if(r_json_arr != null && r_json_arr.length() > 0){
										for (int i = 0; i < r_json_arr.length(); i++) {
											JSONObject r_json = r_json_arr.getJSONObject(i);
											HashMap<String, Object> data_map = new HashMap<String, Object>();
											data_map.put("id", r_json.getString("ID"));
											data_map.put("title", r_json.getString("NAME"));
											data.add(data_map);
										}
									}
									Message msg = new Message();
									msg.what = 1;
									handler.sendMessage(msg);
								}else{
									Message msg = new Message();
									msg.what = 2;
									handler.sendMessage(msg);
								}
							} else {
								Message msg = new Message();
								msg.what = 2;
								handler.sendMessage(msg);
							}
						}
					} catch (JSONException e) {
						Message msg = new Message();
						msg.what = 2;
						handler.sendMessage(msg);
						e.printStackTrace();
					}
					
				};
			}.start();
		}
		
		
		//一级列表点击事件
		private final class ItemClickListener implements OnItemClickListener {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ListView listView = (ListView) parent;
				// The clicked row's "id" becomes the parent id for the second level; the map must
				// hold a non-null "id", or toString throws.
				String frist_type_id = ((HashMap<String, Object>)listView.getItemAtPosition(position)).get("id").toString();
				// The request starts before the highlight changes; the right list fills only once
				// the worker's result reaches the handler.
				loadSecondListData(frist_type_id,right_list_v);
				
				ServiceTypeAdapter adapter = (ServiceTypeAdapter) listView.getAdapter();
				// Marks the clicked row and invalidates the list so the adapter redraws it with
				// the new highlight.
				adapter.setSelectItem(position);
				adapter.notifyDataSetInvalidated();
			}
		}
		
		//二级列表点击事件，回传选中项并关闭对话框
		private final class rigthItemClickListener implements OnItemClickListener {

			/**
			 * The dialog built in create(), cancelled once a choice is reported.
			 */
			private ServiceTypeDialog dialog;
			
			public rigthItemClickListener(ServiceTypeDialog dialog){
				this.dialog = dialog;
			}
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ListView listView = (ListView) parent;
				// Only the id string reaches the listener; the row's title is not passed on.
				String data_id = ((HashMap<String, Object>)listView.getItemAtPosition(position)).get("id").toString();
				
				ServiceTypeAdapter adapter = (ServiceTypeAdapter) listView.getAdapter();
				adapter.setSelectItem(position);
				adapter.notifyDataSetInvalidated();
				
				// query_type here is whatever the last bottom-button click or the constructor set,
				// letting the caller tell a service type from an area.
				leaveDialogListener.onClick(query_type, data_id);
				dialog.cancel();
			}
			
		}
		
		
		//选择结果回传接口
		public interface LeaveDialogListener {
			/**
			 * Called once per right-list click, just before the dialog is cancelled.
			 */
			public void onClick(String query_type,String data_id);
		}

	}
}
