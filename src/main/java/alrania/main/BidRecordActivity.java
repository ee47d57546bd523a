/*
 * Shows the bid history of one auction in a list. onCreate reads auctionid and aType from the
 * Intent, shows a progress dialog and starts DownLoadFile. Its background step runs
 * getPriceHository to fill listRecord, and onPostExecute, on the UI thread, closes the dialog and
 * binds a BidRecordAdapter over that list.
 */
package alrania.main;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ListView;

import chevip.main.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.oschina.app.AppContext;

import alrania.Interface.AutomobileTradingInterface;
import alrania.adpter.BidRecordAdapter;
import alrania.main.base.BaseActivity;

import fensato.com.Utility.MyApplication;
import fensato.com.pase.AutomobileTradingParseSax;

public class BidRecordActivity extends BaseActivity {
	private ListView listview1;

	ProgressDialog pd;

	String auctionid;
	String aType;
	
	AutomobileTradingInterface ac = new AutomobileTradingInterface();
	AutomobileTradingParseSax autSax = new AutomobileTradingParseSax();
	
	BidRecordAdapter bidrecordAdapter;
	private List<Map<String, Object>> listRecord = new ArrayList<Map<String, Object>>();
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bid_record);
		MyApplication.getInstance().AddActivity(this);
		
		listview1 = (ListView)findViewById(R.id.listView1);
		
		auctionid = this.getIntent().getStringExtra("auctionid");
		aType = this.getIntent().getStringExtra("aType");
		
		pd = new ProgressDialog(this);
	    pd.setMessage("正在加载数据，请稍候...");
	    pd.show();
		
		new DownLoadFile().execute();

	}
	

	private class DownLoadFile extends AsyncTask<String, Integer, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			getPriceHository();
			// The result is always 0, so the adapter is bound even when the fetch failed;
			// listRecord then keeps its previous value, which is the empty list at start.
			return 0;
		}
		
		@Override
		protected void onPreExecute() {
		}

		 @Override
		protected void onPostExecute(Integer result) {
			 if(pd != null){
				pd.cancel();
			 }
			if (result == 0) {
				try {
					bidrecordAdapter = new BidRecordAdapter(BidRecordActivity.this, listRecord);		
				listview1.setAdapter(bidrecordAdapter);
				} 
				catch (Exception e) {
				}
			}
		}
	}
	
	
	public void getPriceHository() {
		try {
			String result;
			// An aType of "2" asks for the current user's bid history by userid; any other value,
			// null included, asks for the auction's price history.
			if("2".equals(aType)){
				AppContext gv = (AppContext)getApplicationContext();
				String userid = gv.getUserid();
				
			  result = ac.getBidHistory(auctionid,userid);
			}
			else{
				 result = ac.getPriceHistory(auctionid);
			}
		
			// This is written on the background thread and read in onPostExecute, which AsyncTask
			// runs after doInBackground returns.
			listRecord = autSax.getData(result);

		} catch (Exception e) {
		}
	}
	

	/**
	 * KEYCODE_BACK按钮的响应
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes here and is then also passed on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
	 if (ac != null) {
		ac = null;
	    }
	 if (autSax != null) {
		autSax = null;
		}
	 if (listRecord != null) {
		listRecord = null;
		}
	 if (bidrecordAdapter != null) {
		bidrecordAdapter = null;
		}
	System.gc();
	 super.onDestroy();
	}

}
