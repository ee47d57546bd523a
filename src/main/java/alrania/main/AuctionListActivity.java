/*
 * Shows the results of a car search with a live countdown per auction. onCreate maps the chosen
 * filter labels to query values, and initControls starts rb on a worker thread, which calls
 * searchCar and parses the reply into list. Message 1 on handler then binds an AuctionAdapter and
 * starts a one-second Timer. Each tick counts DATETIME down on the UI thread and sends message 2
 * to refresh the adapter. list, result, adapterReady and isdestory are shared by the thread, the
 * handler and the timer, and onDestroy sets isdestory and stops the timer.
 */
package alrania.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import chevip.main.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.oschina.app.AppContext;

import alrania.Interface.AutomobileTradingInterface;
import alrania.adpter.AuctionAdapter;
import alrania.main.base.BaseActivity;

import fensato.com.Utility.GetNetWorkImage;
import fensato.com.Utility.MyApplication;
import fensato.com.Utility.UtilityClass;
import fensato.com.pase.AutomobileTradingParseSax;

public class AuctionListActivity extends BaseActivity {
	private ListView listview1;
	private AuctionAdapter adpter;
	ProgressDialog pd;

	TextView tvMessage;

	private TextView tvTitle;
	
	Button btRefresh;
	
	private Thread t1;
	int height = 0;
	private String searchstr, sprice, smileage, sage;
	
	String result = "";
	private List<Map<String, Object>> list = null;
	GetNetWorkImage gi = new GetNetWorkImage();
	private Context mContext;
		
	Timer timer = null;
	boolean adapterReady = false;
	boolean b1 = true;
	boolean isdestory = false;
	
	
	
