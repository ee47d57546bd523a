/*
 * Runs the home screen of an auction app: a sliding side menu, a rotating banner, and two
 * horizontal grids of auction entries, with data loaded on background tasks and alerts polled on a
 * timer. onCreate wires the views, then starts DownLoadFile (grid data, with a file-cache fallback
 * when offline), LoadAdsTask (banner pictures, cached per day), an optional CheckUpdateTask, and a
 * single-thread scheduler that runs PullTask every 60 seconds. Worker threads never touch views;
 * they post to handler with codes 1 to 4, and the main thread shows notifications, ends the pull
 * refresh, or installs a downloaded package. listRecommend and listAnnounce are shared by the
 * loading task, onStart's attention sync and the grid adapters.
 */
package alrania.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import chevip.main.R;

import cn.eoe.app.slidingmenu.SlidingMenu;
import cn.eoe.app.utils.DateUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.oschina.app.AppContext;
import net.oschina.app.common.FileUtils;
import net.oschina.app.common.UIHelper;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import alrania.Interface.AutomobileTradingInterface;
import alrania.adpter.GridAdapter;
import alrania.adpter.RollImageAdapter;
import alrania.bean.NotifyAttentionBean;
import alrania.main.base.BaseSlidingFragmentActivity;
import alrania.widget.CircleFlowIndicator;
import alrania.widget.NLPullRefreshView;
import alrania.widget.NLPullRefreshView.RefreshListener;
import alrania.widget.ViewFlow;

import fensato.com.Utility.GetNetWorkImage;
import fensato.com.Utility.UtilityClass;
import fensato.com.pase.AutomobileTradingParseSax;
import fensato.com.pase.JSONUtils;

/**
 * Serves as the click listener for every view wired in initControl and as the pull-to-refresh
 * listener; clicks are dispatched on the view id.
 */
