/*
 * Builds a single-list dialog for picking a status from a fixed set; nothing is loaded from the
 * network. create parses a constant JSON array into rows with "id" and "title" keys and shows them
 * through ServiceTypeAdapter. A click highlights the row, passes its status id to the caller's
 * listener and closes the dialog.
 */
package com.mg.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mg.activity.R;
import com.mg.utils.ServiceTypeAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NeedQueryStatusDialog extends Dialog {

    public NeedQueryStatusDialog(Context context) {  
        super(context);  
    }  
	  
    public NeedQueryStatusDialog(Context context, int theme) {  
        super(context, theme);  
    } 
    
    public static class Builder {
       
        private Context context;
        
        private int mScreenWidth;
        
        private int mScreenHeight;
        
        /**
         * Receives the chosen status id; the first entry gives an empty string.
         */
        private LeaveNeedStatusDialogListener leaveNeedStatusDialogListener;
        
        public interface LeaveNeedStatusDialogListener{

			public void onClick(String data_id);
		} 
        
        public Builder(Context context, int mScreenWidth, int mScreenHeight, final LeaveNeedStatusDialogListener leaveNeedStatusDialogListener) {
            this.context = context;
            this.mScreenWidth = mScreenWidth;
            this.mScreenHeight = mScreenHeight;
            this.leaveNeedStatusDialogListener = leaveNeedStatusDialogListener;
        }

        /**
         * Declares JSONException because parsing and reading the constant array below can throw
         * it; callers must handle it even though the text is fixed.
         */
        public NeedQueryStatusDialog create() throws JSONException {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final NeedQueryStatusDialog dialog = new NeedQueryStatusDialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.need_query_status_dialog_view, null);
            
            List<HashMap<String, Object> > data = new ArrayList<HashMap<String, Object> >();
            
            // Five entries; org.json accepts these single-quoted strings. The first has an empty
            // status, so picking it reports "".
            String jsonStr = "[{'statusName':'全部状态','status':''},{'statusName':'待付款','status':'wait_pay'},{'statusName':'待服务','status':'wait_serve'},{'statusName':'待预约','status':'wait_appointment'},{'statusName':'已完成','status':'finish'}]";
            
            JSONArray json_array = new JSONArray(jsonStr);
            
            for(int i = 0; i < json_array.length(); i++)
            {
            	HashMap<String, Object>  map = new HashMap<String, Object>();
            	JSONObject json = json_array.getJSONObject(i);
            	
            	// "status" becomes the id reported on click, and "statusName" becomes the title.
            	map.put("id", json.getString("status"));
            	map.put("title", json.getString("statusName"));
            	
            	data.add(map);
            }

            ServiceTypeAdapter adapter = new ServiceTypeAdapter(context, data);
            // -1 means no row is highlighted when the dialog opens.
            adapter.setSelectItem(-1);
            
            ListView need_query_status_lv = (ListView)layout.findViewById(R.id.need_query_status_lv);
            need_query_status_lv.setAdapter(adapter);
            
            need_query_status_lv.setOnItemClickListener(new lastItemClickListener(dialog));
            
            // Same sizing as NeedQueryDialog: full screen width and 40% of the height, e.g. 1920
            // gives (int)(1920 * 0.4) = 768.
            dialog.addContentView(layout,new ViewGroup.LayoutParams(mScreenWidth, (int)(mScreenHeight * 0.4)));
            return dialog;
        }
        
       
       /**
        * Reads the clicked row's id, marks the row selected, then calls the listener before
        * closing, so the listener runs while the dialog is still open.
        */
       private final class lastItemClickListener implements AdapterView.OnItemClickListener {
           private NeedQueryStatusDialog dialog;
      
           public lastItemClickListener(NeedQueryStatusDialog dialog) {
               this.dialog = dialog;
           }

          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
       	       ListView listView = (ListView) parent;
               @SuppressWarnings("unchecked")
			   HashMap<String, Object> hashmap = (HashMap<String, Object>)listView.getItemAtPosition(position);
               String data_id = hashmap.get("id").toString();
               ServiceTypeAdapter adapter = (ServiceTypeAdapter)listView.getAdapter();
               adapter.setSelectItem(position);
               adapter.notifyDataSetInvalidated();
               
               leaveNeedStatusDialogListener.onClick(data_id);
               
               dialog.cancel();
          }
      }
    }
}
