/*
 * Shows the app's saved documents and pictures on one screen, switching between a ListView of
 * document names from BindingManager and a GridView of .jpg names read from the external Picture
 * folder. The field type ("document" or "picture") picks which list, which selection record and
 * which folder the edit, delete, preview and share buttons act on. While isEdit is true, item taps
 * toggle a selection that updates deleteList, selectNum and the adapter's selection map; otherwise
 * a tap opens FileActivity. After a cancel or delete, the list is reread from storage and its
 * adapter recreated, so positions match the fresh data.
 */
package com.evnotro.sztjj.sjsz.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.adatper.ListItemAdapter4;
import com.evnotro.sztjj.sjsz.adatper.PhotoWallAdapter;
import com.evnotro.sztjj.sjsz.bean.ListItem4;
import com.evnotro.sztjj.sjsz.manager.AndroidShare;
import com.evnotro.sztjj.sjsz.manager.BindingManager;
import com.evnotro.sztjj.sjsz.util.ToastManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileListActivity extends Activity{

	private TextView top_title,edit;
	private RelativeLayout btn_back,file_edit,document,picture,delete,share,preview,bottom;
	private ListView listView;
	private PhotoWallAdapter adapter;
	/**
	 * Rows for the document list, one per key of BindingManager.getAllExcelHtml; filled by
	 * initDocumentListItem and handed to ListItemAdapter4.
	 */
	private List<ListItem4> documentList;
	/**
	 * Bare .jpg file names, without the folder, in listFiles order; index i matches grid position
	 * i and key i of pictureMap.
	 */
	private ArrayList<String> pictureList = new ArrayList<String>();    // 图片集合
	/**
	 * In picture mode the delete handler also appends full paths of selected files here before it
	 * tests for an empty list.
	 */
	private ArrayList<String> deleteList = new ArrayList<String>();	    // 要删除的集合标题
	private String type;	// document为查看文档excel；picture为查看图片
	private GridView mPhotoWall;		 
	/**
	 * True while in selection mode; item taps then toggle selection instead of opening
	 * FileActivity.
	 */
	private boolean isEdit;
	private MyHandler myHandler;
	private ListItemAdapter4 listItemAdapter4;
	/**
	 * Taken from ListItemAdapter4 and keyed by position as a decimal string, with "true"/"false"
	 * values; the share and document-tab handlers read it by index.
	 */
	private HashMap<String, String> documentMap;	// 记录document文档的点击编辑状态
	/**
	 * Running count shown in the title; raised or lowered by one per tap and reset to 0 on cancel
	 * or delete.
	 */
	private int selectNum;
	/**
	 * Selection map from PhotoWallAdapter keyed by grid position; reread from the adapter before
	 * use because initPictureAdapter replaces the adapter.
	 */
	private SparseBooleanArray pictureMap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_list);
		documentList = new ArrayList<ListItem4>();
		// Only the document list is loaded here; the picture list and its adapter are first built
		// when the picture tab is tapped, so adapter stays null until then.
		type="document";
		// init must run first so listView and the buttons are bound before the adapter is set on
		// them.
		init();
		initDocumentListItem();
		initDocumentAdapter();
	}

	/**
	 * Each call makes a new ListItemAdapter4 and rebinds documentMap to that adapter's map, so
	 * earlier selection records are dropped.
	 */
	private void initDocumentAdapter() {
		listItemAdapter4 = new ListItemAdapter4(FileListActivity.this, documentList);
		listView.setAdapter(listItemAdapter4);
		documentMap = listItemAdapter4.getDeleteMap();  // 判断点击之后的点击状态
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
				ImageView image = (ImageView) view.findViewById(R.id.file_check);// 复选框
				TextView state = (TextView) view.findViewById(R.id.file_state);
				TextView title = (TextView) view.findViewById(R.id.text_title);
				if(isEdit) {
					// A row whose hidden file_state text reads "yes" is unselected, and tapping it
					// selects it: with selectNum 0, tapping row 2 stores "2"→"true", adds its
					// title and shows 已选1个.
					if("yes".equals(state.getText().toString())) {
						state.setText("no");
						documentMap.put(position+"", "true");   // 保存点击选择记录
						deleteList.add(title.getText().toString());
						image.setBackgroundResource(R.drawable.favortite_yes);
						selectNum ++;
					} else {
						state.setText("yes");
						documentMap.put(position+"", "false");   // 保存点击选择记录
						deleteList.remove(title.getText().toString());
						image.setBackgroundResource(R.drawable.favortite_no);
						selectNum --;
					}
					top_title.setText("已选"+selectNum+"个");  
				} else {
					
					// Outside edit mode the tapped row's title is sent as fileName together with
					// type, so FileActivity knows which document to open.
					Intent intent = new Intent(FileListActivity.this,FileActivity.class);
					intent.putExtra("fileName", ((TextView)view.findViewById(R.id.text_title)).getText().toString());
					intent.putExtra("type", type);
					startActivity(intent);
				}
			}});
	}
	
	/**
	 * Each call yields a new adapter with its own selection map, which is why each tap rereads
	 * pictureMap from the adapter.
	 */
	private void initPictureAdapter() {
		adapter = new PhotoWallAdapter(FileListActivity.this, pictureList);
		mPhotoWall.setAdapter(adapter);
        mPhotoWall.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 选择的记录
				pictureMap = adapter.getSelectionMap();
				ImageView imagePhoto = (ImageView) view.findViewById(R.id.photo_wall_item_photo);
				ImageView image = (ImageView) view.findViewById(R.id.photo_wall_item_img);// 复选框
				TextView textTitle = (TextView) view.findViewById(R.id.title);
				if(isEdit) {
					// A position absent from a SparseBooleanArray reads as false, so the first tap
					// on any picture selects it.
					if(pictureMap.get(position)) {
						image.setBackgroundDrawable(getResources().getDrawable(R.drawable.checkbox_normal)); // 设置背景
						pictureMap.put(position, false);   // 保存点击选择记录
						deleteList.remove(textTitle.getText().toString());
						imagePhoto.setColorFilter(null);
						selectNum --;
					} else {
						image.setBackgroundDrawable(getResources().getDrawable(R.drawable.checkbox_checked)); // 设置背景
						pictureMap.put(position, true);   // 保存点击选择记录
						deleteList.add(textTitle.getText().toString());
						imagePhoto.setColorFilter(getResources().getColor(R.color.image_checked_bg));	// 设置图片蒙版颜色
						selectNum ++;
					}
					top_title.setText("已选"+selectNum+"个");  
				} else {
					Intent intent = new Intent(FileListActivity.this,FileActivity.class);
					// FileActivity gets the total count and a 1-based position; tapping the third
					// of five pictures sends sum 5 and position 3.
					intent.putExtra("sum", pictureList.size());
					intent.putExtra("position", position+1);
					intent.putExtra("type", type);
					startActivity(intent);
				}
			}});
	}

	/**
	 * Only the map's keys become rows; its values are not used, and row order follows the map's
	 * iteration order.
	 */
	private void initDocumentListItem() {
		documentList.clear();    // 先清除数据
		Map<String, String> excelHtmlMap;
		excelHtmlMap = BindingManager.getAllExcelHtml(this);
		for(Map.Entry<String, String> entry: excelHtmlMap.entrySet()) {
			ListItem4 listItem = new ListItem4();
			listItem.setFileName(entry.getKey());
			documentList.add(listItem);
		}
	}
	
	/**
	 * Keeps regular files whose names end in lowercase ".jpg"; the match is case-sensitive, so
	 * photo.JPG is skipped.
	 */
	private void initPictureListItem() {
		pictureList.clear();
		String path= getPictureRootPath() + "/";
		

		File file = new File(path);
		File[] fileArray = file.listFiles();
		// listFiles returns null when the path is not a readable directory, leaving pictureList
		// empty.
		if (fileArray == null) {
			return;
		}
		for (int i = 0; i < fileArray.length; i++) {
			File f = fileArray[i];
			if (f.isDirectory()) {
				continue;
			}
			if (f.getName().endsWith(".jpg")) {
				pictureList.add(f.getName());
			}
		}
	}
	
	/**
	 * Binds the views and installs every button listener; the listeners read type and isEdit when
	 * clicked, so one set serves both tabs.
	 */
	@SuppressLint("NewApi")
	private void init() {
		isEdit = false;
		myHandler = new MyHandler(FileListActivity.this);
		top_title = (TextView) findViewById(R.id.top_title);
		btn_back = (RelativeLayout) findViewById(R.id.btn_back);
		file_edit = (RelativeLayout) findViewById(R.id.file_edit);
		document = (RelativeLayout) findViewById(R.id.document);
		picture = (RelativeLayout) findViewById(R.id.picture);
		delete = (RelativeLayout) findViewById(R.id.file_delete);
		share = (RelativeLayout) findViewById(R.id.file_share);
		preview = (RelativeLayout) findViewById(R.id.file_preview);
		bottom = (RelativeLayout) findViewById(R.id.bottom_layout);
		listView = (ListView) findViewById(R.id.listView);
		edit = (TextView) findViewById(R.id.edit);

		mPhotoWall = (GridView) findViewById(R.id.picture_grid);
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		file_edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The edit button's own label tells the mode: showing the cancel text means edit
				// mode is on, so this branch leaves it.
				if (getResources().getText(R.string.file_cancel)
						.equals(edit.getText())) {
					selectNum = 0;
					edit.setText(getResources().getText(R.string.favortite_edit));
					top_title.setText(getResources().getText(R.string.file));
					isEdit = false;
					bottom.setVisibility(View.GONE);
					deleteList.clear();
					if("document".equals(type)) {
						// Document rows are rebuilt so their check images return to the unselected
						// look, while picture cells are reset in place.
						documentMap.clear();
						initDocumentListItem();
						initDocumentAdapter();
					} else if("picture".equals(type)) {
						adapter.clearSelectionMap();
						// getChildCount covers only the cells currently created by the grid,
						// usually those on screen.
						for (int i = 0; i < mPhotoWall.getChildCount(); i++) {
							View itemView = mPhotoWall.getChildAt(i);
							ImageView checkMark = (ImageView) itemView.findViewById(R.id.photo_wall_item_img);
							checkMark.setVisibility(View.GONE);
							checkMark.setBackgroundDrawable(getResources().getDrawable(R.drawable.checkbox_normal));
							ImageView imagePhoto = (ImageView) itemView.findViewById(R.id.photo_wall_item_photo);
							imagePhoto.setColorFilter(null);
						}
					} 
				} else {
					edit.setText(getResources().getText(R.string.file_cancel));
					top_title.setText("已选0个");
					isEdit = true;
					bottom.setVisibility(View.VISIBLE);
					// Preview and share appear only in picture mode.
					if("document".equals(type)) {
						preview.setVisibility(View.GONE);
						share.setVisibility(View.GONE);
					} else if ("picture".equals(type)) {
						preview.setVisibility(View.VISIBLE);
						share.setVisibility(View.VISIBLE);
					}
					// Runs in either mode; before the picture tab is first opened the grid has no
					// adapter and no children, so the loop does nothing.
					for (int i = 0; i < mPhotoWall.getChildCount(); i++) {
						View itemView = mPhotoWall.getChildAt(i);
						ImageView checkMark = (ImageView) itemView.findViewById(R.id.photo_wall_item_img);
						checkMark.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		document.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the active tab does nothing; a real switch clears deleteList and
				// rebuilds the document adapter, which replaces documentMap.
				if (!"document".equals(type)) {
					type = "document";
					deleteList.clear();

					mPhotoWall.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					preview.setVisibility(View.GONE);
					share.setVisibility(View.GONE);

					initDocumentListItem();
					initDocumentAdapter();

					// Counts "true" values in documentMap by probing keys "0" up to its size minus
					// one.
					if(isEdit) {
						int num = 0;
						for(int i=0;i<documentMap.size();i++) {
							if(documentMap.get(i+"").equals("true")) {
								num ++;
							}
						}
						top_title.setText("已选" + num + "个");
					}
					
					document.setBackground(getResources().getDrawable(R.drawable.left_after));
					picture.setBackground(getResources().getDrawable(R.drawable.right_pre));
				}
			}
		});
		picture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!"picture".equals(type)) {
					type = "picture";
					deleteList.clear();
					mPhotoWall.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					preview.setVisibility(View.VISIBLE);
					share.setVisibility(View.VISIBLE);
					
					initPictureListItem();
					initPictureAdapter();
					// Reread because initPictureAdapter just made a new adapter and selection map.
					pictureMap = adapter.getSelectionMap();

					
					if(isEdit) {
						int num = 0;
						for(int i=0;i<pictureMap.size();i++) {
							if(pictureMap.get(i)){
								num ++;
							}
						}
						top_title.setText("已选" + num + "个");
						// Posting defers this until after the click returns, giving the grid a
						// chance to create cells from the new adapter before their check marks are
						// shown.
						myHandler.post(new Runnable() { 
							@Override
							public void run() {
								for (int i = 0; i < mPhotoWall.getChildCount(); i++) {
									View itemView = mPhotoWall.getChildAt(i);
									ImageView checkMark = (ImageView) itemView.findViewById(R.id.photo_wall_item_img);
									checkMark.setVisibility(View.VISIBLE);
								}
								}
							} );
					} 
					document.setBackground(getResources().getDrawable(R.drawable.left_pre));
					picture.setBackground(getResources().getDrawable(R.drawable.right_after));
				}
			}
		});

		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each selected title is joined to the Excel folder path; only files that exist
				// are deleted and have their BindingManager entry removed.
				if ("document".equals(type)) {
					selectNum = 0;
					for (int i = 0; i < deleteList.size(); i++) {
						String fileName = deleteList.get(i);
						File file = new File(getDocumentRootPath() + "/"
								+ fileName);
						if (file.exists()) {
							file.delete();
							BindingManager.deleteExcelHtml(FileListActivity.this, fileName);
						}
					}
					// The empty test follows the loop, so with nothing selected the loop does no
					// work and only the toast appears.
					if (deleteList.size() == 0) {
						ToastManager.getInstance().showToast(
								FileListActivity.this, "请选择要删除的文档", Toast.LENGTH_SHORT);
					} else {
						isEdit = false;
						// 删除后清空记录
						deleteList.clear();
						documentMap.clear();
						initDocumentListItem();
						initDocumentAdapter();
						bottom.setVisibility(View.GONE);
						edit.setText(getResources().getString(
								R.string.favortite_edit));
						top_title.setText("我的文件");
					}
				} else if ("picture".equals(type)) {
					selectNum = 0;
					// Selected files are found by position in pictureMap, so the tapped titles
					// already in deleteList play no part in choosing what to delete.
					pictureMap = adapter.getSelectionMap();
					for (int i = 0; i < pictureList.size(); i++) {
						if (pictureMap.get(i)) {
							String fileName = pictureList.get(i);
		    				deleteList.add(getPictureRootPath() + "/" + fileName);							
						}
					}
					if (deleteList.size() == 0) {
						ToastManager.getInstance().showToast(
								FileListActivity.this, "请选择要删除的图片", Toast.LENGTH_SHORT);
					} else {
						isEdit = false;
						// Files are deleted without an existence check; File.delete simply returns
						// false for a missing file.
						for (int i = 0; i < pictureList.size(); i++) {
							if (pictureMap.get(i)) {
								String fileName = pictureList.get(i);
								File file = new File(getPictureRootPath() + "/"
										+ fileName);
								file.delete();
							}
						}

						// 删除后清空记录
						deleteList.clear();
						pictureMap.clear();
						
						// Rereading the folder drops the deleted names, and the new adapter starts
						// with its own selection map.
						initPictureListItem();
						initPictureAdapter();

						bottom.setVisibility(View.GONE);
						edit.setText(getResources().getString(
								R.string.favortite_edit));
						top_title.setText("我的文件");
						
						// Posted so it runs after the grid rebuilds its cells; it hides check
						// marks and clears the selection tint.
						myHandler.post(new Runnable() { 
							@Override
							public void run() {
								for (int i = 0; i < mPhotoWall.getChildCount(); i++) {
									View itemView = mPhotoWall.getChildAt(i);
									ImageView checkMark = (ImageView) itemView.findViewById(R.id.photo_wall_item_img);
									checkMark.setVisibility(View.GONE);
									ImageView imagePhoto = (ImageView) itemView.findViewById(R.id.photo_wall_item_photo);
									imagePhoto.setColorFilter(null);
								}
								}});
					}
				}
			}
		});
		preview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Collects full paths of selected pictures in grid order; selecting cells 2 and 5
				// sends sum 2, position 1 and those two paths.
				pictureMap = adapter.getSelectionMap();
				List<String> list = new ArrayList<String>();
				for (int i = 0; i < pictureList.size(); i++) {
					if (pictureMap.get(i)) {
						String fileName = pictureList.get(i);
						list.add(getPictureRootPath() + "/" + fileName);
					}
				}
					if (list.size() == 0) {
						ToastManager.getInstance().showToast(
								FileListActivity.this, "请选择要预览的图片", Toast.LENGTH_SHORT);
					} else {

					Intent intent = new Intent(FileListActivity.this,FileActivity.class);
					intent.putExtra("type", type);
					intent.putExtra("sum", list.size());
					intent.putExtra("position", 1);
					// list was created as an ArrayList just above, so the cast holds.
					intent.putStringArrayListExtra("fileNameList",
							(ArrayList<String>) list);
					startActivity(intent);
				}
			}
		});
		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				List<String> list = new ArrayList<String>();
				String content = "哈哈---超方便的分享！！！来自kim";
				if ("document".equals(type)) {
					for(int i=0;i<documentList.size();i++) {
						// Each document row index is looked up in documentMap as a string key to
						// decide whether its file path is shared.
						if(documentMap.get(""+i).equals("true")){
							ListItem4 listItem4 = documentList.get(i);
							String fileName = listItem4.getFileName();
							list.add(getDocumentRootPath() + "/" + fileName);
						}
					}
				} else if ("picture".equals(type)) {
					pictureMap = adapter.getSelectionMap();
					for (int i = 0; i < pictureList.size(); i++) {
						if (pictureMap.get(i)) {
							String fileName = pictureList.get(i);
							list.add(getPictureRootPath() + "/" + fileName);
						}
					}
				}
				
				// Both empty cases are tested first by type; only a non-empty list reaches
				// AndroidShare.
				if (list.size() == 0 && "document".equals(type)) {
					ToastManager.getInstance().showToast(FileListActivity.this,
							"请选择要分享的文档", Toast.LENGTH_SHORT);
				} else if (list.size() == 0 && "picture".equals(type)) {
					ToastManager.getInstance().showToast(FileListActivity.this,
							"请选择要分享的图片", Toast.LENGTH_SHORT);
				} else if (list.size() > 0) {
					// AndroidShare receives the fixed message, the full file paths and the current
					// type.
					AndroidShare androidShare = new AndroidShare(FileListActivity.this, content, list, type);
					androidShare.show();
				}
			}
		});
	}
	
	/**
	 * excel/html目录，文件夹不存在手动创建之
	 */
	private String getDocumentRootPath() {
		File storageDir = Environment.getExternalStorageDirectory();
		File rootFile = new File(storageDir.getPath() + "/sjszdownload/" + "Excel");
		// The path string is returned whether or not mkdirs succeeded.
		if (!rootFile.exists()) {
			rootFile.mkdirs();
		}
		// Same path as rootFile; with external storage at /storage/emulated/0 this gives
		// /storage/emulated/0/sjszdownload/Excel.
		StringBuilder builder = new StringBuilder();
		builder.append(storageDir.getPath()).append("/sjszdownload/").append("Excel");
		return builder.toString();
	}
	
	/**
	 * Picture目录，文件夹不存在手动创建之
	 */
	private String getPictureRootPath() {
		File storageDir = Environment.getExternalStorageDirectory();
		File rootFile = new File(storageDir.getPath() + "/sjszdownload/" + "Picture");
		// Same pattern as the document folder, under sjszdownload/Picture.
		if (!rootFile.exists()) {
			rootFile.mkdirs();
		}
		StringBuilder builder = new StringBuilder();
		builder.append(storageDir.getPath()).append("/sjszdownload/").append("Picture");
		return builder.toString();
	}
	

	/**
	 * Created in init on the main thread, so posted Runnables run on the UI thread; it holds the
	 * activity only weakly and is used only for post, its handleMessage adding nothing.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<FileListActivity> mActivty;

		private MyHandler(FileListActivity activity) {
			mActivty = new WeakReference<FileListActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	}
	
}
