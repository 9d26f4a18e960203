/*
 * Runs the service booking form: the spec list, the address, the contact fields and a choice of
 * payment method, then submits the order and starts payment. The spec row opens
 * AppointmentSpeActivity with the current counts and total, and the address row opens
 * AppointmentAddressActivity. Each screen answers through onActivityResult by its result code, 1
 * for specs and 2 for the address, which fills list_v, paymoney and detail_address. The submit
 * button checks those values and the pay_type that the three toggle rows set. submitOrder then
 * posts the order on a worker thread, and a Handler on the UI thread starts WeChat Pay or Alipay
 * with the returned order id, or only shows a toast for points.
 */
package com.mg.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mg.alipay.AlipayUtils;
import com.mg.entity.AlipayEntity;
import com.mg.entity.ServiceChoosedSpe;
import com.mg.entity.ServiceSpe;
import com.mg.utils.HttpRequestUtils;
import com.mg.utils.PayUtils;
import com.mg.utils.ServiceChooseSpeBackAdapter;
import com.mg.utils.Utils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class AppointmentActivity extends Activity {
	/**
	 * Set to the newest instance in onCreate and held in a static field, so it stays referenced
	 * until the next onCreate replaces it.
	 */
	public static Activity instance=null;
	private IWXAPI api;
	private ListView list_v;
	private LinearLayout spe_ll;
	private String detail_address="";
	private String pay_type="";//alipay:支付宝支付,wx_pay:微信支付,jf_pay:积分支付
	private String out_trade_no="";
	/**
	 * Amount handed to Alipay; this default stays until onActivityResult stores the rounded spec
	 * total.
	 */
	private String paymoney="0.01";
	/**
	 * Replaced in onCreate by the "point" value from the launching bundle and shown as the
	 * available points.
	 */
	private String point="0000";
	/**
	 * "money" and "point" limit which pay_type the submit check accepts; any other value lets
	 * every pay_type through. It is also passed to the spec screen and into each row map.
	 */
	private String service_pay_type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.appointment_view);
		instance=this;
		// Kept in api because submitOrder's handler passes it to PayUtils.wxpay.
		api=WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID",false);
		api.registerApp("YOUR_WX_APP_ID");
		LinearLayout appointment_back=(LinearLayout)findViewById(R.id.appointment_back);
		appointment_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppointmentActivity.this.finish();
			}
		});
		Intent intent=getIntent();
		final Bundle bundle=intent.getBundleExtra("data_bundle");
		// The service's full spec list; the spec click handler merges the chosen counts into
		// copies of these before reopening the spec screen.
		final ArrayList<ServiceSpe> serviceSpes=bundle.getParcelableArrayList("spes");
		final String service_address=bundle.getString("service_address");
		point=bundle.getString("point");
		service_pay_type=bundle.getString("service_pay_type");
		spe_ll=(LinearLayout)findViewById(R.id.spe_ll);
		list_v = (ListView) spe_ll.findViewById(R.id.spe_list_lv);
		// Starts with an empty adapter; onActivityResult later casts list_v's adapter to this type
		// and adds rows, so the adapter must stay a ServiceChooseSpeBackAdapter.
		list_v.setAdapter(new ServiceChooseSpeBackAdapter(this, new ArrayList<HashMap<String, Object>>()));
		spe_ll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ArrayList<ServiceSpe> new_Spes=new ArrayList<ServiceSpe>();
				// Summed as exact decimals, from the "0.0" the spec screen's total starts at.
				BigDecimal price_count=new BigDecimal("0.0");
				// The loop is bounded by getChildCount(), the number of row views list_v holds.
				// Each spec whose id matches a row takes that row's count, and price times count
				// is added to the total. For example, rows of 2 × 35.5 and 1 × 10 give 0.0 + 71.0
				// + 10 = 81.0.
				if(list_v.getChildCount()>0){
					for(ServiceSpe serviceSpe:serviceSpes){
						Boolean b=false;
						String t_count="0";
						for(int i=0;i<list_v.getChildCount();i++){
							HashMap<String,Object> child_data=(HashMap<String, Object>)list_v.getItemAtPosition(i);
							if(serviceSpe.getId().equals(child_data.get("id"))){
								b=true;
								t_count=child_data.get("spe_count_tv").toString();
								price_count=price_count.add(new BigDecimal(child_data.get("spe_price_tv").toString()).multiply(new BigDecimal(child_data.get("spe_count_tv").toString())));
							}
						}
						// A matched spec goes on as a new ServiceSpe carrying the chosen count, so
						// the objects in serviceSpes keep their own counts; unmatched specs go
						// through unchanged.
						if(b){
							ServiceSpe n_serviceSpe=new ServiceSpe();
							n_serviceSpe.setId(serviceSpe.getId());
							n_serviceSpe.setCreate_date(serviceSpe.getCreate_date());
							n_serviceSpe.setName(serviceSpe.getName());
							n_serviceSpe.setPrice(serviceSpe.getPrice());
							n_serviceSpe.setService_id(serviceSpe.getService_id());
							n_serviceSpe.setCount(t_count);
							new_Spes.add(n_serviceSpe);
						}else{
							new_Spes.add(serviceSpe);
						}
					}
				}else if(serviceSpes.size()>0){
					// With no rows chosen yet, the specs go on as received and the total stays
					// 0.0.
					for(ServiceSpe serviceSpe:serviceSpes){
						new_Spes.add(serviceSpe);
					}
				}
				Intent it=new Intent(AppointmentActivity.this,AppointmentSpeActivity.class);
				Bundle bundle=new Bundle();
				bundle.putParcelableArrayList("spes", new_Spes);
				bundle.putString("price_count", price_count.toPlainString());
				bundle.putString("service_pay_type", service_pay_type);
				it.putExtra("data_bundle", bundle);
				// Request code 1; onActivityResult branches on the result code that the spec
				// screen sets, not on this request code.
				startActivityForResult(it, 1);
			}
		});
		final RelativeLayout zfb_rl=(RelativeLayout)findViewById(R.id.zfb_rl);
		final RelativeLayout wx_rl=(RelativeLayout)findViewById(R.id.wx_rl);
		final RelativeLayout jf_rl=(RelativeLayout)findViewById(R.id.jf_rl);
		final TextView jf_balance_tv=(TextView)findViewById(R.id.jf_balance_tv);
		jf_balance_tv.setText("可用积分:"+point);
		// The three payment rows share one check-mark view with id 100. A row counts as selected
		// when findViewById(100) finds the mark inside it.
		final ImageView xz_iv=new ImageView(this);
		RelativeLayout.LayoutParams xz_params=new RelativeLayout.LayoutParams(Utils.dip2px(this, 12),Utils.dip2px(this, 12));
		xz_params.setMargins(0, 0, Utils.dip2px(this, 15), 0);
		xz_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		xz_params.addRule(RelativeLayout.CENTER_VERTICAL);
		xz_iv.setId(100);
		xz_iv.setLayoutParams(xz_params);
		xz_iv.setBackgroundResource(R.drawable.gouxuan);
		zfb_rl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v){
				// The mark is first taken out of the other two rows, because a view has only one
				// parent and addView would throw while it is still attached elsewhere. Clicking
				// the selected row again removes the mark and empties pay_type.
				wx_rl.removeView(wx_rl.findViewById(100));
				jf_rl.removeView(jf_rl.findViewById(100));
				if(zfb_rl.findViewById(100)!=null){
					zfb_rl.removeView(zfb_rl.findViewById(100));
					pay_type="";
				}else{
					zfb_rl.addView(xz_iv);
					pay_type="alipay";
				}
			}
		});
		wx_rl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same toggle as the Alipay row, here for WeChat Pay.
				zfb_rl.removeView(zfb_rl.findViewById(100));
				jf_rl.removeView(jf_rl.findViewById(100));
				if(wx_rl.findViewById(100)!=null){
					wx_rl.removeView(wx_rl.findViewById(100));
					pay_type="";
				}else{
					wx_rl.addView(xz_iv);
					pay_type="wx_pay";
				}
			}
		});
		jf_rl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same toggle again, here for paying with points.
				zfb_rl.removeView(zfb_rl.findViewById(100));
				wx_rl.removeView(wx_rl.findViewById(100));
				if(jf_rl.findViewById(100)!=null){
					jf_rl.removeView(jf_rl.findViewById(100));
					pay_type="";
				}else{
					jf_rl.addView(xz_iv);
					pay_type="jf_pay";
				}
			}
		});
		LinearLayout add_address_ll=(LinearLayout)findViewById(R.id.add_address_ll);
		add_address_ll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it=new Intent(AppointmentActivity.this,AppointmentAddressActivity.class);
				it.putExtra("service_address", service_address);
				// Passes the current detail so the address screen can prefill it. detail_address
				// starts as "", which that screen treats as nothing to prefill; request code 2.
				it.putExtra("detail_address", detail_address);
				startActivityForResult(it, 2);
			}
		});
		final EditText service_time=(EditText)findViewById(R.id.spe_service_time);
		final EditText service_linkman=(EditText)findViewById(R.id.spe_service_linkman);
		final EditText service_link_tel=(EditText)findViewById(R.id.spe_service_link_tel);
		Button submit_btn=(Button)findViewById(R.id.submit_order_data);
		submit_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Map<String,String> params=new HashMap<String,String>();
				// The spec string is built by hand. Rows {id a, count 2} and {id b, count 1} give
				// "[{'a':2},{'b':1}]". The closing bracket is added only after the last row, so
				// with no rows spes stays "[" and fails the check below.
				String spes="[";
				if(list_v.getChildCount()>0){
					for(int i=0;i<list_v.getChildCount();i++){
						HashMap<String,Object> child_data=(HashMap<String, Object>)list_v.getItemAtPosition(i);
						//格式: [{'规格id':数量},{'规格id':数量}]
						String spe_id=child_data.get("id").toString();
						// Integer.parseInt throws NumberFormatException if a row's count is not a
						// whole number.
						Integer spe_count=Integer.parseInt(child_data.get("spe_count_tv").toString());
						if(spes.equals("[")){
							spes+="{'"+spe_id+"':"+spe_count+"}";
						}else{
							spes+=",{'"+spe_id+"':"+spe_count+"}";
						}
						if(i==list_v.getChildCount()-1){
							spes+="]";
						}
					}
				}
				// A spec, the detail address, contact name, phone and service time must all be
				// filled in before pay_type is even checked.
				if(spes.equals("[")||detail_address.equals("")||service_linkman.getText().toString().equals("")||service_link_tel.getText().toString().equals("")||service_time.getText().toString().equals("")){
					Toast.makeText(AppointmentActivity.this,"请将信息填写完整",Toast.LENGTH_LONG).show();
				}else{
					if(pay_type.equals("")){
						Toast.makeText(AppointmentActivity.this,"请选择支付方式",Toast.LENGTH_LONG).show();
					}else{
						// A "money" order refuses points payment and a "point" order requires it;
						// the return stops submitOrder from running.
						if(service_pay_type.equals("money")){
							if(pay_type.equals("jf_pay")){
								Toast.makeText(AppointmentActivity.this,"此订单不可用积分支付",Toast.LENGTH_LONG).show();
								return;
							}
						}else if(service_pay_type.equals("point")){
							if(!pay_type.equals("jf_pay")){
								Toast.makeText(AppointmentActivity.this,"此订单需用积分支付",Toast.LENGTH_LONG).show();
								return;
							}
						}
						// Utils.getMemberInfo() is read on each submit to get the member id sent
						// with the order.
						String member_id=Utils.getMemberInfo().get("id");
						params.put("member_id", member_id);
						// The address sent is the service area and the typed detail joined by "-".
						params.put("address", service_address+"-"+detail_address);
						params.put("linkman", service_linkman.getText().toString());
						params.put("link_tel", service_link_tel.getText().toString());
						params.put("require_service_time", service_time.getText().toString());
						params.put("spes", spes);
						submitOrder(params);
					}
				}
			}
		});
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data_it) {
		// Both child screens finish on their back buttons without setting a result, which gives
		// RESULT_CANCELED and no data, so this return must come before any data_it access.
		if(resultCode==RESULT_CANCELED){
			return;
		}
		// Result code 1 comes from AppointmentSpeActivity with the chosen specs and the total text
		// it showed.
		if(resultCode==1){
			Bundle spe_back_bundle=data_it.getBundleExtra("spe_data_bundle");
			if(spe_back_bundle!=null){
				ArrayList<ServiceChoosedSpe> choose_Spes=spe_back_bundle.getParcelableArrayList("choosed_spes");
				ArrayList<HashMap<String,Object>> data=new ArrayList<HashMap<String,Object>>();
				String total_price=spe_back_bundle.getString("price_count");
				// Each chosen spec becomes a row map under the keys that the submit and spec
				// handlers read back: id, spe_count_tv and spe_price_tv.
				if(choose_Spes.size()>0){
					for(int i=0;i<choose_Spes.size();i++){
						HashMap<String,Object> map=new HashMap<String,Object>();
						ServiceChoosedSpe serviceChoosedSpe=choose_Spes.get(i);
						map.put("spe_name_tv", serviceChoosedSpe.getName());
						map.put("spe_price_tv", serviceChoosedSpe.getPrice());
						map.put("spe_count_tv", serviceChoosedSpe.getCount());
						map.put("service_pay_type", service_pay_type);
						map.put("id", serviceChoosedSpe.getId());
						data.add(map);
					}
				}
				LinearLayout.LayoutParams lvparams=(LinearLayout.LayoutParams) list_v.getLayoutParams();
				// The list height is 48dp per row, so that every row gets a view; 3 rows give 3 ×
				// Utils.dip2px(this, 48) pixels.
				lvparams.height=Utils.dip2px(this, 48)*data.size();
				ServiceChooseSpeBackAdapter serviceChooseSpeBackAdapter=(ServiceChooseSpeBackAdapter) list_v.getAdapter();
				// The rows go to the existing adapter through addData, and setting that adapter
				// again makes list_v rebuild its row views.
				serviceChooseSpeBackAdapter.addData(data);
				list_v.setAdapter(serviceChooseSpeBackAdapter);
				TextView choose_spe_tv=(TextView)findViewById(R.id.choose_spe_tv);
				// new BigDecimal throws NumberFormatException if the returned total is not a plain
				// number. HALF_UP turns 81.005 into 81.01.
				BigDecimal b_s=new BigDecimal(total_price);
				Double f1_s = b_s.setScale(2, RoundingMode.HALF_UP).doubleValue();//自动四舍五入保留两位小数
				// Going through Double drops trailing zeros, so a total of 81.50 shows as 81.5 and
				// paymoney becomes "81.5".
				choose_spe_tv.setText("合计:￥"+f1_s);
				choose_spe_tv.setTextColor(choose_spe_tv.getResources().getColor(R.color.mainc));
				paymoney=f1_s.toString();
			}
		}else{
			// Result code 2 comes from AppointmentAddressActivity. Only the detail part is stored,
			// because the area part is always the service_address this screen already holds.
			if(resultCode==2){
				String address_str=data_it.getStringExtra("address_str");
				String address_str_detail=data_it.getStringExtra("address_str_detail");
				detail_address=address_str_detail;
				TextView tv=(TextView)findViewById(R.id.spe_address_tv);
				tv.setText(address_str+"-"+address_str_detail);
			}
		}
	}
	/**
	 * Called from the submit click, so the Handler binds to the main thread's Looper, and its
	 * progress dialog appears as soon as the Handler is built. The worker thread posts the order
	 * and reports message 1 when an order id comes back and message 2 on any failure.
	 */
	private void submitOrder(final Map<String,String> params){
		final Handler handler=new Handler(){
			private ProgressDialog dialog=ProgressDialog.show(AppointmentActivity.this, null, "订单提交中...", true, false);
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					dialog.dismiss();
					// Message 1 starts payment according to pay_type: WeChat Pay with the order
					// id, Alipay with the order id and paymoney, and otherwise (points) only a
					// success toast.
					if(pay_type.equals("wx_pay")){
						
						PayUtils.wxpay(api, AppointmentActivity.this, "buy_service", "购买服务", out_trade_no);
					}else{
						if(pay_type.equals("alipay")){
							AlipayEntity alipayEntity=new AlipayEntity();
	                		alipayEntity.setBody("支付购买服务的费用");
	                		alipayEntity.setNotify_url(HttpRequestUtils.basePath+"order/alipay_order_notify");
	                		alipayEntity.setOrderNo(out_trade_no);
	                		alipayEntity.setPrice(paymoney);
	                		alipayEntity.setSubject("购买服务");
	                		AlipayUtils alipayUtils=new AlipayUtils(AppointmentActivity.this,alipayEntity);
	                		alipayUtils.pay(AppointmentActivity.this);
						}else{
							Toast.makeText(AppointmentActivity.this, "支付成功", Toast.LENGTH_LONG).show();
						}
					}
					break;
				case 2:
					dialog.dismiss();
					Toast.makeText(AppointmentActivity.this, "订单提交失败", Toast.LENGTH_LONG).show();
				default:
					break;
				}
			}
		};
		new Thread(){
			public void run() {
				try {
					JSONObject json=HttpRequestUtils.post("order/add_order", params, AppointmentActivity.this);
					// json.get throws JSONException when "status" is missing, and the catch turns
					// that into message 2 as well.
					if(json!=null&&json.get("status").equals("success")){
						if(json.has("id")&&!json.get("id").toString().equals("")){
							// out_trade_no is set on this thread before the message is sent, so
							// the handler reads the new id.
							out_trade_no=json.get("id").toString();
							Message msg=new Message();
							msg.what=1;
							handler.sendMessage(msg);
						}else{
							Message msg=new Message();
							msg.what=2;
							handler.sendMessage(msg);
						}
					}else{
						Message msg=new Message();
						msg.what=2;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					Message msg=new Message();
					msg.what=2;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			};
		}.start();
	}
}
