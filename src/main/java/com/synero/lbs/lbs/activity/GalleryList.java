/*
 * Shows one of several server-fed lists, chosen by the integer Type extra, a page at a time, and
 * adds a page when the user scrolls to its end. onCreate sets the title, the paging values and the
 * footer, then switchList fetches a page on a worker thread. The UI thread then builds the
 * adapter, appends to it, or marks the list complete. The scroll callbacks share lastItem,
 * isLoading and isAll to decide when the next page is requested, and loop counts the pages already
 * shown. Tapping a row opens a screen that depends on the type.
 */
package com.synero.lbs.lbs.activity;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synero.lbs.Constants;
import com.synero.lbs.R;
import com.synero.lbs.lbs.adapter.UiListAdapter;
import com.synero.lbs.lbs.common.NewsBean;
import com.synero.lbs.lbs.common.XmlUtils;

import java.util.List;

public class GalleryList extends ListActivity implements AbsListView.OnScrollListener {
    /**
     * List kind from the Type extra. It picks the title, the URL and parser, the adapter's
     * rendering and what a tap opens; values 1-4 and 10-12 are handled.
     */
    private int type;
	
	private UiListAdapter uiListAdapter;
	
    /**
     * Adapter index of the last visible row, updated on every scroll. The footer row's index
     * equals the adapter count, so equality means the footer is on screen.
     */
    int lastItem = 0;  
    
    ProgressBar progressBar;
    
    int mProgressStatus = 0; 
    
    // 当前取到的列表数据
    List<NewsBean> msgList = null;
    
    /**
     * Outer footer layout. ChangeFooterView expects its first child to be a layout holding the
     * progress bar and then the text view.
     */
    private LinearLayout mFooterView; 
    
    /**
     * Set once the end of the data is known. Nothing clears it, so it stops further fetches.
     */
    private boolean isAll;
    
    // 正在取数据
    private boolean isLoading;
    
    /**
     * step is the page size and loop is the number of pages already shown, so step*loop is the
     * offset of the next page.
     */
    int step,loop;
    
