/*
 * Shows one auction's vehicle details taken from the launching intent. It then fetches fresh
 * timing data and the photo list on two worker threads, which report to handler1 with message
 * codes 5 and 4. Code 5 chooses a phase from starttime and endtime, seeds zongshu with the seconds
 * left and starts a one-second Timer. The TimerTask formats the countdown and posts code 1 to
 * display it, code 2 when the start countdown rolls into the end countdown, and code 3 when the
 * auction ends. The attention button toggles a server-side follow and keeps AppContext.favorite in
 * step, while isdestory and onDestroy stop background work after teardown.
 */
package alrania.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import chevip.main.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.oschina.app.AppContext;
import net.oschina.app.common.UIHelper;

import alrania.Interface.AutomobileTradingInterface;
import alrania.adpter.GalleryImageAdapter;
import alrania.bean.NotifyAttentionBean;
import alrania.main.base.BaseActivity;
import alrania.widget.flimageloader.FLImageLoader;

import fensato.com.Utility.MyApplication;
import fensato.com.Utility.UtilityClass;
import fensato.com.pase.AutomobileTradingParseSax;

/**
 * 竞拍详情页面
 */
public class AthleticsActivity extends BaseActivity {
	String newPrice;
	String aType;
	String Models;
	String Mileage;
	String getlicencedate;
	String StartPrice;
	String endtime;
	private String vid;
	String cdate;
	String dayText;
	String hourText;
	String minuteText;
	String secondText;
	String picpath;
	String edate;
	String cartypename;
	String license;
	String starttime;
	/**
	 * Created in handler case 5, and set to null when the countdown ends or the activity is
	 * destroyed.
	 */
	Timer timer = null;
	String attention;
	String auctionid;
	
	
	
	private ImageView ivDefault;
	private TextView tvtime,tvCarNumber,tvColor,tvModels,tvMileage,tvgetlicencedate,tvMessage,tvAtypename,tvCarType,tvNewprice,tvtimelb;
	private Button btAttention;
	
	String reuslt = "";
	private String[] imageurl;
	/**
	 * False while counting down to the start and true while counting down to the end; the
	 * TimerTask reads it when zongshu reaches zero to decide whether to switch phase or stop.
	 */
	boolean isstart = false;
	boolean isdestory = false;
	private Gallery gallery;
	private AutomobileTradingInterface ai = new AutomobileTradingInterface();


