/*
 * Builds, in code, one row for a product spec: a name column, a price column with an icon, and a
 * count column with minus and plus tap areas. Each tap parses the shown count and price text and
 * moves the count by one. It then writes the new count into the row's map item in the enclosing
 * AdapterView under "spe_count_tv" and adds or subtracts one unit price from a total text view
 * found higher up. All state lives in the views' text, not in fields, so the count and price text
 * must hold parsable numbers before any tap.
 */
package com.mg.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mg.activity.R;
import com.mg.utils.Utils;

import java.math.BigDecimal;
import java.util.HashMap;

/**
 * 点菜界面，商品规格的自定义控件,用于显示商品的不同规格信息
 *
 */
@SuppressLint("ResourceAsColor")
public class ServiceSpeView extends LinearLayout{

	/**
	 * No fields keep the child views, so outside code can reach them only through the fixed ids
	 * 1101 to 1104 or by walking the children.
	 */
	public ServiceSpeView(Context context) {
		super(context);
		// AbsListView params are used because the row sits directly in a list; both click handlers
		// cast the parent to AdapterView.
		AbsListView.LayoutParams main_params = new AbsListView.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		this.setBackgroundColor(Color.WHITE);
		this.setLayoutParams(main_params);
		this.setOrientation(LinearLayout.HORIZONTAL);
		
		/*
		 * 左侧布局设置
		 */
		LinearLayout.LayoutParams chlid_params = new LinearLayout.LayoutParams(0, Utils.dip2px(context, 60));
		// This one params object is reused for all three columns, so each zero-width, weight-1
		// column gets an equal third of the row width and a 60dp height.
		chlid_params.weight = 1.0f;
		
		LinearLayout left_ll = new LinearLayout(context);
		left_ll.setLayoutParams(chlid_params);
		left_ll.setOrientation(LinearLayout.HORIZONTAL);
		left_ll.setGravity(Gravity.CENTER);
		this.addView(left_ll);
		
		android.widget.LinearLayout.LayoutParams tv_params = new android.widget.LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		final TextView spe_name_tv = new TextView(context);
		spe_name_tv.setLayoutParams(tv_params);
		spe_name_tv.setId(1101);
		spe_name_tv.setTextColor(spe_name_tv.getResources().getColor(R.color.textcolor));
		spe_name_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
		left_ll.addView(spe_name_tv);
		
		/*
		 * 中间布局设置
		 */

		LinearLayout center_ll = new LinearLayout(context);
		center_ll.setLayoutParams(chlid_params);
		center_ll.setOrientation(LinearLayout.HORIZONTAL);
		center_ll.setGravity(Gravity.CENTER_VERTICAL);
		this.addView(center_ll);
		
		android.widget.LinearLayout.LayoutParams img_params = new android.widget.LinearLayout.LayoutParams(Utils.dip2px(context, 15),Utils.dip2px(context, 15));
		img_params.rightMargin = Utils.dip2px(context, 5);
		ImageView spe_price_icon_iv = new ImageView(context);
		center_ll.addView(spe_price_icon_iv,img_params);
		spe_price_icon_iv.setImageResource(R.drawable.yuanh);
		spe_price_icon_iv.setId(1104);
		
		final TextView spe_price_tv = new TextView(context);
		spe_price_tv.setLayoutParams(tv_params);
		spe_price_tv.setId(1102);
		spe_price_tv.setTextColor(spe_price_tv.getResources().getColor(R.color.mainc));
		spe_price_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
		center_ll.addView(spe_price_tv);
		
		
		/*
		 * 右侧布局设置
		 */
		LinearLayout right_ll = new LinearLayout(context);
		right_ll.setLayoutParams(chlid_params);
		right_ll.setOrientation(LinearLayout.HORIZONTAL);
		right_ll.setGravity(Gravity.CENTER_VERTICAL);
		this.addView(right_ll);
		
		// The minus and plus areas share these params, so each takes half of the width left beside
		// the fixed 60dp count view, giving minus, count, plus.
		LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams(0,LayoutParams.FILL_PARENT);
		ll_params.weight = 1.0f;
		LinearLayout jian_ll = new LinearLayout(context);
		jian_ll.setLayoutParams(ll_params);
		// Right gravity here and left gravity on the plus area pull both icons in against the
		// count text.
		jian_ll.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		right_ll.addView(jian_ll);
		
		
		android.widget.LinearLayout.LayoutParams count_tv_params = new android.widget.LinearLayout.LayoutParams(Utils.dip2px(context, 60),LayoutParams.WRAP_CONTENT);
		final TextView spe_count_tv = new TextView(context);
		spe_count_tv.setLayoutParams(count_tv_params);
		spe_count_tv.setId(1103);
		spe_count_tv.setTextColor(spe_count_tv.getResources().getColor(R.color.textcolor));
		spe_count_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
		spe_count_tv.setGravity(Gravity.CENTER);
		right_ll.addView(spe_count_tv);
		
		LinearLayout jia_ll = new LinearLayout(context);
		jia_ll.setLayoutParams(ll_params);
		jia_ll.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		right_ll.addView(jia_ll);
		
		android.widget.LinearLayout.LayoutParams iv_params = new android.widget.LinearLayout.LayoutParams(Utils.dip2px(context, 12),Utils.dip2px(context, 12));
		ImageView spe_jian_iv = new ImageView(context);
		spe_jian_iv.setLayoutParams(iv_params);
		spe_jian_iv.setImageResource(R.drawable.jianshao);
		jian_ll.addView(spe_jian_iv);
		
		ImageView spe_jia_iv = new ImageView(context);
		spe_jia_iv.setLayoutParams(iv_params);
		spe_jia_iv.setImageResource(R.drawable.zengjia);
		jia_ll.addView(spe_jia_iv);
		
		// The listener sits on the whole minus area, not only the 12dp icon, so a tap anywhere in
		// that half triggers it.
		jian_ll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String oldcount = spe_count_tv.getText().toString();
				// Parsing comes before the range check, so an empty or non-numeric count or price
				// throws NumberFormatException even when the count is already zero.
				Integer newcount = Integer.parseInt(oldcount)-1;
				BigDecimal price = new BigDecimal(spe_price_tv.getText().toString());
				// Stops at zero: with count "0" the new value is -1, and neither the count, the
				// list item nor the total changes. Example: count 2, price 12.50 and total 25.00
				// give count 1 and total 12.50.
				if (newcount>=0) {
					spe_count_tv.setText(String.valueOf(newcount));
					// The count is also kept in this row's item of the list's data, which a
					// recycled row is bound from and the confirm button reads.
					AdapterView<?> list = (AdapterView<?>) ServiceSpeView.this.getParent();
					((HashMap<String, Object>) list.getItemAtPosition(list.getPositionForView(ServiceSpeView.this))).put("spe_count_tv", String.valueOf(newcount));
					// 向上查找外层布局中的总价控件
					TextView price_count_tv = ((TextView) ((LinearLayout) spe_count_tv.getParent().getParent().getParent().getParent().getParent().getParent()).findViewById(R.id.spe_price_count_tv));
					// The lookup above climbs exactly six parents from the count view and casts
					// the result to LinearLayout. Any change in how deeply this row is nested
					// changes which ancestor is reached, so the cast or the id lookup fails.
					// The total is kept only as text and summed as exact decimals, so repeated taps
					// on a price such as 0.1 add no binary rounding error.
					BigDecimal count_pirce =new BigDecimal(price_count_tv.getText().toString());
					BigDecimal new_count_price = count_pirce.subtract(price);
					// toPlainString writes the total without exponent form, so a value like 1E+1
					// shows as 10.
					price_count_tv.setText(new_count_price.toPlainString());
				}
				
				
				
			}
		});

		jia_ll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String oldcount = spe_count_tv.getText().toString();
				// Parsing happens first, as in the minus handler, so both the count and the price
				// text must be numbers.
				Integer newcount = Integer.parseInt(oldcount)+1;
				BigDecimal price = new BigDecimal(spe_price_tv.getText().toString());
				if (newcount>=0) {
					spe_count_tv.setText(String.valueOf(newcount));
					// The direct parent must be an AdapterView whose items are HashMap<String,
					// Object> maps; any other parent or item type throws ClassCastException.
					AdapterView<?> list = (AdapterView<?>) ServiceSpeView.this.getParent();
					((HashMap<String, Object>) list.getItemAtPosition(list.getPositionForView(ServiceSpeView.this))).put("spe_count_tv", String.valueOf(newcount));
					// 向上查找外层布局中的总价控件
					TextView price_count_tv = ((TextView) ((LinearLayout) spe_count_tv.getParent().getParent().getParent().getParent().getParent().getParent()).findViewById(R.id.spe_price_count_tv));
					BigDecimal count_pirce =new BigDecimal(price_count_tv.getText().toString());
					// Adds one unit price: count 1, price 12.50 and total 12.50 become count 2 and
					// total 25.00.
					BigDecimal new_count_price = count_pirce.add(price);
					price_count_tv.setText(new_count_price.toPlainString());
				}
			}
		});
	}
}
