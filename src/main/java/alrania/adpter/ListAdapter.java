package alrania.adpter;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter over a list made by the subclass. Not android.widget.ListAdapter.
 */
public abstract class ListAdapter<T> extends BaseAdapter {

	protected List<T> mDataList;

	public ListAdapter() {
		mDataList = createList();
	}

	protected abstract List<T> createList();

	/**
	 * Appends the items and refreshes the views; null adds nothing.
	 */
	public void addList(List<T> list) {
		if (list != null) {
			mDataList.addAll(list);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
