/*
 * Builds a full-size vertical layout that wraps a ScrollView, whose only child is a vertical
 * LinearLayout with id 110; callers can find that child by id and add content to it.
 */
package com.mg.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ScrollView;

@SuppressLint("ViewConstructor")
public class ListSrcollView extends LinearLayout{

	private Context context;
	
	public ListSrcollView(Context context,String type) {
		super(context);
		this.context = context;
		
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.setLayoutParams(params);
		this.setOrientation(VERTICAL);
		
		ScrollView sv = new ScrollView(context);
		LayoutParams sv_params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Stretches the inner layout to the viewport height when its content is shorter.
		sv.setFillViewport(true);
		sv.setLayoutParams(sv_params);
		
		LinearLayout sv_child_ll = new LinearLayout(context);
		sv_child_ll.setLayoutParams(params);
		sv_child_ll.setOrientation(VERTICAL);
		sv_child_ll.setId(110);
		sv.addView(sv_child_ll);
		
		this.addView(sv);
	}

}
