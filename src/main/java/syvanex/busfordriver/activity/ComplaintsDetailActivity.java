/*
 * Shows one complaint record that arrives as the Serializable extra "hisRecord". initView fills in
 * the submit time and content. The reply block is shown only when the record has a reply and is
 * hidden otherwise. The toolbar back icon finishes the activity, and the other lifecycle hooks do
 * nothing beyond registering with mUtil and starting poolManager.
 */
package syvanex.busfordriver.activity;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import syvanex.busfordriver.R;
import syvanex.busfordriver.model.HisRecord;

//投诉建议详情
public class ComplaintsDetailActivity extends BaseActivity implements View.OnClickListener{

    private View  view;

    @Override
    protected View initView() {
        view = getLayoutInflater().inflate(R.layout.activity_complaints_detail,null);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mTitle.setText("投诉详情");

        ImageView back = (ImageView) view.findViewById(R.id.toolbar_back);
        back.setOnClickListener(this);
        Intent intent = getIntent();
        // Null when the extra is missing; the text views then keep their layout defaults and the
        // reply block keeps its layout visibility.
        HisRecord hisRecord = (HisRecord) intent.getSerializableExtra("hisRecord");

        final LinearLayout layout = (LinearLayout) view.findViewById(R.id.sub_layout);
        RelativeLayout reLayout = (RelativeLayout) view.findViewById(R.id.re_layout);
        TextView recontent = (TextView) view.findViewById(R.id.recontent);
        TextView rejointime = (TextView) view.findViewById(R.id.rejointime);
        TextView content = (TextView) view.findViewById(R.id.content);
        TextView sub_time = (TextView) view.findViewById(R.id.sub_time);
        if(hisRecord!=null)
        {
            sub_time.setText("提交时间 :"+hisRecord.getJointime());
            content.setText(hisRecord.getContent());
            // A reply that is null or the literal text "null" counts as no reply, so the reply
            // layout is set to GONE.
            if(!"null".equals(hisRecord.getRecontent()) && hisRecord.getRecontent()!=null)
            {
                reLayout.setVisibility(View.VISIBLE);
                rejointime.setText("回复时间:" + hisRecord.getRejointime());
                recontent.setText(hisRecord.getRecontent());
            }else{
                reLayout.setVisibility(View.GONE);
            }
        }
        return view;
    }
    @Override
    protected void initData() {

    }
    @Override
    protected void initRecourse() {
        // Registers the activity with mUtil and starts poolManager, the same setup the submit
        // screen does, but this screen sends no request.
        mUtil.AddActivityList(this);
        poolManager.start();
    }
    @Override
    protected void executeReq() {

    }
    @Override
    protected void handlerPassMsg(int target, Object obj) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.toolbar_back:
            {
                this.finish();
            }break;
            default:break;
        }
    }

}
