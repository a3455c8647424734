/*
 * Bottom-anchored dialog that shows a grid of share targets and, when one is tapped, sends the
 * configured text and files to that target's activity through an explicit send intent. The
 * constructors resolve the given paths: a path that matches a web URL is mapped to a file in a
 * cache folder and downloaded on a background thread held in mDownload, and shareMsg joins that
 * thread before building file URIs. onCreate builds the views through init, installs the adapter,
 * and starts a once-per-second check that switches between 4 and 6 columns as the window turns
 * between portrait and landscape; dismissing the dialog stops that check.
 */
package com.evnotro.sztjj.sjsz.manager;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnotro.sztjj.sjsz.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class AndroidShare extends Dialog implements AdapterView.OnItemClickListener {

    /**
     * Display density read in init; every pixel size here is a dp value multiplied by it, e.g. 10
     * dp at density 3.0 gives 30 px.
     */
    private float mDensity;
    /**
     * Last orientation seen, 0 for portrait or square and 1 for landscape, as returned by
     * getScreenOrientation; work compares against it each second to detect a change.
     */
    private int mScreenOrientation;
    private GridView mGridView;
    private LinearLayout mLayout;
    /**
     * Share targets built in init; a grid position indexes directly into this list in both getView
     * and onItemClick.
     */
    private List<ShareItem> mListData;
    private String msgText = "分享成功";
    /**
     * Paths of the files to attach; one path gives a single-stream send, several give a multiple
     * send.
     */
    private List<String> mImgPath = new ArrayList<String>();
    private String type;
    /**
     * Download thread started most recently by getImagePath; shareMsg joins it so the cached file
     * is written before it is shared. Stays null when no URL was given.
     */
    private Thread mDownload;

    private Handler mHandler = new Handler();
    // 每秒检查一次屏幕方向，方向变化时调整列数
    private Runnable work = new Runnable() {
        @Override
        public void run() {
            int orientation = getScreenOrientation();
            if (orientation != mScreenOrientation) {
                if (orientation == 0) {
                    mGridView.setNumColumns(4);
                } else {
                    mGridView.setNumColumns(6);
                }
                mScreenOrientation = orientation;
                ((MyAdapter) mGridView.getAdapter()).notifyDataSetChanged();
            }
            // Reposts itself, so the check repeats until the dismiss listener removes the
            // callback.
            mHandler.postDelayed(this, 1000);
        }
    };

    public AndroidShare(Context context) {
        super(context, R.style.shareDialogTheme);
    }

    /**
     * Only a list whose first entry is not a web URL is kept as given. Each web URL entry replaces
     * mImgPath with a one-element list holding its cache path, so the last URL wins. An empty list
     * leaves mImgPath empty.
     */
    public AndroidShare(Context context, String msgText, List<String> imgPath, String type) {
        super(context, R.style.shareDialogTheme);
        this.msgText = msgText;
        this.type = type;
        for (int i = 0; i < imgPath.size(); i++) {
            if (Patterns.WEB_URL.matcher(imgPath.get(i)).matches()) {
                // getImagePath returns the cache path at once and downloads on a background
                // thread; shareMsg waits for that download before it sends the file.
                try {
                    mImgPath = getImagePath(imgPath.get(i), getFileCache());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (i == 0) {
                    // The caller's list object itself is stored, so later changes the caller makes
                    // to it are seen when sharing.
                    mImgPath = imgPath;
                }
            }
        }
    }

    /**
     * Same path resolution as the four-argument constructor but with a caller-chosen theme; type
     * stays null, so shareMsg sets no MIME type.
     */
    public AndroidShare(Context context, int theme, String msgText, List<String> imgPath) {
        super(context, theme);
        this.msgText = msgText;
        for (int i = 0; i < imgPath.size(); i++) {
            if (Patterns.WEB_URL.matcher(imgPath.get(i)).matches()) {
                try {
                    mImgPath = getImagePath(imgPath.get(i), getFileCache());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (i == 0) {
                    mImgPath = imgPath;
                }
            }
        }
    }

    /**
     * Builds the views that onCreate shows: reads the density, fills mListData with two fixed
     * targets (each a label, icon, activity class and package), and creates a vertical container
     * holding the grid with 10 dp side margins and spacing and 90 dp columns stretched to fill the
     * width. It must run before the grid gets its column count or adapter.
     */
    void init(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        mDensity = context.getResources().getDisplayMetrics().density;

        mListData = new ArrayList<ShareItem>();
        mListData.add(new ShareItem("微信", R.drawable.logo_wechat, "com.tencent.mm.ui.tools.ShareImgUI",
                "com.tencent.mm"));
        mListData.add(new ShareItem("qq", R.drawable.logo_qq, "com.tencent.mobileqq.activity.JumpActivity",
                "com.tencent.mobileqq"));

        mLayout = new LinearLayout(context);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = (int) (10 * mDensity);
        params.rightMargin = (int) (10 * mDensity);
        mLayout.setLayoutParams(params);
        mLayout.setBackgroundColor(Color.parseColor("#D9DEDF"));

        mGridView = new GridView(context);
        mGridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mGridView.setGravity(Gravity.CENTER);
        mGridView.setHorizontalSpacing((int) (10 * mDensity));
        mGridView.setVerticalSpacing((int) (10 * mDensity));
        mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        mGridView.setColumnWidth((int) (90 * mDensity));
        mGridView.setHorizontalScrollBarEnabled(false);
        mGridView.setVerticalScrollBarEnabled(false);
        mLayout.addView(mGridView);
    }

    public List<ComponentName> queryPackage() {
        List<ComponentName> mList = new ArrayList<ComponentName>();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        PackageManager pm = getContext().getPackageManager();

        List<ResolveInfo> share = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo info : share) {
            ActivityInfo activityInfo = info.activityInfo;
            ComponentName component = new ComponentName(activityInfo.packageName, activityInfo.name);
            mList.add(component);
        }
        return mList;
    }

    /**
     * Case-insensitive linear scan of all installed packages for the given name; returns false
     * when nothing matches.
     */
    public boolean isAvilible(Context context, String packageName) {
        //获取packagemanager
        final PackageManager packageManager = context.getPackageManager();
        //获取所有已安装程序的包信息
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        //判断已安装程序中是否有目标程序的包名
        for (int i = 0; i < packageInfos.size(); i++) {
            if (packageInfos.get(i).packageName.equalsIgnoreCase(packageName))
                return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(getContext());
        setContentView(mLayout);

        // Anchors the dialog to the bottom edge of the screen.
        getWindow().setGravity(Gravity.BOTTOM);

        // Sets the first column count and mScreenOrientation together, so work only reacts to a
        // later change.
        if (getScreenOrientation() == 0) {
            mScreenOrientation = 0;
            mGridView.setNumColumns(4);
        } else {
            mGridView.setNumColumns(6);
            mScreenOrientation = 1;
        }

        mGridView.setAdapter(new MyAdapter());
        mGridView.setOnItemClickListener(this);
        // Starts the orientation check one second after creation; the dismiss listener removes it
        // so the handler stops reposting.
        mHandler.postDelayed(work, 1000);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mHandler.removeCallbacks(work);
            }
        });
    }

    @Override
    public void show() {
        super.show();
    }

    // 宽大于高时返回1，否则返回0
    @SuppressLint("NewApi")
    public int getScreenOrientation() {
        Point size = new Point();
        getWindow().getWindowManager().getDefaultDisplay().getSize(size);
        // A square window counts as portrait, e.g. 1080×1920 gives 0 and 1920×1080 gives 1.
        return size.x > size.y ? 1 : 0;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Grid positions map straight to mListData indexes because the adapter draws items in list
        // order.
        ShareItem shareItem = mListData.get(position);
        shareMsg(getContext(), "分享到...", msgText, mImgPath, shareItem);
        dismiss();
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @SuppressLint("NewApi")
    private void shareMsg(Context context, String msgTitle, String msgText,
                          List<String> imgPath, ShareItem item) {

        // An empty package name skips the install check; a target whose package is not installed
        // gets a toast naming it and nothing is sent.
        if (!item.packageName.isEmpty() && !isAvilible(getContext(), item.packageName)) {
            Toast.makeText(getContext(), "请先安装" + item.title, Toast.LENGTH_SHORT).show();
            return;

        }
        ArrayList<Uri> imageUris = new ArrayList<>();
        // Blocks the calling thread until the last started download ends, so the cached file
        // exists, or the download has given up, before its URI is built.
        if (mDownload != null) {
            try {
                mDownload.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        Intent intent = new Intent();
        // One path uses a single-item send and several a multiple send; an empty list leaves the
        // action unset.
        if (imgPath.size() == 1) {
            intent.setAction(Intent.ACTION_SEND);
        } else if (imgPath.size() > 1) {
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        }

        for (int i = 0; i < imgPath.size(); i++) {
            File file = new File(imgPath.get(i));
            // From API 24 file: URIs may not be handed to other apps, so content URIs come from
            // the FileProvider authority, which has to match the provider declared for this app;
            // older versions use plain file URIs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imageUris.add(FileProvider.getUriForFile(context, "com.evnotro.sztjj.sjsz.fileprovider", file));
            } else {
                imageUris.add(Uri.fromFile(file));
            }
        }

        // Extras follow the same count rule as the action: one URI as a single parcelable, several
        // as an array list.
        if (imageUris.size() == 1) {
            intent.putExtra(Intent.EXTRA_STREAM, imageUris.get(0));
        } else if (imageUris.size() > 1) {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        }
        if ("document".equals(this.type)) {
            intent.setType("*/*");
        } else if ("picture".equals(this.type)) {
            intent.setType("image/*");
        }

        intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
        intent.putExtra(Intent.EXTRA_TEXT, msgText);
        // NEW_TASK lets the activity be started from a non-activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The intent names the target's own activity class, so no chooser appears; an item with an
        // empty package name sends nothing.
        if (!item.packageName.isEmpty()) {
            intent.setComponent(new ComponentName(item.packageName, item.activityName));
            context.startActivity(intent);
        }
    }

    /**
     * One grid entry: label and icon for the cell, plus the package and activity class the
     * explicit intent is aimed at.
     */
    private class ShareItem {
        String title;
        int logo;
        String activityName;
        String packageName;

        public ShareItem(String title, int logo, String activityName, String packageName) {
            super();
            this.title = title;
            this.logo = logo;
            this.activityName = activityName;
            this.packageName = packageName;
        }
    }

    /**
     * Draws each ShareItem as an icon above its label; recycled cells are searched again through
     * the fixed ids set in getItemView.
     */
    private final class MyAdapter extends BaseAdapter {
        /**
         * View ids unique within one cell; they let getView find the icon and text in a reused
         * cell without a holder object.
         */
        private static final int image_id = 0x100;
        private static final int tv_id = 0x200;

        @Override
        public int getCount() {
            return mListData.size();
        }

        private View getItemView() {
            LinearLayout bottomLayout = new LinearLayout(getContext());
            bottomLayout.setOrientation(LinearLayout.VERTICAL);
            int padding = (int) (10 * mDensity);
            bottomLayout.setPadding(padding, padding, padding, padding);
            bottomLayout.setGravity(Gravity.CENTER);

            ImageView mImageView = new ImageView(getContext());
            bottomLayout.addView(mImageView);
            mImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            mImageView.setId(image_id);

            TextView mTextView = new TextView(getContext());
            bottomLayout.addView(mTextView);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            textParams.topMargin = (int) (5 * mDensity);
            mTextView.setLayoutParams(textParams);
            mTextView.setTextColor(Color.parseColor("#212121"));
            mTextView.setTextSize(16);
            mTextView.setId(tv_id);
            return bottomLayout;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new cell is built only when the grid offers no recycled view; a reused cell just
            // gets new icon and text.
            if (convertView == null) {
                convertView = getItemView();
            }
            ImageView mImageView = (ImageView) convertView.findViewById(image_id);
            TextView mTextView = (TextView) convertView.findViewById(tv_id);

            ShareItem item = mListData.get(position);
            mImageView.setImageResource(item.logo);
            mTextView.setText(item.title);
            return convertView;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

    }

    /********************
     * 缓存处理
     **********************/

    private File getFileCache() {// 图片缓存目录
        // Picks a hidden folder named after the package, on external storage when it is mounted
        // and otherwise inside the app cache folder, and creates it when missing.
        File file = null;
        if (Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED))
            file = new File(Environment.getExternalStorageDirectory() + "/."
                    + getContext().getPackageName());
        else
            file = new File(getContext().getCacheDir()
                    .getAbsolutePath() + "/." + getContext().getPackageName());
        if (file != null && !file.exists()) {
            file.mkdirs();
        }
        return file;
    }


    /**
     * **************
     * 下载图片并缓存
     ******************/
    public List<String> getImagePath(final String imageUrl, final File cacheDir) throws Exception {
        // 返回缓存文件路径，下载在后台线程中进行
        final List<String> cachePaths = new ArrayList<>();
        // File name is the URL's hash code plus the text from its last dot, e.g. a URL ending in
        // "/a.png" with hash 12345 gives "12345.png". A URL without a dot makes lastIndexOf return
        // -1 and substring throw, which the constructors catch.
        String fileName = imageUrl.hashCode() + imageUrl.substring(imageUrl.lastIndexOf("."));
        final File file = new File(cacheDir, fileName);
        // The path is returned before the download runs, so the file may be absent or partial
        // until mDownload ends.
        cachePaths.add(file.getAbsolutePath());
        // Each call replaces mDownload, so shareMsg joins only the latest thread.
        mDownload = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(imageUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(5 * 1000);
                    conn.setRequestMethod("GET");
                    conn.setDoInput(true);
                    // Only an HTTP 200 body is written to the file; other codes and exceptions
                    // leave no file, and errors are only printed.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = conn.getInputStream();
                        FileOutputStream stream = new FileOutputStream(file);
                        // Copies the body in 1 KB chunks until read returns -1 at end of stream.
                        byte[] mByte = new byte[1024];
                        int len;
                        while ((len = inputStream.read(mByte)) != -1) {
                            stream.write(mByte, 0, len);
                        }
                        inputStream.close();
                        stream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mDownload.start();
        return cachePaths;
    }
}
