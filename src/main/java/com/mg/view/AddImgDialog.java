/*
 * Builds a dialog anchored to the bottom of the screen that offers image actions: take a photo,
 * pick from the album, cancel, and delete. The delete option is shown only for type "2". Each
 * option passes a fixed keyword ("takephoto", "album", "cancel", "delete") to the caller's
 * LeaveDialogListener and then cancels the dialog, so the caller decides what each action does.
 */
package com.mg.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mg.activity.R;

public class AddImgDialog extends Dialog {


	public AddImgDialog(Context context) {
		super(context);
	}
	public AddImgDialog(Context context, int theme) {
		super(context, theme);
	}
	/**
	 * Holds the inputs for create(). Each call to create() builds a new dialog with new click
	 * handlers.
	 */
	public static class Builder {
		private Context context;
		private int mScreenWidth;
		LeaveDialogListener leaveDialogListener;
		private String type;

		public Builder(Context context, int mScreenWidth,
				LeaveDialogListener leaveDialogListener, String type) {

			this.context = context;
			this.mScreenWidth = mScreenWidth;
			this.leaveDialogListener = leaveDialogListener;
			this.type = type;
		}

		public AddImgDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final AddImgDialog dialog = new AddImgDialog(context,
					R.style.Dialog);
			// The window gravity puts the panel at the bottom of the screen. Its width is the
			// mScreenWidth given to the Builder, and its height wraps the content.
			dialog.getWindow().setGravity(Gravity.BOTTOM);
			LinearLayout layout = (LinearLayout) inflater.inflate(
					R.layout.addimg_dialog_view, null);

			/*删除*/
			LinearLayout add_img_delete_ll= (LinearLayout) layout
					.findViewById(R.id.add_img_delete_ll);
			// Type "2" shows the delete row and any other value hides it. Its click listener is
			// attached either way.
			if(type.equals("2")){
				add_img_delete_ll.setVisibility(View.VISIBLE);
			}else{
				add_img_delete_ll.setVisibility(View.GONE);
			}
			add_img_delete_ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is called before cancel(), so it runs while the dialog is still
					// on screen.
					leaveDialogListener.onClick("delete");
					dialog.cancel();
				}
			});

			/*拍照*/
			TextView add_img_takephoto = (TextView) layout
					.findViewById(R.id.add_img_takephoto);
			add_img_takephoto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					leaveDialogListener.onClick("takephoto");
					dialog.cancel();
				}
			});

			/*相册*/
			TextView add_img_album = (TextView) layout
					.findViewById(R.id.add_img_album);

			add_img_album.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					leaveDialogListener.onClick("album");
					dialog.cancel();
				}
			});

			/*取消*/
			TextView add_img_cancel = (TextView) layout
					.findViewById(R.id.add_img_cancel);

			add_img_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					leaveDialogListener.onClick("cancel");
					dialog.cancel();
				}
			});

			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					mScreenWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
			return dialog;
		}
		
		
		
		public interface LeaveDialogListener {
			public void onClick(String type);
		}
	}

}
