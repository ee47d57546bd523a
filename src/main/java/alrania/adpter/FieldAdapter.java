/*
 * Shows name and value pairs, each a map with FIELDNAME and FIELDVALUE, as one field_item row per
 * entry, reusing recycled rows through a holder kept as the view's tag.
 */
package alrania.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import chevip.main.R;

import java.util.HashMap;
import java.util.List;

public class FieldAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<HashMap<String, String>> fields;

	public FieldAdapter(Context context, List<HashMap<String, String>> myData) {
		this.fields = myData;
		this.context = context;

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// The count follows the current list, so it changes right after setData, even before a
		// redraw.
		return fields.size();
	}

	@Override
	public Object getItem(int position) {
		return fields.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Replaces the list reference only; notifyDataSetChanged has to follow for the new data to
	 * show.
	 */
	public void setData(List<HashMap<String, String>> data){
		this.fields=data;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewGirdHolder holder;
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.field_item, null);
			holder = new ViewGirdHolder();

			holder.tvFieldname = (TextView) convertView.findViewById(R.id.tvFieldname);
			holder.tvFieldvalue = (TextView) convertView.findViewById(R.id.tvFieldvalue);

			convertView.setTag(holder);

		} else {
			holder = (ViewGirdHolder) convertView.getTag();
		}

		// A null name or value skips setText, so a recycled row keeps the text it showed before.
		if (fields.get(position).get("FIELDNAME") != null) {
			holder.tvFieldname.setText(fields.get(position).get("FIELDNAME").toString());
		}
		if (fields.get(position).get("FIELDVALUE") != null) {
			holder.tvFieldvalue.setText(fields.get(position).get("FIELDVALUE").toString());

		}
		

		return convertView;
	}

	/**
	 * Caches the two text views found when a row is inflated.
	 */
	final class ViewGirdHolder {
		private TextView tvFieldname;
		private TextView tvFieldvalue;
	}

}