    /**
     * Sent as id for the friend list (3) and the message list (10).
     */
    private String userId;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_list);
		
        Bundle bundle = this.getIntent().getExtras();
        
        // The launching intent must carry extras, because the bundle is used without a null check.
        type = bundle.getInt("Type");
        
        userId = bundle.getString("UserId");
        switch(type){
        case 1:
        	setTitle("餐饮信息");
        	break;
        case 2:
        	setTitle("房屋信息");
        	break;
        case 3:
        	setTitle("好友列表");
        	break;
        case 4:
        	setTitle("娱乐信息");
        	break;
        case 10:
        	setTitle("留言信息");
        	break;
        case 11:
        	setTitle("签到信息");
        	break;
        case 12:
        	setTitle("糗事信息");
        	break;
        }
        
		init();
		
		setListener();
		
		// The footer is added here, before loadList sets any adapter; older platform versions
		// accept footers only before setListAdapter.
		setContents();

		switchList();
		
	}
    
    private void init(){
    	step = Constants.ListExpandStep;
    	loop = 0;
    }
    
    private void setContents(){
    	CreateFooterView();
    }
    
    private void setListener(){
    	getListView().setOnScrollListener(this);
    }

	// The page is fetched on a worker thread and shown on the UI thread.
	private void switchList(){
		// Set before the thread starts so a scroll during the fetch cannot start a second one. It
		// is cleared on the UI thread when the result arrives.
		isLoading = true;
		new Thread(new Runnable() { public void run() {
		switch(type){
        case 1:
        	// 餐饮信息列表
    		StringBuffer fType1 = new StringBuffer(Constants.CateringMsgUrl);
    		fType1.append("&lng=");
    		fType1.append(Constants.Longitude);
    		fType1.append("&lat=");
    		fType1.append(Constants.Latitude);
    		fType1.append("&pi=");
    		// Offset of the next page. With step 10 and two pages shown (loop 2), the URL gets
    		// pi=20&ps=10; every case below pages the same way.
    		fType1.append(step*loop);
    		fType1.append("&ps=");
    		fType1.append(step);
        	msgList = XmlUtils.parseCateringMsg(fType1.toString());
        	break;
        case 2:
        	// 房屋信息
    		StringBuffer fType2 = new StringBuffer(Constants.EstateMsgUrl);
    		fType2.append("&lng=");
    		fType2.append(Constants.Longitude);
    		fType2.append("&lat=");
    		fType2.append(Constants.Latitude);
    		fType2.append("&pi=");
    		fType2.append(step*loop);
    		fType2.append("&ps=");
    		fType2.append(step);
        	msgList = XmlUtils.parseEstateMsg(fType2.toString());
        	break;
        case 3:
        	// 好友列表
    		StringBuffer fType3 = new StringBuffer(Constants.FavoriteUrl);
    		fType3.append("&id=");
    		fType3.append(userId);
    		fType3.append("&pi=");
    		fType3.append(step*loop);
    		fType3.append("&ps=");
    		fType3.append(step);
        	msgList = XmlUtils.parseFavoriteMsg(fType3.toString());
        	break;
        case 4:
        	// 娱乐信息
    		StringBuffer fType4 = new StringBuffer(Constants.AmusementMsgUrl);
    		fType4.append("&lng=");
    		fType4.append(Constants.Longitude);
    		fType4.append("&lat=");
    		fType4.append(Constants.Latitude);
    		fType4.append("&pi=");
    		fType4.append(step*loop);
    		fType4.append("&ps=");
    		fType4.append(step);
        	msgList = XmlUtils.parseAmusementMsg(fType4.toString());
        	break;
        case 10:
        	// 留言信息
    		StringBuffer fType10 = new StringBuffer(Constants.MessageUrl);
    		fType10.append("&id=");
    		fType10.append(userId);
    		fType10.append("&pi=");
    		fType10.append(step*loop);
    		fType10.append("&ps=");
    		fType10.append(step);
    		msgList = XmlUtils.parseMessageMsg(fType10.toString());
        	break;
        case 11:
        	// 签到信息
    		StringBuffer fType11 = new StringBuffer(Constants.SignMsgUrl);
    		fType11.append("&pi=");
    		fType11.append(step*loop);
    		fType11.append("&ps=");
    		fType11.append(step);
    		msgList = XmlUtils.parseSignMsg(fType11.toString());
        	break;
        case 12:
        	// 糗事信息
    		StringBuffer fType12 = new StringBuffer(Constants.StoryMsgUrl);
    		fType12.append("&pi=");
    		fType12.append(step*loop);
    		fType12.append("&ps=");
    		fType12.append(step);
    		msgList = XmlUtils.parseStoryMsg(fType12.toString());
        	break;
        }
		// Adapter changes and dialogs must run on the UI thread, so the result is handled there.
		runOnUiThread(new Runnable() { public void run() {
		isLoading = false;
		// 已关闭的列表不再显示
		if(isFinishing())
			return;
		// An empty page after the first one marks the list complete; a failed one (null) changes
		// nothing, so the next scroll asks for it again.
		if(msgList==null||msgList.size()==0){
    		// When the first page has no rows, including a failed first fetch, the user is told
    		// there are no records and the screen closes on OK.
    		if(loop==0)
    			// 无任何记录，提示消息
    			new AlertDialog.Builder(GalleryList.this).setTitle("提示").setMessage("无任何记录！")
	            .setPositiveButton("确定", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int whichButton) {
			            finish();
					}
				})
				.show();
    		else if(msgList!=null){
    			isAll = true;
    			ChangeFooterView();
    		}
			
    	}else{
    		// 加载列表
    		if(loop==0)
    			loadList(msgList);
    		else
    			uiListAdapter.appendList(msgList);
    		// 下次取数据从哪开始
    		loop++;
    		// loop has already been advanced, so ChangeFooterView compares the rows expected so
    		// far with the rows held.
    		ChangeFooterView();
    		uiListAdapter.notifyDataSetChanged();
    	}
		}});
		}}).start();
	}
	
	/**
	 * 加载列表
	 * @param messages
	 */
	private void loadList(List<NewsBean> messages) {			    
	    // A new adapter is made only for the first page; later pages are appended to it.
	    uiListAdapter = new UiListAdapter(GalleryList.this, type, messages);
	    setListAdapter(uiListAdapter);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		
		NewsBean aNewsBean; 
		try{
			// A tap on the footer gives a position equal to the row count, so get throws and the
			// tap is ignored.
			aNewsBean = uiListAdapter.getMessages().get(position);
		}catch (Exception e){
			return;
		}
		
		if(type>=10){
			// 留言模块各项
			switch(type-10){
				case 0:
		    		// 留言信息详细
					Intent intent = new Intent();
					intent.setClass(this, MessageDetail.class);
					intent.putExtra("MsgBean", aNewsBean);
					startActivity(intent);
					break;
    			case 2:
		    		// 糗事信息：打开发布者详细
    				// 自己发布的不打开
    				if(!Constants.LoginId.equals(aNewsBean.getUserID())){
	    				intent = new Intent();
						intent.setClass(this, PersonDetail.class);
						intent.putExtra("UserId", aNewsBean.getUserID());
						startActivity(intent);
    				}
					break;
				
			}
		}else if(type!=3){
			// 非好友列表
    		Intent intent = new Intent(GalleryList.this,BusinessTab.class);
    		// BusinessTab gets the selection through these static Constants fields, not intent
    		// extras, so they must be set before startActivity.
    		Constants.BusinessId = aNewsBean.getId();
    		Constants.BusinessType = type;
    		Constants.SignDistance = aNewsBean.getDistanceCal();				
        	startActivity(intent);
		}else{
			// 好友列表
    		Intent intent = new Intent(GalleryList.this, PersonDetail.class);
    		intent.putExtra("UserId", aNewsBean.getUserID());
            startActivity(intent);
		}
	
	}

    /**
     * 滚动处理事件
     */
    public void onScroll(AbsListView view, int firstVisibleItem,  
                         int visibleItemCount, int totalItemCount) {  
        // Example: rows 3 to 10 on screen give 3 + 8 - 1 = 10. With ten data rows the footer sits
        // at index 10, which matches getCount().
        lastItem = firstVisibleItem + visibleItemCount -1;
        System.out.println("lastItem:" + lastItem);
    }  
      
    /**
     *  滚动处理事件 ，当lastItem==getCount()是加载
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {  
        // Fetches the next page only once scrolling stops with the footer showing, while no page is
        // being fetched, and only until isAll is set.
        if(!isLoading && lastItem == uiListAdapter.getCount()  && scrollState == SCROLL_STATE_IDLE  
                && !isAll) {  
        	// switchList reads loop, so it requests the page after those already shown.
        	switchList();
        }  
    }
    
    /**
     * Builds the footer, a centred row of a spinning progress bar and a text, and wraps it in an
     * outer layout that is attached to the list.
     */
    private void CreateFooterView() {
        //把布局设置为，进度条，简介水平
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        //初始化进度条，并加入布局
        progressBar = new ProgressBar(this);  
        progressBar.setPadding(0, 0, 15, 0);  
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);  
        layout.addView(progressBar,layoutParams);
        //初始化简介，并加入布局
        TextView textView = new TextView(this);
        textView.setText("加载中...");
        textView.setGravity(Gravity.CENTER_VERTICAL);  
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);  
        layout.addView(textView,params2); 
        layout.setGravity(Gravity.CENTER);
        //把布局加入一个总布局中
        LinearLayout totalLayout = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);  
        totalLayout.addView(layout,layoutParams1);  
        //设置总布局的对齐方式为居中
        totalLayout.setGravity(Gravity.CENTER);
        //将上面的总布局加入ListView的底部  
        getListView().addFooterView(totalLayout);  
        
        mFooterView = totalLayout;
    }

    
    public void ChangeFooterView(){
    	// Child positions follow the order in which CreateFooterView adds the views: the inner
    	// layout first, then the bar at 0 and the text at 1.
    	LinearLayout ll = (LinearLayout)mFooterView.getChildAt(0);
    	ProgressBar pb = (ProgressBar)ll.getChildAt(0);
    	TextView tx = (TextView)ll.getChildAt(1);

    	// 是否已全部加载
		if(loop * step > uiListAdapter.getCount()){
			isAll = true;
		}
		
        if(isAll){
        	pb.setVisibility(View.GONE);
        	tx.setGravity(Gravity.LEFT); 
        	tx.setText("共有" + uiListAdapter.getCount() + "项");
        }else{
            pb.setVisibility(View.VISIBLE);
            tx.setText("加载中...");
        }
    }
}