	/**
	 * Runs on a worker thread and posts message 1 when done; if the fetch or parse throws, message 1
	 * shows the no-data message.
	 */
	private Runnable rb = new Runnable() {
		
		AutomobileTradingInterface ai = new AutomobileTradingInterface(); 
		AutomobileTradingParseSax autSax = new AutomobileTradingParseSax();	
		public void run() {
            try {
  
            	// If searchCar or getData throws, list stays this fresh empty list and the catch
            	// clears result, so message 1 takes the no-data branch.
            	list = new ArrayList<Map<String, Object>>();
				result = ai.searchCar(searchstr, sprice, smileage, sage);
    			list = autSax.getData(result);
    			mContext = AuctionListActivity.this;
    			
    			handler.sendEmptyMessage(1);
 
            } catch (Exception e) {
            	
                e.printStackTrace();
                result = "";
                handler.sendEmptyMessage(1);
            }            
		}		
	};
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Results that arrive after the screen was left are dropped.
			if (isdestory) return;
			if (msg.what == 1) {

				if (pd != null) {
					pd.cancel();
				}
	// Either the server's no-data text or an empty result from the catch shows the message view
	// instead of the list.
	if(result.equals("没有找到任何数据！") || result.equals("")){
		listview1.setVisibility(View.GONE);
		tvMessage.setVisibility(View.VISIBLE);
		}else{
		tvMessage.setVisibility(View.GONE);
		listview1.setVisibility(View.VISIBLE);
		AppContext appContext= (AppContext)getApplicationContext();
		String userid = appContext.getUserid();
		
		adpter = new AuctionAdapter(mContext, list,userid,null,null);
		listview1.setAdapter(adpter);
		adapterReady = true;
		// task is a single TimerTask instance, and Timer rejects scheduling it twice with
		// IllegalStateException; the null check keeps a refresh from scheduling it again.
		if(timer == null){
		timer = new Timer();  
		timer.schedule(task, 1000, 1000);
		}
		
	}
			}
			else if (msg.what == 2) {
				if(adapterReady){
                adpter.notifyDataSetChanged();
				}
			}
			super.handleMessage(msg);
		}
	};
	// Counts every remaining auction time down by one second and drops expired entries. The count
	// edits the list the adapter shows, so it runs on the UI thread.
	TimerTask task = new TimerTask() { 
		  public void run() { 
			handler.post(new Runnable() {
			  public void run() {
			  if (isdestory) return;
			  if (adapterReady && list.size()!=0){
				int secondsPerDay=24*60*60, secondsPerHour=60*60, secondsPerMinute=60, miao = 0, days, hours, minutes, seconds;
				for(int i=0; i<list.size(); i++){
				// Each tick reads DATETIME back through UtilityClass.getTime, including the "dd
				// hh:mm:ss" string this loop writes, so both formats must agree. A result of zero
				// removes the entry.
				miao = UtilityClass.getTime(list.get(i).get("DATETIME").toString());		
				if(miao != 0){
					miao--;
	              // Worked example: getTime gives 90061, which is decremented to 90060. Then days
	              // = 1, hours = (90060 - 86400) / 3600 = 1, minutes = (90060 - 86400 - 3600) / 60
	              // = 1 and seconds = 0, giving "01 01:01:00".
	              days = miao/secondsPerDay;
	   	        hours = (miao - (secondsPerDay*days)) / secondsPerHour;
	   	        minutes = (miao - (secondsPerDay*days + secondsPerHour*hours)) / secondsPerMinute;
	   	        seconds = miao - (secondsPerDay*days + secondsPerHour*hours + secondsPerMinute*minutes);
	   	       String dayText = days+"",hourText = hours+"",minuteText = minutes+"",secondText = seconds+"";
	   	       // Only one-digit parts get a leading zero, so a day count of 100 or more prints
	   	       // with three digits.
	   	       if(dayText.length()<2){dayText = "0"+dayText;}
	   	       if(hourText.length()<2){hourText = "0"+hourText;}
	   	       if(minuteText.length()<2){minuteText = "0"+minuteText;}
	   	       if(secondText.length()<2){secondText = "0"+secondText;}
	               String remaining = dayText + " "+hourText+":"+minuteText+":"+secondText;
				list.get(i).put("DATETIME", remaining);
				}
				else{
					list.remove(i);
					// remove shifts later entries down one slot, so stepping i back re-examines
					// the entry that moved into slot i.
					i--;
				}
	             }
			  }
			// Message 2 is sent on every tick, even when the list is empty.
			Message message = new Message(); 
			message.what= 2; 
			handler.sendMessage(message); 
			  }
			});
		  }
		};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auction_list);
		MyApplication.getInstance().AddActivity(this);
		
		this.searchstr = this.getIntent().getStringExtra("searchstr");
		this.sprice= this.getIntent().getStringExtra("sprice");
		this.smileage= this.getIntent().getStringExtra("smileage");
		this.sage= this.getIntent().getStringExtra("sage");
		String[] prices = {"不限", "5万以下", "5-8万", "8-12万", "12-18万", "18-25万", "25-40万", "40-80万","80万以上"};
		String[] mileages = {"不限", "1万公里以下", "3万公里以下", "5万公里以下", "10万公里以下", "10万公里以上"};
		String[] ages = {"不限", "1年以内", "2年以内", "3年以内", "3-5年", "5-8年", "8年以上"};
		String[] pricesvalue = {"", "5", "8", "12", "18", "25", "40","80", "81"};
		String[] mileagesvalue = {"", "1", "3", "5", "10", "11"};
		String[] agesvalue = {"", "1", "2", "3", "5", "8", "9"};
		// Each label array lines up with its value array by index, so the price label at index 2
		// becomes "8". A value that matches no label, including null, goes to searchCar unchanged.
		for(int i = 0; i< prices.length; i++){
			if(prices[i].equals(sprice)){
				sprice = pricesvalue[i];
				break;
			}
		}
		
		for(int i = 0; i< mileages.length; i++){
			if(mileages[i].equals(smileage)){
				smileage = mileagesvalue[i];
				break;
			}
		}

		for(int i = 0; i< ages.length; i++){
			if(ages[i].equals(sage)){
				sage = agesvalue[i];
				break;
			}
		}

		// The search in initControls reads the mapped extras, so it starts after them.
		initControls();
	}
	

	private void initControls() {
		listview1 = (ListView)findViewById(R.id.listView1);
		tvMessage = (TextView) findViewById(R.id.tvMessage);
		
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		
		btRefresh = (Button) findViewById(R.id.btRefresh);
		btRefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A refresh hides the no-data message, shows a new dialog and runs rb on a new
				// thread. The existing adapter stays until message 1 replaces it.
				tvMessage.setVisibility(View.GONE);
				
				pd = new ProgressDialog(AuctionListActivity.this);
				pd.setMessage("正在加载数据，请稍候...");
				pd.show();
				t1 = new Thread(rb);
				t1.start();

			}
		});		
		
		View returnbtn = (View) this.findViewById(R.id.returnbtn);
		returnbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                finish();
			}
		});		
		
		tvTitle.setText("查询结果");

		pd = new ProgressDialog(this);
		pd.setMessage("正在加载数据，请稍候...");
		pd.show();
		t1 = new Thread(rb);
		t1.start();
	}
	


	@Override
	protected void onDestroy() {
		// The flag is set first so that any queued message or posted countdown returns without
		// touching the views or the nulled list.
		isdestory = true;
		if (pd != null) {
			pd.cancel();
			pd = null;
		}		
		if(list != null){
		list = null;
		}
		if (gi != null) {
			gi = null;
		}
		if (adpter != null) {
			adpter = null;
		}
    if (timer != null) {
		// cancel stops further ticks; a tick already posted is stopped by the isdestory check.
		timer.cancel();
		timer = null;
		}
   	handler.removeCallbacks(rb);
	System.gc();
	 super.onDestroy();
   }
}