public class MainActivity extends BaseSlidingFragmentActivity implements
		OnClickListener,RefreshListener {
	private SlidingMenu sm;
	private ListView lvTitle;
	private ImageView imgMore;
	private List<NavigationModel> navs;
	private LinearLayout llGoHome,mlinear_listview;
	private SimpleAdapter lvAdapter;// 侧边栏列表适配器
	private final String LIST_TEXT = "text";
	private final String LIST_IMAGEVIEW = "img";
	/**
	 * Index of the side-menu row whose rendered view is stored as the ListView tag on first draw;
	 * it stays 0 here.
	 */
	private int mTag = 0;
	private View title;
	private InputMethodManager imm;
	private TextView imgLogin;
	private TextView tvUsername;
	/**
	 * Set to the tag of the last tapped side-menu entry.
	 */
	private String current_page;

	private List<Map<String, Object>> menulist;
	
	private ViewFlow mViewFlow;
	private ArrayList<String> urls;
	/**
	 * Raw recommendation text, from the network or the cache file, that DownLoadFile parses into
	 * the two grid lists.
	 */
	String resultRecommend="";
	String resultAnnounce="";
	private RollImageAdapter mBannerImageAdapter;
	private View mRecommendHeader;
	GetNetWorkImage gi=new GetNetWorkImage();
	View[] tmpdots = null;
	/**
	 * Starts false, so the first check that finds no update stays silent and only flips this to
	 * true; a later no-update result shows the "no new version" message.
	 */
	boolean needToAlertNoVersionUpdate=false;
	/**
	 * Banner rows from JSON, each with picpath and url keys; written by LoadAdsTask on a worker
	 * thread and read by initData on the main thread.
	 */
	List<HashMap<String,String>> ads;
	/**
	 * Entries whose TTYPE is "1"; listAnnounce holds all the others. DownLoadFile replaces both
	 * lists with new objects, so a grid adapter built earlier keeps the list it was given.
	 */
	List<Map<String,Object>> listRecommend = new ArrayList<Map<String,Object>>();
	List<Map<String,Object>> listAnnounce = new ArrayList<Map<String,Object>>();
	
	private GridAdapter announceAdapter;
	private GridAdapter recommendAdapter;
	private Context mContext;
	
	private NLPullRefreshView mRefreshableView;

	
	/**
	 * Order matters: initControl must find lvTitle before initMenuListView binds it, and
	 * initMenuData must fill menulist before the adapter wraps it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		System.out.println("MainActivity create");
		super.onCreate(savedInstanceState);
		mContext = this;
		initSlidingMenu();	
		setContentView(R.layout.above_slidingmenu);
		initControl();		
		initMenuData();// 侧边栏数据初始化
		initMenuListView();// 侧边栏列表ListView初始化
		initgoHome();//左上角首页功能初始化
		initNav();//顶部菜单信息初始化		
		//data will be loaded slowly from the web. so need new thread do it
		DownLoadFile download=new DownLoadFile(MainActivity.this);
		download.execute();
		// Banner loading runs independently of the grid load, so either one can finish first.
		LoadAdsTask loadAds=new LoadAdsTask(MainActivity.this);
		loadAds.execute();
		AppContext appContext = (AppContext) getApplicationContext();
		// The version check runs only when the app-level setting allows it.
		if (appContext.isCheckUp())
		{
			CheckUpdateTask checkupdatetask=new CheckUpdateTask(MainActivity.this);
			checkupdatetask.execute();
		}
		
		// The first poll runs 73 seconds after start, then every 60 seconds on a thread that is
		// not the UI thread, so PullTask only spawns workers and reports through handler.
		scheduledExecutor = Executors.newSingleThreadScheduledExecutor();  
		scheduledExecutor.scheduleAtFixedRate(new PullTask(), 73, 60, TimeUnit.SECONDS);

	}
	
	/**
	 * Created on the main thread during construction, so handleMessage runs on the UI thread.
	 * Codes: 1 = update download finished (close spinner, install), 2 = obj is alert text, 3 = end
	 * the pull-refresh animation, 4 = update download failed.
	 */
	private Handler handler = new Handler()
	{             
	     public void handleMessage(Message msg) 
	     {
	           if(msg.what==1) {
	            	pd.cancel();
	            	update();
	            }else if (msg.what==2) {
	            	String str=msg.obj.toString();
	            	// Empty alert text is dropped, so no blank notification is posted.
	            	if (str.length()>0)
	            		sendNotification(str);
	            } else if (msg.what==3) {
	            	mRefreshableView.finishRefresh();
	            } else if (msg.what==4) {
	            	pd.cancel();
	            	Toast.makeText(mContext, "更新包下载失败", Toast.LENGTH_SHORT).show();
	            }
	        } 
	}; 
	
 	private ScheduledExecutorService scheduledExecutor;  
  	/**
  	 * Created only when the user accepts an update, which is the only path that later sends codes
  	 * 1 and 4.
  	 */
  	ProgressDialog pd;
  	
	/*		
	 * 定时任务
	 */  
	public class PullTask implements Runnable {  
		  
	   /**
	    * Each tick first checks the user's message opt-in. Server messages are then fetched for
	    * everyone, and the attention countdown runs only for a logged-in user who follows at least
	    * one auction. Each job runs on its own thread.
	    */
	   public void run() {
		   AppContext appContext = (AppContext) mContext.getApplicationContext();
		   if (appContext.isAcceptMsg())
		   {
			   new Thread(new CheckMsgTask()).start();
			   String userid = appContext.getUserid();
			   if (userid != null && userid.length() > 0
						&& appContext.favorite.size() > 0) {
			   		new Thread(new CheckNotificationTask()).start();
			   }
		   }
	   }  
	}


	public class CheckMsgTask implements Runnable {  
		  
	   public void run() {   
		   try
		   {
	    	   // The reply is parsed as a JSON list of maps. Each row's "msg" value becomes one
	    	   // code-2 message, so every row yields at most one notification after
	    	   // sendNotification's duplicate check.
	    	   String ret=UtilityClass.getResultForHttpGet("http://www.autoauction.example/data.json?func=getmsg", 1);
	    	   List<HashMap<String, String>> messages = (List<HashMap<String, String>>) JSONUtils
						.deserializeObject(ret, List.class);
	    	   if (messages != null && messages.size() > 0) {
	    		   for (HashMap<String,String> row:messages)
	    		   {
		    			Message message = new Message();
		    			message.what=2;
		    			message.obj=row.get("msg");
		    			handler.sendMessage(message);
	    		   }
	    	   }
			} catch (Exception e) {
			}    	    
	   }  
	}
	
	/**
	 * Licence strings already notified. sendNotification uses them to skip repeats and to find
	 * older notifications to cancel.
	 */
	List<String>notified=new ArrayList<String>();
	/**
	 * Counts down each followed auction's btype and etype by 60 per run, which matches the
	 * 60-second schedule. The alert fires on the run where a counter drops below 3600. Example:
	 * btype 3630 becomes 3570, so the car number joins the start list once; next run 3570 is below
	 * 3600 and is skipped.
	 */
	public class CheckNotificationTask implements Runnable {  
		  
		   public void run() {   
			   try
			   {
				   AppContext appContext = (AppContext) mContext.getApplicationContext();
				   String nstr="";
				   String subnstrb="";
				   String subnstre="";
				   List<Integer>needtoremoved=new ArrayList<Integer>();
				   Set<Entry<Integer, NotifyAttentionBean>> entries = appContext.favorite.entrySet();  
				   
				    Iterator<Entry<Integer, NotifyAttentionBean>> iterator = entries.iterator();  
				   
				    while (iterator.hasNext()) {  
				           
				       Entry<Integer, NotifyAttentionBean> entry = iterator.next();  
				       
				       int key=entry.getKey();
				       NotifyAttentionBean attention = entry.getValue();
					   // Counters already below 3600 are left alone, so each threshold produces
					   // one alert only.
					   if (attention.btype>=3600)
					   {
						   attention.btype -= 60;
						   if (attention.btype<3600)
						   {
							   subnstrb+=attention.carnumber+" ";
						   }
					   }
					   if (attention.etype>=3600)
					   {
						   attention.etype -= 60;
						   if (attention.etype<3600)
						   {
							   subnstre = subnstre+attention.carnumber+" ";
							   // Only end-crossing entries are removed. Removal is deferred until
							   // after the loop because removing from the map while walking its
							   // entrySet would break the iteration.
							   needtoremoved.add(key);
						   }
					   }
				   
				    }
				   // Start and end notices are joined into one text, so a single notification
				   // covers every car that crossed a threshold this run.
				   if (subnstrb.length()>0)
				   {
					   nstr+="离"+subnstrb+"竞拍开始还有一个小时！";
				   }
				   if (subnstre.length()>0)
				   {
					   nstr+="离"+subnstre+"竞拍结束还有一个小时！";
				   }
				   for (Integer it:needtoremoved)
				   {
					   appContext.favorite.remove(it);
				   }
				   if (nstr.length()>0)
				   {
		    			Message message = new Message();
		    			message.what=2;
		    			message.obj=nstr;
		    			handler.sendMessage(message);
				   }
				} catch (Exception e) {
				}    	    
		   }  
		}
	
	/**
	 * Asks the server for its version in the background, then compares it with the installed one;
	 * 1 means a newer build exists and -1 covers both "none" and failure.
	 */
	private class CheckUpdateTask extends AsyncTask<String, Integer, Integer> {

        private Context mContext;

        public CheckUpdateTask(Context context) {
            mContext = context;
        }

        @Override
        protected Integer doInBackground(String... params) {
        	System.out.println("CHECKUPDATESTART.......................");
        	if (UtilityClass.getServerVer())
        	{
        		if (UtilityClass.updateVersion(mContext))
        			return 1;
        		else
        			return -1;
        		
        	}
        	else
        		return -1;
        }

        @Override
        protected void onPreExecute() {

        }

        /**
         * result： 1:有新版本；-1:无新版本或检查失败
         */
        @Override
        protected void onPostExecute(Integer result) {
        	// onPostExecute runs on the main thread, so the update dialog can be shown directly.
        	if (result==1)
        		doNewVersionUpdate();
        	else
        	{
        		if (needToAlertNoVersionUpdate)
        		{
        			UtilityClass.notNewVersionUpdate(mContext);
        		}
        		else
        		{
        			needToAlertNoVersionUpdate=true;
        		}
        	}
        	
			System.out.println("CHECKUPDATEEND.......................");

        }
    }
	
	 /**
	  * Sets up the side panel that showMenu, toggle and showContent open and close;
	  * TOUCHMODE_MARGIN limits swipe-to-open to the screen edge.
	  */
	 private void initSlidingMenu() {
	        /** 设置左边View */
	        setBehindContentView(R.layout.behind_slidingmenu);
	        /** 获得SlidingMenu对象 */
	        sm = getSlidingMenu();
	        sm.setShadowWidthRes(R.dimen.shadow_width);
	        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
	        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
	        sm.setShadowDrawable(R.drawable.slidingmenu_shadow);
	        sm.setShadowWidth(20);
	    }

	    /**
	     * Re-syncs each grid item's ATTENTION flag with appContext.favorite, since following
	     * changes elsewhere while this screen is stopped. Example: AUCTIONID "15" with ATTENTION
	     * "0" and key 15 in favorite becomes "1". Adapters are redrawn only when some flag
	     * changed, and only for logged-in users.
	     */
	    @Override
	    protected void onStart() {
	        super.onStart();
			System.out.println("MainActivity onstart");
	        AppContext appContext = (AppContext) getApplicationContext();
		    String userid = appContext.getUserid();
		    if (userid != null && userid.length() > 0)
		    {
		    	boolean rneedtorefresh=false;
		    	for (Map<String,Object> item:listRecommend)
		    	{
		    		// AUCTIONID is stored as text, so it is parsed to an Integer to match the
		    		// favorite keys.
		    		if (appContext.favorite.containsKey(Integer.parseInt(item.get("AUCTIONID").toString())))
		    		{
		    			if ("0".equals(item.get("ATTENTION").toString()))
		    			{
		    				item.put("ATTENTION", "1");
		    				rneedtorefresh = true;
		    			}
		    		}
		    		else
		    		{
		    			if ("1".equals(item.get("ATTENTION").toString()))
		    			{
		    				item.put("ATTENTION", "0");
		    				rneedtorefresh = true;
		    			}
		    		}
		    	}
		    	
		    	
		    	boolean aneedtorefresh=false;
		    	for (Map<String,Object> item:listAnnounce)
		    	{
		    		if (appContext.favorite.containsKey(Integer.parseInt(item.get("AUCTIONID").toString())))
		    		{
		    			if ("0".equals(item.get("ATTENTION").toString()))
		    			{
		    				item.put("ATTENTION", "1");
		    				aneedtorefresh = true;
		    			}
		    		}
		    		else
		    		{
		    			if ("1".equals(item.get("ATTENTION").toString()))
		    			{
		    				item.put("ATTENTION", "0");
		    				aneedtorefresh = true;
		    			}
		    		}
		    	}
		    	
		    	if (rneedtorefresh)
		    		recommendAdapter.notifyDataSetChanged();
		    	if (aneedtorefresh)
		    		announceAdapter.notifyDataSetChanged();
		    }
	    }
	    
	    /**
	     * Refreshes the greeting and the login/logout label every time the screen returns, because
	     * login state may have changed on another screen.
	     */
	    @Override
	    protected void onResume() {
	        super.onResume();
			System.out.println("MainActivity onresume");
		      AppContext appContext = (AppContext) getApplicationContext();
		      String userid = appContext.getUserid();
		      if (userid != null && userid.length() > 0)
		      {
		    	  tvUsername.setText("欢迎您,"+appContext.getBname());
		    	  imgLogin.setText("退出");
		      }
		      else
		      {
		    	  tvUsername.setText("欢迎您,游客");
		    	  imgLogin.setText("登录");
		      }
	    }

	    /**
	     * shutdown stops future PullTask runs; threads already started are not interrupted.
	     */
	    @Override
	    protected void onDestroy() {
	        super.onDestroy();
	        scheduledExecutor.shutdown();  
	        super.onDetachedFromWindow();
	    }
	// 控件初始化
	private void initControl() {
		imm = (InputMethodManager) getApplicationContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imgMore = (ImageView) findViewById(R.id.imageview_above_more);
		imgMore.setOnClickListener(this);
		lvTitle = (ListView) findViewById(R.id.behind_list_show);
		llGoHome = (LinearLayout) findViewById(R.id.Linear_above_toHome);
		imgLogin = (TextView) findViewById(R.id.login_login);
		tvUsername = (TextView) findViewById(R.id.tvUsername);
		imgLogin.setOnClickListener(this);
		title = findViewById(R.id.main_title);
		mlinear_listview = (LinearLayout) findViewById(R.id.main_linear_listview);
		View main_action_auction=findViewById(R.id.main_action_auction);
		main_action_auction.setOnClickListener(this);
		View main_footbar_question=findViewById(R.id.main_footbar_question);
		main_footbar_question.setOnClickListener(this);
		View main_footbar_tweet=findViewById(R.id.main_footbar_tweet);
		main_footbar_tweet.setOnClickListener(this);
		View main_footbar_active=findViewById(R.id.main_footbar_active);
		main_footbar_active.setOnClickListener(this);
		
		View callbtn=findViewById(R.id.callbtn);
		callbtn.setOnClickListener(this);
		
		View llitembuy = findViewById(R.id.llitembuy);
		llitembuy.setOnClickListener(this);
		View llitemsell = findViewById(R.id.llitemsell);
		llitemsell.setOnClickListener(this);
		View llitemreplace = findViewById(R.id.llitemreplace);
		llitemreplace.setOnClickListener(this);
		View llitempinggu = findViewById(R.id.llitempinggu);
		llitempinggu.setOnClickListener(this);
		  
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		 
		gridView1 = (GridView) findViewById(R.id.gridView1);
		gridView2 = (GridView) findViewById(R.id.gridView2);
	

		rlyugao=(RelativeLayout) findViewById(R.id.rlyugao);
		rltuijian=(RelativeLayout) findViewById(R.id.rltuijian);
		
		llyugao=(LinearLayout) findViewById(R.id.llyugao);
		lltuijian=(LinearLayout) findViewById(R.id.lltuijian);
		
		// Both sections stay hidden until DownLoadFile finds entries for them, so an empty section
		// never shows its header.
		rlyugao.setVisibility(View.GONE);
		rltuijian.setVisibility(View.GONE);
		
		llyugao.setVisibility(View.GONE);
		lltuijian.setVisibility(View.GONE);
		
		mRefreshableView = (NLPullRefreshView) findViewById(R.id.refresh_root);
		mRefreshableView.setRefreshListener(this);
	}

	// 侧边栏ListView控件初始化
	private void initMenuListView() {
		lvAdapter = new SimpleAdapter(this, menulist,// 需要绑定的数据
				R.layout.behind_list_show,// 每一行的布局//动态数组中的数据源的键对应到定义布局的View中
				new String[] { LIST_TEXT, LIST_IMAGEVIEW }, new int[] {
						R.id.textview_behind_title, R.id.imageview_behind_icon }) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// 获得根容器
				View view = super.getView(position, convertView, parent);
				if (position == mTag) {
					// 设置一个初始背景
					lvTitle.setTag(view);
				}
				return view;
			}

		};
		lvTitle.setAdapter(lvAdapter);
		lvTitle.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes navs, which initNav fills in the same order as menulist, so
				// the two lists must stay aligned.
				NavigationModel navModel = navs.get(position);
				current_page = navModel.getTags();
				lvTitle.setTag(view);
				AppContext appContext = (AppContext) getApplicationContext();
				String userid = appContext.getUserid();
				// Positions 0 to 4 need a logged-in user and otherwise open the login dialog; 5
				// and 6 work for guests. Positions 1 to 3 share the Auction screen, told apart by
				// the auctiontype extra.
				switch (position) {
				case 0:
					if (userid != null && userid.length() > 0)
					{
						// Closes the side panel before leaving, so it is shut when the user comes
						// back.
						showContent();
						startActivity(new Intent(MainActivity.this, MyInfoActivity.class));
					}
					else
						UIHelper.showLoginDialog(MainActivity.this);
					break;
				case 1:
					if (userid != null && userid.length() > 0)
					{
						showContent();
						Intent intenta=new Intent(MainActivity.this, Auction.class);
						intenta.putExtra("auctiontype", "关注的车");
						startActivity(intenta);
					}
					else
						UIHelper.showLoginDialog(MainActivity.this);
					break;
				case 2:
					if (userid != null && userid.length() > 0)
					{
						showContent();
						Intent intenta=new Intent(MainActivity.this, Auction.class);
						intenta.putExtra("auctiontype", "买到的车");
						startActivity(intenta);
					}
					else
						UIHelper.showLoginDialog(MainActivity.this);
					break;
				case 3:
					if (userid != null && userid.length() > 0)
					{
						showContent();
						Intent intenta=new Intent(MainActivity.this, Auction.class);
						intenta.putExtra("auctiontype", "出价的车");
						startActivity(intenta);
					}
					else
						UIHelper.showLoginDialog(MainActivity.this);					
					break;
				case 4:
					if (userid != null && userid.length() > 0)
					{
						showContent();
						startActivity(new Intent(MainActivity.this, MessageDetail.class));
					}
					else
						UIHelper.showLoginDialog(MainActivity.this);
					break;	
				case 5:
					UIHelper.showShareDialog(MainActivity.this,"给大家分享一款由示例平台隆重推出的二手车拍卖应用，示例平台基于公正、高效、安全的模式，搭建全方位的开放式二手车拍卖营销平台，集竞价拍卖、竞标、车况查定、安全支付及手续代办于一体，向全国二手车经营机构和个人提供最具实效性的汽车拍卖服务。","http://www.autoauction.example/");
					break;
				case 6:
					// The settings screen opens with a slide-in transition; the other entries use
					// the default.
					startActivity(new Intent(MainActivity.this, Setting.class));
					MainActivity.this.overridePendingTransition(R.anim.push_left_in,	R.anim.push_left_out);
					break;
				}
			}

		});
	}
	/**
	 * Section containers for the two grids, hidden in initControl and shown by DownLoadFile when
	 * their list is non-empty.
	 */
	LinearLayout lltuijian;
	LinearLayout llyugao;
	RelativeLayout rltuijian;
	RelativeLayout rlyugao;
	// 侧边栏中的数据初始化
	private void initMenuData() {
		menulist = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(LIST_TEXT, getResources().getString(R.string.menuUser));
		map.put(LIST_IMAGEVIEW, R.drawable.user);
		menulist.add(map);
		map = new HashMap<String, Object>();
		map.put(LIST_TEXT, getResources().getString(R.string.menuAttention));
		map.put(LIST_IMAGEVIEW, R.drawable.heartb);
		menulist.add(map);
		map = new HashMap<String, Object>();
		map.put(LIST_TEXT, getResources().getString(R.string.menuNews));
		map.put(LIST_IMAGEVIEW, R.drawable.shop_cart);
		menulist.add(map);
		map = new HashMap<String, Object>();
		map.put(LIST_TEXT, getResources().getString(R.string.menuList));
		map.put(LIST_IMAGEVIEW, R.drawable.list_bullets);
		menulist.add(map);
		map = new HashMap<String, Object>();
		map.put(LIST_TEXT, getResources().getString(R.string.menuStudio));
		map.put(LIST_IMAGEVIEW, R.drawable.spechbubble_sq_line);
		menulist.add(map);
		map = new HashMap<String, Object>();
		map.put(LIST_TEXT, getResources().getString(R.string.menuWeibo));
		map.put(LIST_IMAGEVIEW, R.drawable.spechbubble_2);
		menulist.add(map);
		map = new HashMap<String, Object>();
		map.put(LIST_TEXT, "系统设置");
		map.put(LIST_IMAGEVIEW, R.drawable.cog);
		menulist.add(map);

	}
	/**
	 * Runs on the main thread after LoadAdsTask succeeds. Each banner string packs the picture
	 * path and target url joined by "|", so RollImageAdapter receives both in one entry.
	 */
	private void initData() {
		urls = new ArrayList<String>();
		if (ads!=null && ads.size()>0)
		{
			for (int i=0;i<ads.size();i++)
			{
				HashMap<String,String> item=ads.get(i);
				urls.add("http://www.autoauction.example/"+item.get("picpath")+"|"+item.get("url"));
			}
		}
		mRecommendHeader = LayoutInflater.from(this).inflate(
				R.layout.wine_product_header, null);
		mViewFlow = (ViewFlow) mRecommendHeader.findViewById(R.id.viewflow);
		CircleFlowIndicator mIndicator = (CircleFlowIndicator) mRecommendHeader
				.findViewById(R.id.viewflowindic);
		mBannerImageAdapter = new RollImageAdapter(this);
		mBannerImageAdapter.addList(urls);
		mViewFlow.setFlowIndicator(mIndicator);
		mViewFlow.setAdapter(mBannerImageAdapter);
		mRecommendHeader.requestFocus();
		initListener();
		RelativeLayout viewpagercontainer=(RelativeLayout)this.findViewById(R.id.viewpagercontainer);
		// Clearing the container first makes a reload replace the old banner instead of stacking a
		// second one.
		viewpagercontainer.removeAllViews();
		viewpagercontainer.addView(mRecommendHeader);
		// Keeps a 680:237 aspect with integer maths; for example a width of 1080 gives
		// 1080*237/680 = 376 pixels.
		findViewById(R.id.viewpagercontainer).getLayoutParams().height=screenWidth*237/680;
	}
	/**
	 * Auto-rotation delay in milliseconds.
	 */
	private final int UPDATE_TIME=5000;//如果想增加间隔时间修改这里即可
	private Handler mHandler=new Handler();
	private Integer mCurrHeaderRecIdx=0;
	/**
	 * Advances the banner one slide and reschedules itself. With 3 slides, index 2 becomes 3 % 3 =
	 * 0, so rotation wraps to the first.
	 */
	private Runnable mUpdateBannerRunnable=new Runnable() { 
		@Override 
		public void run() { 
			if(mBannerImageAdapter.getCount()>0){ 
				synchronized(mCurrHeaderRecIdx) { 
					mCurrHeaderRecIdx++; 
					mCurrHeaderRecIdx=mCurrHeaderRecIdx%mBannerImageAdapter.getCount();
					mViewFlow.setSelection(mCurrHeaderRecIdx); 
					// Removing pending copies before posting keeps at most one scheduled run.
					mHandler.removeCallbacks(this); 
					mHandler.postDelayed(this, UPDATE_TIME); 
				} 
			} 
		} 
	}; 
	/**
	 * Every slide switch, from a swipe or from auto-rotation, restarts the 5-second wait. In this
	 * class, this is the only place that first posts the rotation runnable.
	 */
	private void initListener(){ 
		mViewFlow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() { 
			public void onSwitched(View view, int position) 
			{ 
				mHandler.removeCallbacks(mUpdateBannerRunnable); 
				mHandler.postDelayed(mUpdateBannerRunnable, UPDATE_TIME); 
			} 
		});
	}

	 /**
	  * Picks the target screen from a marker in the text. For the two auction markers, the licence
	  * between "[" and "]:" becomes the duplicate key and an intent extra. Example:
	  * "...(竞拍)[A123]: ..." yields licence "A123". A marker at index 0 does not count because the
	  * test is greater than 0.
	  */
	 private void sendNotification(String str)
    {
    	try{
	    	Intent intent = null;
	    	String license=null;
	    	if (str.indexOf("(竞标)")>0)
	    	{
	    		intent=new Intent(this, Auction.class);
	    		intent.putExtra("auctiontype", "竞标");
	    		if (str.indexOf("[")>0 && str.indexOf("]:")>str.indexOf("["))
	    		{
	    			license = str.substring(str.indexOf("[")+1, str.indexOf("]:"));
	    			// A licence already notified ends the call with no new notification, so each
	    			// licence alerts once per activity instance.
	    			if (notified.contains(license))
	    			{
	    				return;
	    			}
	    			notified.add(license);
	    			intent.putExtra("nlicense", license);
	    		}
	    	}
	    	else if (str.indexOf("(竞拍)")>0)
	    	{
	    		intent=new Intent(this, Auction.class);
	    		intent.putExtra("auctiontype", "竞拍");
	    		if (str.indexOf("[")>0 && str.indexOf("]:")>str.indexOf("["))
	    		{
	    			license = str.substring(str.indexOf("[")+1, str.indexOf("]:"));
	    			if (notified.contains(license))
	    			{
	    				return;
	    			}
	    			notified.add(license);
	    			intent.putExtra("nlicense", license);
	    		}
	    	}
	    	else
	    	{
	    		// Texts without an auction marker open the Attention screen and carry no licence.
	    		intent=new Intent(this, Attention.class);
	    	}
    		NotificationManager mNotificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
    		if (license!=null)
    		{
    			// Once more than 10 licences are recorded, the notification for the 11th from the
    			// end is cancelled by its licence hash id. Example: 12 entries cancels index 1,
    			// keeping about ten licence alerts visible.
    			int len=notified.size();
    			if (len>10)
    			{
    				try{
    					mNotificationManager.cancel(notified.get(len-11).hashCode());
    				}catch (Exception e){}
    			}
    		}
    		int icon = R.drawable.ic_launcher;
    		long when = System.currentTimeMillis();
    		// Uses the legacy constructor and fills a custom RemoteViews layout instead of the
    		// standard title/text fields.
    		Notification notification = new Notification(icon,null, when);
    		RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification);
    		contentView.setTextViewText(R.id.title, "示例平台温馨提示");
    		contentView.setTextViewText(R.id.content, str);
    		// 2.当前系统时间
    		SimpleDateFormat formate = new SimpleDateFormat("HH:mm");
    		String timeStamp = formate.format(new Date());
    		contentView.setTextViewText(R.id.time, timeStamp);
    		// 3.给状态栏的消息条赋值
    		notification.contentView = contentView;
    		// Auto-cancel removes the notification once the user taps it.
    		notification.flags |= Notification.FLAG_AUTO_CANCEL;
    		AppContext appContext = (AppContext) getApplicationContext();
    		if (appContext.isAppSound()) {
    			notification.defaults = Notification.DEFAULT_SOUND;
    		}
    		// A licence alert uses the licence hash, so a repeat for that licence replaces it.
    		// Other texts use the current time cut to int, so each one gets its own entry. The
    		// same number is the PendingIntent request code, so intents with different extras do
    		// not share one pending intent under FLAG_UPDATE_CURRENT.
    		int messageid=0;
			if (license == null)
				messageid=(int) System.currentTimeMillis();
			else
				messageid=license.hashCode();
			// 用mNotificationManager的notify方法通知用户生成标题栏消息通知
    		PendingIntent contentIntent = PendingIntent.getActivity(this, messageid, intent,
    				PendingIntent.FLAG_UPDATE_CURRENT);
    		notification.contentIntent = contentIntent;
    		mNotificationManager.notify(messageid, notification);
    		
    	}catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    }
	 
	// 导航NavigationModel集合初始化
	private void initNav() {
		navs = new ArrayList<NavigationModel>();
		NavigationModel nav1 = new NavigationModel(getResources().getString(
				R.string.menuUser), "user");
		NavigationModel nav2 = new NavigationModel(getResources().getString(
				R.string.menuAttention), "attention");
		NavigationModel nav3 = new NavigationModel(getResources().getString(
				R.string.menuNews), "news");
		NavigationModel nav4 = new NavigationModel(getResources().getString(
				R.string.menuList), "plist");
		NavigationModel nav5 = new NavigationModel(getResources().getString(
				R.string.menuStudio), "wiki");
		NavigationModel nav6 = new NavigationModel(getResources().getString(
				R.string.menuWeibo), "weibo");
		NavigationModel nav7 = new NavigationModel(getResources().getString(
				R.string.menuSetting), "setting");

		Collections.addAll(navs, nav1, nav2, nav3, nav4, nav5, nav6, nav7);
	}

	// 初始化转到主页左上角的按钮点击事件
	private void initgoHome() {
		llGoHome.setOnClickListener(this);
	}

	int screenWidth;
	private GridView gridView1;
	private GridView gridView2;


	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.llitembuy:
			Intent actionIntent1 = new Intent(MainActivity.this,
					PreBuyCarActivity.class);
			startActivity(actionIntent1);
			break;

		// Sell and replace open the same screen, told apart only by tradetype "2" or "3".
		case R.id.llitemsell:
			Intent actionIntent2 = new Intent(MainActivity.this,
					PreSellCarActivity.class);
			actionIntent2.putExtra("tradetype", "2");
			startActivity(actionIntent2);
			break;

		case R.id.llitempinggu:
			Intent actionIntent4 = new Intent(MainActivity.this,
					PreAccessActivity.class);
			startActivity(actionIntent4);
			break;

		case R.id.llitemreplace:
			Intent actionIntent3 = new Intent(MainActivity.this,
					PreSellCarActivity.class);
			actionIntent3.putExtra("tradetype", "3");
			startActivity(actionIntent3);
			break;

		case R.id.main_action_auction:
			startActivity(new Intent(MainActivity.this,SearchCarActivity.class));
			break;
			
		case R.id.main_footbar_question:
			Intent intenta=new Intent(MainActivity.this, Auction.class);
			intenta.putExtra("auctiontype", "竞拍");
			startActivity(intenta);			
			break;			
		case R.id.main_footbar_tweet:
			Intent intentb=new Intent(MainActivity.this, Auction.class);
			intentb.putExtra("auctiontype", "竞标");
			startActivity(intentb);			
			break;			
		case R.id.main_footbar_active:
			Intent intentc=new Intent(MainActivity.this, Auction.class);
			intentc.putExtra("auctiontype", "最新成交");
			startActivity(intentc);			
			break;			
		case R.id.Linear_above_toHome:
			showMenu();
			break;
		// Reloads grids and banner like a pull refresh, but with no refresh animation to stop.
		case R.id.imageview_above_more:
			DownLoadFile download=new DownLoadFile(MainActivity.this);
			download.execute();
			LoadAdsTask loadAds=new LoadAdsTask(MainActivity.this);
			loadAds.execute();
			break;
		case R.id.callbtn:
			// ACTION_CALL dials straight away without a dialer step, which needs the call-phone
			// permission.
			intent= new Intent(Intent.ACTION_CALL,  
	                Uri.parse("tel:4000000000")); 
			startActivity(intent);
			break;
		// Logout is local in this method: it clears the user id and followed auctions, closes the
		// panel and resets the header labels at once instead of waiting for onResume.
		case R.id.login_login:
			AppContext appContext = (AppContext) getApplicationContext();
		    String userid = appContext.getUserid();
		    if (userid != null && userid.length() > 0)
		    {
		    	appContext.setUserid("");
		    	appContext.favorite.clear();
		    	showContent();
		    	Toast.makeText(this, "已退出",
						Toast.LENGTH_SHORT).show();
		    	  tvUsername.setText("欢迎您,游客");
		    	  imgLogin.setText("登录");
		    }
		    else
		    	UIHelper.showLoginDialog(this);
			break;
		}

	}

	/**
	 * The menu key toggles the side panel, and the event still goes to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (sm.isMenuShowing()) {
				toggle();
			} else {
				showMenu();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	
	/**
	 * 松开返回键时调用退出处理
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A Back release is handled by UIHelper.Exit and not passed on, so default back handling
		// never sees the release.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			UIHelper.Exit(this);
			return false;
		}
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * Shows the current version name next to UtilityClass.newVerName and lets the user start the
	 * download or dismiss.
	 */
	public void doNewVersionUpdate() {
		UtilityClass.getVerCode(this);
		String verName = UtilityClass.getVerName(this);
		StringBuffer sb = new StringBuffer();
		sb.append("当前版本：");
		sb.append(verName);
		sb.append(",发现版本：");
		sb.append(UtilityClass.newVerName);
		sb.append(",是否更新");
		Dialog dialog = new AlertDialog.Builder(MainActivity.this)
				.setTitle("软件更新")
				.setMessage(sb.toString())
				// 设置内容
				.setPositiveButton("更新",// 设置确定按钮
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// pd must exist before downFile calls show on it; handler codes 1
								// and 4 later cancel it.
								pd = new ProgressDialog(MainActivity.this);
								pd.setTitle("正在下载");
								pd.setMessage("请稍侯。。。");
								pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
								downFile("http://www.autoauction.example/app/chevip.apk");
							}
						})
				.setNegativeButton("暂不更新",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// 点击"暂不更新"按钮之后关闭对话框
								dialog.dismiss();
							}
						}).create();// 创建

		// 显示对话框
		dialog.show();
	}
	
	/**
	 * Streams the response body in 1 KB chunks into chevip.apk at the external storage root,
	 * replacing any earlier file. Success reaches down(), and any exception posts code 4 so the
	 * spinner closes with a failure toast.
	 */
	public void downFile(final String url) {
		pd.show();// 显示进度对话框
		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					entity.getContentLength();
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (is != null) {
						File file = new File(
								Environment.getExternalStorageDirectory(),
								"chevip.apk");
						fileOutputStream = new FileOutputStream(file);

						byte[] buf = new byte[1024];
						int ch = -1;
						int count = 0;
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
							count += ch;
						}

					}
					fileOutputStream.flush();
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
					down();
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(4);
				}
			}
		}.start();

	}
	
	/**
	 * Posts code 1 so the spinner closes and update runs on the main thread.
	 */
	public void down() {
		new Thread() {
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		}.start();
	}
	
	/**
	 * Hands the file to the package installer only when Setting.isSignedAsThisApp returns true;
	 * otherwise it shows a toast and stops.
	 */
	public void update() {
		File apk = new File(Environment.getExternalStorageDirectory(), "chevip.apk");
		if (!Setting.isSignedAsThisApp(this, apk)) {
			Toast.makeText(this, "更新包校验失败", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}
	
	/**
	 * The cache name includes the current date, so banner JSON is fetched at most once per day per
	 * file and later loads that day read the file. An empty read counts as no cache and triggers
	 * the fetch and write. Returns 0 on success and 1 on any exception.
	 */
	private class LoadAdsTask extends AsyncTask<String, Integer, Integer> {

		private Context mContext;

		public LoadAdsTask(Context context) {
			mContext = context;
		}

		@Override
		protected Integer doInBackground(String... params) {
			try {
				String cachename="chevipserver"+DateUtil.getCurrentDate()+"ads.json";
				String adsstr=FileUtils.read(mContext, cachename);
				if ("".equals(adsstr))
				{
					adsstr=UtilityClass.getResultForHttpGet("http://www.autoauction.example/data.json?func=gethomepic");
					FileUtils.write(mContext, cachename, adsstr);
				}
				ads = (List<HashMap<String, String>>) JSONUtils
						.deserializeObject(adsstr, List.class);
				return 0;
			} catch (Exception e) {
				e.printStackTrace();
				return 1;
			}
		}

		@Override
		protected void onPreExecute() {

		}

		/**
		 * result： 0:加载成功；1:加载失败
		 */
		@Override
		protected void onPostExecute(Integer result) {
			if (result==0)
			{
				// initData runs only on success, so a failed load leaves the previous banner in
				// place.
				initData();
			}
		
		}
	}

	
	/**
	 * When offline, parses the cached recommendation file and returns 1, or 2 when nothing is
	 * cached. When online, exec fetches, caches and parses, then returns 0. onPostExecute then
	 * builds one grid for each non-empty list.
	 */
	private class DownLoadFile extends AsyncTask<String, Integer, Integer> {

        private Context mContext;
        /**
         * Counts failed fetches in exec; with the check below, at most three attempts are made
         * (fails at 1 and 2 retry, the third stops).
         */
        private int tries = 0;

        public DownLoadFile(Context context) {
            mContext = context;
        }

        @Override
        protected Integer doInBackground(String... params) {
        	if (!UtilityClass.isNetworkConnected(mContext))
        	{
         		String cachename = "chevipserverrecommend.json";
         		resultRecommend=FileUtils.read(mContext, cachename);		
				if (resultRecommend==null || "".equals(resultRecommend))
				{
					return 2;
				}
				AutomobileTradingParseSax autSax=new AutomobileTradingParseSax();
				List<Map<String,Object>> tmplist=autSax.getData(resultRecommend);	
				listRecommend=new ArrayList<Map<String,Object>>();
				listAnnounce=new ArrayList<Map<String,Object>>();
				// TTYPE "1" goes to the recommend grid; every other value, including a missing
				// one, goes to the announce grid.
				for (Map<String,Object> item:tmplist)
				{
					if ("1".equals(item.get("TTYPE")))
						listRecommend.add(item);
					else
						listAnnounce.add(item);
				}
				return 1;
        	}
        	exec();
        	mContext = MainActivity.this;
        	return 0;
        }
        
        
        private void exec()
        {
			AutomobileTradingInterface ai=new AutomobileTradingInterface();
			AutomobileTradingParseSax autSax=new AutomobileTradingParseSax();
			try
			{
				AppContext appContext = (AppContext) getApplicationContext();
				String userid=appContext.getUserid();
				resultRecommend=ai.getRecommend(userid);		
				   //注意：增加缓存路径 
				String cachename = "chevipserverrecommend.json";
				// The cache is written before parsing, so the offline path can reuse the latest
				// server reply.
				FileUtils.write(mContext, cachename, resultRecommend);
				List<Map<String,Object>> tmplist=autSax.getData(resultRecommend);	
				listRecommend=new ArrayList<Map<String,Object>>();
				listAnnounce=new ArrayList<Map<String,Object>>();
				for (Map<String,Object> item:tmplist)
				{
					if ("1".equals(item.get("TTYPE")))
						listRecommend.add(item);
					else
						listAnnounce.add(item);
				}
			}catch (Exception e)
			{
				e.printStackTrace();
				if (++tries < 3)
					exec();
			}
        }

        @Override
        protected void onPreExecute() {

        }

        /**
         * result： 0:网络加载成功；1:缓存显示；2:网络问题且无缓存
         */
        @Override
        protected void onPostExecute(Integer result) {

			// Results 0 and 1 both build the grids; only 0, a fresh network load, shows the
			// "updated" toast.
			if (result==1 || result==0)
			{
				if (result==0)
				{
					Toast.makeText(mContext, "数据更新完成",Toast.LENGTH_SHORT).show();
				}
					
				AppContext appContext = (AppContext) getApplicationContext();
				String userid=appContext.getUserid();
				
				if (listRecommend.size()>0)
				{
					rltuijian.setVisibility(View.VISIBLE);
					lltuijian.setVisibility(View.VISIBLE);
					gridView1.setVisibility(View.VISIBLE);
					// Each column is a third of the width after 12 pixels of margin, plus 6 pixels
					// of spacing, so three items fill the screen and the rest scroll sideways.
					// Example: width 720 gives 708/3 = 236 per column and 242 per item, so 5 items
					// make the grid 1210 pixels wide.
					gridView1.getLayoutParams().width =listRecommend.size()*((screenWidth-12)/3+6);
					gridView1.setColumnWidth((screenWidth-12)/3); // 设置列表项宽
					gridView1.setHorizontalSpacing(6); // 设置列表项水平间距
					gridView1.setStretchMode(GridView.NO_STRETCH);
					// One row only: the column count equals the item count.
					gridView1.setNumColumns(listRecommend.size()); // 设置列数量=列表集合数
					
					
					// The 1 passed here marks the recommend grid, and the announce grid passes 2;
					// both get the same column width.
					recommendAdapter = new GridAdapter(mContext, listRecommend,userid, 1, (screenWidth-12)/3);
					gridView1.setAdapter(recommendAdapter);
				}
				
				if (listAnnounce.size()>0)
				{
					rlyugao.setVisibility(View.VISIBLE);
					llyugao.setVisibility(View.VISIBLE);
					gridView2.setVisibility(View.VISIBLE);
					gridView2.getLayoutParams().width =listAnnounce.size()*((screenWidth-12)/3+6);
					gridView2.setColumnWidth((screenWidth-12)/3); // 设置列表项宽
					gridView2.setHorizontalSpacing(6); // 设置列表项水平间距
					gridView2.setStretchMode(GridView.NO_STRETCH);
					gridView2.setNumColumns(listAnnounce.size()); // 设置列数量=列表集合数
					
					
					announceAdapter = new GridAdapter(mContext, listAnnounce,userid, 2, (screenWidth-12)/3);
					gridView2.setAdapter(announceAdapter);
				}
			}
			else if (result==2)
			{
				Toast.makeText(mContext, "网络异常,请检查网络设置",Toast.LENGTH_SHORT).show();
			}
        }
	};
	
	/**
	 * The refresh animation is ended by code 3 after a fixed 2 seconds, however long the reload
	 * takes; both the grid and banner loads restart.
	 */
	@Override
	public void onRefresh(NLPullRefreshView view) {
		handler.sendEmptyMessageDelayed(3,2000);
		DownLoadFile download=new DownLoadFile(MainActivity.this);
		download.execute();
		
		LoadAdsTask loadAds=new LoadAdsTask(MainActivity.this);
		loadAds.execute();
	 
    }
 
}
