/*
 * Shows either a spreadsheet document or a set of pictures, chosen by the "type" intent extra. For
 * "document", a WebView loads a page from WebViewUtil, and the page's script pulls the spreadsheet
 * HTML through a JavaScript bridge, while a Handler shows a spinner until loading reaches 100. For
 * "picture", a gallery is filled from the passed path list or from the picture download folder,
 * and the title tracks the 1-based position out of the total. The no-argument init must run first
 * because it reads the extras and finds the views both branches use, and the share button sends
 * the current item's path.
 */
package com.evnotro.sztjj.sjsz.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.adatper.GalleryAdapter;
import com.evnotro.sztjj.sjsz.manager.AndroidShare;
import com.evnotro.sztjj.sjsz.manager.BindingManager;
import com.evnotro.sztjj.sjsz.util.Resources;
import com.evnotro.sztjj.sjsz.util.ScreenUtil;
import com.evnotro.sztjj.sjsz.util.WebViewFactory;
import com.evnotro.sztjj.sjsz.util.WebViewUtil;
import com.evnotro.sztjj.sjsz.view.MyImageView;
import com.evnotro.sztjj.sjsz.view.PicGallery;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileActivity extends Activity{
	private TextView title;
	private WebView browser;
	private int sum;
	private int position;
	private String type;
	private GalleryAdapter adapter;
	private PicGallery gallery;
	private RelativeLayout top_layout;
	private RelativeLayout btn_back;
	private RelativeLayout share;
	private List<String> mItems=new ArrayList<String>();
	private String fileName;
	private ArrayList<String> fileNameList;
	
    private ProgressDialog pd=null;
	private Handler handler=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file);
		init();
		// For any other type value, neither viewer is set up; only the back and share buttons get
		// wired.
		if("document".equals(type)){
			webView();
		}else if("picture".equals(type)){
			initListItem();
			initAdapter();
		}
	}
	private void initAdapter() {
        adapter = new GalleryAdapter(this);
        adapter.setData(mItems);
        gallery.setAdapter(adapter);
        // The position extra is 1-based while gallery indices start at 0, so position 3 selects
        // index 2.
        gallery.setSelection(position-1, true);
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Converts the index back to 1-based, so index 0 of 5 shows "1/5"; changing the
				// picture also hides the top bar.
				title.setText((position+1)+"/"+sum);
				top_layout.setVisibility(View.GONE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
    }
	private void initListItem(){
		if(fileNameList!=null){
			// The gallery then holds the very list that was passed in, so the share handler can
			// index fileNameList with the gallery position.
			mItems=fileNameList;
		}else{
			// listFiles returns null when the folder cannot be listed; the loop condition guards
			// that and leaves the gallery empty.
			File[] files=new File(getPictureRootPath()+"/").listFiles();//文件夹下所有图片
			for(int i=0;files!=null&&i<files.length;i++){
				mItems.add(files[i].getAbsolutePath());
			}
		}
	}
	private void webView(){
		// The bridge is registered before the page loads, so the page's script can call
		// loadFileContent under the name from Resources.getTagFile().
		this.browser.addJavascriptInterface(js_file(), Resources.getTagFile());
		init(this.browser);
		loadFileHtml(browser);
	}
	
	private Object js_file(){
		return new Object(){
			@JavascriptInterface
			public String loadFileContent() throws Exception{
				return BindingManager.getExcelHtml(FileActivity.this, fileName);
			}
			@JavascriptInterface
			public String sdk() throws Exception{
				return ScreenUtil.getSDK();
			}
		};
	}
	/**
	 * 加载html并添加等待框
	 * @param webView
	 */
	private void loadFileHtml(WebView webView){
		try {
			// Message 0 shows the dialog; handler exists here only because webView() calls
			// init(WebView) before this method.
			handler.sendEmptyMessage(0); //显示等待框
			webView.loadUrl(WebViewUtil.getFile(FileActivity.this));
		} catch (Exception e) {
			// If loadUrl throws, message 2 dismisses the dialog that message 0 just showed.
			handler.sendEmptyMessage(2); //隐藏等待框
		}	
	}
	@SuppressLint("HandlerLeak")
	private void init(WebView webView){
		pd=new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("正在请求数据，请稍候...");
		
		// Built during onCreate on the main thread, so the dialog is shown and dismissed there;
		// messages 1 and 2 act the same.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(!Thread.currentThread().isInterrupted()){
					switch (msg.what) {
					case 0:
						pd.show();//显示等待框
						break;
						
					case 1:
						pd.dismiss(); //隐藏等待框
						break;
					case 2:
						pd.dismiss(); //隐藏等待框
						break;
					}
				}
				super.handleMessage(msg);
			}
		};
		
		WebView web=WebViewFactory.openZoom(WebViewFactory.getWebView(webView));
		web.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At full progress the dialog is dismissed directly and also through message 1.
				if(newProgress==100){
					handler.sendEmptyMessage(1); 
					pd.dismiss();
				}
					
				super.onProgressChanged(view, newProgress);
			}
		});
	}
	private void init(){
		type=getIntent().getStringExtra("type");
		title=(TextView)findViewById(R.id.fileTitle);
		browser=(WebView)findViewById(R.id.content);
		top_layout=(RelativeLayout)findViewById(R.id.top_layout);
		gallery = (PicGallery) findViewById(R.id.pic_gallery);
		if("picture".equals(type)){
			gallery.setVisibility(View.VISIBLE);
			browser.setVisibility(View.GONE);
			// Without extras, sum and position both default to 1, so the title reads "1/1".
			sum=getIntent().getIntExtra("sum", 1);
			position=getIntent().getIntExtra("position", 1);
			fileNameList=getIntent().getStringArrayListExtra("fileNameList");
			title.setText(position+"/"+sum);
			gallery.setVerticalFadingEdgeEnabled(false);
			gallery.setHorizontalFadingEdgeEnabled(false);
			gallery.setDetector(new GestureDetector(this,new MySimpleGesture()));
		}else if("document".equals(type)){
			fileName=getIntent().getStringExtra("fileName");
			browser.setVisibility(View.VISIBLE);
			gallery.setVisibility(View.GONE);
			// The title is the name up to ".xls", so "report.xls" and "report.xlsx" both show
			// "report"; fileName must contain ".xls" or indexOf returns -1 and substring throws.
			title.setText(fileName.substring(0, fileName.indexOf(".xls")));	
		}
		
		btn_back=(RelativeLayout)findViewById(R.id.btn_back);
		share = (RelativeLayout) findViewById(R.id.file_share);
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FileActivity.this.finish();
			}
		});
		
		share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				List<String> list=new ArrayList<String>();
				if("picture".equals(type)){
					if(fileNameList!=null){
						// The selected gallery index maps straight into this list, because the
						// adapter was given the same list.
						list.add(fileNameList.get(gallery.getSelectedItemPosition()));
						new AndroidShare(FileActivity.this,"哈哈---超方便的分享！！！来自demo",list,type).show();
					}else{
						// mItems is the listing initListItem filled the gallery with.
						list.add(mItems.get(gallery.getSelectedItemPosition()));//添加到list中
						new AndroidShare(FileActivity.this,"哈哈---超方便的分享！！！来自demo",list,type).show();
					}
				}else if("document".equals(type)){
					// Shares the copy of fileName expected in the Excel download folder.
					list.add(getDocumentRootPath()+"/"+fileName);
					new AndroidShare(FileActivity.this,"哈哈---超方便的分享！！！来自demo",list,type).show();
				}
			}
		});
		
	}
	/**
	 * Creates the Excel download folder under external storage when it is missing, then returns
	 * its path.
	 */
	private String getDocumentRootPath(){
		File file = Environment.getExternalStorageDirectory();
		File dir=new File(file.getPath() + "/sjszdownload/Excel");
		if (!dir.exists()) { 
			dir.mkdirs(); 
		}
		return file.getPath() + "/sjszdownload/Excel";
	}
	/**
	 * Same for the picture folder, which initListItem lists when no path list was passed.
	 */
	private String getPictureRootPath(){
		File file = Environment.getExternalStorageDirectory();
		File dir=new File(file.getPath() + "/sjszdownload/Picture");
		if (!dir.exists()) { 
			dir.mkdirs(); 
		}
		return file.getPath() + "/sjszdownload/Picture";
	}
	private class MySimpleGesture extends GestureDetector.SimpleOnGestureListener{
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			View view = gallery.getSelectedView();  
            if (view instanceof MyImageView) {
				MyImageView imageView = (MyImageView) view;
				float scale = imageView.getScale();
				if (scale > imageView.getMiniZoom()) {
					imageView.zoomTo(imageView.getMiniZoom());
				} else {
					imageView.zoomTo(imageView.getMaxZoom());
				}
	
			}
            return true;
		}
        @Override  
        public boolean onSingleTapConfirmed(MotionEvent e) {  
            // Fires only for a tap that is not part of a double tap, and toggles the top bar.
            if(top_layout.getVisibility()==View.VISIBLE){
            	top_layout.setVisibility(View.GONE);
            }else{
            	top_layout.setVisibility(View.VISIBLE);
            }
            return true;
        }     
	}
}
