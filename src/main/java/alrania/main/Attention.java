/*
 * Activity listing the cars the signed-in user follows. On each start and each refresh tap it
 * shows a progress dialog and runs rb on a new thread, which fetches a reply for userid and parses
 * it into list, then posts message 1 to handler. On the main thread, handler closes the dialog and
 * either binds list to the list view or shows the message view. The worker thread writes result,
 * list and mContext, which handler reads afterwards; isdestory tells handler to drop messages once
 * the screen is destroyed.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import chevip.main.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.oschina.app.AppContext;

import alrania.Interface.AutomobileTradingInterface;
import alrania.adpter.AuctionAdapter;
import alrania.main.base.BaseActivity;

import fensato.com.Utility.GetNetWorkImage;
import fensato.com.Utility.MyApplication;
import fensato.com.pase.AutomobileTradingParseSax;

// 关注

public class Attention extends BaseActivity {
	private ListView listview1;
	TextView tvMessage;
	String result = "";
	private AuctionAdapter adpter;
	private List<Map<String, Object>> list = null;
	private ProgressDialog pd;
	private Context mContext;
	private Thread t1;
	boolean isdestory = false;
	private TextView tvTitle;
	private RelativeLayout rlpage;
	Button btRefresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auction_list);
		MyApplication.getInstance().AddActivity(this);
		initControls();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs every time the screen becomes visible, so returning to it reloads the list
		// with a fresh dialog.
		pd = new ProgressDialog(this);
		pd.setMessage("正在加载数据，请稍候...");
		pd.show();
		t1 = new Thread(rb);
		t1.start();
	}

	private void initControls() {
		listview1 = (ListView) findViewById(R.id.listView1);
		tvMessage = (TextView) findViewById(R.id.tvMessage);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btRefresh = (Button) findViewById(R.id.btRefresh);
		btRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tvMessage.setVisibility(View.GONE);
				pd = new ProgressDialog(Attention.this);
				pd.setMessage("正在加载数据，请稍候...");
				pd.show();
				t1 = new Thread(rb);
				t1.start();
			}
		});
		findViewById(R.id.returnbtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		AppContext appContext = (AppContext) getApplicationContext();
		// userid is set here in onCreate, which always precedes onStart, so the first load already
		// sends the real id.
		userid = appContext.getUserid();
		tvTitle.setText("关注的车");
	}

	private Runnable rb = new Runnable() {
		// These two objects are created once with rb and shared by every load, including
		// overlapping ones from repeated refresh taps.
		AutomobileTradingInterface ai = new AutomobileTradingInterface();
		AutomobileTradingParseSax autSax = new AutomobileTradingParseSax();

		@Override
		public void run() {
			try {
				list = new ArrayList<Map<String, Object>>();
				result = ai.getAttentionCar(userid);
				list = autSax.getData(result);
				// Set before the message is sent so the adapter built in handler gets the activity
				// as its context.
				mContext = Attention.this;
				handler.sendEmptyMessage(1);
			} catch (Exception e) {
				e.printStackTrace();
				// A failed request shows the message view, as an empty reply does.
				result = "";
				handler.sendEmptyMessage(1);
			}
		}
	};
	GetNetWorkImage gi = new GetNetWorkImage();

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Results that arrive after the screen was left are dropped.
			if (isdestory)
				return;
			if (msg.what == 1) {
				if (pd != null)
					pd.cancel();
				// An empty result and the exact no-data reply text both count as no results; a
				// failed request sets result to "" and so shows tvMessage.
				if (!result.equals("没有找到任何数据！") && !result.equals("")) {
					tvMessage.setVisibility(View.GONE);
					listview1.setVisibility(View.VISIBLE);
					// A new adapter is built on each load instead of updating the old one.
					adpter = new AuctionAdapter(mContext, list, userid, 1, null);
					listview1.setAdapter(adpter);
				} else {
					listview1.setVisibility(View.GONE);
					tvMessage.setVisibility(View.VISIBLE);
				}
			}
			super.handleMessage(msg);
		}
	};

	String userid = "";

	@Override
	protected void onDestroy() {
		// Set first so that a load still running after destruction has its message ignored.
		isdestory = true;
		if (pd != null) {
			pd.cancel();
			pd = null;
		}
		if (list != null) {
			list = null;
		}
		if (gi != null) {
			gi = null;
		}
		if (adpter != null) {
			adpter = null;
		}
		handler.removeCallbacks(rb);
		System.gc();
		super.onDestroy();
	}

	int height = 0;
}
