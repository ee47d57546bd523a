/*
 * Shows bid records, each a map with USERNAME, PRICE and ORDERDATE, as one bid_item row per entry,
 * reusing recycled rows through a holder stored as the view's tag.
 */
package alrania.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import chevip.main.R;

import java.util.List;
import java.util.Map;

public class BidRecordAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<Map<String, Object>> records;

	public BidRecordAdapter(Context context, List<Map<String, Object>> myData) {
		this.records = myData;
		this.context = context;

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Only swaps the list reference; the caller must call notifyDataSetChanged for the list to
	 * redraw.
	 */
	public void setData(List<Map<String, Object>> data){
		this.records=data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewGirdHolder holder;
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.bid_item, null);
			holder = new ViewGirdHolder();

			holder.tvPerson = (TextView) convertView.findViewById(R.id.tvPerson);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);

			convertView.setTag(holder);

		} else {
			holder = (ViewGirdHolder) convertView.getTag();
		}

		// A null value skips setText, so a recycled row keeps the text of the row it showed
		// before.
		if (records.get(position).get("USERNAME") != null)
			holder.tvPerson.setText(records.get(position).get("USERNAME").toString());

		if (records.get(position).get("PRICE") != null) {
			String price = records.get(position).get("PRICE").toString();
			// The self-pricing label is shown as it is; any other price gets a yuan suffix, e.g.
			// "52000" becomes "52000元".
			if ("自主定价".equals(price)) {
				holder.tvPrice.setText(price);
			} else {
				holder.tvPrice.setText(price + "元");
			}
		}
		if (records.get(position).get("ORDERDATE") != null)
			holder.tvTime.setText(records.get(position).get("ORDERDATE").toString());

		return convertView;
	}

	/**
	 * Holds the three text views looked up once when a row is inflated.
	 */
	final class ViewGirdHolder {
		private TextView tvPerson;
		private TextView tvPrice;
		private TextView tvTime;
	}

}
