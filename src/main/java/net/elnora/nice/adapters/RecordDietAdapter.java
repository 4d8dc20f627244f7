/*
 * Shows food records, one row each with the food name, its heat in 千卡 and its weight in 克. The
 * list passed in is kept as is, and a null list shows as zero rows. Inflated rows are reused
 * through a ViewHolder stored in the row's tag.
 */
package net.elnora.nice.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.elnora.nice.R;
import net.elnora.nice.bean.FoodRecordBean;

public class RecordDietAdapter extends BaseAdapter {

    private Context context;
    private List<FoodRecordBean> list;
    /**
     * Scratch field for the row being bound. It is overwritten on every getView call and carries
     * nothing from one call to the next.
     */
    private FoodRecordBean bean;

    public RecordDietAdapter(Context con, List<FoodRecordBean> records) {
        context = con;
        list = records;
    }

    @Override
    public int getCount() {
        // A null or empty list gives 0, so a list view never asks getItem or getView for a
        // position, and the null list is never dereferenced.
        return list != null && !list.isEmpty() ? list.size() : 0;

    }

    @Override
    public FoodRecordBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder view;
        if (convertView == null) {
            // The view is inflated once per recycled row; the else branch reuses its cached
            // holder.
            convertView = LayoutInflater.from(context).inflate(R.layout.diet_record_list_item, null);
            view = new ViewHolder();
            view.text_01 = (TextView) convertView.findViewById(R.id.record_diet_list_item_text_01);
            view.text_02 = (TextView) convertView.findViewById(R.id.record_diet_list_item_text_02);
            view.text_03 = (TextView) convertView.findViewById(R.id.record_diet_list_item_text_03);
            convertView.setTag(view);
        } else {
            view = (ViewHolder) convertView.getTag();
        }
        // For example, heat 250 and weight 100 show as "热量：250千卡" and "重量：100克".
        bean = list.get(position);
        view.text_01.setText(bean.getFood_name());
        view.text_02.setText("热量：" + bean.getHeat() + "千卡");
        view.text_03.setText("重量：" + bean.getWeight() + "克");

        return convertView;
    }

    class ViewHolder {
        TextView text_01, text_02, text_03;
    }
}
