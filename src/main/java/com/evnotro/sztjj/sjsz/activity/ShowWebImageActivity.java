/*
 * Downloads an image from the URL given in the "image" extra and shows it in a zoomable view.
 * onCreate shows a progress dialog and starts MyThread, which runs loadImageFromUrl off the main
 * thread and stores the result in the shared bitmap field. The worker then posts 0 on success or 1
 * on failure, and MyHandler, on the main thread, dismisses the dialog and either displays the
 * bitmap or shows an error toast.
 */
package com.evnotro.sztjj.sjsz.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.view.ZoomableImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ShowWebImageActivity extends Activity {
    private TextView imageTextView = null;
    private TextView img_back;
    private String imagePath = null;
    private ZoomableImageView imageView = null;  //重写过得ImageView
    private Bitmap bitmap;
    private ProgressDialog pd;

    private MyHandler myHandler;

    /**
     * Holds the activity weakly and ignores messages once it has been collected; 0 shows the
     * downloaded bitmap, 1 shows the show_error toast.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<ShowWebImageActivity> mActivty;
        private MyHandler(ShowWebImageActivity activity) {
            mActivty = new WeakReference<ShowWebImageActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivty.get() == null) return;
            switch (msg.what) {
                case 0:
                    mActivty.get().pd.dismiss();
                    mActivty.get().imageView.setImageBitmap(mActivty.get().bitmap);
                    break;
                case 1:
                    mActivty.get().pd.dismiss();
                    Toast.makeText(mActivty.get(), R.string.show_error, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_webimage);
        myHandler = new MyHandler(this);
        pd = new ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage("正在加载，请稍候...");

        imagePath = getIntent().getStringExtra("image");
        img_back = (TextView)findViewById(R.id.guidlist_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        imageTextView = (TextView) this.findViewById(R.id.show_webimage_imagepath_textview);
        // Shows the raw URL text alongside the image.
        imageTextView.setText(imagePath);
        imageView = (ZoomableImageView) findViewById(R.id.show_webimage_imageview);
        // The dialog is shown before the worker starts, so every dismiss from the handler follows
        // a show.
        pd.show();
        startThread();
    }

    private void startThread(){
        new MyThread(this).start();
    }

    /**
     * Holds the activity only weakly until it runs; run then keeps one reference to it for the
     * download and the message that follows.
     */
    private static class MyThread extends Thread {
        public WeakReference<ShowWebImageActivity> mThreadActivity;

        public MyThread(ShowWebImageActivity activity) {
            mThreadActivity = new WeakReference<ShowWebImageActivity>(activity);
        }

        @Override
        public void run() {
            ShowWebImageActivity activity = mThreadActivity.get();
            if (activity == null) return;
            try {
                activity.bitmap = activity.loadImageFromUrl(activity.imagePath);
                if (activity.bitmap != null) {
                    activity.myHandler.sendEmptyMessage(0);
                } else {
                    activity.myHandler.sendEmptyMessage(1);
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
                activity.myHandler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Issues a GET and decodes the body only on status 200; any other status returns null, and
     * decodeStream also yields null when the data is not an image. Exceptions from the request are
     * caught here and reported by posting 1, so the declared IOException comes only from closing
     * the stream in finally.
     */
    public Bitmap loadImageFromUrl(String url) throws IOException {
        InputStream in = null;
        Bitmap bitmap = null;
        HttpClient httpClient = new DefaultHttpClient();

        try {
            HttpGet httpRequest = new HttpGet(url);
            HttpResponse httpResponse = httpClient.execute(httpRequest);
            if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity entity = httpResponse.getEntity();
                in = entity.getContent();
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            myHandler.sendEmptyMessage(1);
        } finally {
            if(in != null)
                in.close();
        }
        return bitmap;
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so the dialog does not outlive the window while a download is still
        // pending.
        pd.dismiss();
        super.onDestroy();
    }
}
