/*
 * Collects a company's merchant application and posts it to the server. Text comes from the form
 * fields, and the city, area and street ids come back from an address picker. Up to eleven image
 * references come back one at a time from an image screen and build up in submit_map under the
 * keys img_one to img_eleven. On submit, a worker thread builds the request parameters and posts
 * them to member/become_merchant. It then messages a main-thread Handler, which either opens the
 * applying screen and finishes this one, or shows the server's message.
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
import android.widget.TextView;
import android.widget.Toast;

import com.mg.entity.SerializableMap;
import com.mg.utils.HttpRequestUtils;
import com.mg.utils.ImageLoader;
import com.mg.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

// 成为企业商户

@SuppressLint("HandlerLeak")
public class BecomeMerchantCompanyActivtiy extends Activity{
	
	private TextView bmc_choose_city_area_tv;
	/**
	 * Ids start empty and change only when the address picker returns, so a submit before choosing
	 * sends empty city, area and street ids.
	 */
	private String city_id="";
	private String area_id="";
	private String street_id="";
	private ImageView img_one;
	private ImageView img_two;
	private ImageView img_three;
	private ImageView img_four;
	private ImageView img_five;
	private ImageView img_six;
	private ImageView img_seven;
	private ImageView img_eight;
	private ImageLoader imageLoader;
	
	/**
	 * Holds only the map from the latest image result; it is replaced on each return and read by
	 * setzhengshuImg.
	 */
	private Map<String, Object> zs_map=null;
	/**
	 * Keeps every image reference chosen so far, keyed img_one to img_eleven, across all image
	 * results; a key whose value is null counts as an empty slot when submitting.
	 */
	private Map<String, Object> submit_map=new HashMap<String, Object>();
	
	private ImageView bmc_add_logo_img;
	private ImageView bmc_add_idcard_img_f;
	private ImageView bmc_add_idcard_img_b;
	/**
	 * The 申请中 dialog of the last submission, dismissed in onDestroy if it is still showing.
	 */
	private ProgressDialog submit_dialog;

	/**
	 * Wires every view here; the form fields are final locals so the submit thread can read them
	 * when the button is pressed.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.become_merchant_company_view);
		imageLoader=new ImageLoader(BecomeMerchantCompanyActivtiy.this);
		bmc_choose_city_area_tv=(TextView) findViewById(R.id.bmc_choose_city_area_tv);
		LinearLayout become_merchant_company_back=(LinearLayout) findViewById(R.id.become_merchant_company_back);
		become_merchant_company_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// 选择城市和区县
		LinearLayout bmc_choose_city_area_ll=(LinearLayout) findViewById(R.id.bmc_choose_city_area_ll);
		bmc_choose_city_area_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it=new Intent(BecomeMerchantCompanyActivtiy.this,IssueNeedAddressActivity.class);
				// Request code 2, but onActivityResult tells the address result apart by result
				// code 2.
				startActivityForResult(it, 2);
			}
		});
		
		// These locals stay final because the anonymous submit Thread below captures them and
		// reads their text only at submit time.
		final EditText company_name_et=(EditText) findViewById(R.id.merchant_company_name);	// 企业名称
		final EditText bmc_good_at_et=(EditText) findViewById(R.id.bmc_good_at_et);	// 擅长
		final EditText company_address_et=(EditText) findViewById(R.id.merchant_company_address);	// 通信地址
		final EditText company_fr_et=(EditText) findViewById(R.id.merchant_fr_name);	// 企业法人
		final EditText company_tel_et=(EditText) findViewById(R.id.merchant_company_tel);	// 联系电话
		final EditText company_pwd_et=(EditText) findViewById(R.id.merchant_company_pwd);	// 登录密码
		final EditText company_email_et=(EditText) findViewById(R.id.merchant_company_kf_email_et);	// 客服邮箱
		final EditText company_reg_sn_et=(EditText) findViewById(R.id.merchant_reg_sn_et);	// 公司营业执照注册号sn
		final EditText company_contacter_et=(EditText) findViewById(R.id.merchant_company_link_man_et);	// 联系人
		final EditText company_idcard_number_et=(EditText) findViewById(R.id.merchant_fr_idcard_et);	// 法人身份证号
		
		// 证书图片
		img_one=(ImageView) findViewById(R.id.bmc_show_zhengshu_img_one);
		// Each certificate view gets its own imgclick, which turns the clicked view's id into the
		// submit_map key for that slot.
		img_one.setOnClickListener(new imgclick());
		img_two=(ImageView) findViewById(R.id.bmc_show_zhengshu_img_two);
		img_two.setOnClickListener(new imgclick());
		img_three=(ImageView) findViewById(R.id.bmc_show_zhengshu_img_three);
		img_three.setOnClickListener(new imgclick());
		img_four=(ImageView) findViewById(R.id.bmc_show_zhengshu_img_four);
		img_four.setOnClickListener(new imgclick());
		img_five=(ImageView) findViewById(R.id.bmc_show_zhengshu_img_five);
		img_five.setOnClickListener(new imgclick());
		img_six=(ImageView) findViewById(R.id.bmc_show_zhengshu_img_six);
		img_six.setOnClickListener(new imgclick());
		img_seven=(ImageView) findViewById(R.id.bmc_show_zhengshu_img_seven);
		img_seven.setOnClickListener(new imgclick());
		img_eight=(ImageView) findViewById(R.id.bmc_show_zhengshu_img_eight);
		img_eight.setOnClickListener(new imgclick());
		
		// 企业营业执照 logo
		bmc_add_logo_img=(ImageView) findViewById(R.id.bmc_add_logo_img);
		LinearLayout bmc_add_logo_ll=(LinearLayout) findViewById(R.id.bmc_add_logo_ll);
		// The click is on the row layout, whose id imgclick maps to img_nine, while the picture
		// appears in bmc_add_logo_img.
		bmc_add_logo_ll.setOnClickListener(new imgclick());
		
		// 法人身份证正面图片
		bmc_add_idcard_img_f=(ImageView) findViewById(R.id.bmc_add_idcard_img_f);
		LinearLayout bmc_add_idcard_ll_f=(LinearLayout) findViewById(R.id.bmc_add_idcard_ll_f);
		// The row id maps to img_ten in imgclick; the result is drawn in bmc_add_idcard_img_f.
		bmc_add_idcard_ll_f.setOnClickListener(new imgclick());
		
		// 法人身份证背面图片
		bmc_add_idcard_img_b=(ImageView) findViewById(R.id.bmc_add_idcard_img_b);
		LinearLayout bmc_add_idcard_ll_b=(LinearLayout) findViewById(R.id.bmc_add_idcard_ll_b);
		// The row id maps to img_eleven in imgclick; the result is drawn in bmc_add_idcard_img_b.
		bmc_add_idcard_ll_b.setOnClickListener(new imgclick());
		
		
		// 申请
		Button become_company_merchant_submit_btn=(Button) findViewById(R.id.become_company_merchant_submit_btn);
		// Each tap builds a new Handler and a new worker thread, so repeated taps would send
		// repeated requests; the uncancellable dialog covers the screen until a reply arrives.
		become_company_merchant_submit_btn.setOnClickListener(new OnClickListener() {
			
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onClick(View v) {
				// The Handler is built inside onClick, which runs on the main thread, so the
				// no-argument constructor binds it to the main looper and handleMessage may touch
				// views and start activities.
				final Handler handler=new Handler(){

					// The dialog is created when the handler is built, so it appears as soon as
					// the button is tapped. It cannot be cancelled by the user. Every path of the
					// worker thread sends what 1 or 2, and both cases dismiss it, unless onDestroy
					// did first.
					final ProgressDialog dialog=submit_dialog=ProgressDialog.show(BecomeMerchantCompanyActivtiy.this, null, "申请中...", true, false);
					
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case 1:
							dialog.dismiss();
							Toast.makeText(BecomeMerchantCompanyActivtiy.this, "申请成功", Toast.LENGTH_LONG).show();
							
							// 跳转到MerchantApplyingActivity.java页面
							Intent it=new Intent(BecomeMerchantCompanyActivtiy.this,MerchantApplyingActivity.class);
							// The pattern includes the time, but only the date part is kept below.
							SimpleDateFormat sfm=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							Bundle data = new Bundle();
							data.putString("identification_type", "company");
							// Takes the first 10 characters of the formatted time, which are the
							// yyyy-MM-dd part.
							data.putString("apply_date", sfm.format(new Date()).substring(0,10));
							it.putExtras(data);
							startActivity(it);
							// Finishing after starting the next screen removes this form from the
							// back stack.
							finish();
							break;
							
						case 2:
							dialog.dismiss();
							Bundle bd=msg.getData();
							// minfo is the server's msg text; it is null when the reply was null,
							// and also on the JSONException path, which sends a message with no
							// data.
							Toast.makeText(BecomeMerchantCompanyActivtiy.this, bd.getCharSequence("minfo"), Toast.LENGTH_LONG).show();
							break;
							
						}
					}
					
				};
				
				
				new Thread(){
					public void run() {
						// The member id comes from the "id" entry of the stored member info and is
						// sent as member_id.
						Map<String,String> map=	Utils.getMemberInfo();
						String member_id=map.get("id");
						Map<String,String> params=new HashMap<String, String>();
						params.put("member_id", member_id);
						params.put("identification_type", "company");
						params.put("address", company_address_et.getText().toString());
						params.put("company_name", company_name_et.getText().toString());
						params.put("service_type", bmc_good_at_et.getText().toString());
						params.put("service_tel", company_tel_et.getText().toString());
						params.put("true_name",company_fr_et.getText().toString());
						params.put("password", company_pwd_et.getText().toString());
						params.put("email", company_email_et.getText().toString());
						params.put("reg_sn", company_reg_sn_et.getText().toString());
						params.put("idcard_number", company_idcard_number_et.getText().toString());
						params.put("contacter", company_contacter_et.getText().toString());
						params.put("city_id", city_id);
						params.put("area_id", area_id);
						params.put("street_id", street_id);
						
						
						// 证书图片
						String certificate_photo="";
						// Joins the values of every key except the three sent separately into one
						// comma-separated string. submit_map is a HashMap, so the joined order
						// follows hash iteration, not img_one to img_eight. For example,
						// {img_one:"a", img_two:null, img_nine:"b"} gives "a": the null is skipped
						// and img_nine is excluded.
						Set<String> keySet = submit_map.keySet();
						if(keySet.size()>0){
							Iterator<String> iterator = keySet.iterator();
							while(iterator.hasNext()){
								String key=iterator.next();
								
								// 跳过营业执照图片img_nine、身份证正面图片img_ten、身份证背面图片img_eleven，这些单独提交
								if(key.equals("img_nine")||key.equals("img_ten")||key.equals("img_eleven")){
									continue;
								}
								
								// A leading comma is added only after the first non-null value, so
								// nulls met first leave the string empty and the next value starts
								// it without a comma.
								if(certificate_photo.equals("")){
									if(submit_map.get(key)!=null){
										certificate_photo=certificate_photo+submit_map.get(key).toString();
									}
								}else{
									if(submit_map.get(key)!=null){
										certificate_photo=certificate_photo+","+submit_map.get(key).toString();
									}
								}
							}
						}
						params.put("certificate_photo", certificate_photo);
						
						// 营业执照图片
						String portrait_photo="";
						// A key that is absent, or present with a null value, both send an empty
						// portrait_photo.
						if(submit_map.containsKey("img_nine")){
							if(submit_map.get("img_nine")!=null){
								portrait_photo=submit_map.get("img_nine").toString();
							}else{
								portrait_photo="";
							}
						}
						params.put("portrait_photo", portrait_photo);
						
						// 身份证正面
						String idcard_face_photo="";
						// The same absent-or-null rule gives an empty idcard_face_photo.
						if(submit_map.containsKey("img_ten")){
							if(submit_map.get("img_ten")!=null){
								idcard_face_photo=submit_map.get("img_ten").toString();
							}else{
								idcard_face_photo="";
							}
						}
						params.put("idcard_face_photo", idcard_face_photo);	
						
						
						// 法人身份证背面
						String idcard_back_photo="";
						// The same absent-or-null rule gives an empty idcard_back_photo.
						if(submit_map.containsKey("img_eleven")){
							if(submit_map.get("img_eleven")!=null){
								idcard_back_photo=submit_map.get("img_eleven").toString();
							}else{
								idcard_back_photo="";
							}
						}
						params.put("idcard_back_photo", idcard_back_photo);	
						
						try {
							// Runs on the worker thread. Success needs a non-null reply whose
							// "status" equals "success". A missing "status" throws JSONException
							// and ends up at what 2.
							JSONObject json = HttpRequestUtils.post("member/become_merchant", params, BecomeMerchantCompanyActivtiy.this);
							if(json!=null&&json.get("status").equals("success")){
								
								Message msg=new Message();
								msg.what=1;
								handler.sendMessage(msg);
								
							}else{
								
								Message msg=new Message();
								// A missing "msg" key also throws JSONException, and the catch
								// below sends what 2 with no data.
								String minfo = json!=null ? (String)json.get("msg") : null;
								msg.what=2;
								Bundle bd=new Bundle();
								bd.putCharSequence("minfo", minfo);
								msg.setData(bd);
								handler.sendMessage(msg);
								
							}
						} catch (JSONException e) {
							// Every failure reaches the Handler, so the dialog is always dismissed
							// even when parsing fails.
							Message msg=new Message();
							msg.what=2;
							handler.sendMessage(msg);
							e.printStackTrace();
						}
						
					};
				}.start();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// A dialog still showing would leak its window, and its later dismiss would throw.
		if(submit_dialog!=null){
			submit_dialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_CANCELED carries no data, so it is ignored. The result code, not the request
		// code, tells which child returned: 2 for address, 3 for an image.
		if(resultCode!=RESULT_CANCELED){
			if(resultCode==2){
				// 选择区县城市
				String cityId = data.getStringExtra("city_id");
				String areaId = data.getStringExtra("area_id");
				String streetId = data.getStringExtra("street_id");
				String cityName = data.getStringExtra("city_name");
				String areaName = data.getStringExtra("area_name");
				String streetName = data.getStringExtra("street_name");
				bmc_choose_city_area_tv.setText(cityName+"-"+areaName+"-"+streetName);
				
				city_id=cityId;
				area_id=areaId;
				street_id=streetId;
			}
			
			if(resultCode==3){
				// 证书图片添加
				Bundle bd=data.getBundleExtra("imgs");
				SerializableMap tmpmap=(SerializableMap) bd.getSerializable("zs_imgs");
				zs_map=tmpmap.getMap();
				
				// 设置图片
				setzhengshuImg();
			}
		}
		
	}
	
	
	// 设置图片
	private void setzhengshuImg(){
		
		// Checks the keys in a fixed order, img_one through img_eleven, and handles only the first
		// one present. This fits a result that carries the single key the image screen was opened
		// with. A null value is still copied into submit_map, so it clears that slot, and the view
		// falls back to the default picture. A non-null value is prefixed with Utils.qiuniulink to
		// form the address that ImageLoader displays.
		if(zs_map.containsKey("img_one")){
			submit_map.put("img_one", zs_map.get("img_one"));
			if(zs_map.get("img_one")!=null){
				imageLoader.DisplayImage(Utils.qiuniulink+zs_map.get("img_one").toString(), null, img_one);
			}else{
				img_one.setImageResource(R.drawable.charutupian);	// 默认插图图片
			}
		}else if(zs_map.containsKey("img_two")){
			submit_map.put("img_two", zs_map.get("img_two"));
			if(zs_map.get("img_two")!=null){
				imageLoader.DisplayImage(Utils.qiuniulink+zs_map.get("img_two").toString(), null, img_two);
			}else{
				img_two.setImageResource(R.drawable.charutupian);	// 默认插图图片
			}
		}else if(zs_map.containsKey("img_three")){
			submit_map.put("img_three", zs_map.get("img_three"));
			if(zs_map.get("img_three")!=null){
				imageLoader.DisplayImage(Utils.qiuniulink+zs_map.get("img_three").toString(), null, img_three);
			}else{
				img_three.setImageResource(R.drawable.charutupian);	// 默认插图图片
			}
		}else if(zs_map.containsKey("img_four")){
			submit_map.put("img_four", zs_map.get("img_four"));
			if(zs_map.get("img_four")!=null){
				imageLoader.DisplayImage(Utils.qiuniulink+zs_map.get("img_four").toString(), null, img_four);
			}else{
				img_four.setImageResource(R.drawable.charutupian);	// 默认插图图片
			}
		}else if(zs_map.containsKey("img_five")){
			submit_map.put("img_five", zs_map.get("img_five"));
			if(zs_map.get("img_five")!=null){
				imageLoader.DisplayImage(Utils.qiuniulink+zs_map.get("img_five").toString(), null, img_five);
			}else{
				img_five.setImageResource(R.drawable.charutupian);	// 默认插图图片
			}
		}else if(zs_map.containsKey("img_six")){
			submit_map.put("img_six", zs_map.get("img_six"));
			if(zs_map.get("img_six")!=null){
				imageLoader.DisplayImage(Utils.qiuniulink+zs_map.get("img_six").toString(), null, img_six);
			}else{
				img_six.setImageResource(R.drawable.charutupian);	// 默认插图图片
			}
		}else if(zs_map.containsKey("img_seven")){
			submit_map.put("img_seven", zs_map.get("img_seven"));
			if(zs_map.get("img_seven")!=null){
				imageLoader.DisplayImage(Utils.qiuniulink+zs_map.get("img_seven").toString(), null, img_seven);
			}else{
				img_seven.setImageResource(R.drawable.charutupian);	// 默认插图图片
			}
		}else if(zs_map.containsKey("img_eight")){
			submit_map.put("img_eight", zs_map.get("img_eight"));
			if(zs_map.get("img_eight")!=null){
				imageLoader.DisplayImage(Utils.qiuniulink+zs_map.get("img_eight").toString(), null, img_eight);
			}else{
				img_eight.setImageResource(R.drawable.charutupian);	// 默认插图图片
			}
		}else if(zs_map.containsKey("img_nine")){
			// 营业执照
			submit_map.put("img_nine", zs_map.get("img_nine"));
			if(zs_map.get("img_nine")!=null){
				imageLoader.DisplayImage(Utils.qiuniulink+zs_map.get("img_nine").toString(), null, bmc_add_logo_img);
			}else{
				bmc_add_logo_img.setImageResource(R.drawable.charutupian);	// 默认插图图片
			}
		}else if(zs_map.containsKey("img_ten")){
			// 身份证正面
			submit_map.put("img_ten", zs_map.get("img_ten"));
			if(zs_map.get("img_ten")!=null){
				imageLoader.DisplayImage(Utils.qiuniulink+zs_map.get("img_ten").toString(), null, bmc_add_idcard_img_f);
			}else{
				bmc_add_idcard_img_f.setImageResource(R.drawable.charutupian);	// 默认插图图片
			}
		}else if(zs_map.containsKey("img_eleven")){
			// 身份证背面
			submit_map.put("img_eleven", zs_map.get("img_eleven"));
			if(zs_map.get("img_eleven")!=null){
				imageLoader.DisplayImage(Utils.qiuniulink+zs_map.get("img_eleven").toString(), null, bmc_add_idcard_img_b);
			}else{
				bmc_add_idcard_img_b.setImageResource(R.drawable.charutupian);	// 默认插图图片
			}
		}
	}
	

	// 点击证书图片事件
	private class imgclick implements OnClickListener{

		@Override
		public void onClick(View v) {
			// Each view that registers this listener matches one branch below, so the key is one
			// of the eleven slot names; the empty default would be used only by a view with
			// another id.
			String map_key="";
			if(v.getId()==R.id.bmc_show_zhengshu_img_one){
				map_key="img_one";
			}else if(v.getId()==R.id.bmc_show_zhengshu_img_two){
				map_key="img_two";
			}else if(v.getId()==R.id.bmc_show_zhengshu_img_three){
				map_key="img_three";
			}else if(v.getId()==R.id.bmc_show_zhengshu_img_four){
				map_key="img_four";
			}else if(v.getId()==R.id.bmc_show_zhengshu_img_five){
				map_key="img_five";
			}else if(v.getId()==R.id.bmc_show_zhengshu_img_six){
				map_key="img_six";
			}else if(v.getId()==R.id.bmc_show_zhengshu_img_seven){
				map_key="img_seven";
			}else if(v.getId()==R.id.bmc_show_zhengshu_img_eight){
				map_key="img_eight";
			}else if(v.getId()==R.id.bmc_add_logo_ll){
				map_key="img_nine";
			}else if(v.getId()==R.id.bmc_add_idcard_ll_f){
				map_key="img_ten";
			}else if(v.getId()==R.id.bmc_add_idcard_ll_b){
				map_key="img_eleven";
			}
			
			
			// Opens the image screen for one slot, passing the slot key and its current value, or
			// "" if it has none or is null. The screen's answer comes back through
			// onActivityResult with result code 3.
			Intent it=new Intent(BecomeMerchantCompanyActivtiy.this,AddZhengShuActivity.class);
			it.putExtra("intentType", "2");
			it.putExtra("map_key", map_key);
			it.putExtra("map_value", submit_map.get(map_key)!=null?submit_map.get(map_key).toString():"");
			// Request code 3 matches the result code that onActivityResult checks for images, but
			// only the result code is tested there.
			startActivityForResult(it, 3);
		}
		
	}
	
}
