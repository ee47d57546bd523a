/*
 * Shows the signed-in user's profile. onCreate shows a progress dialog held in pd and starts
 * DownLoadFile. The task fetches the profile for the application's user id in the background, then
 * fills seven TextViews from the first parsed row on the UI thread. onDestroy cancels pd and sets
 * it to null, so a task that finishes after the screen closes skips the dialog through its null
 * check.
 */
package alrania.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import chevip.main.R;

import java.util.List;
import java.util.Map;

import net.oschina.app.AppContext;

import alrania.Interface.AutomobileTradingInterface;
import alrania.main.base.BaseActivity;

import fensato.com.Utility.UtilityClass;
import fensato.com.pase.AutomobileTradingParseSax;

public class MyInfoActivity extends BaseActivity {
	/**
	 * Both the activity and the task use this dialog. It is cancelled in onPostExecute or in
	 * onDestroy, whichever runs first.
	 */
	ProgressDialog pd ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myinfo);
		View returnbtn = findViewById(R.id.returnbtn);
		
		returnbtn.setOnClickListener(listener);
		pd = new ProgressDialog(this);
		pd.setMessage("正在加载数据，请稍候...");
		pd.show();
		DownLoadFile download = new DownLoadFile(MyInfoActivity.this);
		download.execute();
	}
	
	
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.returnbtn:
				finish();
				break;
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		if(pd!=null)
		{
			pd.cancel();
			pd=null;
		}
		// System.gc only asks the runtime to collect. Nothing here depends on it.
		System.gc();
		super.onDestroy();
	}
	
	private class DownLoadFile extends AsyncTask<String, Integer, Integer> {
		private Context mContext;
		List<Map<String, Object>> tmplist ;
		public DownLoadFile(Context context) {
			super();
			mContext = context;
		}

		@Override
		protected Integer doInBackground(String... params) {

			// Offline, the task returns -1 without a request, so the progress dialog closes and a
			// network-error toast appears.
			if (UtilityClass.isNetworkConnected(mContext)) {
				
				AutomobileTradingInterface ai = new AutomobileTradingInterface();
				AutomobileTradingParseSax autSax = new AutomobileTradingParseSax();
				AppContext appContext = (AppContext) getApplicationContext();
				String result = ai.getUserItem(appContext.getUserid());
				tmplist = autSax.getData(result);
				// The task returns 0 whether or not the reply parsed into any rows.
				return 0;
			}

			else
				return -1;

		}

		protected void onPreExecute() {
			 
		};
		@Override
		protected void onPostExecute(Integer result) {
			// pd may already be null here if onDestroy ran first.
			if(pd!=null) pd.cancel();
			if (result == 0) {
				
				// With a result of 0 but a null or empty list, no view is filled and no message
				// appears, so the labels keep their layout text.
				if (tmplist != null && tmplist.size() > 0) {
				
					// Only the first row is used, and any further rows are ignored.
					Map<String,Object> userInfo=tmplist.get(0);
					TextView name = (TextView)findViewById(R.id.name);
					// Each field shows an empty string when its key is absent or null, otherwise
					// the value's toString.
					name.setText(userInfo.get("USERNAME")==null?"":userInfo.get("USERNAME").toString());
					TextView account = (TextView)findViewById(R.id.account);
					account.setText(userInfo.get("ACCOUNTCODE")==null?"":userInfo.get("ACCOUNTCODE").toString());
					
					TextView bname = (TextView)findViewById(R.id.bname);
					bname.setText(userInfo.get("BNAME")==null?"":userInfo.get("BNAME").toString());
					
					TextView phone = (TextView)findViewById(R.id.phone);
					phone.setText(userInfo.get("PHONE")==null?"":userInfo.get("PHONE").toString());
					
					TextView isattestname = (TextView)findViewById(R.id.isattestname);
					isattestname.setText(userInfo.get("ISATTESTNAME")==null?"":userInfo.get("ISATTESTNAME").toString());
					
					TextView bailamount = (TextView)findViewById(R.id.bailamount);
					bailamount.setText(userInfo.get("BAILAMOUNT")==null?"":userInfo.get("BAILAMOUNT").toString());
					
					TextView tailnum = (TextView)findViewById(R.id.tailnum);
					// The "TAINUM" key fills the tailnum view.
					tailnum.setText(userInfo.get("TAINUM")==null?"":userInfo.get("TAINUM").toString());
						
				}
			}	else {
					
					// This toast is reached only by the offline branch, since the online branch
					// always returns 0.
					Toast.makeText(mContext, "网络异常,请检查网络设置", Toast.LENGTH_SHORT)
							.show();
				}
			 
		}

	}
}
