/*
 * Binds a list of comments on a partner's post, showing each commenter's avatar, name, time and
 * text, and sends taps on three child views of a row to one onClick, which finds the row from the
 * position stored in the tapped view's tag. A like tap from a logged-in user on a comment not yet
 * liked stores that comment in diggBeans under its position and calls HttpHelpers.makeDigg with
 * mHandler. The server's reply comes back through mHandler to parseDiggJson, which uses that
 * position to find the comment and mark it liked. A reply tap broadcasts COMMENT_REPLY with the
 * commenter's nickname, and an avatar tap opens either the user's own room or that commenter's
 * home page.
 */
package net.elnora.nice.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.elnora.nice.R;
import net.elnora.nice.activity.MyHomePageActivity;
import net.elnora.nice.activity.MyRoomActivity;
import net.elnora.nice.bean.MsgForPDBean;
import net.elnora.nice.bean.NiceUserInfo;
import net.elnora.nice.bean.PartnersDynamicCommentBean;
import net.elnora.nice.biz.HttpHelpers;
import net.elnora.nice.utils.ImageLoaderUtils;
import net.elnora.nice.utils.LogUtil;
import net.elnora.nice.widget.LoginDialog;
import net.elnora.nice.widget.RoundRectangleImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class PartnersDynamicCommentAdapter extends BaseAdapter implements View.OnClickListener
{
    private static final String LOG_TAG = "PartnersDynamicCommentAdapter";
    // 评论回复广播
    public static final String COMMENT_REPLY = "comment_reply";
    private Context mContext;
    /**
     * Never null once the constructor has run, because updateList only assigns a non-null list or
     * a new empty one; getCount and every position lookup depend on this.
     */
    private List<PartnersDynamicCommentBean> commentBeans;
    /** The comment each like was sent for, by the row position that its reply carries. */
    private SparseArray<PartnersDynamicCommentBean> diggBeans =
            new SparseArray<PartnersDynamicCommentBean>();

    /**
     * A Handler built with no Looper argument is tied to the looper of the thread that creates the
     * adapter, so handleMessage runs there; the toasts and notifyDataSetChanged it triggers need
     * that to be the UI thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // Case 0 carries the server's JSON text in obj and the tapped row position in
                // arg1, which is the form parseDiggJson reads.
                case 0:
                    parseDiggJson(msg);
                    break;
                case HttpHelpers.ON_FAILURE:
                    Toast.makeText(mContext, "网络不给力...", Toast.LENGTH_SHORT).show();
                    break;
                // Any other message code is ignored.
                default:
                    break;
            }
        }
    };

    /**
     * 解析点赞之后收到的服务器反馈
     */
    private void parseDiggJson(Message msg)
    {
        try
        {
            // A body that is not JSON, or that lacks "r_c" or "r_e", throws JSONException; the
            // catch below only prints it, so the user sees no toast in that case.
            JSONObject json = new JSONObject((String)msg.obj);
            // "r_c" is the message text shown in the toast, and "r_e" is the numeric code compared
            // against 200000.
            String rc = json.getString("r_c");
            int rCode = json.getInt("r_e");
            MsgForPDBean bean = new MsgForPDBean();
            bean.setContent(rc);
            // arg1 is the row position that was sent with the request. The comment is the one
            // tapped there, even if the list was replaced or shrunk while the request was in flight.
            bean.setPosition(msg.arg1);
            bean.setrCode(rCode);
            int position = bean.getPosition();
            PartnersDynamicCommentBean commentBean = diggBeans.get(position);
            // Only code 200000 marks the comment liked. Any other code still shows the server's
            // message but leaves digg_status false, so the user can tap like again.
            if (bean.getrCode() == 200000)
            {
                // 点赞成功
                commentBean.setDigg_status(true);
                notifyDataSetChanged();
            }
            Toast.makeText(mContext, bean.getContent(), Toast.LENGTH_SHORT)
                    .show();
            if (rc.contains("成功")) bean.setState(1);
            else
                bean.setState(0);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public PartnersDynamicCommentAdapter(Context context, List<PartnersDynamicCommentBean> beans)
    {
        this.mContext = context;
        // Going through updateList means a null list passed here becomes an empty list rather than
        // a null field.
        updateList(beans);
    }

    /**
     * The given list is stored as is, not copied, so changes the caller later makes to it appear
     * after the next notifyDataSetChanged. A null argument keeps the current list and only
     * refreshes the view.
     */
    public void updateList(List<PartnersDynamicCommentBean> beans)
    {
        if (beans != null)
        {
            this.commentBeans = beans;
        }
        else if (this.commentBeans == null)
        {
            this.commentBeans = new ArrayList<PartnersDynamicCommentBean>();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return commentBeans.size();
    }

    @Override
    public PartnersDynamicCommentBean getItem(int position)
    {
        return commentBeans.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so an id names whatever comment sits at that row, not a
        // fixed comment.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;
        if (convertView == null)
        {
            // Inflating with a null parent means the layout_* attributes on the row's root are not
            // applied from the list.
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.zoom_partners_dynamic_comment_lv_item, null);
            viewHolder = new ViewHolder();
            viewHolder.userHeadPic = (RoundRectangleImageView) convertView
                    .findViewById(R.id.img_comment_partners_dynamic_item);
            viewHolder.tvUserName = (TextView) convertView
                    .findViewById(R.id.tv_name_comment_partners_dynamic_item);
            viewHolder.tvCommentTime = (TextView) convertView
                    .findViewById(R.id.tv_time_comment_partners_dynamic_item);
            viewHolder.tvCommentContent = (TextView) convertView
                    .findViewById(R.id.tv_content_comment_partners_dynamic_item);
            viewHolder.imgComm = (ImageView) convertView.findViewById(R.id.comment_com);
            viewHolder.imgDigg = (ImageView) convertView.findViewById(R.id.comment_digg);

            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        PartnersDynamicCommentBean bean = commentBeans.get(position);
        ImageLoaderUtils.getInstance().displayImageWithCache(bean.getHeadPicUrl(),viewHolder.userHeadPic);
        // These tags are set again on every bind because a recycled row view may last have shown a
        // different position; onClick reads them back as Integer.
        viewHolder.userHeadPic.setTag(position);
        viewHolder.userHeadPic.setOnClickListener(this);
        viewHolder.imgDigg.setTag(position);
        viewHolder.imgDigg.setOnClickListener(this);
        viewHolder.imgComm.setTag(position);
        viewHolder.imgComm.setOnClickListener(this);
        viewHolder.tvUserName.setText(bean.getNickname());
        viewHolder.tvCommentTime.setText(bean.getTime());
        viewHolder.tvCommentContent.setText(bean.getContent());

        return convertView;
    }

    @Override
    public void onClick(View v)
    {
        // For all three handled views, the tag is the Integer row position set in getView.
        Object obj = v.getTag();
        switch (v.getId())
        {
            case R.id.comment_digg:
                // 点击“赞”的处理
                if ("0".equals(NiceUserInfo.getInstance().getUId()))
                {
                    // A uid of "0" gets the login dialog and returns before anything is read from
                    // the list or sent.
                    LoginDialog dialog = new LoginDialog(mContext);
                    dialog.show();
                    return;
                }
                // An already-liked comment is refused here locally, so no second request goes out.
                boolean isDigg = commentBeans.get((Integer) obj).getDigg_status();
                LogUtil.i(LOG_TAG, "赞->position:" + v.getTag());
                if (isDigg)
                {
                    Toast.makeText(mContext, "你已经赞过这条心情了...", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                String messageId = commentBeans.get((Integer) obj).getComment_id();
                // The comment is stored before the request is sent because the reply carries only
                // the position. A later like at the same position replaces this entry.
                diggBeans.put((Integer) obj, commentBeans.get((Integer) obj));
                // 向服务器提交点赞请求
                HttpHelpers.makeDigg(messageId,(Integer) obj, 6, mHandler);
                break;
            case R.id.comment_com:
                // 点击“评论”的处理
                // 登陆的检查
                if ("0".equals(NiceUserInfo.getInstance().getUId()))
                {
                    LoginDialog dialog = new LoginDialog(mContext);
                    dialog.show();
                    return;
                }
                Intent intent = new Intent();
                // Receivers registered for this action get the nickname to reply to under
                // "reply_name".
                intent.setAction(COMMENT_REPLY);
                intent.putExtra("reply_name", commentBeans.get((Integer) v.getTag()).getNickname());
                mContext.sendBroadcast(intent);
                break;
            // The avatar of the logged-in user opens MyRoomActivity with no extras. Any other
            // avatar opens MyHomePageActivity with that commenter's id under "uid".
            case R.id.img_comment_partners_dynamic_item:
                // 点击用户头像事件处理
                if (NiceUserInfo.getInstance().getUId().equals(commentBeans.get((Integer) v.getTag()).getUser_id()))
                {
                    Intent intentCommentPic = new Intent(mContext, MyRoomActivity.class);
                    mContext.startActivity(intentCommentPic);
                }
                else
                {
                    Intent intentCommentPic = new Intent(mContext, MyHomePageActivity.class);
                    intentCommentPic.putExtra("uid", commentBeans.get((Integer) v.getTag()).getUser_id());
                    mContext.startActivity(intentCommentPic);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Holds the six child views of one inflated row, so findViewById runs only once per row view.
     */
    class ViewHolder
    {
        RoundRectangleImageView userHeadPic;
        TextView tvUserName;
        TextView tvCommentTime;
        TextView tvCommentContent;
        ImageView imgComm;
        ImageView imgDigg;
    }
}
