package net.elnora.nice.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import net.elnora.nice.R;
import net.elnora.nice.utils.ImageLoaderUtils;

/**
 * Shows one picture, given as the address in the extra "big_pic"; a tap closes it.
 */
public class PhotoViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zoom_photo_view_activity_layout);
		ImageView photo = (ImageView) findViewById(R.id.iv_photo);
		ImageLoaderUtils.getInstance().displayImage(getIntent().getStringExtra("big_pic"), photo);
		// The picture itself takes the tap, so only a tap on the image view closes the screen.
		photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
