/*
 * Shows one of two panels depending on the flag returned by VersionController.loadUpgrade with
 * flag 1, and starts an APK download from a button. The check result and the button press both go
 * through MyHandler messages: 0 shows the download panel, 10 shows the ts panel, and 2 calls
 * downLoadApk with the controller's stored info. onCreate registers the page with BaseActivity and
 * binds views and listeners. initData then creates the handler before startVersion posts to it.
 */
package com.evnotro.sztjj.sjsz.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.manager.VersionController;

import java.lang.ref.WeakReference;

public class DownloadActivity extends BaseActivity {
    /**
     * Starts false in initData and is set by markDestroyed, called from onStop when finishing or
     * from onDestroy.
     */
    private boolean isDestroyed;
    private RelativeLayout tsRelativeLayout;
    private RelativeLayout downloadRelativeLayout;
    private Button downloadBtn;
    private TextView downloadBack;
    private MyHandler myHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_main);

        BaseActivity.getInstance().addActivity(this);

        initWidget();
        initData();
    }

    private void findView() {
        downloadBack = (TextView) findViewById(R.id.downloadBack);
        tsRelativeLayout = (RelativeLayout) findViewById(R.id.tsRelativeLayout);
        downloadRelativeLayout = (RelativeLayout) findViewById(R.id.downloadRelativeLayout);
        downloadBtn = (Button) findViewById(R.id.downloadBtn);
    }

    protected void initWidget() {
        findView();
        downloadBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The handler is looked up when the click happens. Clicks arrive only after onCreate has
        // returned, and by then initData has created the handler.
        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myHandler.sendEmptyMessage(2);
            }
        });
    }

    protected void initData() {
        isDestroyed = false;
        // Must exist before startVersion, which posts its result to it.
        myHandler = new MyHandler(this);

        startVersion();
    }

    private void startVersion() {
        String currVerName = VersionController.getInstance().getVersionName(this);
        String upgradeFlag = VersionController.getInstance().loadUpgrade(this, currVerName, 1);
        // Only the exact string "0" selects message 10; any other result, null included, selects
        // 0.
        if ("0".equals(upgradeFlag)) {
            myHandler.sendEmptyMessage(10);
        } else {
            myHandler.sendEmptyMessage(0);
        }

    }

    /**
     * Holds the activity through a weak reference, so pending messages don't keep it strongly
     * reachable.
     */
    private static class MyHandler extends Handler {

        //弱引用
        private final WeakReference<DownloadActivity> mActivty;

        private MyHandler(DownloadActivity activity) {
            mActivty = new WeakReference<DownloadActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mActivty.get().tsRelativeLayout.setVisibility(View.GONE);
                    mActivty.get().downloadRelativeLayout.setVisibility(View.VISIBLE);
                    break;
                case 10:
                    mActivty.get().downloadRelativeLayout.setVisibility(View.GONE);
                    mActivty.get().tsRelativeLayout.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    VersionController.getInstance().
                            downLoadApk(mActivty.get(), VersionController.getInstance().getmInfo());
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DownloadActivity.this.finish();
        }
        // Returning false leaves the key event unconsumed after finish.
        return false;
    }

    private void markDestroyed() {
        if (isDestroyed) {
            return;
        }

        isDestroyed = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // isFinishing is true once finish has been called, so the flag is set here before
        // onDestroy runs.
        if (isFinishing()) {
            markDestroyed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        markDestroyed();
    }
}
