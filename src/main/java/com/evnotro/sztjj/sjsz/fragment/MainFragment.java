/*
 * Builds the home screen: five tiles and dzqk_mlayout open other activities, and a pager at the
 * top shows a banner of pictures taken from news articles. Loading runs on two chained worker
 * threads. The first fetches the article list and pulls the first img src out of the first four
 * articles' HTML. The second downloads those images and decodes them to bitmaps, then a message to
 * the handler builds the pager views. Once built, switchTask moves the pager every 3 seconds
 * through the same handler, and a broadcast receiver shows or hides the ldfw tile by login state;
 * both are set up in onCreateView and removed in onDestroyView.
 */
package com.evnotro.sztjj.sjsz.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.action.NewsImgAction;
import com.evnotro.sztjj.sjsz.activity.DzqkViewPageActivity;
import com.evnotro.sztjj.sjsz.activity.GuidListActivity;
import com.evnotro.sztjj.sjsz.activity.LeaderMailActivity;
import com.evnotro.sztjj.sjsz.activity.MainActivity;
import com.evnotro.sztjj.sjsz.activity.NewsImgActivity;
import com.evnotro.sztjj.sjsz.activity.ViewPageActivity;
import com.evnotro.sztjj.sjsz.adatper.ImageViewPagerAdapter;
import com.evnotro.sztjj.sjsz.listener.KeyBackListener1;
import com.evnotro.sztjj.sjsz.manager.BindingManager;
import com.evnotro.sztjj.sjsz.view.SlidingMenu;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class MainFragment extends Fragment {

    private View view = null;
    private Context context = null;

    private ViewPager viewPager;
    private ViewGroup group;
    private ViewGroup textGroup;
    /**
     * page_id is the page switchTask shows next. onPageSelected overwrites it, so after a manual
     * swipe the auto-scroll carries on from the swiped-to page.
     */
    private int page_id = 0;
    /**
     * array holds the fetched articles and is handed whole to the pager adapter and
     * NewsImgActivity; jaImg holds the url/name pairs sent to the download, and arrayFilePath the
     * downloaded files. All three are written on worker threads.
     */
    private JSONArray array,arrayFilePath,jaImg;
    private String userId;
    private boolean autoScrollStarted;
    private LinearLayout tjsj_layout,tjzs_layout,tjjd_layout,tjxx_layout,ldfw_layout;
    private LinearLayout dzqk_mlayout;
    /**
     * True while switchTask is counting page_id down.
     */
    private boolean scrollingBack;
    /**
     * One entry per decoded banner image, with "bitmap", "filename" and "name"; its order fixes
     * the order of the pages, the dots and the captions.
     */
    private JSONArray jsonArray;
    private TextView text_name;
    private SlidingMenu sm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = inflater.getContext();
        userId = BindingManager.getUserId(getActivity(), false);
        view = inflater.inflate(R.layout.main_web_new, null);
        init();
        // Starts the background fetch; the banner views are only built later, when the handler
        // receives the result.
        startImageThread();
        IntentFilter filter = new IntentFilter("com.evnotro.sztjj.sjsz.fragment.ViewPageFragment.action");
        // onDestroyView unregisters this receiver, so each registration is paired with one removal
        // per view.
        context.registerReceiver(broadcastReceiver, filter);
        return view;
    }

    private void init(){
        tjsj_layout = (LinearLayout)view.findViewById(R.id.tjsj_layout);
        tjsj_layout.setOnClickListener(new LayoutOnClickListener(0));
        tjzs_layout = (LinearLayout)view.findViewById(R.id.tjzs_layout);
        tjzs_layout.setOnClickListener(new LayoutOnClickListener(1));
        tjjd_layout = (LinearLayout)view.findViewById(R.id.tjjd_layout);
        tjjd_layout.setOnClickListener(new LayoutOnClickListener(2));
        tjxx_layout = (LinearLayout)view.findViewById(R.id.tjxx_layout);
        tjxx_layout.setOnClickListener(new LayoutOnClickListener(3));
        dzqk_mlayout = (LinearLayout)view.findViewById(R.id.dzqk_mlayout);
        ldfw_layout = (LinearLayout)view.findViewById(R.id.ldfw_layout);
        ldfw_layout.setOnClickListener(new LayoutOnClickListener(4));
		dzqk_mlayout.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), DzqkViewPageActivity.class);
                getActivity().startActivity(intent);
			}
		});
        // The tile starts visible, and broadcastReceiver may hide it later.
        ldfw_layout.setVisibility(View.VISIBLE);
        group = (ViewGroup) view.findViewById(R.id.imgViewGroup);
        textGroup = (ViewGroup) view.findViewById(R.id.textViewGroup);
        viewPager = (ViewPager) view.findViewById(R.id.imgViewPager);
    }

    /**
     * Marks only the dot at selectItems as focused and sets the caption to that entry's name. If
     * the name lookup fails, the error is printed and the previous caption stays.
     */
    private void setImageBackground(int selectItems) {
        for (int i = 0; i < tips.length; i++) {
            if (i == selectItems) {
                tips[i].setBackgroundResource(R.drawable.page_indicator_focused);
            } else {
                tips[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
            }
        }
        try {
            text_name.setText(jsonArray.getJSONObject(selectItems).getString("name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private ImageView[] tips;
    @Override
    public void onAttach(Activity activity) {
        ((MainActivity)activity).setKeyBackListener1(new KeyBackListener1() {
            @Override
            public boolean keyBackListener() {
                return goBack();
            }
        });
        super.onAttach(activity);
    }

    private boolean goBack() {
        return false;
    }

    ProgressDialog pd = null;
    @Override
    public void onDestroy() {
        if (pd!=null&&pd.isShowing()){
            pd.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The receiver and the banner's turning task belong to this view; onCreateView sets them
        // up again.
        context.unregisterReceiver(broadcastReceiver);
        handler.removeCallbacks(switchTask);
        super.onDestroyView();
    }

    /**
     * Runs on the download worker, because Glide's get() blocks until the bitmap is decoded, here
     * cropped to 500x500. Missing files are skipped, so jsonArray can be shorter than
     * arrayFilePath or even empty. Any exception ends the loop but keeps the entries already
     * added.
     */
    private void loadImgData(){
        try {
            jsonArray = new JSONArray();
            for (int i = 0; i < arrayFilePath.length(); i++) {
                String filePath = arrayFilePath.getJSONObject(i).get("filePath").toString();
                // The slash stays in the name: "/sdcard/img/a.jpg" gives "/a.jpg".
                String fileName = filePath.substring(filePath.lastIndexOf("/"),filePath.length());
                File file = new File(filePath);
                if (file.exists()) {
                    Bitmap bitmap = Glide.with(context).load(file).asBitmap().centerCrop().into(500, 500).get();
                    JSONObject json = new JSONObject();
                    json.put("bitmap", bitmap);
                    json.put("filename", fileName);
                    json.put("name",arrayFilePath.getJSONObject(i).get("name").toString());
                    jsonArray.put(json);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Opens the article viewer with the whole article list plus the pager's current page as
     * "index".
     */
    private class ViewPagerOnClickListener implements View.OnClickListener{
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), NewsImgActivity.class);
            intent.putExtra("array", array.toString());
            intent.putExtra("index", viewPager.getCurrentItem());
            getActivity().startActivity(intent);
		}
	}

    /**
     * loadResult is 1 after a successful download and 2 when no image file was produced. This adds views,
     * so it must run on the main thread.
     */
    private void updateImgUI(int loadResult) {
    	try {
    		// A result of 2 still shows one default picture as a single page.
    		if (loadResult==2){
    			JSONObject json = new JSONObject();
    			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.image_1);
    			json.put("bitmap", bitmap);
    			jsonArray.put(json);
            }
    		// When nothing was decoded and no default was added, no views are built and the banner
    		// stays empty.
    		if (jsonArray==null||jsonArray.length()<=0)return;
            text_name = new TextView(context);
            text_name.setTextColor(getResources().getColor(R.color.white));
            // These 10x10 params are replaced by textParams when the view is added to
            // textGroup.
            text_name.setLayoutParams(new ViewGroup.LayoutParams(10,10));
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            textParams.leftMargin = 5;
            textParams.gravity = Gravity.LEFT;
            textGroup.addView(text_name,textParams);
    		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layoutParams.leftMargin = 5;
            layoutParams.rightMargin = 5;
            layoutParams.topMargin=20;
    		// There is one dot per page, and the first starts focused to match page 0.
    		tips = new ImageView[jsonArray.length()];
    		for (int index = 0; index < tips.length; index++) {
    			ImageView imageView = new ImageView(context);
    			imageView.setLayoutParams(new ViewGroup.LayoutParams(10,10));
    			tips[index] = imageView;
    			if (index == 0) {
    				tips[index].setBackgroundResource(R.drawable.page_indicator_focused);
    			} else {
    				tips[index].setBackgroundResource(R.drawable.page_indicator_unfocused);
    			}
                group.addView(imageView, layoutParams);
    		}
    		imageViews = new ImageView[jsonArray.length()];
    		for (int index = 0; index < imageViews.length; index++) {
    			ImageView imageView = new ImageView(context);
    			imageViews[index] = imageView;
    			imageView.setImageBitmap((Bitmap) jsonArray.getJSONObject(index).get("bitmap"));
    			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    		}
    		// The adapter gets the page views together with the full article list.
    		viewPager.setAdapter(new ImageViewPagerAdapter(getActivity(),imageViews,array));
    		viewPager.setOnPageChangeListener(onPageChangeListener);
    		viewPager.setOnTouchListener(onTouchListener);
    		viewPager.setCurrentItem(0);
    		viewPager.setOnClickListener(new ViewPagerOnClickListener());
            text_name.setText(jsonArray.getJSONObject(0).getString("name"));
    		// Starts the auto-scroll loop. Its first run only arms autoScrollStarted and reschedules itself.
    		switchTask.run();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * Returns false for every action, so the pager keeps its own swipe handling.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				
				break;
			case MotionEvent.ACTION_MOVE:
				
				break;
			case MotionEvent.ACTION_UP:
				
				break;
			default:
				break;
			}
			return false;
		}
	};
	
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
        @Override
        public void onPageScrollStateChanged(int state) {}
		@Override
        public void onPageSelected(int position) {
			page_id = position;
            // Arriving at page 0 by any route, a swipe included, makes switchTask count up again.
            if (position==0)scrollingBack=false;
            setImageBackground(position);
		}
	};
	
	private ImageView[] imageViews;

    public void setSlidingMenu(SlidingMenu slidingMenu){
        sm = slidingMenu;
    }

    /**
     * The workers post their results here, so updateImgUI runs on this handler's looper and not on
     * a worker thread. Message 1, an empty article list, does nothing and leaves the banner empty.
     */
    private final Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				updateImgUI(1);
				break;
			case 2:
				updateImgUI(2);
				break;
			case 1:
				
				break;
			}
		}
	};
	
	// Auto-scrolls the banner back and forth every 3 seconds
	private Runnable switchTask = new Runnable() {
		public void run() {
			// The first call only sets autoScrollStarted, so the first move comes 3 seconds later. Then
			// page_id runs 0,1,2,3,2,1,0,1…: reaching 3 turns scrollingBack on (counting down), and
			// leaving page 1 turns it off again.
			if (autoScrollStarted){
                viewPager.setCurrentItem(page_id);
                // Turning back at 3 fits the at most four images that startImageThread collects.
                if (page_id==3)scrollingBack=true;
                if (scrollingBack){
                    if (page_id == 1) scrollingBack = false;
                    --page_id;
                }else{
                    page_id++;
                }
            }
			autoScrollStarted = true;
			// The task reposts itself every time, so only the removeCallbacks in onDestroyView
			// stops the loop.
			handler.postDelayed(this, 3000);
		}
	};

    /**
     * This is the first worker. A null or empty article list sends message 1 and stops. Only
     * articles 0–3 are scanned, and those whose content has no img tag are skipped, so jaImg holds
     * 0 to 4 pairs.
     */
    private void startImageThread(){
		new Thread(){
			@Override
			public void run() {
				try {
					array = new NewsImgAction(context).loadNewsImgJson("3");
					if (array==null||array.length()<=0) {
						 handler.sendEmptyMessage(1);
						return ;
					}
					jaImg = new JSONArray();
					for (int i = 0; i < array.length(); i++) {
						if (i < 4) {
							JSONObject article = array.getJSONObject(i);
							String content = article.getString("content");
							Document doc = Jsoup.parse(content);
							Elements elements = doc.select("img");
							if (!elements.isEmpty()) {
								JSONObject json = new JSONObject();
								// Only the first img of each article is used.
								json.put("url", elements.get(0).attr("src"));
								json.put("name", article.getString("name"));
								jaImg.put(json);
							}
						}
					}
					downloadImageThread(jaImg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * This is the second worker, started from the first so that the steps run in order: download,
	 * decode with loadImgData, then notify. Message 0 means at least one path came back and 2
	 * means none; an exception sends no message at all.
	 */
	private void downloadImageThread(final JSONArray imageUrls){
    	new Thread(){
    		@Override
    		public void run() {
    			try {
    				arrayFilePath = new NewsImgAction(context).downloadNewsImg(imageUrls);
                    loadImgData();
    				if (arrayFilePath.length()>0){
    					handler.sendEmptyMessage(0);
    				}else{
    					handler.sendEmptyMessage(2);
    				}
    			} catch (Exception e) {
				e.printStackTrace();
    			}
    		}
    	}.start();
    }

    /**
     * Only "true" or "false" in the "login" extra changes the tile, and any other value leaves it
     * as it is.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras().getString("login").equals("true")) {
                ldfw_layout.setVisibility(View.VISIBLE);
            }else if(intent.getExtras().getString("login").equals("false")){
                ldfw_layout.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * target selects the screen: 0 is the guide list, 1–3 open ViewPageActivity with "model" 0–2,
     * and 4 is leader mail. Any other value opens ViewPageActivity without "model".
     */
    private class LayoutOnClickListener implements View.OnClickListener {
        private int target;
        public LayoutOnClickListener(int target){
            this.target = target;
        }
        @Override
        public void onClick(View v) {
            // ViewPageActivity is the default, and targets 0 and 4 replace this intent entirely.
            Intent intent = new Intent(getActivity(),ViewPageActivity.class);
            switch (target) {
                case 0:
                    intent = new Intent(getActivity(), GuidListActivity.class);
                    break;
                case 1:
                    intent.putExtra("model", 0);
                    break;
                case 2:
                    intent.putExtra("model", 1);
                    break;
                case 3:
                    intent.putExtra("model", 2);
                    break;
                case 4:
                    intent = new Intent(getActivity(),LeaderMailActivity.class);
                    break;
            }
            getActivity().startActivity(intent);
        }
    }
}
