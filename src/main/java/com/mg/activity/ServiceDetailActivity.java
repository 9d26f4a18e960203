/*
 * Renders one service's detail page from a bundle the caller puts under "data_bundle": a
 * serializable service entity under "data", and specification and image lists under "spes" and
 * "imgs". onCreate fills the text fields, switches the merchant section between individual and
 * company rows, maps the rating to a star image and the pay type to a price icon, and loads up to
 * five gallery images. The booking button reads the member id and fetches the member's points on a
 * worker thread, then passes the outcome to a UI-thread Handler as a message code. The worker
 * stores the points in the point field before posting code 1, and the handler copies that field
 * into the bundle it forwards to AppointmentActivity. The other buttons finish the page, open the
 * estimates screen, or place a call to the contact number.
 */
package com.mg.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mg.entity.ServiceEntity;
import com.mg.entity.ServiceImg;
import com.mg.entity.ServiceSpe;
import com.mg.utils.HttpRequestUtils;
import com.mg.utils.ImageLoader;
import com.mg.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class ServiceDetailActivity extends Activity
{
	/**
	 * Created in onCreate and used for the merchant portrait and the certificate images.
	 */
	private ImageLoader imageLoader;
	private Activity activity = null;
	// 会员当前积分
	private String point = "0000";
	// 服务价格类型
	private String service_pay_type = "money";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, because Android rejects
		// window features requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.service_detail_view);
		imageLoader = new ImageLoader(this);
		LinearLayout back_ll = (LinearLayout) findViewById(R.id.back_ll);
		back_ll.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
		Intent intent = getIntent();
		// The caller must supply all three keys. The entity and both lists are read once here and
		// captured as finals by the click listeners below.
		Bundle bundle = intent.getBundleExtra("data_bundle");
		final ServiceEntity serviceEntity = (ServiceEntity) bundle.getSerializable("data");
		final ArrayList<ServiceSpe> serviceSpes = bundle.getParcelableArrayList("spes");
		final ArrayList<ServiceImg> serviceImgs = bundle.getParcelableArrayList("imgs");
		// A null pay type falls back to "money". That value selects the currency icon further down
		// and is forwarded unchanged to the booking screen.
		service_pay_type = serviceEntity.getService_pay_type() != null ? serviceEntity.getService_pay_type()
				: "money";
		// 服务评价
		LinearLayout to_se_ll = (LinearLayout) findViewById(R.id.to_se_ll);
		to_se_ll.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent it = new Intent(ServiceDetailActivity.this, ServiceEstimateActivity.class);
				// The estimates screen receives only the service id under "service_id" and has to
				// load its own data.
				it.putExtra("service_id", serviceEntity.getId());
				startActivity(it);
			}
		});
		// 预约服务
		LinearLayout to_appointment_ll = (LinearLayout) findViewById(R.id.appointment_ll);
		to_appointment_ll.setOnClickListener(new OnClickListener()
		{
			@SuppressLint("HandlerLeak")
			@Override
			public void onClick(View v)
			{
				// 处理会员信息查询结果
				Handler handler = new Handler()
				{
					// The handler is created inside a click callback, so this runs on the UI
					// thread and may start activities and show toasts. 1 means points were loaded,
					// 2 means no response, a non-success status or an unreadable reply, and 3
					// means no member id.
					public void handleMessage(Message msg)
					{
						switch (msg.what)
						{
						case 1:
							Intent it = new Intent(ServiceDetailActivity.this, AppointmentActivity.class);
							Bundle bundle = new Bundle();
							bundle.putParcelableArrayList("spes", serviceSpes);
							bundle.putString("service_address", serviceEntity.getService_area_str());
							bundle.putString("point", point);
							bundle.putString("service_pay_type", service_pay_type);
							it.putExtra("data_bundle", bundle);
							startActivity(it);
							// Finishing here removes the detail page from the back stack, so
							// leaving the booking screen does not return to it.
							finish();
							break;
						case 2:
							Toast.makeText(ServiceDetailActivity.this, "网络错误", Toast.LENGTH_LONG).show();
							break;
						case 3:
							Toast.makeText(ServiceDetailActivity.this, "请登录", Toast.LENGTH_LONG).show();
							break;
						}
					};
				};
				// The member lookup makes a network request, so it runs on a plain thread. It
				// never touches views and reports only through the handler.
				new Thread()
				{
					public void run()
					{
						Map<String, String> memberInfo = Utils.getMemberInfo();
						String member_id = memberInfo.get("id");
						// A missing or empty member id counts as logged out and produces code 3
						// without any request.
						if (member_id != null && !member_id.equals(""))
						{
							Map<String, String> params = new HashMap<String, String>();
							params.put("member_id", member_id);
							JSONObject json;
							try
							{
								// Posts member_id to the member detail endpoint. A null reply is
								// reported the same way as a non-success status.
								json = HttpRequestUtils.post("member/member_detail", params,
										ServiceDetailActivity.this);
								// If the reply has no status key, json.get throws JSONException,
								// which the catch below turns into code 2.
								if (json != null && json.get("status").equals("success"))
								{
									JSONObject r = json.getJSONObject("rows");
									// The points are stored before code 1 is posted, so the
									// handler forwards the value just fetched. A missing "rows" or
									// "point" key throws instead and becomes code 2.
									point = r.getString("point");
									Message msg = new Message();
									msg.what = 1;
									handler.sendMessage(msg);
								}
								else
								{
									Message msg = new Message();
									msg.what = 2;
									handler.sendMessage(msg);
								}
							} catch (JSONException e)
							{
								Message msg = new Message();
								msg.what = 2;
								handler.sendMessage(msg);
								e.printStackTrace();
							}
						}
						else
						{
							Message msg = new Message();
							msg.what = 3;
							handler.sendMessage(msg);
						}
					};
				}.start();
			}
		});
		TextView create_date_tv = (TextView) findViewById(R.id.service_create_date);
		TextView title_tv = (TextView) findViewById(R.id.service_title);
		TextView reference_price_tv = (TextView) findViewById(R.id.service_reference_price);
		// 已服务人数
		TextView sale_count_tv = (TextView) findViewById(R.id.service_sale_count);
		// 服务评价
		TextView service_estimate_tv = (TextView) findViewById(R.id.service_service_estimate);
		// 星级
		ImageView level_iv = (ImageView) findViewById(R.id.service_level);
		TextView issue_member_name_tv = (TextView) findViewById(R.id.service_issue_member_name);
		// 服务联系方式
		TextView tel_tv = (TextView) findViewById(R.id.service_tel);
		TextView type_tv = (TextView) findViewById(R.id.service_type);
		TextView area_str_tv = (TextView) findViewById(R.id.service_area_str);
		TextView remark_tv = (TextView) findViewById(R.id.service_remark);
		// 服务联系人联系方式
		TextView link_tel_tv = (TextView) findViewById(R.id.service_link_tel);
		TextView linkman_tv = (TextView) findViewById(R.id.service_linkman);
		// 服务商家资料
		ImageView merchant_logo_iv = (ImageView) findViewById(R.id.merchant_logo_iv);
		// 服务商家类型
		TextView service_merchant_type_tv = (TextView) findViewById(R.id.service_merchant_type);
		// 服务商家服务范围
		TextView merchant_service_area_tv = (TextView) findViewById(R.id.merchant_service_area_tv);
		LinearLayout merchant_zhengshu_imgs = (LinearLayout) findViewById(R.id.merchant_zhengshu_imgs);
		// 企业商户
		// 名称
		TextView merchant_name_tv = (TextView) findViewById(R.id.merchant_name_tv);
		// 联系邮箱
		TextView merchant_email_tv = (TextView) findViewById(R.id.merchant_email_tv);
		// 个人商户
		// 服务人员姓名
		TextView merchant_true_name_tv = (TextView) findViewById(R.id.merchant_true_name_tv);
		// 性别
		TextView merchant_sex_tv = (TextView) findViewById(R.id.merchant_sex_tv);
		// 年龄
		TextView merchant_age_tv = (TextView) findViewById(R.id.merchant_age_tv);
		// The portrait loads only for a non-empty path, which is appended to the Utils.qiuniulink
		// prefix to form the address.
		if (serviceEntity.getMerchant_portrait_photo() != null
				&& !serviceEntity.getMerchant_portrait_photo().equals(""))
		{
			imageLoader.DisplayImage(
					Utils.qiuniulink + serviceEntity.getMerchant_portrait_photo(),
					activity, merchant_logo_iv);
		}
		merchant_service_area_tv.setText(serviceEntity.getMerchant_service_type());// 当前是覆盖范围
		String merchant_certificate_photo = serviceEntity.getMerchant_certificate_photo();
		if (merchant_certificate_photo != null && !merchant_certificate_photo.equals(""))
		{
			// The certificate field is a comma-separated list of paths. "a.jpg,b.jpg" adds two
			// views, each 80dp wide with a 10dp right margin.
			String[] imgs = merchant_certificate_photo.split(",");
			for (String img : imgs)
			{
				ImageView iv = new ImageView(this);
				LinearLayout.LayoutParams iv_params = new LinearLayout.LayoutParams(
						Utils.dip2px(this, 80), LinearLayout.LayoutParams.MATCH_PARENT);
				// Views are added in list order, so the certificate row shows the images left to
				// right as they appear in the field.
				iv_params.rightMargin = Utils.dip2px(this, 10);
				merchant_zhengshu_imgs.addView(iv, iv_params);// 向上一层LinearLayout 添加每个imageview
				imageLoader.DisplayImage(
						Utils.qiuniulink + img,
						activity, iv);
			}
		}
		String merchant_type = serviceEntity.getMerchant_type();
		// Only the exact value "individual" selects the personal layout; every other type is shown
		// as a company. The merchant name goes into a different view in each branch, so a change
		// to one branch needs checking against the other.
		if (merchant_type.equals("individual"))
		{
			service_merchant_type_tv.setText("个体商户");
			findViewById(R.id.merchant_name_rl).setVisibility(View.GONE);// 隐藏 名称所在 rl
			findViewById(R.id.merchant_email_rl).setVisibility(View.GONE);// 隐藏 联系邮箱所在 rl
			merchant_true_name_tv.setText(serviceEntity.getMerchant_name());// 个体商户 人员姓名 只需要修改这里merchant_true_name_tv
			merchant_sex_tv.setText(serviceEntity.getMerchant_sex());
			merchant_age_tv.setText(serviceEntity.getMerchant_age());
			// 展现 个人商户独有的rl
			findViewById(R.id.merchant_true_name_rl).setVisibility(View.VISIBLE);
			findViewById(R.id.merchant_sex_rl).setVisibility(View.VISIBLE);
			findViewById(R.id.merchant_age_rl).setVisibility(View.VISIBLE);
		}
		else
		{
			service_merchant_type_tv.setText("企业商户");
			merchant_name_tv.setText(serviceEntity.getMerchant_name());// 企业商户 名称 只需要修改这里merchant_name_tv
			merchant_email_tv.setText(serviceEntity.getMerchant_email());
			// 展现 企业商户独有的rl
			findViewById(R.id.merchant_name_rl).setVisibility(View.VISIBLE);
			findViewById(R.id.merchant_email_rl).setVisibility(View.VISIBLE);
			findViewById(R.id.merchant_true_name_rl).setVisibility(View.GONE);// 隐藏 人员姓名所在 rl
			findViewById(R.id.merchant_sex_rl).setVisibility(View.GONE);// 隐藏 性别所在 rl
			findViewById(R.id.merchant_age_rl).setVisibility(View.GONE);// 隐藏 年龄所在 rl
		}
		// 发布时间
		if (!serviceEntity.getIssue_date().equals(""))
		{
			// Keeps the first ten characters of a non-empty issue date, so a value shaped like
			// "yyyy-MM-dd HH:mm:ss" shows only its date part.
			create_date_tv.setText("发布时间:" + serviceEntity.getIssue_date().substring(0, 10));
		}
		// 服务信息
		title_tv.setText(serviceEntity.getTitle());
		reference_price_tv.setText(serviceEntity.getReference_price());
		sale_count_tv.setText("已服务" + serviceEntity.getSale_count() + "人");
		service_estimate_tv.setText("评价(" + serviceEntity.getServiceEstimate() + ")");
		issue_member_name_tv.setText(serviceEntity.getIssue_member_name());
		// 服务联系方式
		tel_tv.setText(serviceEntity.getTel());
		type_tv.setText(serviceEntity.getService_type());
		area_str_tv.setText(serviceEntity.getService_area_str());
		remark_tv.setText(serviceEntity.getRemark());
		// 服务联系人联系方式
		final String link_tel = serviceEntity.getLink_tel();
		link_tel_tv.setText(link_tel);
		linkman_tv.setText(serviceEntity.getLinkman());
		// level
		Double level = serviceEntity.getLevel();
		// 根据评分修改代表的图片
		if (level >= 0 && level < 2)
		{
			// The checks are separate ifs, but their ranges do not overlap, so at most one image
			// is set. For example, 1.5 gives sd_xingji_1, 3.5 gives sd_xingji_3, and 5 or more
			// gives sd_xingji_5, while a negative level keeps the layout's image.
			level_iv.setImageResource(R.drawable.sd_xingji_1);
		}
		if (level >= 2 && level < 3)
		{
			level_iv.setImageResource(R.drawable.sd_xingji_2);
		}
		if (level >= 3 && level < 4)
		{
			level_iv.setImageResource(R.drawable.sd_xingji_3);
		}
		if (level >= 4 && level < 5)
		{
			level_iv.setImageResource(R.drawable.sd_xingji_4);
		}
		if (level >= 5)
		{
			level_iv.setImageResource(R.drawable.sd_xingji_5);
		}
		// 服务价格类型图片
		ImageView service_reference_price_img = (ImageView) findViewById(R.id.service_reference_price_img);
		// Only "money" and "point" change the icon; any other pay type keeps whatever the layout
		// sets.
		if (service_pay_type.equals("money"))
		{
			service_reference_price_img.setImageResource(R.drawable.yuanx);
		}
		else if (service_pay_type.equals("point"))
		{
			service_reference_price_img.setImageResource(R.drawable.jifenx);
		}
		// 展示图片
		ImageView img1 = (ImageView) findViewById(R.id.service_imgs_1);
		ImageView img2 = (ImageView) findViewById(R.id.service_imgs_2);
		ImageView img3 = (ImageView) findViewById(R.id.service_imgs_3);
		ImageView img4 = (ImageView) findViewById(R.id.service_imgs_4);
		ImageView img5 = (ImageView) findViewById(R.id.service_imgs_5);
		ImageLoader imageLoader = new ImageLoader(this);
		// Gallery slots are filled by index, from item 0 into img1 through item 4 into img5. Items
		// past the fifth are not shown, and an empty list leaves all five slots as laid out.
		if (serviceImgs.size() > 0)
		{
			for (int i = 0; i < serviceImgs.size(); i++)
			{
				if (i == 0)
				{
					imageLoader.DisplayImage(Utils.qiuniulink
							+ serviceImgs.get(i).getImg_path(), new Activity(), img1);
				}
				if (i == 1)
				{
					imageLoader.DisplayImage(Utils.qiuniulink
							+ serviceImgs.get(i).getImg_path(), new Activity(), img2);
				}
				if (i == 2)
				{
					imageLoader.DisplayImage(Utils.qiuniulink
							+ serviceImgs.get(i).getImg_path(), new Activity(), img3);
				}
				if (i == 3)
				{
					imageLoader.DisplayImage(Utils.qiuniulink
							+ serviceImgs.get(i).getImg_path(), new Activity(), img4);
				}
				if (i == 4)
				{
					imageLoader.DisplayImage(Utils.qiuniulink
							+ serviceImgs.get(i).getImg_path(), new Activity(), img5);
				}
			}
		}
		// tel拨打电话
		LinearLayout service_detail_tel_ll = (LinearLayout) findViewById(R.id.service_detail_tel_ll);
		service_detail_tel_ll.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// ACTION_CALL starts the call directly rather than opening the dialer, using the
				// contact number captured when the page was built.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + link_tel));
				startActivity(intent);
			}
		});
	}
}
