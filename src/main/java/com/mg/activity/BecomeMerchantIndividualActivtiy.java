/*
 * Collects an individual merchant application and posts it to the member/become_merchant endpoint.
 * Address and image slots are filled by opening other screens for a result. onActivityResult
 * stores the picked city, area and street ids in fields, and passes each returned image to
 * setzhengshuImg, which copies it into submit_map and shows it. The submit button shows a progress
 * dialog, then a worker thread reads the form fields and submit_map and builds the request
 * parameters. It reports back through a Handler on the UI thread, which either opens
 * MerchantApplyingActivity and finishes, or toasts the server's message.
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

/**
 * 申请成为个人商家
 */
public class BecomeMerchantIndividualActivtiy extends Activity {
	/**
	 * Shows the chosen address as city-area-street names after an address result comes back.
	 */
	private TextView bmi_choose_city_area_tv;
	private ImageLoader imageLoader;
	/**
	 * Eight certificate thumbnails, bound to keys img_one to img_eight by imgclick and
	 * setzhengshuImg. Their values are joined into certificate_photo on submit.
	 */
	private ImageView img_one,img_two,img_three,img_four,img_five,img_six,img_seven,img_eight;
	// 证书map
	// 证书照片的图片key都是  img_*******
	// 从添加证书页面返回的SerializableMap中取出，未添加证书时为null
	private Map<String,Object> zs_map = null; 

	// 提交key做证书的map 
	private Map<String, Object> submit_map = new HashMap<String, Object>();

	/**
	 * Filled only by an address result (result code 2). Until then the request sends these three
	 * as empty strings.
	 */
	private String city_id = "";//请选择你想做的市,地区编号
	private String area_id = "";
	private String street_id = "";
	
