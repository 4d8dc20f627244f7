/*
 * Lists sport types from a search, one row each with the sport name, heat in 大卡, time in 分钟 and a
 * picture loaded through ImageLoaderUtils. The list is kept as passed, and a null list counts as
 * empty. Each row's child views are looked up once when it is inflated and then reused through a
 * ViewHolder stored in the row's tag.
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
import net.elnora.nice.bean.SportTypeBean;
import net.elnora.nice.utils.ImageLoaderUtils;

public class SearchSportAdapter extends BaseAdapter {

    private Context context;
    private List<SportTypeBean> beans;

    public SearchSportAdapter(Context context, List<SportTypeBean> beans) {
        this.context = context;
        this.beans = beans;
    }

    @Override
    public int getCount() {

        // Null and empty both give 0, so getView never indexes a null list.
        return beans != null && !beans.isEmpty() ? beans.size() : 0;
    }

    @Override
    public SportTypeBean getItem(int position) {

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
            convertView = LayoutInflater.from(context).inflate(R.layout.sport_database_list_item_list_layout_item, null);
            view = new ViewHolder();
            view.content = (TextView) convertView.findViewById(R.id.sport_list_item_text_01);
            view.time = (TextView) convertView.findViewById(R.id.sport_list_item_text_02);
            view.heat = (TextView) convertView.findViewById(R.id.sport_list_item_text_03);
            view.img = (ImageView) convertView.findViewById(R.id.sport_database_item_img);
            view.type = (TextView) convertView.findViewById(R.id.sport_list_item_text_04);
            convertView.setTag(view);
        } else {
            view = (ViewHolder) convertView.getTag();
        }

        // For example, heat 200 and time 30 show as "热量:200大卡" and "时间:30分钟".
        SportTypeBean sport = beans.get(position);

        view.content.setText(sport.getSportName());
        view.heat.setText("热量:" + sport.getHeat() + "大卡");
        view.time.setText("时间:" + sport.getTime() + "分钟");

        // The position tag is set again on every bind because the image view may be recycled from
        // another row.
        view.img.setTag(position);
        ImageLoaderUtils.getInstance().displayUserHeadPic(sport.getBigImagePath(), view.img);

        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs only once per inflated row.
     */
    class ViewHolder {
        ImageView img;
        TextView content, heat, time, type, home;

    }
}
