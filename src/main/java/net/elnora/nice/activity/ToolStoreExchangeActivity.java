/*
 * Shows the image of an item exchanged in the tool store, loaded from the "url" extra, and opens a
 * photo view of it when the image is tapped.
 */
package net.elnora.nice.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import net.elnora.nice.R;
import net.elnora.nice.utils.ImageLoaderUtils;

/**
 * PK---》工具商店---》工具兑换结束界面
 */

public class ToolStoreExchangeActivity extends BaseActivity {
    private ImageView img;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pk_tool_store_exchange_end_layout);

        img = (ImageView) findViewById(R.id.goods_image);
        // The url is kept in a field because the image tap passes it on as well.
        url = getIntent().getExtras().getString("url");
        ImageLoaderUtils.getInstance().displayImage(url,img);
    }

    public void doClick(View v){
        switch (v.getId()) {
        case R.id.tool_store_exchange_end_title_back: //返回键
            this.finish();
            break;
            
        case R.id.goods_image:
            Intent intent = new Intent(ToolStoreExchangeActivity.this, PhotoViewActivity.class);
            // The photo screen gets the same url under the extra "big_pic".
            intent.putExtra("big_pic", url);
            startActivity(intent);
            break;
        }
    }
}
