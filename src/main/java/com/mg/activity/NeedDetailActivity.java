/*
 * Shows one posted need that arrives as a Parcelable extra, turns its status code into a Chinese
 * label and builds the bottom action buttons at runtime. Which buttons appear depends on the
 * "from_type" extra and on the status. Every network action (bid, cancel, complete, load the
 * provider) works the same way: show a modal ProgressDialog, post with HttpRequestUtils.post on a
 * new thread, and send a Message to a Handler made on the UI thread. In that Message, what is 1
 * for success, 2 for a non-success status and 3 for a null response or a JSON error. The
 * needDetail field is set in onCreate and read later by the provider-row click listener.
 */
package com.mg.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mg.entity.CompanyDetail;
import com.mg.entity.NeedDetail;
import com.mg.utils.HttpRequestUtils;
import com.mg.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 需求大厅详情
 *
 */
@SuppressLint("ResourceAsColor")
public class NeedDetailActivity extends Activity {
    /**
     * Assigned to the most recently created instance in onCreate; nothing in this class clears it.
     */
    public static Activity instance = null;
	/**
	 * Filled from the "detail_data" extra in onCreate and read again when the provider row is
	 * clicked, so it must be set before any click can happen.
	 */
	private NeedDetail needDetail = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws when the window
		// is already set up.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.need_detail_view);
        instance = this;
       	
