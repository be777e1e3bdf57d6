/*
 * Hosts two tabs, comments (EvaluationAvtivity) and praise (PraiseActivity), in the
 * continer_message container. loadData opens the tab recorded in LSBApplication.isZan. Each tab
 * click updates isZan, recolours the two labels and calls setShowContent. That method adds a tab's
 * fragment once, under a tag built from its label's view id, and after that only shows or hides
 * it. curInfoFragment holds the visible tab so the other one can be hidden.
 */
package com.dalvetra.teacher.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.dalvetra.teacher.R;
import com.dalvetra.teacher.application.LSBApplication;
import com.dalvetra.teacher.ui.activity.EvaluationAvtivity;
import com.dalvetra.teacher.ui.activity.PraiseActivity;
import com.dalvetra.teacher.ui.base.TPBaseFragment;

public class MessageFragment extends TPBaseFragment implements View.OnClickListener {

    private TextView pj_text;

    private TextView zan_text;

    private TPBaseFragment curInfoFragment;

    private EvaluationAvtivity evaluationAvtivity;//评论
    private PraiseActivity praiseActivity;//赞

    @Override
    public int setView() {
        return R.layout.message_fragment;
    }

    @Override
    public void preCreate() {
        super.preCreate();
    }

    @Override
    public void findViews() {
        super.findViews();
        pj_text = (TextView) findViewById(R.id.pj_text);
        // Both tab labels get a fixed size of 16, in scaled pixels, the TextView default unit.
        pj_text.setTextSize(16);
        zan_text = (TextView) findViewById(R.id.zan_text);
        zan_text.setTextSize(16);
    }

    @Override
    public void init() {
        super.init();

        // titleMenu is inherited from TPBaseFragment. It is looked up in this layout to title the
        // screen.
        titleMenu = (TextView) findViewById(R.id.title);
        titleMenu.setText("消息");
    }

    @Override
    public void initEvent() {
        super.initEvent();

        pj_text.setOnClickListener(this);
        zan_text.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        super.loadData();
        // The starting tab comes from isZan. The fragment shown first is kept in its field and
        // added under its tab's tag, so that a tab click hides it or shows it again.
        if(LSBApplication.isZan) {
            zan_text.setBackgroundResource(R.drawable.msg_zan_bg);
            zan_text.setTextColor(Color.WHITE);
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            praiseActivity = new PraiseActivity();
            ft.replace(R.id.continer_message, praiseActivity, String.valueOf(R.id.zan_text));
            curInfoFragment = praiseActivity;
            ft.commitAllowingStateLoss();
        }
        else {
            pj_text.setBackgroundResource(R.drawable.msg_pinglun_bg);
            pj_text.setTextColor(Color.WHITE);
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            evaluationAvtivity = new EvaluationAvtivity();
            ft.replace(R.id.continer_message, evaluationAvtivity, String.valueOf(R.id.pj_text));
            curInfoFragment = evaluationAvtivity;
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        TPBaseFragment fragment = null;
        String id = "";
        boolean showInfoContainer = false;

        switch (v.getId()) {
            case R.id.pj_text: {
                //评论列表
                LSBApplication.isZan = false;
                // The first click creates the fragment; later clicks reuse it and reload its first
                // page with "0".
                if(evaluationAvtivity == null){
                    evaluationAvtivity = new EvaluationAvtivity();
                }else{
                    evaluationAvtivity.loadDatas("0");
                }
                // The selected label turns white and the other grey (#666666). The backgrounds set
                // in loadData are not changed here.
                zan_text.setTextColor(Color.parseColor("#666666"));
                pj_text.setTextColor(Color.WHITE);
                fragment = evaluationAvtivity;
                id = String.valueOf(R.id.pj_text);
            }
            break;
            case R.id.zan_text: {
                //赞列表
                LSBApplication.isZan = true;
                if(praiseActivity == null){
                    praiseActivity = new PraiseActivity();
                }else{
                    // Same rule as the comments tab: create on the first click, otherwise reload
                    // from "0".
                    praiseActivity.loadDatas("0");
                }
                zan_text.setTextColor(Color.WHITE);
                pj_text.setTextColor(Color.parseColor("#666666"));
                fragment = praiseActivity;
                id = String.valueOf(R.id.zan_text);
            }
            break;

        }

        // Any other view id leaves fragment null, which hides the current tab.
        setActivityGroupContent(showInfoContainer, fragment, intent, id);
    }

    /**
     * A null fragment hides and forgets the current tab; otherwise the given fragment is shown
     * under id.
     */
    public void setActivityGroupContent(boolean showInfoContainer,
                                        TPBaseFragment fragment, Intent intent, String id) {

        if (fragment != null) {
            setShowContent(fragment, id);
        } else {
            hideFragment(curInfoFragment);
            curInfoFragment = null;

        }
    }

    /**
     * A null fragment is ignored.
     */
    public void hideFragment(TPBaseFragment fragment) {

        if (fragment != null) {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            if (ft != null) {
                ft.hide(fragment);
                ft.commitAllowingStateLoss();
            }
        }

    }

    /**
     * Example: starting on praise, a comments click finds nothing tagged with pj_text's id. It
     * adds evaluationAvtivity, hides praise and makes comments current. Clicking praise then finds
     * its tag, shows it and hides comments.
     */
    public void setShowContent(TPBaseFragment fragment, String tag) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (ft != null) {
            TPBaseFragment mTPBaseFragment = (TPBaseFragment) fm
                    .findFragmentByTag(tag);
            if (mTPBaseFragment == null) {
                ft.add(R.id.continer_message, fragment, tag);
            } else {
                ft.show(mTPBaseFragment);
            }
            // Clicking the tab already shown hides nothing.
            if (curInfoFragment != null && curInfoFragment != fragment) {
                ft.hide(curInfoFragment);
            }

            // The passed fragment is recorded, not the one found by tag, so the two must be the
            // same object for the next hide to act on what is on screen.
            curInfoFragment = fragment;
            ft.commitAllowingStateLoss();
        }
    }

}
