/*
 * Lists a car's inspection faults, each a map of string keys, as one fault_item row per entry, and
 * opens a picture gallery when a row with a picture is tapped. The constructor collects the full
 * URL of every non-blank detectpic once into urlimages. getView binds the text and a thumbnail for
 * each row, and the click handler reorders that shared list so the gallery starts at the tapped
 * picture.
 */
package alrania.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chevip.main.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import alrania.Interface.AutomobileTradingInterface;
import alrania.main.GalleryUrlActivity;
import alrania.widget.flimageloader.FLImageLoader;

public class FaultAdapter extends BaseAdapter {

	String weizhi = "";
	String type = "";
	String remark = "";
	String ptype = "";
	String detectpic;
	
	// 取得自动交易物件
	AutomobileTradingInterface ac = new AutomobileTradingInterface();

	private List<HashMap<String, String>> faults;
	private LayoutInflater inflater;
	/**
	 * Built once in the constructor in row order, skipping rows whose picture path is null or
	 * blank; clicks reorder it in place.
	 */
	private List<String> urlimages;
	private Context context;

	public FaultAdapter(Context context, List<HashMap<String, String>> data) {
		this.faults = data;
		this.context = context;
		this.urlimages = new ArrayList<String>();
		if(faults != null){
			for(int i=0;i<faults.size();i++){
				String dtpic = faults.get(i).get("detectpic");
				// trim() keeps whitespace-only paths out of the gallery.
				if(dtpic != null && dtpic.trim().length() > 0){
					urlimages.add("http://www.car-auction.example/"+dtpic);
				}
			}
		}
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return faults.size();
	}

	public Object getItem(int position) {
		return faults.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder viewHolder = null;
			if(convertView == null){
				convertView = inflater.inflate(R.layout.fault_item, null);
				viewHolder = new ViewHolder();
				try{
				viewHolder.rlpage = (RelativeLayout)convertView.findViewById(R.id.rlpage);
				viewHolder.ivCar = (ImageView) convertView.findViewById(R.id.ivCar);
				viewHolder.tvType = (TextView) convertView.findViewById(R.id.tvType);
				viewHolder.tvPtype = (TextView) convertView.findViewById(R.id.tvPtype);
				viewHolder.tvWeizhi = (TextView) convertView.findViewById(R.id.tvWeizhi);
				viewHolder.tvRemark = (TextView) convertView.findViewById(R.id.tvRemark);
				viewHolder.tvPtypeLB = (TextView) convertView.findViewById(R.id.tvPtypeLB);
				convertView.setTag(viewHolder);
				}catch(Exception ee){
					return convertView;
				}
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// Only the location defaults to ""; the other values stay null when their key is
			// missing.
			String weizhi = faults.get(position).get("name")==null?"":faults.get(position).get("name");
			String type =  faults.get(position).get("schadentypename");
			String remark =  faults.get(position).get("bemerkung");
			String ptype =  faults.get(position).get("pshtypname");
			String detectpic = faults.get(position).get("detectpic");
			
			// Only rows with a picture get an image load and a click listener. Rows without one
			// show caritem and lose a recycled row's listener.
			if (detectpic!=null&&detectpic.length() > 0) {
				FLImageLoader.getInstance().load("http://www.car-auction.example/" + detectpic,
						viewHolder.ivCar, 2001, FLImageLoader.getDefaultPic(),
						null);
				// The full URL is kept in the tag so the listener knows which picture was tapped.
				viewHolder.rlpage.setTag("http://www.car-auction.example/" + detectpic);
				viewHolder.rlpage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String url = v.getTag().toString();
						
						// 把点击的图片移到第一位再打开图库
						for(int i=0;i<urlimages.size();i++) {
							if(urlimages.get(i).equals(url)) {
								urlimages.set(i,urlimages.get(0));
								urlimages.set(0, url);
							}
						}
						
						GalleryUrlActivity.launch(context, urlimages);

					}
				});
			}else{
				viewHolder.ivCar.setImageResource(R.drawable.caritem);
				viewHolder.rlpage.setOnClickListener(null);
				viewHolder.rlpage.setTag(null);
			}
			if (weizhi != null) {
				viewHolder.tvWeizhi.setText(weizhi);
			}
			// A null type or remark skips setText, so a recycled row keeps its old text.
			if (type != null) {
				viewHolder.tvType.setText(type);
			}
			if(remark!=null){
				viewHolder.tvRemark.setText(remark);
			}
			// A null pshtypname hides its label and value together; any non-null value, empty
			// included, shows both.
			if(ptype!=null){
				viewHolder.tvPtypeLB.setVisibility(View.VISIBLE);
				viewHolder.tvPtype.setVisibility(View.VISIBLE);
				viewHolder.tvPtype.setText(ptype);
			}else{
				viewHolder.tvPtypeLB.setVisibility(View.GONE);
				viewHolder.tvPtype.setVisibility(View.GONE);
			}
			
		} catch (Exception exx) {

		}
		return convertView;

	}
	
	// 定义ViewHolder对象
	static class ViewHolder {
		RelativeLayout rlpage;
		ImageView ivCar;
		TextView tvType;
		TextView tvWeizhi;
		TextView tvRemark;
		TextView tvPtypeLB;
		TextView tvPtype;
	}
}
