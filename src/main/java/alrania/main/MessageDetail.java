/*
 * Shows the signed-in user's message list. onCreate and every tap on the refresh button start a
 * DownLoadFile task. The task shows a modal progress dialog and fetches the messages for the user
 * id held in the application object. It copies four columns of each row into its own list in the
 * background, then swaps that list into the adapter's list on the UI thread. listItem is the
 * adapter's backing list, so it is changed only in onPostExecute.
 */
package alrania.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import chevip.main.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.oschina.app.AppContext;

import alrania.Interface.AutomobileTradingInterface;
import alrania.adpter.MessageAdapter;
import alrania.main.base.BaseActivity;

import fensato.com.Utility.UtilityClass;
import fensato.com.pase.AutomobileTradingParseSax;

public class MessageDetail extends BaseActivity {

	private ListView listview1;
	/**
	 * The adapter holds this same list object. Refreshes clear and refill it in place rather than
	 * reassigning it, so the adapter keeps seeing the current rows.
	 */
	List<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();
	MessageAdapter listItemAdapter;
	Button btRefresh;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_detail);
		View returnbtn = findViewById(R.id.returnbtn);

		returnbtn.setOnClickListener(listener);

		listview1 = (ListView) findViewById(R.id.listview1);
		listItemAdapter = new MessageAdapter(MessageDetail.this, listItem);
		listview1.setAdapter(listItemAdapter);
		btRefresh=(Button) findViewById(R.id.btRefresh);
		btRefresh.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap starts a fresh task. While one runs, its non-cancelable progress dialog
				// covers the screen, so this button cannot be tapped again.
				DownLoadFile download = new DownLoadFile(MessageDetail.this);
				download.execute();
				
			}
		});
		DownLoadFile download = new DownLoadFile(MessageDetail.this);
		download.execute();
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.returnbtn:
				finish();
				break;
			}
		}
	};

	private class DownLoadFile extends AsyncTask<String, Integer, Integer> {
		private ProgressDialog mProgressDialog;
		private Context mContext;
		// The loaded rows; the list the adapter shows takes them on the UI thread.
		private List<Map<String, Object>> loaded = new ArrayList<Map<String, Object>>();

		public DownLoadFile(Context context) {
			super();
			mContext = context;
		}

		@Override
		protected Integer doInBackground(String... params) {

			// With no network the task returns -1 without making a request, and onPostExecute
			// shows the network-error toast.
			if (UtilityClass.isNetworkConnected(mContext)) {
				AutomobileTradingInterface ai = new AutomobileTradingInterface();
				AutomobileTradingParseSax autSax = new AutomobileTradingParseSax();
				List<Map<String, Object>> tmplist = new ArrayList<Map<String, Object>>();
				
				try {
					AppContext appContext = (AppContext) getApplicationContext();
					String result = ai.getNewsList(appContext.getUserid());
					tmplist = autSax.getData(result);
					// Only these four keys are copied. A key missing from a parsed row is stored
					// as null.
					for (Map<String, Object> item : tmplist) {
						HashMap<String, Object> row = new HashMap<String, Object>();
						row.put("NEWSTYPENAME", item.get("NEWSTYPENAME"));
						row.put("MEMO", item.get("MEMO"));
						row.put("ORDERDATE", item.get("ORDERDATE"));
						row.put("NEWSID", item.get("NEWSID"));
						loaded.add(row);
					}
				}

				catch (Exception e) {
					e.printStackTrace();
					return -1;
				}
				return 0;
			}

			else
				return -1;

		}

		protected void onPreExecute() {
			// The dialog is indeterminate and cannot be cancelled, so it stays up until
			// onPostExecute dismisses it.
			mProgressDialog = ProgressDialog.show(mContext, "", "正在加载，请稍候... ...", true, false);
		};
		@Override
		protected void onPostExecute(Integer result) {
			if (mProgressDialog != null) {
				mProgressDialog.cancel();
				// A result of 0 with no rows still clears the list and shows the "update complete"
				// toast, leaving an empty list on screen.
				if (result == 0) {
					MessageDetail.this.listItem.clear();
					MessageDetail.this.listItem.addAll(loaded);
					MessageDetail.this.listItemAdapter.notifyDataSetChanged();
					Toast.makeText(mContext, "数据更新完成", Toast.LENGTH_SHORT).show();

				}	
				
				
				else {
					Toast.makeText(mContext, "网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
				}
			}
		}

	}
}