        // 退出
       	LinearLayout need_detail_back = (LinearLayout)findViewById(R.id.need_detail_back);
		// Tapping the back row just closes this screen, with no result returned.
		need_detail_back.setOnClickListener(new LinearLayout.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		TextView need_detail_status_tv = (TextView)findViewById(R.id.need_detail_status_tv);
		TextView need_detail_bid_tv = (TextView)findViewById(R.id.need_detail_bid_tv);
		TextView need_detail_money_tv = (TextView)findViewById(R.id.need_detail_money_tv);
		TextView need_detail_title_tv = (TextView)findViewById(R.id.need_detail_title_tv);
		TextView need_detail_issuedate_tv = (TextView)findViewById(R.id.need_detail_issuedate_tv);
		TextView need_detail_type_tv = (TextView)findViewById(R.id.need_detail_type_tv);
		TextView need_detail_area_tv = (TextView)findViewById(R.id.need_detail_area_tv);
		TextView need_detail_address_tv = (TextView)findViewById(R.id.need_detail_address_tv);
		TextView need_detail_linkman_tv = (TextView)findViewById(R.id.need_detail_linkman_tv);
		TextView need_detail_linktel_tv = (TextView)findViewById(R.id.need_detail_linktel_tv);
		TextView need_detail_content_tv = (TextView)findViewById(R.id.need_detail_content_tv);
		TextView need_detail_fuwufang_tv = (TextView)findViewById(R.id.need_detail_fuwufang_tv);
		final LinearLayout need_detail_btn_ll = (LinearLayout)findViewById(R.id.need_detail_btn_ll);
		final LinearLayout need_detail_fuwufang_ll = (LinearLayout)findViewById(R.id.need_detail_fuwufang_ll);
		LinearLayout need_detail_fuwufang_line_ll = (LinearLayout)findViewById(R.id.need_detail_fuwufang_line_ll);
		ImageView need_detail_money_iv = (ImageView)findViewById(R.id.need_detail_money_iv);
		
		// getExtras returns null when the intent has no extras, so the launching screen must
		// always supply both "detail_data" and "from_type", or the next lines throw a
		// NullPointerException.
		Bundle bundle  = this.getIntent().getExtras();
        needDetail = (NeedDetail)bundle.getParcelable("detail_data");
        // "need_hall" gets the bid controls; any other value gets the cancel, pay,
        // choose-applicant and complete controls. A null value would throw at the equals check
        // below.
        final String from_type = bundle.getString("from_type");
        
        // 选择的服务商
		need_detail_fuwufang_ll.setOnClickListener(new LinearLayout.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The need's winner id is sent as merchant_id, and a fresh CompanyDetail is passed
				// in for the background thread to fill.
				String merchantId = needDetail.getWinner_id();
				Map<String, String> params = new HashMap<String, String>();
				params.put("merchant_id", merchantId);
				loadMerchantDetailDate(params,new CompanyDetail());
			}
		});
		
        // 状态
        if(needDetail.getStatus().equals("wait_pay")) {
        	need_detail_status_tv.setText("待付款");
        }
        if(needDetail.getStatus().equals("wait_check")) {
        	need_detail_status_tv.setText("待审核");
        }
        if(needDetail.getStatus().equals("unpass")) {
        	need_detail_status_tv.setText("审核不通过");
        }
        if(needDetail.getStatus().equals("wait_appointment")) {
        	need_detail_status_tv.setText("待预约");
        }
        if(needDetail.getStatus().equals("wait_serve")) {
        	need_detail_status_tv.setText("待服务");
        }
        if(needDetail.getStatus().equals("finish")) {
        	need_detail_status_tv.setText("已完成");
        }
        if(needDetail.getStatus().equals("cancel")) {
        	need_detail_status_tv.setText("已撤销");
        }
        
        String need_pay_type = needDetail.getNeed_pay_type();
        // Only the exact value "point" picks the jifenh icon; null or any other pay type falls
        // back to yuanh.
        if(need_pay_type != null && need_pay_type.equals("point")) {
        	need_detail_money_iv.setImageResource(R.drawable.jifenh);
        }else {
        	need_detail_money_iv.setImageResource(R.drawable.yuanh);
        }
        need_detail_bid_tv.setText(needDetail.getBid_num());
        need_detail_money_tv.setText(needDetail.getMoney());
        need_detail_title_tv.setText(needDetail.getTitle());
        need_detail_issuedate_tv.setText(needDetail.getIssue_date());
        need_detail_type_tv.setText(needDetail.getType_name());
        need_detail_area_tv.setText(needDetail.getArea());
        need_detail_address_tv.setText(needDetail.getAddress());
        need_detail_linkman_tv.setText(needDetail.getLink_man());
        need_detail_linktel_tv.setText(needDetail.getLink_tel());
        need_detail_content_tv.setText(needDetail.getContent());
        need_detail_fuwufang_tv.setText(needDetail.getWinner_name());
        
        final String need_id = needDetail.getId();
        // member_id is null or empty when nobody is logged in; only the bid button checks it
        // before posting.
        Map<String, String> map = Utils.getMemberInfo();
		final String member_id = map.get("id");
		final String money = needDetail.getMoney();
        
        // In the hall view at most one button is added. If already_bid is "NO" but the status is
        // not wait_appointment, the button area stays empty. Any value other than "NO" counts as
        // already bid.
        if(from_type.equals("need_hall")) {
        	String already_bid = needDetail.getAlready_bid();
        	if(already_bid.equals("NO")) {
        		if(needDetail.getStatus().equals("wait_appointment")) {
	        		// Full width and 60dp tall, converted to pixels by Utils.dip2px so the height
	        		// matches across screen densities.
	        		LinearLayout.LayoutParams l_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(this, 60f));
		        	Button btn = new Button(this);
		        	btn.setLayoutParams(l_params);
		        	btn.setText("报名");
		        	btn.setTextColor(Color.WHITE);
		        	btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
		        	btn.setBackgroundResource(R.color.mainc);
		        	btn.setOnClickListener(new Button.OnClickListener() {
		    			
		    			@Override
		    			public void onClick(View v) {
		    				// 先报名
		    				Map<String, String> params = new HashMap<String, String>();
		    				params.put("need_id", need_id);
		    				// An empty or missing id only shows the login toast; no request is
		    				// sent.
		    				if(member_id != null && !member_id.equals("")) {
		    					params.put("id", member_id);
		    					// The clicked view is passed on so that bid_need can restyle this
		    					// same button once the server accepts the bid.
		    					bid_need(params, (Button)v);
		    				}else {
		    					Toast.makeText(NeedDetailActivity.this, "请先登录", Toast.LENGTH_LONG).show();
		    				}
		    			}
		    		});
		        	need_detail_btn_ll.addView(btn);
	        	}
        		
        	}else {
        		// For a need already bid on, a grey button closes the screen. Its label says the
        		// bid is pending only while the status is still wait_appointment, and otherwise
        		// reads "返回".
        		LinearLayout.LayoutParams l_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(this, 60f));
	        	Button btn = new Button(this);
	        	btn.setLayoutParams(l_params);
	        	btn.setTextColor(Color.BLACK);
	        	btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
	        	btn.setBackgroundResource(R.color._e5e5e5);
	        	btn.setOnClickListener(new Button.OnClickListener() {
	    			
	    			@Override
	    			public void onClick(View arg0) {
	    				finish();
	    			}
	    		});
	        	
	        	if(needDetail.getStatus().equals("wait_appointment")) {
	        		btn.setText("您已报名,请等待客户确认");
	        	}else {
	        		btn.setText("返回");
	        	}
	        	
	        	need_detail_btn_ll.addView(btn);
        	}
        }else {
        	/// 分割线
    		LinearLayout.LayoutParams line_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(this, 1f));
    		LinearLayout line_ll =new LinearLayout(this);
    		line_ll.setLayoutParams(line_params);
    		line_ll.setBackgroundResource(R.color.mainc);
    		
    		LinearLayout.LayoutParams l_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(this, 60f));
    		LinearLayout b_ll =new LinearLayout(this);
    		b_ll.setLayoutParams(l_params);
    		b_ll.setOrientation(LinearLayout.HORIZONTAL);
        	
        	// 按钮
        	LinearLayout.LayoutParams left_ll_params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        	left_ll_params.weight = 1.0f;
        	Button left_btn = new Button(this);
        	left_btn.setLayoutParams(left_ll_params);
        	left_btn.setTextColor(Color.BLACK);
        	left_btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
        	left_btn.setBackgroundResource(R.color._ffffff);
        	
        	LinearLayout.LayoutParams right_ll_params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        	right_ll_params.weight = 2.0f;
        	Button right_btn = new Button(this);
        	right_btn.setLayoutParams(right_ll_params);
        	right_btn.setTextColor(Color.WHITE);
        	right_btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
        	right_btn.setBackgroundResource(R.color.mainc);
        	
        	// An unpaid need offers cancel on the left and pay on the right.
        	if(needDetail.getStatus().equals("wait_pay")) {
        		need_detail_btn_ll.addView(line_ll);
        		need_detail_btn_ll.addView(b_ll);
	        	b_ll.addView(left_btn);
	        	b_ll.addView(right_btn);
	        	left_btn.setText("撤销");
	        	left_btn.setOnClickListener(new Button.OnClickListener() {
	    			
	    			@SuppressLint("HandlerLeak")
					@Override
	    			public void onClick(View v) {
	    				// Indeterminate and not cancelable, so the user cannot dismiss it; only
	    				// the handler's cancel() removes it.
	    				final ProgressDialog dialog = ProgressDialog.show(NeedDetailActivity.this,null, "撤销中...",true, false);
	        	    	// Created inside onClick on the main thread, so it binds to the main
	        	    	// looper and handleMessage can safely touch views and show Toasts.
	        	    	final Handler handler = new Handler() {
	        	    		@Override
	        				public void handleMessage(Message msg) {
	        					// Code 1 shows the success toast and closes the screen. Code 2
	        					// means the server answered with another status, and the screen
	        					// stays open. Code 3 covers a null response or a JSON error.
	        					switch (msg.what) {
	        					case 1:
	        						dialog.cancel();
	        						Toast.makeText(NeedDetailActivity.this, "撤销成功", Toast.LENGTH_LONG).show();
	        						finish();
	        						break;
	        					case 2:
	        						dialog.cancel();
	        						Toast.makeText(NeedDetailActivity.this, "撤销失败", Toast.LENGTH_LONG).show();
	        						break;
	        					
	        					case 3:
	    							dialog.cancel();
	    	    			    	Toast.makeText(NeedDetailActivity.this, "网络错误", Toast.LENGTH_LONG).show();
	    							break;
	        					}
	        				}
	        	    	};
	        	    	
	        	    	// The request runs off the main thread because Android forbids network
	        	    	// access there and throws NetworkOnMainThreadException.
	        	    	new Thread() {
	        				@Override
	        				public void run() {
	        					try {
	        						Map<String, String> params = new HashMap<String, String>(); 
	        						params.put("need_id", need_id);
	        						params.put("id", member_id);
	        						JSONObject json = HttpRequestUtils.post("need/cancel_need", params, NeedDetailActivity.this);
	        						if(json != null) {
	        							// If the response has no "status" key, json.get throws a
	        							// JSONException. That is caught below and reported as code
	        							// 3, the network-error toast.
	        							if(json.get("status").equals("success")) {
	        								Message msg = new Message();
	        								msg.what = 1;
	        								handler.sendMessage(msg);
	        							}else {
	        								Message msg = new Message();
	        								msg.what = 2;
	        								handler.sendMessage(msg);
	        							}
	        						}else {
	        							Message msg = new Message();
	        							msg.what = 3;
	        							handler.sendMessage(msg);
	        						}
	        					}catch (JSONException e) {
	        						Message msg = new Message();
	    							msg.what = 3;
	    							handler.sendMessage(msg);
	        						e.printStackTrace();
	        					} 
	        				}
	        			}.start();
	    			}
	    		});
	        	
	        	// Payment reuses the need id as out_trade_no, with buy_type "issue_need" and the
	        	// need's money. This screen finishes right away, so pressing back from the pay
	        	// screen does not return here.
	        	right_btn.setText("支付");
	        	right_btn.setOnClickListener(new Button.OnClickListener() {
	    			
	    			@Override
	    			public void onClick(View v) {
	    				Intent it = new Intent(NeedDetailActivity.this, OrderPayActivity.class);
	    				it.putExtra("body", "发布需求");
	    				it.putExtra("out_trade_no", need_id);
	    				it.putExtra("buy_type", "issue_need");
	    				it.putExtra("money", money);
	    				it.putExtra("from_type", "my_need");
	    				startActivity(it);
	    				finish();
	    			}
	    		});
        	}else if(needDetail.getStatus().equals("wait_appointment")) {
        		need_detail_btn_ll.addView(line_ll);
        		need_detail_btn_ll.addView(b_ll);
        		b_ll.addView(left_btn);
	        	b_ll.addView(right_btn);
        		left_btn.setText("撤销");
	        	left_btn.setOnClickListener(new Button.OnClickListener() {
	    			
	    			@SuppressLint("HandlerLeak")
					@Override
	    			public void onClick(View v) {
	    				final ProgressDialog dialog = ProgressDialog.show(NeedDetailActivity.this,null, "撤销中...",true, false);
	        	    	final Handler handler = new Handler() {
	        	    		@Override
	        				public void handleMessage(Message msg) {
	        					switch (msg.what) {
	        					case 1:
	        						dialog.cancel();
	        						Toast.makeText(NeedDetailActivity.this, "撤销成功", Toast.LENGTH_LONG).show();
	        						finish();
	        						break;
	        					case 2:
	        						dialog.cancel();
	        						Toast.makeText(NeedDetailActivity.this, "撤销失败", Toast.LENGTH_LONG).show();
	        						break;
	        					
	        					case 3:
	    							dialog.cancel();
	    	    			    	Toast.makeText(NeedDetailActivity.this, "网络错误", Toast.LENGTH_LONG).show();
	    							break;
	        					}
	        				}
	        	    	};
	        	    	
	        	    	new Thread() {
	        				@Override
	        				public void run() {
	        					try {
	        						Map<String, String> params = new HashMap<String, String>(); 
	        						params.put("need_id", need_id);
	        						params.put("id", member_id);
	        						JSONObject json = HttpRequestUtils.post("need/cancel_need", params, NeedDetailActivity.this);
	        						if(json != null) {
	        							if(json.get("status").equals("success")) {
	        								Message msg = new Message();
	        								msg.what = 1;
	        								handler.sendMessage(msg);
	        							}else {
	        								Message msg = new Message();
	        								msg.what = 2;
	        								handler.sendMessage(msg);
	        							}
	        						}else {
	        							Message msg = new Message();
	        							msg.what = 3;
	        							handler.sendMessage(msg);
	        						}
	        					}catch (JSONException e) {
	        						Message msg = new Message();
	    							msg.what = 3;
	    							handler.sendMessage(msg);
	        						e.printStackTrace();
	        					} 
	        				}
	        			}.start();
	    			}
	    		});
	        	// This screen is not finished, so returning from the applicant list shows it again
	        	// with the data from the original extras.
	        	right_btn.setText("选择报名的服务商");
	        	right_btn.setOnClickListener(new Button.OnClickListener() {
	    			
	    			@Override
	    			public void onClick(View v) {
	    				Intent it = new Intent(NeedDetailActivity.this, NeedApplyActivity.class);
	    				it.putExtra("need_id", need_id);
	    				it.putExtra("member_id", member_id);
	    				startActivity(it);
	    			}
	    		});
        	}else if(needDetail.getStatus().equals("wait_serve")) {
        		// The selected provider row and its divider line are made visible only here and
        		// for the finish status.
        		need_detail_fuwufang_line_ll.setVisibility(View.VISIBLE);
	        	need_detail_fuwufang_ll.setVisibility(View.VISIBLE);
	        	
        		need_detail_btn_ll.addView(line_ll);
        		need_detail_btn_ll.addView(b_ll);
	        	// Only the right button is added, so it fills the whole 60dp row.
	        	b_ll.addView(right_btn);
	        	right_btn.setText("已完成");
	        	right_btn.setOnClickListener(new Button.OnClickListener() {
	    			
	    			@SuppressLint("HandlerLeak")
					@Override
	    			public void onClick(View v) {
	    				final ProgressDialog dialog = ProgressDialog.show(NeedDetailActivity.this, null,"处理中...",true, false);
	        	    	final Handler handler = new Handler() {
	        	    		@Override
	        				public void handleMessage(Message msg) {
	        					switch (msg.what) {
	        					case 1:
	        						dialog.cancel();
	        						Toast.makeText(NeedDetailActivity.this, "处理成功", Toast.LENGTH_LONG).show();
	        						finish();
	        						break;
	        					case 2:
	        						dialog.cancel();
	        						Toast.makeText(NeedDetailActivity.this, "处理失败", Toast.LENGTH_LONG).show();
	        						break;
	        					
	        					case 3:
	    							dialog.cancel();
	    	    			    	Toast.makeText(NeedDetailActivity.this, "网络错误", Toast.LENGTH_LONG).show();
	    							break;
	        					}
	        				}
	        	    	};
	        	    	
	        	    	new Thread() {
	        				@Override
	        				public void run() {
	        					try {
	        						Map<String, String> params = new HashMap<String, String>(); 
	        						params.put("need_id", need_id);
	        						params.put("id", member_id);
	        						// The complete_need call uses the same params and the same
	        						// 1/2/3 code mapping as the cancel calls, but with its own
	        						// toast texts.
	        						JSONObject json = HttpRequestUtils.post("need/complete_need", params, NeedDetailActivity.this);
	        						if(json != null) {
	        							if(json.get("status").equals("success")) {
	        								Message msg = new Message();
	        								msg.what = 1;
	        								handler.sendMessage(msg);
	        							}else {
	        								Message msg = new Message();
	        								msg.what = 2;
	        								handler.sendMessage(msg);
	        							}
	        						}else {
	        							Message msg = new Message();
	        							msg.what = 3;
	        							handler.sendMessage(msg);
	        						}
	        					}catch (JSONException e) {
	        						Message msg = new Message();
	    							msg.what = 3;
	    							handler.sendMessage(msg);
	        						e.printStackTrace();
	        					} 
	        				}
	        			}.start();
	    			}
	    		});
        	}else {
        		// Every remaining status (wait_check, unpass, finish, cancel or an unknown code)
        		// gets a single grey return button with no divider above it.
        		if(needDetail.getStatus().equals("finish")) {
        			need_detail_fuwufang_line_ll.setVisibility(View.VISIBLE);
	        		need_detail_fuwufang_ll.setVisibility(View.VISIBLE);
	        	}
        		
        		need_detail_btn_ll.addView(b_ll);
        		b_ll.addView(right_btn);
        		right_btn.setText("返回");
        		right_btn.setTextColor(Color.BLACK);
        		right_btn.setBackgroundResource(R.color._e5e5e5);
        		right_btn.setOnClickListener(new Button.OnClickListener() {
	    			
	    			@Override
	    			public void onClick(View v) {
	    				finish();
	    			}
	    		});
        	}
        }
	}
	
	/**
	 * 报名
	 */
	@SuppressLint("HandlerLeak")
	public void bid_need(final Map<String, String> params, final Button btn) {
		// Posts the bid using params that hold need_id and the member id. Success turns btn into
		// the grey pending state in place rather than closing the screen. Failure codes only show
		// a toast, and the button stays clickable for another try.
		final ProgressDialog dialog = ProgressDialog.show(this, null,"提交中...",true, false);
	    final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					dialog.cancel();
					btn.setBackgroundResource(R.color._e5e5e5);
					btn.setTextColor(Color.BLACK);
					btn.setText("您已报名,请等待客户确认");
					// Clearing the listener means no second bid request can be sent from this
					// button.
					btn.setOnClickListener(null);
					Toast.makeText(NeedDetailActivity.this, "报名成功", Toast.LENGTH_LONG).show();
					break;
					
				case 2:
					dialog.cancel();
					Toast.makeText(NeedDetailActivity.this, "报名失败", Toast.LENGTH_LONG).show();
					break;
				
				case 3:
					dialog.cancel();
			    	Toast.makeText(NeedDetailActivity.this, "网络错误", Toast.LENGTH_LONG).show();
					break;
				}
			}
	    };
	    
	    new Thread() {
			@Override
			public void run() {
				try {
					// Sends the caller's params map as given; this method adds nothing to it.
					JSONObject json = HttpRequestUtils.post("need/bid_need", params, NeedDetailActivity.this);
					if(json != null) {
						if(json.get("status").equals("success")) {
							Message msg = new Message();
							msg.what = 1;
							handler.sendMessage(msg);
						}else {
							Message msg = new Message();
							msg.what = 2;
							handler.sendMessage(msg);
						}
					}else {
						Message msg = new Message();
						msg.what = 3;
						handler.sendMessage(msg);
					}
				}catch (JSONException e) {
					Message msg = new Message();
					msg.what = 3;
					handler.sendMessage(msg);
					e.printStackTrace();
				} 
			}
		}.start();
	}
	
	/**
	 * 跳转服务商详情页面
	 *
	 */
	
	@SuppressLint("HandlerLeak")
	private void loadMerchantDetailDate(final Map<String, String> params,final CompanyDetail data) {
		// Fetches the provider profile by merchant_id, copies it into data on the worker thread,
		// and opens the company or individual detail screen from the Handler. The fields are
		// written before sendMessage, and the handler reads data only after it receives code 1.
		final ProgressDialog dialog = ProgressDialog.show(this, null, "加载中...",true, false);
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					dialog.cancel();
					Bundle bundle = new Bundle();
	                bundle.putParcelable("detail_data",data);
					Intent it = null;
					// An identification_type of "company" opens the company screen. Any other
					// value, including the "" used when the key is missing, opens the individual
					// screen.
					if(data.getRz_type().equals("company")) {
						it = new Intent(NeedDetailActivity.this, DiscoverDetailCompanyActivity.class);
					}else {
						it = new Intent(NeedDetailActivity.this, DiscoverDetailIndividualActivity.class);
					}
					// The detail screens receive empty need_id, member_id and from_type, not this
					// need's values.
					bundle.putString("need_id", "");
					bundle.putString("member_id", "");
					bundle.putString("from_type", "");
	                it.putExtras(bundle);
	                startActivity(it);
					break;
				case 2:
					dialog.cancel();
					Toast.makeText(NeedDetailActivity.this, "暂无数据", Toast.LENGTH_LONG).show();
					break;
				case 3:
					dialog.cancel();
			    	Toast.makeText(NeedDetailActivity.this, "网络错误", Toast.LENGTH_LONG).show();
					break;
				}
			}
		};
		
		new Thread() {
			@Override
			public void run() {
				try {
					JSONObject json = HttpRequestUtils.post("need/merchant_detail", params, NeedDetailActivity.this);
					if(json != null) {
						// Both a "success" status and a "rows" key are required; otherwise the
						// user sees the no-data toast (code 2).
						if(json.get("status").equals("success") && json.has("rows")) {
							// getJSONObject throws a JSONException when rows is not an object,
							// which ends in code 3.
							JSONObject re = json.getJSONObject("rows");
							if(re != null) {
								// id is required, so a missing id throws and gives code 3. The
								// other profile fields default to "" when absent.
								data.setId(re.getString("id"));
								data.setAddress(re.has("address")?re.getString("address"):"");
								data.setCompany_name(re.has("company_name")?re.getString("company_name"):"");
								data.setLink_tel(re.has("tel")?re.getString("tel"):"");
								data.setRz_type(re.has("identification_type")?re.getString("identification_type"):"");
								data.setService_type(re.has("service_type")?re.getString("service_type"):"");
								data.setAge(re.has("age")?re.getString("age"):"");
								data.setSex(re.has("sex")?re.getString("sex"):"");
								data.setTrue_name(re.has("true_name")?re.getString("true_name"):"");
								// email is left unset when absent, unlike the fields above that
								// default to "".
								if(re.has("email")) {
									data.setEmail(re.getString("email"));
								}
								JSONObject merchant_json = null;
								// merchantInfo is optional. Each photo is copied only when its own
								// key is present, so either photo can stay unset.
								if(re.has("merchantInfo")) {
									merchant_json = re.getJSONObject("merchantInfo");
								}
								if(merchant_json != null) {
									if(merchant_json.has("portrait_photo")) {
										data.setMerchant_portrait_photo(merchant_json.getString("portrait_photo"));
									}
									if(merchant_json.has("certificate_photo")) {
										data.setMerchant_certificate_photo(merchant_json.getString("certificate_photo"));
									}
								}
								
								
								Message msg = new Message();
								msg.what = 1;
								handler.sendMessage(msg);
							}else {
								Message msg = new Message();
								msg.what = 2;
								handler.sendMessage(msg);
							}
						}else {
							Message msg = new Message();
							msg.what = 2;
							handler.sendMessage(msg);
						}
					}else {
						Message msg = new Message();
						msg.what = 3;
						handler.sendMessage(msg);
					}
				}catch (JSONException e) {
					Message msg = new Message();
					msg.what = 3;
					handler.sendMessage(msg);
					e.printStackTrace();
				} 
			}
		}.start();
	}
		
}
