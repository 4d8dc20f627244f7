/*
 * Shows a translucent, background-dimming dialog with a grid of tool cells. Tapping a cell opens
 * SearchListActivity with a fixed search keyword for that cell, then closes the dialog. The
 * constructor sets the window attributes through setInit. onCreate then inflates the layout,
 * registers this dialog as listener for the grid and the close image, and creates the single
 * Intent that every item click reuses.
 */
package net.elnora.nice.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import net.elnora.nice.R;
import net.elnora.nice.activity.SearchListActivity;
import net.elnora.nice.adapters.WayToolAdapter;

public class WayToolDialog extends AlertDialog implements AdapterView.OnItemClickListener,View.OnClickListener {
	private Context context;
	private GridView gridView;
	private WayToolAdapter adapter;
	private ImageView img;

	/**
	 * Created once in onCreate and reused by every click, so extras put on it by an earlier click
	 * stay on it.
	 */
	private Intent intent;
	
	public WayToolDialog(Context context) {
		super(context);
		this.context = context;
		// Runs from the constructor, before onCreate, so the alpha and dim flag are already on the
		// window when it is first shown.
		setInit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.way_more_tool_layout);
		adapter = new WayToolAdapter(context);
		gridView = (GridView) findViewById(R.id.way_tool_girdview);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		img = (ImageView) findViewById(R.id.close);
		img.setOnClickListener(this);
		intent  = new Intent();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions 0 to 8 each map to one keyword; any other position adds no extra and leaves
		// whatever keyword an earlier click set.
		switch (position) {
		case 0:
			intent.putExtra("keyword", "瘦脸");
			break;
		case 1:
			intent.putExtra("keyword", "瘦肚子");
			break;
		case 2:
			intent.putExtra("keyword", "瘦手臂");
			break;
		case 3:
			intent.putExtra("keyword", "瘦腿");
			break;
		case 4:
			intent.putExtra("keyword", "瘦腰");
			break;
		
		case 5:
			intent.putExtra("keyword", "饮食");
			break;
		case 6:
			intent.putExtra("keyword", "运动");
			break;
		case 7:
			intent.putExtra("keyword", "中医");
			break;
		case 8:
			intent.putExtra("keyword", "西医");
			break;

		
		}
		intent.setClass(context, SearchListActivity.class);
		context.startActivity(intent);
		this.dismiss();
	}

	/**
	 * 设置窗体的属性，如透明度等
	 */
	private void setInit() {
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		// 窗体透明度，此处为80%
		lp.alpha = 0.8f;
		this.getWindow().setAttributes(lp);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// 触摸对话框以外的地方不取消对话框
		setCanceledOnTouchOutside(false);
	}

	@Override
	public void onClick(View view) {
		this.dismiss();
	}
}
