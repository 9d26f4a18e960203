/*
 * Lets the user attach one certificate image under the key passed in as "map_key" and return it to
 * the calling screen. Tapping the image opens a dialog offering camera, album or delete, and
 * onActivityResult shows a compressed preview and then calls uploadImg. uploadImg fetches an
 * upload token over HTTP on a background thread, uploads either the given bytes or the camera
 * file, and on success stores the returned key in img_map under imgKey. Submit sends img_map,
 * wrapped in a SerializableMap, back with result code 3. The view tag "2" marks an image as
 * present and "1" marks none, and the tag is handed to the dialog on each tap.
 */
package com.mg.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mg.entity.SerializableMap;
import com.mg.utils.HttpRequestUtils;
import com.mg.utils.ImageLoader;
import com.mg.utils.Utils;
import com.mg.view.AddImgDialog;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddZhengShuActivity extends Activity {
	
	/**
	 * The only key img_map is written under; the upload callbacks, the delete option and the
	 * prefill all use it.
	 */
	private String imgKey;
	private String imgValue;
	private String intentType;
	/**
	 * Set when the camera is launched and read both by request 2 in onActivityResult and by
	 * uploadImg when no bytes are given; empty means no camera file.
	 */
	private String filePath = "";
	private ImageLoader imageLoader; 
	/**
	 * Assigned by the click listener to the tapped view, so it is only non-null after the image
	 * has been tapped once; results and delete write to it.
	 */
	private ImageView timgeview;
	/**
	 * Holds at most one entry, under imgKey, and submit refuses while it is empty.
	 */
	Map<String, Object> img_map = new HashMap<String, Object>();
	/**
	 * Screen width in pixels, passed to the image dialog.
	 */
	private int mScreenWidth; 
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_zhengshu);
		imgKey = getIntent().getStringExtra("map_key");
		imgValue = getIntent().getStringExtra("map_value");
		intentType = getIntent().getStringExtra("intentType");
		imageLoader = new ImageLoader(AddZhengShuActivity.this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		LinearLayout  add_zhengshu_back = (LinearLayout)findViewById(R.id.add_zhengshu_back);
		add_zhengshu_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		ImageView add_zhengshu_img = (ImageView)findViewById(R.id.add_zhengshu_img);
		// An image key supplied by the caller is shown through the loader and put into the map, so
		// submit works without a new upload.
		if(imgValue != null && !imgValue.equals("")){
			img_map.put(imgKey, imgValue);
			add_zhengshu_img.setTag("2");
			imageLoader.DisplayImage(Utils.qiuniulink +imgValue, null, add_zhengshu_img);
		}
		add_zhengshu_img.setOnClickListener(new tonclick());
		Button add_zhengshu_submit_btn = (Button)findViewById(R.id.add_zhengshu_submit_btn);
		add_zhengshu_submit_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The map fills only when an upload callback succeeds, so it is empty before then
				// and again after a delete.
				if(img_map.size() <= 0){
					Toast.makeText(AddZhengShuActivity.this,"请您添加图片后再提交",Toast.LENGTH_LONG).show();
				}else{
					Intent it = null ;
					// A value of "1" returns to BecomeMerchantIndividualActivtiy and "2" to
					// BecomeMerchantCompanyActivtiy.
					if(intentType.equals("1")){
						it = new Intent(AddZhengShuActivity.this,BecomeMerchantIndividualActivtiy.class);
					}else if(intentType.equals("2")){
						it = new Intent(AddZhengShuActivity.this,BecomeMerchantCompanyActivtiy.class);
					}
					Bundle bundle_new = new Bundle();
					SerializableMap tmpmap = new SerializableMap();
					tmpmap.setMap(img_map);
					bundle_new.putSerializable("zs_imgs", tmpmap);
					it.putExtra("imgs", bundle_new);
					// The caller finds the map in the "imgs" bundle under "zs_imgs", with result
					// code 3.
					setResult(3, it);
					finish();
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled camera or picker leaves the current image and map unchanged.
		if (resultCode == RESULT_OK) {
			try {
				// Request code 2 is the camera, which writes to filePath; any other code is the
				// album, whose result carries a content URI.
				if(requestCode == 2){
					Bitmap bitmap = BitmapFactory.decodeFile(filePath);
					timgeview.setImageBitmap(compressImage(bitmap));
					timgeview.setTag("2");
					// Null bytes make uploadImg upload the file at filePath, which is the camera's
					// full file and not the compressed preview.
					uploadImg(null);
				}else{
					Uri uri = data.getData();
					ContentResolver cr = this.getContentResolver();
					InputStream decodeS = cr.openInputStream(uri);
					Bitmap bitmap = BitmapFactory.decodeStream(decodeS);
					timgeview.setImageBitmap(compressImage(bitmap));
					timgeview.setTag("2");
					try {
						decodeS.close();
						// The URI is opened a second time because decodeStream above has already
						// consumed the first stream. It is read to its end, since available() may
						// give less than the whole image.
						InputStream inputS = cr.openInputStream(uri);
						ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						byte[] buf = new byte[4096];
						int n;
						while ((n = inputS.read(buf)) != -1) {
							bytes.write(buf, 0, n);
						}
						inputS.close();
						// The uploaded bytes are the picked file as read, not the compressed
						// preview.
						uploadImg(bytes.toByteArray());
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} catch (FileNotFoundException e) {
				Log.e("Exception", e.getMessage(), e);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@SuppressLint("HandlerLeak")
	private void uploadImg(final byte[] bytes) {
		// Created on the calling UI thread so that the worker thread can report back for a toast;
		// only what 2 shows the network error, and other values are ignored.
		final Handler adv_handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 2:
					Toast.makeText(AddZhengShuActivity.this, "网络错误", Toast.LENGTH_LONG)
							.show();
					break;
				default:
					break;
				}
			}
		};
		new Thread() {
			public void run() {
				try {
					Map<String, String> params = new HashMap<String, String>();
					// The token request sends no parameters; a token is used only when status is
					// "success" and "rows" is present.
					JSONObject json = HttpRequestUtils.post("qiniu/get_token",params,AddZhengShuActivity.this);
					if (json != null && json.get("status").equals("success")) {
						if(json.has("rows")){
							final String token = json.getString("rows");
							UploadManager uploadManager = new UploadManager();
							// Bytes take precedence over filePath; if bytes are null and filePath
							// is empty, no upload starts.
							if(bytes != null){
								uploadManager.put(bytes,null, token,
									new UpCompletionHandler() {
									public void complete(String key,
											ResponseInfo info,
											JSONObject res) {
										if (!info.isOK()) {
											Message msg = new Message();
											msg.what = 2;
											adv_handler.sendMessage(msg);
											return;
										}
										Toast.makeText(AddZhengShuActivity.this,"上传成功",Toast.LENGTH_SHORT).show();
										try {
											// The key from the upload response replaces any
											// earlier key for imgKey, so a second upload
											// overwrites the first.
											img_map.put(imgKey, res.getString("key"));
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}, null);
							}else if(!filePath.equals("")){
								uploadManager.put(filePath,null, token,
										new UpCompletionHandler() {
										public void complete(String key,
												ResponseInfo info,
												JSONObject res) {
											if (!info.isOK()) {
												Message msg = new Message();
												msg.what = 2;
												adv_handler.sendMessage(msg);
												return;
											}
											Toast.makeText(AddZhengShuActivity.this,"上传成功",Toast.LENGTH_SHORT).show();
											try {
												img_map.put(imgKey, res.getString("key"));
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									}, null);
							}
							// What 1 falls to the handler's default branch, so it has no visible
							// effect.
							Message msg = new Message();
							msg.what = 1;
							adv_handler.sendMessage(msg);
						}else{
							Message msg = new Message();
							msg.what = 2;
							adv_handler.sendMessage(msg);
						}	
					} else {
						Message msg = new Message();
						msg.what = 2;
						adv_handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					Message msg = new Message();
					msg.what = 2;
					adv_handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * Re-encodes as JPEG, starting at quality 100 and lowering it by 10 while the result exceeds
	 * 600 KB by integer division. Example: 1500 KB at 100, 900 KB at 90 and 550 KB at 80 stops at
	 * quality 80. Because of the division, 615,423 bytes still counts as 600 and passes. The
	 * re-decoded bitmap is used only for the preview.
	 */
	private Bitmap compressImage(Bitmap image) {  
        
		ByteArrayOutputStream baos = new ByteArrayOutputStream();    
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);  
        int options = 100;  
        while ( baos.toByteArray().length / 1024>600) {  //循环判断如果压缩后图片是否大于600kb,大于继续压缩         
        	baos.reset();//重置baos即清空baos  
        	options -= 10;//每次都减少10  
        	image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中  
        }  
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片
        return bitmap;  
    }
	
	private class tonclick implements View.OnClickListener {
		public void onClick(View v) {
			// Remembered so that the later activity result and the delete option act on this view.
			timgeview = (ImageView)v;
			AddImgDialog.Builder builder = new AddImgDialog.Builder(AddZhengShuActivity.this,mScreenWidth,new AddImgDialog.Builder.LeaveDialogListener() {
			    @Override
				public void onClick(String button_type) {
			    	if(button_type.equals("takephoto")){
			    		// The camera path requires mounted external storage, and the millisecond
			    		// time in the file name keeps each capture's file distinct.
			    		if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) { 
							Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);   
							File file = new File(Environment.getExternalStorageDirectory(),"tmp_avatar_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
							Uri picUri = Uri.fromFile(file);
						    // Recorded before the camera starts, because request 2 in
						    // onActivityResult decodes and uploads from this path.
						    filePath = picUri.getPath();      //保存照相后,图片文件存放的路径
							i.putExtra(MediaStore.EXTRA_OUTPUT, picUri);        //拍照并保存
							startActivityForResult(i, 2);
						} else {
							Toast.makeText(getApplicationContext(), "请确认已经插入SD卡",
									Toast.LENGTH_LONG).show();
						}   
			    	}else if(button_type.equals("album")){
			    		 Intent intent = new Intent();  
			             intent.setAction(Intent.ACTION_GET_CONTENT);  
			             intent.setType("image/*");  
			             startActivityForResult(intent, 1); 
			    	}else if(button_type.equals("cancel")){
			    		
			    	}else if(button_type.equals("delete")){
			    		// Resetting the tag to "1", showing the placeholder and removing the key
			    		// together return the screen to its no-image state, so submit will refuse.
			    		timgeview.setTag("1");
			    		timgeview.setImageResource(R.drawable.charutupian);
			    		img_map.remove(imgKey);
			    	}
			   }
			},timgeview.getTag().toString());
			builder.create().show();
		}
	}
}
