/*
 * Lists message rows in views inflated from message_detail_listitem and cached in a holder tag.
 * Each row is a map keyed by upper-case column names. Tapping a row's image starts a background
 * task that asks the server to delete that message for the logged-in user, with a progress dialog
 * shown meanwhile. On success the task removes the matching row from the shared list and refreshes
 * the list; on any failure it shows a network error toast. setData swaps the backing list without
 * calling notifyDataSetChanged, so callers must refresh the view themselves.
 */
package alrania.adpter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import chevip.main.R;

import java.util.List;
import java.util.Map;

import net.oschina.app.AppContext;

import alrania.Interface.AutomobileTradingInterface;

import fensato.com.Utility.UtilityClass;

public class MessageAdapter extends BaseAdapter {

	private Context context; // 运行上下文
	private List<Map<String, Object>> messages; // 消息数据
	private LayoutInflater inflater; // 视图容器

	public MessageAdapter(Context c, List<Map<String, Object>> myData) {
		messages = myData;
		context = c;

		// 视图容器设置当前的上下文
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 更新消息数据
	 */
	public void setData(List<Map<String, Object>> data) {
		this.messages = data;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewGirdHolder childHolder = null;

		if (convertView == null) // 加载布局
		{
			convertView = this.inflater.inflate(R.layout.message_detail_listitem, null);

			childHolder = new ViewGirdHolder();
			childHolder.ItemType = (TextView) convertView.findViewById(R.id.ItemType);
			childHolder.ItemTime = (TextView) convertView.findViewById(R.id.ItemTime);
			childHolder.ItemText = (TextView) convertView.findViewById(R.id.ItemText);
			childHolder.ItemImg = (ImageView) convertView.findViewById(R.id.ItemImg);

			// The listener is attached once per inflated view and takes the position from the
			// image's tag at click time. Because getView rewrites that tag on every bind, a
			// recycled view deletes the row it currently shows.
			childHolder.ItemImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					System.out.println("aaaaaaaaaaaaaaaaa:" + v.getTag());
					Integer pos = (Integer) v.getTag();
					// NEWSID is cast to String, so a row holding another type there throws here.
					String id = (String) messages.get(pos)
							.get("NEWSID");
					System.out.println("bbbbbbbbbbbbbbbbbbbbb:" + id);
					// A new task is created for each click because an AsyncTask instance can be
					// executed only once.
					DownLoadFile download = new DownLoadFile(context, id);
					download.execute();

				}
			});

			// 将holder与View进行绑定
			convertView.setTag(childHolder);

		} else {
			childHolder = (ViewGirdHolder) convertView.getTag();
		}
		// 复用的视图也要记录当前行的位置
		childHolder.ItemImg.setTag(new Integer(position));
		// A null value shows an empty field, so a recycled view keeps none of its earlier text.
		if (messages.get(position).get("NEWSTYPENAME") != null) {
			childHolder.ItemType.setText(messages.get(position).get("NEWSTYPENAME").toString());
		} else childHolder.ItemType.setText("");
		if (messages.get(position).get("MEMO") != null) {
			childHolder.ItemText.setText(messages.get(position).get("MEMO").toString());
		} else childHolder.ItemText.setText("");

		if (messages.get(position).get("ORDERDATE") != null) {
			childHolder.ItemTime.setText(messages.get(position).get("ORDERDATE").toString());
		} else childHolder.ItemTime.setText("");

		return convertView;
	}

	/**
	 * 存放控件 的ViewHolder
	 */
	final class ViewGirdHolder {
		private TextView ItemType; // 类型
		private TextView ItemTime; // 时间
		private TextView ItemText; // 文本信息
		private ImageView ItemImg; // 删除图片
	}

	private class DownLoadFile extends AsyncTask<String, Integer, Integer> {

		private ProgressDialog mProgressDialog;

		private Context mContext;
		private String id;

		public DownLoadFile(Context context, String id) {
			mContext = context;
			this.id = id;
		}

		@Override
		protected Integer doInBackground(final String... params) {
			// -1 means failure: no network, a server reply other than "1", or an exception. 0
			// means the message was deleted.
			int flag = -1;
			if (UtilityClass.isNetworkConnected(mContext)) {
				// 服务器上执行的接口
				AutomobileTradingInterface ai = new AutomobileTradingInterface();
				try {
					// The application object must be the app's AppContext, which supplies the
					// current user id for the delete call.
					AppContext appContext = ((AppContext) mContext.getApplicationContext());
					String result = ai.delMessage(id, appContext.getUserid());
					if ("1".equals(result)) {
						flag = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return flag;
		}

		@Override
		protected void onPreExecute() {
			// The dialog is shown on the UI thread before the work starts. It is indeterminate and
			// cannot be cancelled (the last two arguments), so it stays up until onPostExecute.
			mProgressDialog = ProgressDialog.show(mContext, "", "正在处理中，请稍候... ...",
					true, false);
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (mProgressDialog != null) {
				mProgressDialog.cancel();

				if (result == 0) {
					// Removes only the first row whose NEWSID equals the deleted id. Every row
					// checked before the match must have a non-null NEWSID, or toString throws.
					for (int i = 0; i < messages.size(); i++) {
						if (messages.get(i).get("NEWSID")
								.toString().equals(id)) {
							messages.remove(i);
							break;
						}
					}
					notifyDataSetChanged();
					Toast.makeText(mContext, "删除消息完成", Toast.LENGTH_SHORT).show();

				} else {
					// A server refusal and a missing network both end here and show the same
					// network message.
					Toast.makeText(mContext, "网络异常,请检查网络设置", Toast.LENGTH_SHORT)
							.show();

				}
			}

		}

	}

}