	GalleryImageAdapter imageAdapter;
	/**
	 * Seconds left in the current countdown. Case 5 sets it on the UI thread, and the TimerTask
	 * decrements it on the timer thread.
	 */
	int zongshu;
	int screenWidth;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.athletics);
		MyApplication.getInstance().AddActivity(this);
		newPrice = getIntent().getStringExtra("newPrice");
		aType = getIntent().getStringExtra("aType");
		Models = getIntent().getStringExtra("Models");
		Mileage = getIntent().getStringExtra("Mileage");
		auctionid= getIntent().getStringExtra("auctionid");
		attention= getIntent().getStringExtra("attention");
		getlicencedate = getIntent().getStringExtra("getlicencedate");
		StartPrice = getIntent().getStringExtra("StartPrice");
		endtime = getIntent().getStringExtra("dateTime");
		starttime = getIntent().getStringExtra("dateTime2");
		vid =  getIntent().getStringExtra("vid");
		cdate =  getIntent().getStringExtra("cdate");
		picpath =  getIntent().getStringExtra("picpath");
		edate =  getIntent().getStringExtra("edate");
		cartypename =  getIntent().getStringExtra("CarTypeName");
		license =  getIntent().getStringExtra("CarNumber");
		initControls();

		tvCarNumber.setText(license);
		tvColor.setText(getIntent().getStringExtra("CarColor"));
		tvModels.setText(Models);
		tvMileage.setText(Mileage + "万公里");
		tvgetlicencedate.setText(getlicencedate);
		// Only aType "1" shows the latest price; any other value, including null, hides both the
		// price and its label.
		if ("1".equals(aType)) {
			tvAtypename.setText("竞拍");
			tvNewprice.setText(newPrice + "万元");
		} else {
			tvAtypename.setText("竞标");
			tvNewprice.setVisibility(View.GONE);
			((TextView) findViewById(R.id.tvNewpricelb))
					.setVisibility(View.GONE);
		}
		
		if (cartypename != null && cartypename.length() > 0) {
			tvCarType.setText(cartypename);
		} else {
			tvCarType.setVisibility(View.GONE);
			((TextView) findViewById(R.id.tvCarTypelb)).setVisibility(View.GONE);
		}
		

		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		// The image area's height is two thirds of the screen width, in integer arithmetic, so a
		// width of 720 gives 480.
		screenWidth = wm.getDefaultDisplay().getWidth();
		(findViewById(R.id.rlss)).getLayoutParams().height = screenWidth * 2/3;

		if (picpath != null && picpath.length() > 0) {
			FLImageLoader.getInstance().load("http://www.usedcars.example/" + picpath + "?w=300&h=160", ivDefault, 2003, FLImageLoader.getDefaultBigPic(), null);
		}
		
		// The countdown does not start until the detail request answers with code 5; the photo
		// request can finish in either order.
		new Thread(getAuctionDetailrb).start();
		new Thread(getimagerb).start();
		
	}

	private void initControls() {
		tvMessage = (TextView) findViewById(R.id.tvMessage);
		tvtime = (TextView) findViewById(R.id.tvtime);
		tvModels = (TextView) findViewById(R.id.tvModels);
		tvCarNumber = (TextView) findViewById(R.id.tvCarNumber);
		tvColor = (TextView) findViewById(R.id.tvColor);
		tvMileage = (TextView) findViewById(R.id.tvMileage);
		tvgetlicencedate = (TextView) findViewById(R.id.tvgetlicencedate);
		ivDefault = (ImageView) findViewById(R.id.ivDefault);
		gallery = (Gallery) findViewById(R.id.gallery1);
		tvAtypename = (TextView) findViewById(R.id.tvAtypename);
		tvCarType = (TextView) findViewById(R.id.tvCarType);
		tvNewprice = (TextView) findViewById(R.id.tvNewprice);
		tvtimelb = (TextView) findViewById(R.id.tvtimelb);

		findViewById(R.id.btBid).setOnClickListener(listener);
		btAttention =(Button)findViewById(R.id.btAttention);
		// Any attention value other than "0", including null, starts the button in the cancel
		// state.
		if(!"0".equals(attention)){
			btAttention.setText("取消关注");
		}
		btAttention.setOnClickListener(listener);
	}
	
	
	/**
	 * 各button监听事件
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btBid) {
				Intent intent = new Intent(AthleticsActivity.this,
						BidActivity.class);
				intent.putExtra("cdate", cdate);
				intent.putExtra("Models", Models);
				intent.putExtra("Mileage", Mileage);
				intent.putExtra("getlicencedate", getlicencedate);
				intent.putExtra("StartPrice", StartPrice);
				intent.putExtra("newPrice", newPrice);
				intent.putExtra("aType", aType);
				intent.putExtra("cartypename", cartypename);
				intent.putExtra("license", license);
				intent.putExtra("auctionid", auctionid);
				intent.putExtra("dateTime",endtime);
				intent.putExtra("dateTime2",starttime);
				intent.putExtra("edate", edate);
				startActivity(intent);
			}else if(v.getId() == R.id.btAttention){
				AppContext appContext = (AppContext)getApplicationContext();
				final String userid = appContext.getUserid();
				if(userid != null && userid.length() > 0){
					// The button label is the only record of follow state, so the label set after
					// each response decides the next request.
					final boolean cancel = "取消关注".equals(btAttention.getText().toString());
					// The request runs on a worker thread and its answer is shown on the UI thread;
					// the button waits meanwhile, so one tap sends one request.
					btAttention.setEnabled(false);
					new Thread() {
						public void run() {
							final String result = cancel ? ai.cancelAttention(auctionid,userid) : ai.Attention(auctionid, userid);
							runOnUiThread(new Runnable() {
								public void run() {
									btAttention.setEnabled(true);
									if(cancel){
										// result must be non-null here, and only the exact string
										// "true" counts as success.
										if(result.equals("true")){
											btAttention.setText("添加关注");
											Toast.makeText(AthleticsActivity.this,
													"取消关注成功", 3).show();
											AppContext app = (AppContext) getApplication();
											// auctionid must parse as an integer, because it is
											// the key of the favorite map.
											app.favorite.remove(Integer.valueOf(Integer.parseInt(auctionid)));
										}else{
											Toast.makeText(AthleticsActivity.this,
													"取消关注失败", 3).show();
										}	
									}else{
										if (result.equals("true")) {
											btAttention.setText("取消关注");
											Toast.makeText(AthleticsActivity.this,
													"关注成功", 3).show();		
											AppContext app = (AppContext) getApplication();
											// Both values are getTime of the stored time less the
											// seconds elapsed since cdate. For example, getTime
											// returning 7200 with cdate 100 seconds ago gives
											// 7100.
											int stime= UtilityClass.getTime(starttime) - ( (int) (System.currentTimeMillis() / 1000) - Integer.parseInt(cdate));
											int etime=UtilityClass.getTime(endtime) - ( (int) (System.currentTimeMillis() / 1000) - Integer.parseInt(cdate));
											// An auction is added to favorite only when at least
											// an hour (3600 seconds) remains before its end.
											if(etime>= 60*60){
												app.favorite.put(Integer.parseInt(auctionid), new NotifyAttentionBean(stime,etime,license)); 
											}
										}else{
											Toast.makeText(AthleticsActivity.this,
													"关注失败", 3).show();
										}
									}
								}
							});
						}
					}.start();
				}else{
					UIHelper.showLoginDialog(AthleticsActivity.this);
				}
			}
		}

	};

	/**
	 * 获取车图
	 */
	private Runnable getimagerb = new Runnable() {
		public void run() {
			String reuslt = ai.getAllImageurl(vid);
			// The request may finish after the activity is gone; returning here keeps the handler
			// from touching destroyed views.
			if (isdestory)
				return;
			// An empty reply or the not-found message leaves imageurl null, so case 4 keeps the
			// default picture; otherwise the reply is split on "&&" into relative paths.
			if (!reuslt.equals("") && !reuslt.equals("没有找到任何数据！")) {
				imageurl = reuslt.split("&&");
			} else
				imageurl = null;

			handler1.sendEmptyMessage(4);
		}
	};
	
	/**
	 * 请求拍卖数据
	 */
	private Runnable getAuctionDetailrb = new Runnable() {
		public void run() {
			String reuslt = ai.getAuctionDetail(auctionid);
			if (isdestory)
				return;
			if (!reuslt.equals("") && !reuslt.equals("没有找到任何数据！")) {
				AutomobileTradingParseSax autoTradingParser = new AutomobileTradingParseSax();
				List<Map<String, Object>> list = autoTradingParser.getData(reuslt);
				if(list != null && list.size()>0){
					// Only the first parsed row is used. cdate is reset to now, so later
					// elapsed-time subtractions count from this reply.
					edate=list.get(0).get("EDATE").toString();
					endtime=list.get(0).get("DATETIME").toString();
					starttime=list.get(0).get("DATETIME2").toString();
					cdate = String.valueOf(System.currentTimeMillis() / 1000);
				}
			} 

			// The message is sent even when the request fails, and case 5 then uses the times that
			// came with the intent.
			handler1.sendEmptyMessage(5);
		}
	};
	
	TimerTask task = new TimerTask() { // 定义计时执行方法
		public void run() {
			final int DAYLEN = 24 * 60 * 60;
			final int HOURLEN = 60 * 60;
			final int MINUTELEN = 60;
			// On the first zero after the start countdown, the task reloads zongshu from endtime
			// and posts 2. On the first zero of the end countdown, it posts 3 and cancels itself.
			if (zongshu <= 0) {
				if(isstart){
					Message message = new Message();
					message.what = 3;
					handler1.sendMessage(message);
					timer.cancel();
					timer = null;
					return;
				}
				isstart = true;
				zongshu = UtilityClass.getTime(endtime);
				zongshu -= (int) (System.currentTimeMillis() / 1000) - Integer.parseInt(cdate);

				Message message = new Message();
				message.what = 2;
				handler1.sendMessage(message);
			}

			if (zongshu > 0) {
				// Decrements, then splits the value. For example, 90061 becomes 90060, which gives
				// 1 day (86400), 1 hour, 1 minute and 0 seconds, shown as 01天01小时01分00秒.
				zongshu--;
				int day = zongshu / DAYLEN;
				int hour = (zongshu - day * DAYLEN) / HOURLEN;
				int minute = (zongshu - (day * DAYLEN + hour * HOURLEN))
						/ MINUTELEN;
				int second = zongshu
						- (day * DAYLEN + hour * HOURLEN + minute * MINUTELEN);
				dayText = day + "";
				hourText = hour + "";
				minuteText = minute + "";
				secondText = second + "";
				// Each part is zero-padded to at least two digits; a day count over 99 stays
				// longer.
				if (dayText.length() < 2)
					dayText = "0" + dayText;
				if (hourText.length() < 2)
					hourText = "0" + hourText;
				if (minuteText.length() < 2)
					minuteText = "0" + minuteText;
				if (secondText.length() < 2)
					secondText = "0" + secondText;
				Message message = new Message();
				message.what = 1;
				handler1.sendMessage(message);
			}
		}
	};

	/**
	 * 更新handler
	 */
	final Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The text fields are written on the timer thread just before this message, so the
				// display shows the latest tick.
				tvtime.setText(dayText + "天" + hourText + "小时" + minuteText
						+ "分" + secondText + "秒");
				break;
			case 2:
				tvtimelb.setText("距拍卖结束剩余时间");
				break;
			case 3:
				tvtimelb.setText("拍卖已结束");
				tvtime.setText(edate);
				(((Button) findViewById(R.id.btBidbtn))).setText("查看出价");
				break;
			case 4:
				// When imageurl is null the gallery stays hidden and the default picture remains.
				if (imageurl != null) {
					imageAdapter = new GalleryImageAdapter(imageurl,AthleticsActivity.this,screenWidth);
					gallery.setAdapter(imageAdapter);
					ivDefault.setVisibility(View.GONE);
					gallery.setVisibility(View.VISIBLE);
					gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
					    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
							List<String> urls = new ArrayList<String>();
							if(imageurl!=null && imageurl.length>0){
					          // Builds the list from the tapped image, wrapping around the end.
					          // With 4 images and position 2, the order is 2, 3, 0, 1.
					          for(int i=position;i<imageurl.length;i++){
					        	  urls.add("http://www.usedcars.example/"+imageurl[i]+"?w=300&h=160");
					          }
					          for(int i=0;i<position;i++){
					        	  urls.add("http://www.usedcars.example/"+imageurl[i]+"?w=300&h=160");
					          }
							}
					       GalleryUrlActivity.launch(AthleticsActivity.this, urls);
						}
					});
				}
				break;
			case 5:
				// Starts the pre-start countdown when starttime has no "0-" substring. Otherwise
				// it counts to the end when endtime lacks it, and if both contain it, it shows the
				// ended state at once.
				if(starttime.indexOf("0-") < 0){
					isstart = false;
					tvtimelb.setText("距拍卖开始剩余时间");
					zongshu = UtilityClass.getTime(starttime);
					zongshu -= (int) (System.currentTimeMillis() / 1000) - Integer.parseInt(cdate);
					// The task field is a single TimerTask instance, so this schedules it once per
					// activity.
					timer = new Timer();
					timer.schedule(task,1000,1000);
				}else if(endtime.indexOf("0-") < 0){
					isstart = true;
					tvtimelb.setText("距拍卖结束剩余时间");
					zongshu = UtilityClass.getTime(endtime);
					zongshu -= (int) (System.currentTimeMillis() / 1000) - Integer.parseInt(cdate);
					timer = new Timer();
					timer.schedule(task,1000,1000);
				}else{
					tvtimelb.setText("拍卖已结束");
					tvtime.setText(edate);
					(((Button) findViewById(R.id.btBidbtn))).setText("查看出价");
				}
				break;
			}

			super.handleMessage(msg);
		}
	};

	protected void onDestroy() {
		// Set before cancelling, so worker threads that are still waiting on the network return
		// without posting.
		isdestory = true;
		if (timer != null) {
			// Cancelling stops further ticks, so no countdown messages reach handler1 after
			// teardown.
			timer.cancel();
			timer = null;
		}
		System.gc();
		super.onDestroy();
	};

}
