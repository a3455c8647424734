/*
 * Shows the installed version name and the string returned by VersionController.loadUpgrade with
 * flag 0, and closes on the back view or the back key. onCreate binds the two text views, wires
 * the back view and registers the page in BaseActivity's shared list. It then runs versionControl,
 * which writes into both text views and so must come after they are bound.
 */
package com.evnotro.sztjj.sjsz.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.listener.VersionListener;
import com.evnotro.sztjj.sjsz.manager.VersionController;

/**
 * 关于我们页面
 *
 */
public class AboutActivity extends Activity {

    private TextView current_version, lastest_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        current_version = (TextView) findViewById(R.id.current_version);
        lastest_version = (TextView) findViewById(R.id.latest_version);
        back_view();
        // Registering lets BaseActivity.exit finish this page along with the others.
        BaseActivity.getInstance().addActivity(this);
        versionControl();
    }

    private void versionControl() {
        String currVerName = VersionController.getInstance().getVersionName(this);
        current_version.setText(currVerName);
        // Replaces the controller's listener with one whose cancel callback does nothing.
        VersionController.getInstance().setVersionListener(new VersionListener() {

            @Override
            public void cancelListener() {
            }

        });
        String newVerName = VersionController.getInstance().loadUpgrade(this, currVerName, 0);
        lastest_version.setText(newVerName);
    }

    private void back_view() {
        RelativeLayout back = (RelativeLayout) findViewById(R.id.btn_back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AboutActivity.this.finish();
        }
        // Returning false leaves the key event unconsumed, after finish has already been
        // requested.
        return false;
    }


}