	/**
	 * Previews for the portrait, the ID card front and the ID card back. They map to keys
	 * img_nine, img_ten and img_eleven and are sent as separate parameters, not inside
	 * certificate_photo.
	 */
	private ImageView bmi_add_logo_img,bmi_add_idcard_img_f,bmi_add_idcard_img_b;
	/**
	 * The 申请中 dialog of the last submission, dismissed in onDestroy if it is still showing.
	 */
	private ProgressDialog submit_dialog;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.become_merchant_individual_view);
		 
		imageLoader = new ImageLoader(this);
		
		bmi_choose_city_area_tv = (TextView) findViewById(R.id.bmi_choose_city_area_tv);
		
		ImageView become_merchant_individual_back = (ImageView) findViewById(R.id.become_merchant_individual_back);
		become_merchant_individual_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		LinearLayout bmi_choose_city_area_ll = (LinearLayout) findViewById(R.id.bmi_choose_city_area_ll);
		bmi_choose_city_area_ll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(BecomeMerchantIndividualActivtiy.this, IssueNeedAddressActivity.class);
				// Request code 2 is passed, but onActivityResult branches on the result code, so
				// the address screen's result code decides how the reply is read.
				startActivityForResult(it, 2);
			}
		});
		
		// These inputs stay local. The submit thread captures them and reads their text only when
		// it runs, so the request holds what was typed when the button was pressed.
		EditText name_et = (EditText) findViewById(R.id.merchant_name);
		EditText good_at_et = (EditText) findViewById(R.id.bmi_good_at_et);
		EditText address_et = (EditText) findViewById(R.id.merchant_address);
		EditText age_et = (EditText) findViewById(R.id.merchant_age);
		EditText link_tel_et = (EditText) findViewById(R.id.merchant_link_tel);
		EditText pwd_et = (EditText) findViewById(R.id.merchant_pwd);
		EditText sex_et = (EditText) findViewById(R.id.merchant_sex);
		EditText idcard_number_et = (EditText) findViewById(R.id.merchant_idcard_number_et);
		EditText email_et = (EditText) findViewById(R.id.merchant_email_et);
		
		img_one = (ImageView) findViewById(R.id.bmi_show_zhengshu_img_one);
		img_one.setOnClickListener(new imgclick());
		img_two = (ImageView) findViewById(R.id.bmi_show_zhengshu_img_two);
		img_two.setOnClickListener(new imgclick());
		img_three = (ImageView) findViewById(R.id.bmi_show_zhengshu_img_three);
		img_three.setOnClickListener(new imgclick());
		img_four = (ImageView) findViewById(R.id.bmi_show_zhengshu_img_four);
		img_four.setOnClickListener(new imgclick());
		img_five = (ImageView) findViewById(R.id.bmi_show_zhengshu_img_five);
		img_five.setOnClickListener(new imgclick());
		img_six = (ImageView) findViewById(R.id.bmi_show_zhengshu_img_six);
		img_six.setOnClickListener(new imgclick());
		img_seven = (ImageView) findViewById(R.id.bmi_show_zhengshu_img_seven);
		img_seven.setOnClickListener(new imgclick());
		img_eight = (ImageView) findViewById(R.id.bmi_show_zhengshu_img_eight);
		img_eight.setOnClickListener(new imgclick());
		
		// 添加logo，图片，key，就是整个页面的key全部是img_*，添加到zs_map，key相同拿不到值哦，一定要区分开
		bmi_add_logo_img = (ImageView) findViewById(R.id.bmi_add_logo_img);
		// The click target is the surrounding layout, not the preview image, so imgclick matches
		// on the layout id.
		LinearLayout bmi_add_logo_ll = (LinearLayout) findViewById(R.id.bmi_add_logo_ll);
		bmi_add_logo_ll.setOnClickListener(new imgclick());
		
		bmi_add_idcard_img_f = (ImageView) findViewById(R.id.bmi_add_idcard_img_f);
		LinearLayout bmi_add_idcard_ll_f = (LinearLayout) findViewById(R.id.bmi_add_idcard_ll_f);
		bmi_add_idcard_ll_f.setOnClickListener(new imgclick());
		
		bmi_add_idcard_img_b = (ImageView) findViewById(R.id.bmi_add_idcard_img_b);
		LinearLayout bmi_add_idcard_ll_b = (LinearLayout) findViewById(R.id.bmi_add_idcard_ll_b);
		bmi_add_idcard_ll_b.setOnClickListener(new imgclick());
		
		Button become_individual_merchant_submit_btn = (Button) findViewById(R.id.become_individual_merchant_submit_btn);
		become_individual_merchant_submit_btn.setOnClickListener(new OnClickListener() {
			
			// The Handler is created here on the UI thread, so messages sent from the worker
			// thread are handled on the main looper, where the dialog, the toasts and the activity
			// launch can run. Each click builds a new handler, dialog and thread.
			@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
			@Override
			public void onClick(View v) {
				// 提交个人商家申请
				Handler handler = new Handler() {

					// Shown when the handler is built, that is on click and before the request
					// thread starts. Only messages 1 and 2 dismiss it, or onDestroy if the screen
					// goes first, and it cannot be cancelled by the user.
					final ProgressDialog dialog = submit_dialog = ProgressDialog.show(BecomeMerchantIndividualActivtiy.this, null, "申请中...", true, false);
					@Override
					public void handleMessage(Message msg) {
						// Message 1 means the server answered status success. Message 2 covers a
						// non-success reply, a null reply and a JSONException.
						switch (msg.what) {
						case 1:
							dialog.dismiss();
							Toast.makeText(BecomeMerchantIndividualActivtiy.this, "申请成功", Toast.LENGTH_LONG).show();
							Intent it = new Intent(BecomeMerchantIndividualActivtiy.this,MerchantApplyingActivity.class);
							// 类型和时间
							SimpleDateFormat sfm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							Bundle data = new Bundle();
							data.putString("identification_type", "individual");
							// The first ten characters of the pattern are the yyyy-MM-dd part, so
							// only the date reaches MerchantApplyingActivity.
							data.putString("apply_date", sfm.format(new Date()).substring(0, 10));
							it.putExtras(data);
							startActivity(it);
							// Finishing here closes the form once the application is accepted, so
							// the user lands on the applying screen.
							finish();
							break;
						case 2:
							dialog.dismiss();
							// minfo is absent after a JSONException and null when the reply itself
							// was null, so the toast may carry no server text.
							Bundle bd = msg.getData();
							// 错误信息提示
							Toast.makeText(BecomeMerchantIndividualActivtiy.this, bd.getCharSequence("minfo"), Toast.LENGTH_LONG).show();
							break;
						default:
							break;
						}
					}
				};
				// The request runs off the UI thread. It reads city_id, area_id, street_id and
				// submit_map as they stand at that moment.
				new Thread() {
					public void run() {
				// 首先获得信息
				Map<String, String> map = Utils.getMemberInfo();
				String member_id = map.get("id");
				Map<String, String> params = new HashMap<String, String>();
				params.put("member_id", member_id);
				params.put("identification_type", "individual"); // 个人：individual
				params.put("address", address_et.getText().toString());
				params.put("sex", sex_et.getText().toString());
				params.put("age", age_et.getText().toString());
				params.put("service_type", good_at_et.getText().toString());
				params.put("service_tel", link_tel_et.getText().toString());
				params.put("true_name", name_et.getText().toString());
				params.put("password", pwd_et.getText().toString());
				params.put("city_id", city_id);
				params.put("area_id", area_id);
				params.put("street_id", street_id);
				params.put("idcard_number",idcard_number_et.getText().toString());
				params.put("email", email_et.getText().toString());
				// 证书照片以，号分隔，从submit_map里拿出来
				// 确保不空，两边没有逗号
				String certificate_photo = "";
				// Joins every submit_map value except the portrait and ID card keys, separated by
				// commas. Null values are skipped, and a null first value leaves the string empty,
				// so the next value starts it without a leading comma. Order follows HashMap
				// iteration, not slot order: img_one=a, img_two=null, img_three=b gives a,b or
				// b,a.
				Set<String> keySet = submit_map.keySet();
				if (keySet.size() > 0) {
					Iterator<String> ib = keySet.iterator();
					while (ib.hasNext()) {
						String key = ib.next();
						if (!key.equals("img_nine") && !key.equals("img_ten") && !key.equals("img_eleven")) {
							if (certificate_photo.equals("")) {
								if(submit_map.get(key) != null){
								certificate_photo += submit_map.get(key).toString();
								}
							} else {
								if(submit_map.get(key) != null){
									certificate_photo += ","+ submit_map.get(key).toString();
								}
							}
						}
					}
				}
				params.put("certificate_photo", certificate_photo);

				// 肖像照还有正反面照片
				// 肖像照
				String portrait_photo = "";
				// The portrait and both ID card sides each fall back to an empty string when their
				// slot was never filled or came back null.
				if (submit_map.containsKey("img_nine")) {
					if (submit_map.get("img_nine") != null) {
						portrait_photo = submit_map.get("img_nine").toString();
					}
				}
				params.put("portrait_photo", portrait_photo);

				// 身份证正面照片
				String idcard_face_photo = "";
				if (submit_map.containsKey("img_ten")) {
					if (submit_map.get("img_ten") != null) {
						idcard_face_photo = submit_map.get("img_ten").toString();
					}
				}
				params.put("idcard_face_photo", idcard_face_photo);

				// 身份证反面照片
				String idcard_back_photo = "";
				if (submit_map.containsKey("img_eleven")) {
					if (submit_map.get("img_eleven") != null) {
						idcard_back_photo = submit_map.get("img_eleven").toString();
					}
				}
				params.put("idcard_back_photo", idcard_back_photo);
				try {
					JSONObject json = HttpRequestUtils.post("member/become_merchant", params,
							BecomeMerchantIndividualActivtiy.this);
					// json.get throws JSONException when status is missing. That lands in the
					// catch, which sends message 2 without any message text.
					if (json != null && json.get("status").equals("success")) {
							Message msg = new Message();
							msg.what = 1;
							handler.sendMessage(msg);
					} else {
						Message msg = new Message();
						String minfo = json != null ? (String) json.get("msg") : null;
						msg.what = 2;
						Bundle bd = new Bundle();
						bd.putCharSequence("minfo", minfo);
						msg.setData(bd);
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					// 提交错误
					Message msg = new Message();
					msg.what = 2;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
				
					}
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
	// 选择地址和证书图片的返回结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data_it) {
		// RESULT_CANCELED changes nothing. Otherwise 2 means an address was picked and 3 means an
		// image came back from AddZhengShuActivity.
		if(resultCode != RESULT_CANCELED){
		// 选择地址
			if(resultCode == 2){
				// Reads all six extras from the address screen. The ids are kept for submission,
				// and only the names are shown, joined with dashes.
				String cityId = data_it.getStringExtra("city_id");
				String areaId = data_it.getStringExtra("area_id");
				String streetId = data_it.getStringExtra("street_id");
				String city_name = data_it.getStringExtra("city_name");
				String area_name = data_it.getStringExtra("area_name");
				String street_name = data_it.getStringExtra("street_name");
				bmi_choose_city_area_tv.setText(city_name+"-"+area_name+"-"+street_name);
				city_id = cityId;
				area_id = areaId;
				street_id = streetId;
			}
			if(resultCode == 3){
				// 获得证书地址
				Bundle imgs = data_it.getBundleExtra("imgs");
				// The image screen returns its map wrapped in a SerializableMap inside the imgs
				// bundle under zs_imgs. zs_map is replaced, not merged, on each return.
				SerializableMap tmpmap = (SerializableMap) imgs.getSerializable("zs_imgs");
				
				zs_map = tmpmap.getMap();

				// 处理证书地址
				setzhengshuImg();
			}
		}
	}
	/**
	 * Copies one returned image value into submit_map and shows it in the matching view. The
	 * else-if chain stops at the first key found in the order img_one to img_eleven, so any
	 * further keys in zs_map are ignored. A null value is still stored, which empties that slot
	 * for submission, and the view shows the charutupian placeholder. A non-null value is appended
	 * to Utils.qiuniulink to form the image address. zs_map must be non-null; onActivityResult
	 * assigns it just before the call.
	 */
	private void setzhengshuImg(){
		// DisplayImage receives this null activity for every slot.
		Activity activity = null;
		if (zs_map.containsKey("img_one")) {
			// 把key 放到submit_map里做提交
			submit_map.put("img_one", zs_map.get("img_one"));
			// 之前上传了图片，显示上一次   空值注意
			if(zs_map.get("img_one") != null){
				imageLoader.DisplayImage(Utils.qiuniulink+ zs_map.get("img_one").toString(), activity, img_one);
			}else{
				img_one.setImageResource(R.drawable.charutupian);
			}
		} else if (zs_map.containsKey("img_two")) {
			submit_map.put("img_two", zs_map.get("img_two"));
			if(zs_map.get("img_two") != null){
				imageLoader.DisplayImage(Utils.qiuniulink+ zs_map.get("img_two").toString(), activity, img_two);
			}else{
				img_two.setImageResource(R.drawable.charutupian);
			}
		} else if (zs_map.containsKey("img_three")) {
			submit_map.put("img_three", zs_map.get("img_three"));
			if(zs_map.get("img_three") != null){
				imageLoader.DisplayImage(Utils.qiuniulink+ zs_map.get("img_three").toString(), activity, img_three);
			}else{
				img_three.setImageResource(R.drawable.charutupian);
			}
		} else if (zs_map.containsKey("img_four")) {
			submit_map.put("img_four", zs_map.get("img_four"));
			if(zs_map.get("img_four") != null){
				imageLoader.DisplayImage(Utils.qiuniulink+ zs_map.get("img_four").toString(), activity, img_four);
			}else{
				img_four.setImageResource(R.drawable.charutupian);
			}
		} else if (zs_map.containsKey("img_five")) {
			submit_map.put("img_five", zs_map.get("img_five"));
			if(zs_map.get("img_five") != null){
				imageLoader.DisplayImage(Utils.qiuniulink+ zs_map.get("img_five").toString(), activity, img_five);
			}else{
				img_five.setImageResource(R.drawable.charutupian);
			}
		} else if (zs_map.containsKey("img_six")) {
			submit_map.put("img_six", zs_map.get("img_six"));
			if(zs_map.get("img_six") != null){
				imageLoader.DisplayImage(Utils.qiuniulink+ zs_map.get("img_six").toString(), activity, img_six);
			}else{
				img_six.setImageResource(R.drawable.charutupian);
			}
		} else if (zs_map.containsKey("img_seven")) {
			submit_map.put("img_seven", zs_map.get("img_seven"));
			if(zs_map.get("img_seven") != null){
				imageLoader.DisplayImage(Utils.qiuniulink+ zs_map.get("img_seven").toString(), activity, img_seven);
			}else{
				img_seven.setImageResource(R.drawable.charutupian);
			}
		} else if (zs_map.containsKey("img_eight")) {
			submit_map.put("img_eight", zs_map.get("img_eight"));
			if(zs_map.get("img_eight") != null){
				imageLoader.DisplayImage(Utils.qiuniulink+ zs_map.get("img_eight").toString(), activity, img_eight);
			}else{
				img_eight.setImageResource(R.drawable.charutupian);
			}
		}else if(zs_map.containsKey("img_nine")){
			submit_map.put("img_nine", zs_map.get("img_nine"));
			if(zs_map.get("img_nine") != null){
				imageLoader.DisplayImage(Utils.qiuniulink+ zs_map.get("img_nine").toString(), activity, bmi_add_logo_img);
			}else{
				bmi_add_logo_img.setImageResource(R.drawable.charutupian);
			}
		}else if(zs_map.containsKey("img_ten")){
			submit_map.put("img_ten", zs_map.get("img_ten"));
			if(zs_map.get("img_ten") != null){
				imageLoader.DisplayImage(Utils.qiuniulink+ zs_map.get("img_ten").toString(), activity, bmi_add_idcard_img_f);
			}else{
				bmi_add_idcard_img_f.setImageResource(R.drawable.charutupian);
			}
		}else if(zs_map.containsKey("img_eleven")){
			submit_map.put("img_eleven", zs_map.get("img_eleven"));
			if(zs_map.get("img_eleven") != null){
				imageLoader.DisplayImage(Utils.qiuniulink+ zs_map.get("img_eleven").toString(), activity, bmi_add_idcard_img_b);
			}else{
				bmi_add_idcard_img_b.setImageResource(R.drawable.charutupian);
			}
		}
	}
	/**
	 * Used by all eleven image targets. It maps the clicked view's id to its submit_map key, then
	 * opens AddZhengShuActivity with intentType 1, that key and the slot's current value, or an
	 * empty string. An unmatched id would send an empty key. The reply arrives in onActivityResult
	 * with result code 3.
	 */
	private class imgclick implements OnClickListener{
		@Override
		public void onClick(View v) {
			String map_key = "";
			if(v.getId() == R.id.bmi_show_zhengshu_img_one){
				map_key = "img_one";
			}else if(v.getId() == R.id.bmi_show_zhengshu_img_two){
				map_key = "img_two";
			}else if(v.getId() == R.id.bmi_show_zhengshu_img_three){
				map_key = "img_three";
			}else if(v.getId() == R.id.bmi_show_zhengshu_img_four){
				map_key = "img_four";
			}else if(v.getId() == R.id.bmi_show_zhengshu_img_five){
				map_key = "img_five";
			}else if(v.getId() == R.id.bmi_show_zhengshu_img_six){
				map_key = "img_six";
			}else if(v.getId() == R.id.bmi_show_zhengshu_img_seven){
				map_key = "img_seven";
			}else if(v.getId() == R.id.bmi_show_zhengshu_img_eight){
				map_key = "img_eight";
			}else if(v.getId() == R.id.bmi_add_logo_ll){
				map_key = "img_nine";
			}else if(v.getId() == R.id.bmi_add_idcard_ll_f){
				map_key = "img_ten";
			}else if(v.getId() == R.id.bmi_add_idcard_ll_b){
				map_key = "img_eleven";
			}

			Intent it = new Intent(BecomeMerchantIndividualActivtiy.this, AddZhengShuActivity.class);
			it.putExtra("intentType", "1");
			it.putExtra("map_key", map_key);
			// Passing the stored value lets the image screen start from an earlier upload for this
			// slot.
			it.putExtra("map_value", submit_map.get(map_key)!=null?submit_map.get(map_key).toString():"");
			startActivityForResult(it, 3);
		}
	}
	
}
