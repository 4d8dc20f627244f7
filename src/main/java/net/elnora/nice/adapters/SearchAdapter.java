/*
 * Lists food search results, one row each with a picture loaded through ImageLoaderUtils, the food
 * name and its energy per 100 g. The list is stored as passed, so the caller's later changes to it
 * show after notifyDataSetChanged. A null list counts as empty. Child views are found once per
 * inflated row and reused through a ViewHolder in the row's tag.
 */
package net.elnora.nice.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.elnora.nice.R;
import net.elnora.nice.bean.FoodItemBean;
import net.elnora.nice.utils.ImageLoaderUtils;

public class SearchAdapter extends BaseAdapter {

    private Context context;
    private List<FoodItemBean> beans;

    public SearchAdapter(Context context, List<FoodItemBean> beans) {
        this.context = context;
        this.beans = beans;
    }

    @Override
    public int getCount() {

        // Null and empty both give 0, so the list is never indexed when it is null.
        return beans != null && !beans.isEmpty() ? beans.size() : 0;
    }

    @Override
    public FoodItemBean getItem(int position) {

        return beans.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder view;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.tool_dishes_type_item_layout_list_item, null);
            view = new ViewHolder();
            view.pic = (ImageView) convertView.findViewById(R.id.dishes_type_img);
            view.name = (TextView) convertView.findViewById(R.id.text_1);
            view.hot = (TextView) convertView.findViewById(R.id.text_2);
            convertView.setTag(view);
        } else {
            view = (ViewHolder) convertView.getTag();
        }
        FoodItemBean food = beans.get(position);
        // The tag is set to the current position on every bind, because a recycled image view may
        // last have shown another row.
        view.pic.setTag(position);
        ImageLoaderUtils.getInstance().displayUserHeadPic(food.getFood_pic(), view.pic);
        view.name.setText(food.getFood_name());
        // For example, an energy of 52 shows as "热量:52大卡(每100克)".
        view.hot.setText("热量:" + food.getFood_energy() + "大卡(每100克)");

        return convertView;
    }

    class ViewHolder {
        ImageView pic;
        TextView name, hot;
    }
}
