/*
 * Builds a dialog of three chained lists for picking a service type. The first list is loaded from
 * the server when the dialog is created. A click there loads that item's children into the second
 * list, and a click in the second loads into the third. A click in the third reports that item's
 * id to the caller's listener and closes the dialog. Each load runs the HTTP post on a worker
 * thread, stores the parsed rows in the shared data field and returns control through a Handler,
 * which fills the target list's adapter.
 */
package com.mg.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.mg.activity.R;
import com.mg.utils.HttpRequestUtils;
import com.mg.utils.ServiceTypeAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plain Dialog subclass; its content and behaviour come entirely from the nested Builder.
 */
public class NeedQueryDialog extends Dialog {

    public NeedQueryDialog(Context context) {  
        super(context);  
    }  
	  
    /**
     * Builder uses this constructor, passing R.style.Dialog as the theme.
     */
    public NeedQueryDialog(Context context, int theme) {  
        super(context, theme);  
    } 
    
    public static class Builder {
        /**
         * The three levels of the cascade; the click listeners and Handlers reach them through
         * these fields, so they must be set before any load finishes.
         */
        private ListView category_one_lv;

		private ListView category_two_lv;
		
		private ListView category_three_lv;

        private Context context;
        
        /**
         * Screen dimensions used only to size the dialog content: full width and 40% of the
         * height.
         */
        private int mScreenWidth;
        
        private int mScreenHeight;
        
        /**
         * Receives the final choice: a third-level id, or an empty string when an entry with an
         * empty id is clicked in the first or second list.
         */
        private LeaveNeedDialogListener leaveNeedDialogListener;
        
        /**
         * Rows of the latest load, each a map with "id" and "title" keys. The worker thread
         * assigns a new list and the Handler reads this field when its message arrives, so every
         * load replaces it.
         */
        List<HashMap<String, Object> >  data;
        
        /**
         * Passed to the adapter on every successful load; nothing in this class assigns it again,
         * so it stays empty.
         */
        String servie_type_id = "";
        
        /**
         * Callback for the end of the choice; onClick gets the selected item's id.
         */
        public interface LeaveNeedDialogListener{

			public void onClick(String data_id);
		} 
        
        public Builder(Context context, int mScreenWidth, int mScreenHeight, LeaveNeedDialogListener leaveNeedDialogListener) {
            this.context = context;
            this.mScreenWidth = mScreenWidth;
            this.mScreenHeight = mScreenHeight;
            this.leaveNeedDialogListener = leaveNeedDialogListener;
        }

        /**
         * Wires each list so a click feeds the next one, starts the first-level load and sets the
         * content size. The load starts here, when create is called, not when the dialog is shown.
         */
        public NeedQueryDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final NeedQueryDialog dialog = new NeedQueryDialog(context, R.style.Dialog);
            Window win = dialog.getWindow();  
            win.setGravity(Gravity.CENTER);  
            View layout = inflater.inflate(R.layout.need_query_dialog_view, null);
            
            category_one_lv = (ListView)layout.findViewById(R.id.category_one_lv);
            // Every list starts with an empty ServiceTypeAdapter so the Handlers and listeners can
            // always cast getAdapter() without a null check.
            category_one_lv.setAdapter(new ServiceTypeAdapter(context, new ArrayList<HashMap<String, Object>>()));

            category_two_lv = (ListView)layout.findViewById(R.id.category_two_lv);
            category_two_lv.setAdapter(new ServiceTypeAdapter(context, new ArrayList<HashMap<String, Object>>()));

            category_three_lv = (ListView)layout.findViewById(R.id.category_three_lv);
            category_three_lv.setAdapter(new ServiceTypeAdapter(context, new ArrayList<HashMap<String, Object>>()));

            // Lists one and two share ItemClickListener with a different target list; only list
            // three ends the choice.
            category_one_lv.setOnItemClickListener(new ItemClickListener(dialog, category_two_lv));
            category_two_lv.setOnItemClickListener(new ItemClickListener(dialog, category_three_lv));
            category_three_lv.setOnItemClickListener(new lastItemClickListener(dialog));
            
            loadOneTypeData();
            
