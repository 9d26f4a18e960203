/*
 * Lists specification entries in rows built in code by ServiceSpeView rather than inflated from a
 * layout. Each new row's child views are looked up by fixed ids and cached in a Childviews holder
 * in its tag. Values come from the map at each position. The list shown is the one given to the
 * constructor.
 */
package com.mg.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mg.activity.R;
import com.mg.view.ServiceSpeView;

import java.util.HashMap;
import java.util.List;

public class ServiceSpeAdapter extends BaseAdapter {
	//内容数据组  
    List<HashMap<String, Object>> data; 
    /**
     * Used to construct each new ServiceSpeView row.
     */
    private Context context; 
     
    private Childviews childviews; 
    /** 
     * 构造方法 
     */  
    public ServiceSpeAdapter(Context context,List<HashMap<String, Object>> data) {  
        this.data=data;
        this.context=context;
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
        return position;  
    }  
   
    @Override  
    public View getView(int position, View convertView, ViewGroup parent) {
    	 
        if (convertView == null)  
        {  
        	convertView = new ServiceSpeView(context);
            childviews=new Childviews();
            // child view ids assigned by ServiceSpeView
            childviews.spe_price_icon_iv=(ImageView) convertView.findViewById(1104);
            childviews.spe_name_tv=(TextView) convertView.findViewById(1101);
            childviews.spe_price_tv=(TextView) convertView.findViewById(1102);  
            childviews.spe_count_tv=(TextView) convertView.findViewById(1103);
	      
            convertView.setTag(childviews);
        }  
        else  
        {  
            childviews= (Childviews) convertView.getTag();
        } 
         
        
        childviews.spe_name_tv.setText((String) data.get(position).get("spe_name_tv"));
        childviews.spe_price_tv.setText((String) data.get(position).get("spe_price_tv"));
        childviews.spe_count_tv.setText((String) data.get(position).get("spe_count_tv"));
        // The icon is set only for "money" or "point"; otherwise a recycled row keeps its earlier
        // icon.
        if(data.get(position).get("service_pay_type")!=null){
    		String service_pay_type=data.get(position).get("service_pay_type").toString();
    		if(service_pay_type.equals("money")){
    			childviews.spe_price_icon_iv.setImageResource(R.drawable.yuanh);
			}else if(service_pay_type.equals("point")){
				childviews.spe_price_icon_iv.setImageResource(R.drawable.jifenh);
			}
    	}
        
        return convertView;  
    }  
    
    
   
    /**
     * Holder for the icon and three text views found by id in the built row.
     */
    private class Childviews{
    	ImageView spe_price_icon_iv;
      TextView spe_name_tv;
      TextView spe_price_tv;
      TextView spe_count_tv;
       
   } 
    
    
}
