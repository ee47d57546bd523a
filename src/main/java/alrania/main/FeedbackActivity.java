/*
 * Sends user feedback to the server. The submit button reads name, phone and description, passes
 * name and description through UtilityClass.convertChar, and starts DownLoadFile only when the
 * description is not blank. The task shows a progress dialog, submits the three fields off the UI
 * thread, then reports success or a network error with a toast.
 */
package alrania.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import chevip.main.R;

import alrania.Interface.AutomobileTradingInterface;
import alrania.main.base.BaseActivity;

import fensato.com.Utility.UtilityClass;

public class FeedbackActivity extends BaseActivity {
	private ImageView mBack;
	
	String feedname = "", feedphone = "", feedcontent = "";
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		
		mBack = (ImageView) findViewById(R.id.returnbtn);
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FeedbackActivity.this.finish();
			}
		});
		
		Button btnFeedCommit = (Button) findViewById(R.id.btnFeedCommit);
		btnFeedCommit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				feedname = ((EditText) findViewById(R.id.feedname)).getText().toString();
				feedphone = ((EditText) findViewById(R.id.feedphone)).getText().toString();
				feedcontent = ((EditText) findViewById(R.id.feedcontent)).getText().toString();
				
				// The phone number is sent as typed, without convertChar.
				feedname = UtilityClass.convertChar(feedname);
				feedcontent = UtilityClass.convertChar(feedcontent);
				
				// A description made only of spaces counts as empty: trim leaves length 0 and only
				// the toast is shown.
				if (feedcontent.trim().length() == 0) {
					Toast.makeText(FeedbackActivity.this, "请输入您的意见描述!", Toast.LENGTH_SHORT).show();
				} else {
					DownLoadFile download = new DownLoadFile(FeedbackActivity.this);
					download.execute();
				}
				
			}
		});
	}
	
	private class DownLoadFile extends AsyncTask<String, Integer, Integer> {
		private Context mContext;
		
		private ProgressDialog mProgressDialog;
		
		public DownLoadFile(Context context) {
			this.mContext = context;
		}
		
		@Override
		protected Integer doInBackground(String... params) {
			// This returns 1 only when the device reports a connection and the server answers
			// exactly "1"; otherwise it returns -1.
			if (UtilityClass.isNetworkConnected(mContext)) {
				AutomobileTradingInterface ac = new AutomobileTradingInterface();
				String result = ac.feedback(feedname, feedphone, feedcontent);
				if ("1".equals(result)) {
					return 1;
				}
			}
			
			return -1;
		}
		
		@Override
		protected void onPreExecute() {
			// The last two arguments make the dialog indeterminate and not cancelable, so it stays
			// until onPostExecute cancels it.
			mProgressDialog = ProgressDialog.show(mContext, "", "正在提交，请稍候... ...", true, false);
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (mProgressDialog != null) {
				mProgressDialog.cancel();
			}
			
			if (result == 1) {
				Toast.makeText(mContext, "提交成功!", Toast.LENGTH_SHORT).show();
			} else {
				// A connected request that the server refused also lands here, because both cases
				// return -1.
				Toast.makeText(mContext, "网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
