/*
 * Binds a list of order maps to order_list_view rows and turns each row's status into action
 * buttons that talk to the server. getView fills a cached Childviews holder from the map at a
 * position, then runs the one status branch that matches. That branch sets right_tv's look and,
 * for wait_pay, affirmed and canceled, adds click handlers. The handlers either open
 * OrderPayActivity or call updateOrder or deleteOrder, which post on a new thread and report back
 * through a Handler on the UI thread. Meanwhile the row is removed from data and the list is
 * invalidated at once. addData appends to the backing list or swaps it.
 */
package com.mg.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mg.activity.OderActivtity;
import com.mg.activity.OrderPayActivity;
import com.mg.activity.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderListAdapter extends BaseAdapter {
	   private Activity activity; 
		private LayoutInflater mInflater;
		/**
		 * Backing list. "add" in addData appends into this same object, so a list handed to the
		 * constructor is changed too, while "update" replaces the reference.
		 */
		List<HashMap<String, Object>> data; 
		private ImageLoader imageLoader;
		/**
		 * Holder of the row being bound at the moment. It is reassigned on every getView call, so
		 * click listeners keep their values in final locals instead of reading it.
		 */
		private Childviews childviews;
		private Context context;
		/**
		 * Filled once in the constructor from the stored member info and sent as member_id with
		 * every update and delete request.
		 */
		private String member_id="";
		public OrderListAdapter(Context context,List<HashMap<String, Object>> data) {  
	        mInflater = null;  
	        mInflater = LayoutInflater.from(context);  
	        this.data=data;
	        imageLoader= new ImageLoader(context);
	        this.context=context;
	        this.member_id=Utils.getMemberInfo().get("id");
	    }  
		/**
		 * Type "add" appends each map of add_list and refreshes only when add_list is non-empty.
		 * Type "update" replaces the list outright, even with a null or empty one. Any other type
		 * does nothing, and a null type throws NullPointerException.
		 */
		public void addData(List<HashMap<String, Object>> add_list,String type){
			//在list后添加
			if(type.equals("add")){
				if(add_list!=null&&add_list.size()>0){
					for(HashMap<String, Object> map:add_list){
						this.data.add(map);
					}
					this.notifyDataSetChanged();
				}
			}
			//更新list
			if(type.equals("update")){
				this.data=add_list;
				this.notifyDataSetChanged();
			}
		}
		/**
		 * Uses notifyDataSetInvalidated rather than notifyDataSetChanged, after a row has been
		 * removed from data.
		 */
		private void reflesh(){
			this.notifyDataSetInvalidated();
		}
		@Override
		public int getCount() {
			 
			return data.size();
		}

		@Override
		public Object getItem(int position) {
		 
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
		 
			// The position doubles as the id, so ids shift when a row above is removed.
			return position;
		}
		@SuppressLint({ "HandlerLeak", "ShowToast" })
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) { 
			// Every exception while binding is caught and printed. A bad map, for example one with
			// no status, whose toString then throws NullPointerException, leaves the row bound
			// only as far as it got.
			try {
				final String order_id;
				final String money;
				// Only a fresh row is inflated and given a new holder in its tag; a recycled
				// convertView reuses the holder it already has.
				if(convertView==null){
					convertView = mInflater.inflate(R.layout.order_list_view, null);  
		 
			        childviews=new Childviews();
			        childviews.img_iv=(ImageView) convertView.findViewById(R.id.order_list_img_iv);
			        childviews.title_tv=(TextView) convertView.findViewById(R.id.order_list_title_tv);
			        childviews.date_tv=(TextView) convertView.findViewById(R.id.order_list_date_tv);  
			        childviews.price_tv=(TextView) convertView.findViewById(R.id.order_list_price_tv);
				    childviews.left_tv=(TextView) convertView.findViewById(R.id.order_list_tv_left);
				    childviews.right_tv=(TextView) convertView.findViewById(R.id.order_list_tv_right);
				    childviews.order_list_price_iv=(ImageView) convertView.findViewById(R.id.order_list_price_iv);
			        convertView.setTag(childviews);
				}else{
					childviews= (Childviews) convertView.getTag();
				}
				imageLoader.DisplayImage((String) data.get(position).get("img_path"), activity, childviews.img_iv);
				childviews.title_tv.setText((String) data.get(position).get("title"));   
			    childviews.date_tv.setText((String) data.get(position).get("create_date"));
			    childviews.price_tv.setText((String) data.get(position).get("price"));
			    // Only the exact value "money" picks yuanh, and any other value picks jifenh. A
			    // missing service_pay_type throws and ends binding through the catch below.
			    if(((String) data.get(position).get("service_pay_type")).equals("money")){
					 childviews.order_list_price_iv.setImageResource(R.drawable.yuanh);
				}else{
					childviews.order_list_price_iv.setImageResource(R.drawable.jifenh);
				}
			    // Copied into final locals so the click listeners below keep this row's order id
			    // and price after childviews moves on to another row.
			    order_id=data.get(position).get("id").toString();
			    money=data.get(position).get("price").toString();
			    
			    // A recycled row drops what an earlier order's status set; each status sets its own.
			    childviews.left_tv.setVisibility(View.GONE);
			    childviews.right_tv.setOnClickListener(null);
			    childviews.right_tv.setClickable(false);
			    final String status=data.get(position).get("status").toString();
			    // The branches are separate ifs on distinct literals, so at most one runs. A
			    // status matching none gets only the reset above, and right_tv's text, color and
			    // background stay as they were.
			    if(status.equals("payed")){
			    	childviews.left_tv.setVisibility(View.GONE);
			    	childviews.right_tv.setText("待确认...");
			    	childviews.right_tv.setTextColor(childviews.right_tv.getResources().getColor(R.color.mainc));
			    	childviews.right_tv.setBackgroundResource(R.drawable.chunbaishurukuang);
			    }
			    // wait_pay is the only status that shows left_tv. left_tv cancels the order, while
			    // right_tv opens the payment screen.
			    if(status.equals("wait_pay")){
			    	childviews.left_tv.setVisibility(View.VISIBLE);
			    	childviews.left_tv.setOnClickListener(new View.OnClickListener() { 
						@Override
						public void onClick(View v) {
							// The row is removed and the list invalidated right after the request
							// thread starts, without waiting for the server's answer.
							updateOrder(order_id,member_id,"cancel");
							data.remove(position);
							reflesh();
						}
					});
			    	
			    	childviews.right_tv.setBackgroundResource(R.drawable.shixinanniu);
			    	childviews.right_tv.setTextColor(childviews.right_tv.getResources().getColor(R.color._ffffff));
			    	childviews.right_tv.setText("去支付");
			    	childviews.right_tv.setOnClickListener(new View.OnClickListener() { 
						@Override
						public void onClick(View v) {
							// context must be an OderActivtity, or the cast below throws
							// ClassCastException. This runs on click, outside getView's try. The
							// result returns to that activity with request code 1, and money is
							// the row's price string.
							Intent it=new Intent(context, OrderPayActivity.class);
							it.putExtra("body", "购买服务");
							it.putExtra("out_trade_no", order_id);
							it.putExtra("buy_type", "buy_service");
							it.putExtra("money", money);
							it.putExtra("from_type", "my_order");
							((OderActivtity)context).startActivityForResult(it, 1);
						}
					});
			    }
				// An affirmed order's button sends status "finish" through updateOrder and drops
				// the row from the list.
				if(status.equals("affirmed")){
			    	childviews.left_tv.setVisibility(View.GONE);
			    	childviews.right_tv.setText("已完成");
			    	childviews.right_tv.setTextColor(childviews.right_tv.getResources().getColor(R.color._ffffff));
			    	childviews.right_tv.setBackgroundResource(R.drawable.shixinanniu);
			    	childviews.right_tv.setOnClickListener(new View.OnClickListener() { 
						@Override
						public void onClick(View v) {
							updateOrder(order_id,member_id,"finish");
							data.remove(position);
							reflesh();
						}
					});
			    }
				if(status.equals("finished")){
			    	childviews.left_tv.setVisibility(View.GONE);
			    	childviews.right_tv.setText("已完成...");
			    	childviews.right_tv.setTextColor(childviews.right_tv.getResources().getColor(R.color.mainc));
			    	childviews.right_tv.setBackgroundResource(R.drawable.chunbaishurukuang);
			    }
				if(status.equals("canceled")){
			    	childviews.left_tv.setVisibility(View.GONE);
			    	childviews.right_tv.setText("删除");
			    	childviews.right_tv.setBackgroundResource(R.drawable.shixinanniu);
			    	childviews.right_tv.setTextColor(childviews.right_tv.getResources().getColor(R.color._ffffff));
			    	childviews.right_tv.setOnClickListener(new View.OnClickListener() { 
						@Override
						public void onClick(View v) {
							// A canceled order's button deletes it on the server through
							// deleteOrder and drops the row locally.
							deleteOrder(order_id,member_id);
							data.remove(position);
							reflesh();
						}
					});
			    }
				if(status.equals("appealing")){
			    	childviews.left_tv.setVisibility(View.GONE);
			    	childviews.right_tv.setText("申诉中...");
			    	childviews.right_tv.setTextColor(childviews.right_tv.getResources().getColor(R.color.mainc));
			    	childviews.right_tv.setBackgroundResource(R.drawable.chunbaishurukuang);
			    }
				if(status.equals("appealed")){
			    	childviews.left_tv.setVisibility(View.GONE);
			    	childviews.right_tv.setText("申诉完成");
			    	childviews.right_tv.setTextColor(childviews.right_tv.getResources().getColor(R.color.mainc));
			    	childviews.right_tv.setBackgroundResource(R.drawable.chunbaishurukuang);
			    }
			} catch (Exception e) {
					e.printStackTrace();
			}
			return convertView;
		}
		/**
		 * Sends order_id, member_id and the new status to order/update_order_status off the UI
		 * thread. The progress dialog stays up until the Handler gets what 1 for a "success"
		 * status or what 2 otherwise. Either message closes the dialog and shows a toast.
		 */
		@SuppressLint("HandlerLeak")
		private void updateOrder(final String order_id,final String member_id,final String status){
			final ProgressDialog dialog;  
		    // No title, indeterminate, and not cancelable by the user, so only a handler message
		    // closes it.
		    dialog = ProgressDialog.show(context, null, "取消中...", true, false);
		    // Built on the thread that calls updateOrder, the UI thread when reached from a click.
		    // handleMessage runs there, so it can touch the dialog and show toasts, which the
		    // worker thread cannot.
		    final Handler handler = new Handler() { 
		    	public void handleMessage(Message msg) { 
		    		switch(msg.what) { 
		    			case 1:   
		    				 dialog.cancel();
		    				 Toast.makeText(context, "取消成功", Toast.LENGTH_LONG).show();  
		    				 break; 
		    			case 2: 
		    				 dialog.cancel(); 
		    				 Toast.makeText(context, "取消失败", Toast.LENGTH_LONG).show();   
		    				 break; 
		    			case 3: 
							 dialog.cancel();
							 Toast.makeText(context, "网络异常", Toast.LENGTH_LONG).show();
		    				 break;
		    		} 
		    	}  
		    }; 
		    new Thread() { 
		    	public void run() {
		    		try { 
		    			 Map<String, String> params= new HashMap<String, String>();
		    			 params.put("order_id", order_id);
						 params.put("member_id",member_id);
						 params.put("status", status);
		    			 
		    			 JSONObject json = HttpRequestUtils.post("order/update_order_status",params,context); 
		    			 if(json!=null){
		    				 // A status other than "success", a null response, or a missing status
		    				 // key (the JSONException below) all end as what 2.
		    				 if(json.get("status").equals("success")){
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

		    		} catch (JSONException e) { 
		    			Message msg = new Message(); 
   					    msg.what = 2;   
   					    handler.sendMessage(msg);
   					    e.printStackTrace();
		    		} 
		    	} 
		    }.start();
		}
		/**
		 * Same flow as updateOrder, but it posts only order_id and member_id to
		 * order/delete_order, with its own dialog text and toasts.
		 */
		@SuppressLint("HandlerLeak")
		private void deleteOrder(final String order_id,final String member_id){
			final ProgressDialog dialog;  
		    dialog = ProgressDialog.show(context, null, "删除中...", true, false);

		    final Handler handler = new Handler() {
				@Override
		    	public void handleMessage(Message msg) {
		    		switch(msg.what) { 
		    			case 1:   
		    				 dialog.cancel();
		    				 Toast.makeText(context, "删除成功", Toast.LENGTH_LONG).show();  
		    				 break; 
		    			case 2: 
		    				 dialog.cancel(); 
		    				 Toast.makeText(context, "删除失败", Toast.LENGTH_LONG).show();   
		    				 break; 
		    			case 3: 
							 dialog.cancel();
							 Toast.makeText(context, "网络异常", Toast.LENGTH_LONG).show();
		    				 break;
		    		} 
		    	}  
		    }; 
		    new Thread() { 
		    	public void run() {
		    		try {
		    			 Map<String, String> params= new HashMap<String, String>();
		    			 params.put("order_id", order_id);
						 params.put("member_id",member_id);
		    			 
		    			 JSONObject json = HttpRequestUtils.post("order/delete_order",params,context); 
		    			 if(json!=null){
		    				 if(json.get("status").equals("success")){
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

		    		} catch (JSONException e) {
		    			Message msg = new Message(); 
   					    msg.what = 2;   
   					    handler.sendMessage(msg);
   					    e.printStackTrace();
		    		} 
		    	} 
		    }.start();
		}
	 /**
	  * View holder kept in each row's tag, so findViewById runs once per inflated row.
	  */
	 private class Childviews{
		    ImageView img_iv;
		    TextView title_tv;
		    TextView date_tv;
		    TextView price_tv;
		    TextView left_tv;
		    TextView right_tv;
		    ImageView order_list_price_iv;
		}
}
