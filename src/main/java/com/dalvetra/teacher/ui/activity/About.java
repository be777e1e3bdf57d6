/*
 * Shows a fixed information screen built from R.layout.about, with its title text set and the back
 * button made visible. Clicks from views wired to this activity arrive at onClick.
 */
package com.dalvetra.teacher.ui.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalvetra.teacher.R;
import com.dalvetra.teacher.ui.base.BRBaseActivity;

public class About extends BRBaseActivity{

    private TextView title;
    private ImageButton goBack;

    @Override
    protected int setView() {
        return R.layout.about;
    }

    @Override
    protected void findViews() {
        super.findViews();
        title = (TextView)findViewById(R.id.title);
        title.setText("星河园介绍");
        goBack = (ImageButton)findViewById(R.id.goBack);
        goBack.setVisibility(View.VISIBLE);
        // The back button reports to this activity's onClick, so its view id decides whether
        // anything happens.
        goBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only a click from the view with id add_micro_button finishes the screen, and clicks from
        // any other id do nothing here.
        switch (v.getId()){
            case R.id.add_micro_button:
                finish();
                break;
        }
    }
}