            // Example: on a 1080 by 1920 screen the content is 1080 wide and (int)(1920 * 0.4) =
            // 768 high.
            dialog.addContentView(layout,new ViewGroup.LayoutParams(mScreenWidth, (int)(mScreenHeight * 0.4)));
            return dialog;
        }
        
        
        /**
         * Fetches the top-level types behind a progress dialog that the user cannot cancel; both
         * Handler outcomes dismiss it. The Handler is built on the calling thread, so its code
         * runs there. Message 1 means data is ready and message 2 means any failure.
         */
        @SuppressLint("HandlerLeak")
		private void loadOneTypeData() {
    	    
    	    
    	    final ProgressDialog dialog = ProgressDialog.show(context, null, "加载中...",true,  false);
    	
    	    final Handler handler = new Handler() {
    		
    		      public void handleMessage(Message msg) {
    			     switch (msg.what) {
    			          case 1:
    				           //获取成功后的操作
    			            	dialog.cancel();
    			            	// Results always go to list one; a selection of -1 leaves no row
    			            	// highlighted.
    			            	ServiceTypeAdapter adapter = (ServiceTypeAdapter)category_one_lv.getAdapter();
    			                adapter.setSelectItem(-1);
    			                adapter.setService_type_id(servie_type_id);
    			                adapter.addData(data);
    				            break;
    		         
    			        case 2:
    				          //获取失败后的操作
    				        dialog.cancel();
    				        Toast.makeText(context, "网络错误", Toast.LENGTH_LONG).show();
    				        break;
    			
    			        default:
    			            break;
    			        }
    		        }
    	    };
    	
    	    new Thread() {
    		       public void run() {
    			      try {
    				        Map<String,String> params = new HashMap<String,String>();
    				
    				        // No parameters, since the top level has no parent id; a null reply is
    				        // treated as a failure.
    				        JSONObject json = HttpRequestUtils.post("service/tep_one_service_type", params, context);
            					if(json==null)
            					{
            						Message msg = new Message();
            						msg.what = 2;
            						
            						handler.sendMessage(msg);
            						return;
            					}
            					// JSONObject.get throws JSONException when "status" is missing,
            					// and the catch turns that into message 2; any value other than
            					// "success" also gives message 2.
            					if(json.get("status").equals("success"))
            					{
            						// A success reply without a "rows" key counts as a failure,
            						// while an empty rows array succeeds and yields only the entry
            						// built below.
            						if(json.has("rows"))
            						{
            							data = new ArrayList<HashMap<String, Object>>();
            							
            							// Added first at this level only. Its empty id makes
            							// ItemClickListener report "" and close the dialog instead
            							// of loading children.
            							HashMap<String, Object> data_map_qb = new HashMap<String, Object>();
    					                data_map_qb.put("id", "");
				                  	    data_map_qb.put("title", "全部分类");
    				                    data.add(data_map_qb);
    				                    
            							JSONArray r_json_arr = json.getJSONArray("rows");
    				                    
    		        					if(r_json_arr!=null&&r_json_arr.length()>0)
    		        					{
    		        						for(int i = 0; i < r_json_arr.length(); i++)
    		        						{
    		        							JSONObject r_json = r_json_arr.getJSONObject(i);
    		        							
    		        							HashMap<String, Object> data_map = new HashMap<String, Object>();

    		        							// Server keys ID and TYPE_NAME become the "id" and
    		        							// "title" keys that the click listeners read back
    		        							// with getItemAtPosition.
    		        							data_map.put("id", r_json.getString("ID"));
    		        							data_map.put("title", r_json.getString("TYPE_NAME"));
    		        							data.add(data_map);
    		        						}
    		                            }	
            					        // Sent only after data is fully built, because the Handler
            					        // reads the field when it handles the message.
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
            					}
            					else
            					{
            						Message msg = new Message();
        							msg.what = 2;
        						
        							handler.sendMessage(msg);
            					}
    			             }catch(JSONException e) {
			    	              Message msg = new Message();
			    		          msg.what = 2;
					    		  handler.sendMessage(msg); 
					    		  e.printStackTrace();
    			     }
    		      }
    	    }.start();
    	
        } 
            
        
        /**
         * Same flow as loadOneTypeData, but posts the parent id as tep_one_id to the second-level
         * endpoint and fills list_v. That list is list two or list three, depending on which
         * listener called.
         */
        @SuppressLint("HandlerLeak")
         private void loadSecondListData(final String frist_type_id, final ListView list_v) {
    	    
    	    
    	    final ProgressDialog dialog = ProgressDialog.show(context, null, "加载中...",true,  false);
    	
    	    final Handler handler = new Handler() {
    		
    		      public void handleMessage(Message msg) {
    			     switch (msg.what) {
    			          case 1:
    				           //获取成功后的操作
    			            	dialog.cancel();
    			            	// The target comes from the caller, so one method serves both
    			            	// lower levels.
    			            	ServiceTypeAdapter adapter = (ServiceTypeAdapter)list_v.getAdapter();
    			                adapter.setSelectItem(-1);
    			                adapter.setService_type_id(servie_type_id);
    			                adapter.addData(data);
    				            break;
    		         
    			        case 2:
    				          //获取失败后的操作
    				        dialog.cancel();
    				        Toast.makeText(context, "网络错误", Toast.LENGTH_LONG).show();
    				        break;
    			
    			        default:
    			            break;
    			        }
    		        }
    	    };
    	
    	    new Thread() {
    		       public void run() {
    			      try {
    				        Map<String,String> params = new HashMap<String,String>();
    				        params.put("tep_one_id", frist_type_id);
    				        JSONObject json = HttpRequestUtils.post("service/tep_two_service_type", params, context);
            					if(json==null)
            					{
            						Message msg = new Message();
            						msg.what = 2;
            						
            						handler.sendMessage(msg);
            						return;
            					}
            					if(json.get("status").equals("success"))
            					{
            						if(json.has("rows"))
            						{
            							// Only server rows go in here; an empty rows array still
            							// succeeds and leaves the target list with no rows.
            							data = new ArrayList<HashMap<String, Object>>();
            							
            							JSONArray r_json_arr = json.getJSONArray("rows");
    				                    
    		        					if(r_json_arr!=null&&r_json_arr.length()>0)
    		        					{
    		        						for(int i = 0; i < r_json_arr.length(); i++)
    		        						{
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
            						}
            						else
            						{
            							Message msg = new Message();
            							msg.what = 2;
            							
            							handler.sendMessage(msg);		
            						}
            					}
            					else
            					{
            						Message msg = new Message();
        							msg.what = 2;
        						
        							handler.sendMessage(msg);
            					}
    			             }catch(JSONException e) {
			    	              Message msg = new Message();
			    		          msg.what = 2;
					    		  handler.sendMessage(msg); 
					    		  e.printStackTrace();
    			     }
    		      }
    	    }.start();
    	
        } 
        
       
       /**
        * Handles clicks in lists one and two; tlv is the list that receives the clicked item's
        * children.
        */
       private final class ItemClickListener implements AdapterView.OnItemClickListener {
           private NeedQueryDialog dialog;
           
           private ListView tlv;
      
           public ItemClickListener(NeedQueryDialog dialog, ListView tlv) {
               this.dialog = dialog;
               this.tlv = tlv;
           }

          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
       	       ListView listView = (ListView) parent;
               @SuppressWarnings("unchecked")
			   HashMap<String, Object> hashmap = (HashMap<String, Object>)listView.getItemAtPosition(position);
       	       // Example: clicking a list-one row with id "12" clears list three, loads the
       	       // children of 12 into list two and highlights the clicked row. Clicking the row
       	       // whose id is "" loads nothing.
       	       String frist_type_id = hashmap.get("id").toString();
               if(frist_type_id!=null&&!frist_type_id.equals(""))
               {
            	   // A new first-level choice empties the third list, which held the old branch's
            	   // children. The load starts first. The highlight below is applied at once and
            	   // does not wait for the response.
            	   if(tlv == category_two_lv)
            	   {
            		   category_three_lv.setAdapter(new ServiceTypeAdapter(context, new ArrayList<HashMap<String, Object>>()));
            	   }
            	   loadSecondListData(frist_type_id, tlv);
            	   ServiceTypeAdapter adapter = (ServiceTypeAdapter)listView.getAdapter();
                   adapter.setSelectItem(position);
                   adapter.notifyDataSetInvalidated();
               }
               else
               {
            	   // An empty id ends the choice with an empty result, and the listener runs
            	   // before the dialog closes.
            	   leaveNeedDialogListener.onClick("");
            	   dialog.cancel();
               }
          }
      }
       
       /**
        * Handles list three, the last level: highlights the row, reports its id and closes the
        * dialog.
        */
       private final class lastItemClickListener implements AdapterView.OnItemClickListener {
           private NeedQueryDialog dialog;
      
           public lastItemClickListener(NeedQueryDialog dialog) {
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
               
               // Called before cancel, so the listener runs while the dialog is still open.
               leaveNeedDialogListener.onClick(data_id);
               
               dialog.cancel();
          }
      }
    }
}
