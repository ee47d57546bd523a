/*
 * Binds auction rows, each a map of upper-case keys, into auction_item views, and opens a detail
 * screen or cancels a follow when a row is tapped. getView reads a row's values into shared
 * instance fields, formats price, countdown and markers from them and from the type passed in,
 * then packs the same values into the row's tag so the click listener can read them later. The
 * type sets the list's mode: 1 shows a cancel-follow button, 2 and 3 show ORDERPRICE as a bid or a
 * deal, and others show the start price or a fixed label chosen by ATYPE. Rows whose LICENSE
 * equals nlicense are highlighted.
 */
package alrania.adpter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import chevip.main.R;

import java.util.List;
import java.util.Map;

import net.oschina.app.AppContext;

import alrania.Interface.AutomobileTradingInterface;
import alrania.main.AuctionGroupActivity;
import alrania.widget.flimageloader.FLImageLoader;

import fensato.com.Utility.UtilityClass;

/**
 * 竞价列表适配器
 */
public class AuctionAdapter extends BaseAdapter {
	
	// 拍賣ID
	String auctionid = "";
	// 拍賣開始日期
	String bdate = "";
	// 拍賣結束日期
	String edate = "";
	// 交易號碼
	String vid = "";
	// 當前時間（秒）
	String cdate = String.valueOf(System.currentTimeMillis() / 1000);
	// 取得自動交易物件
	AutomobileTradingInterface ac = new AutomobileTradingInterface();

	private boolean mBusy = false;
	/**
	 * Mode of the list; null takes the same path as any value other than 1, 2 or 3.
	 */
	Integer type;
	private Context context;
	private List<Map<String, Object>> rows;
	private LayoutInflater inflater;
	/**
	 * Passed to cancelAttention as the user whose follow is removed.
	 */
	private String userid;
	/**
	 * Plate number to highlight; null turns highlighting off.
	 */
	String nlicense;
	/**
	 * myData is kept as the same list, so removing a row in the cancel handler also removes it
	 * from the caller's list.
	 */
	public AuctionAdapter(Context context, List<Map<String, Object>> myData,String userid,Integer type,String nlicense) {
		this.type = type;
		this.rows = myData;
		this.context = context;
		this.userid = userid;
		this.nlicense = nlicense;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setFlagBusy(boolean busy) {
		this.mBusy = busy;
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Turns a remaining-time string into Chinese units by replacing the first space and the first
	 * two colons, so "2 03:04:05" becomes "2天03时04分05秒"; null or empty input comes back unchanged.
	 */
	private String getDisplayTime(String time){
		if(time != null && time.length() != 0) {
			time = time.replaceFirst(" ", "天").replaceFirst(":", "时").replaceFirst(":", "分");
			time = time+"秒";
		}
		return time;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Any exception while binding is swallowed, and the view is returned as far as it got
		// bound.
		try {
			// 初始化布局
			ViewHolder viewHolder = null;
			// A new view gets its child views looked up once and stored as its tag; a recycled
			// view reuses that holder.
			if(convertView == null){
				convertView = inflater.inflate(R.layout.auction_item, null);
				viewHolder = new ViewHolder();
				try{
				viewHolder.rlpage = (RelativeLayout)convertView.findViewById(R.id.rlpage);
				viewHolder.ivCar = (ImageView) convertView.findViewById(R.id.ivCar);
				viewHolder.tvCountdown = (TextView) convertView.findViewById(R.id.tvCountdown);
				viewHolder.tvCountdownlb = (TextView) convertView.findViewById(R.id.tvCountdownlb);
				viewHolder.tvModels = (TextView) convertView.findViewById(R.id.tvModels);
				viewHolder.tvMileage = (TextView) convertView.findViewById(R.id.tvMileage);
				viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
				viewHolder.tvStartPrice = (TextView) convertView.findViewById(R.id.tvStartPrice);
				viewHolder.imgAttention = (ImageView) convertView.findViewById(R.id.imgAttention);
				viewHolder.tvCarNumber = (TextView) convertView.findViewById(R.id.tvCarNumber);
				viewHolder.tvCarTypelb = (TextView) convertView.findViewById(R.id.tvCarTypelb);
				viewHolder.btAttention = (Button) convertView.findViewById(R.id.btAttention);
				viewHolder.tvCarTypeName = (TextView) convertView.findViewById(R.id.tvCarTypeName);
				convertView.setTag(viewHolder);
				}catch(Exception ee){
					return convertView;
				}
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}

			try {
				// A row without AUCTIONID gets an empty id.
				auctionid = rows.get(position).get("AUCTIONID").toString();
			} catch (Exception ex) {
				auctionid = "";
			}
			try {
				// Each key falls back to "" when absent, and ATTENTION falls back to "0"; if any
				// read fails, the catch below resets every field, so values from the previously
				// bound row do not carry into this one.
				bdate = rows.get(position).get("BDATE") == null ? "" : rows.get(position).get(
						"BDATE").toString();
				edate = rows.get(position).get("EDATE") == null ? "" : rows.get(position).get(
						"EDATE").toString();
				StartPrice = rows.get(position).get("PRICE") == null ? "" : rows.get(position).get(
						"PRICE").toString();
				Mileage = rows.get(position).get("MILEAGE") == null ? "" : rows.get(position).get(
						"MILEAGE").toString();
				Models = rows.get(position).get("MODELNAME") == null ? "" : rows.get(position)
						.get("MODELNAME").toString();
				getlicencedate = rows.get(position).get("GETLICENCEDATE") == null ? ""
						: rows.get(position).get("GETLICENCEDATE").toString();
				dateTime = rows.get(position).get("DATETIME") == null ? "" : rows.get(position)
						.get("DATETIME").toString();
				dateTime2 = rows.get(position).get("DATETIME2") == null ? "" : rows.get(position)
						.get("DATETIME2").toString();
				// CarNumber and license both come from LICENSE; the first is shown, the second is
				// compared with nlicense.
				CarNumber = rows.get(position).get("LICENSE") == null ? "" : rows.get(position)
						.get("LICENSE").toString();
				CarColor = rows.get(position).get("BODYCOLORID") == null ? "" : rows.get(position)
						.get("BODYCOLORID").toString();
				CarTypeName = rows.get(position).get("CARTYPENAME") == null ? "" : rows.get(
						position).get("CARTYPENAME").toString();
				attention = rows.get(position).get("ATTENTION") == null ? "0" : rows.get(position)
						.get("ATTENTION").toString();
				newPrice = rows.get(position).get("NEWPRICE") == null ? "" : rows.get(position)
						.get("NEWPRICE").toString();
				aType = rows.get(position).get("ATYPE") == null ? "" : rows.get(position).get(
						"ATYPE").toString();
				vid = rows.get(position).get("VID") == null ? "" : rows.get(position).get("VID")
						.toString();

				picpath = rows.get(position).get("PICPATH") == null ? "" : rows.get(position).get(
						"PICPATH").toString();
				license = rows.get(position).get("LICENSE") == null ? "" : rows.get(position).get(
						"LICENSE").toString();
			} catch (Exception ex) {
				bdate = "";
				edate = "";
				StartPrice = "";
				Mileage = "";
				Models = "";
				getlicencedate = "";
				dateTime = "";
				dateTime2 = "";
				CarNumber = "";
				CarColor = "";
				CarTypeName = "";
				attention = "0";
				newPrice = "";
				aType = "";
				vid = "";
				picpath = "";
				license = "";
			}

			if (picpath.length() > 0) {
				// The thumbnail request adds w=300 and h=160 query parameters to the picture path.
				FLImageLoader.getInstance().load("http://www.car-auction.example/" + picpath+"?w=300&h=160", viewHolder.ivCar, 2001,
						FLImageLoader.getDefaultPic(), null);
			} else {
				// An empty path shows the image_loading drawable instead of keeping a recycled
				// row's picture.
				viewHolder.ivCar.setImageResource(R.drawable.image_loading);
			}
			
			viewHolder.tvCarNumber.setText(CarNumber);
	    	// Mileage is shown in units of ten thousand km, e.g. "3.5" becomes "3.5万公里".
	    	viewHolder.tvMileage.setText(Mileage+"万公里");
	    	viewHolder.tvModels.setText(Models);
	    	// 首次上牌日期
	    	viewHolder.tvDate.setText(getlicencedate);
	    	
	    	if(type!=null && type == 2){
	    		// Bid and deal lists read ORDERPRICE from the row directly; it is not among the
	    		// fields reset above.
	    		String orderprice = rows.get(position).get("ORDERPRICE")==null?"":rows.get(position).get("ORDERPRICE").toString();
	    		viewHolder.tvStartPrice.setText("出价："+orderprice+"元");
	    	}
	    	else if(type!=null && type == 3){
	    		String orderprice = rows.get(position).get("ORDERPRICE")==null?"":rows.get(position).get("ORDERPRICE").toString();
	    		viewHolder.tvStartPrice.setText("成交："+orderprice+"元");
	    	}
	    	else if ("1".equals(aType)) {
	    		// Only ATYPE "1" shows a start price, in units of ten thousand yuan, e.g. "8.5"
	    		// gives "起拍价：8.5万元"; any other ATYPE, empty included, shows the self-pricing
	    		// label.
	    		viewHolder.tvStartPrice.setText("起拍价：" + StartPrice + "万元");
	    	} else {
	    		viewHolder.tvStartPrice.setText("自主定价");
	    	}
	    	
	    	// The car type label and its value are hidden together when CARTYPENAME is missing or
	    	// empty.
	    	if ("".equals(CarTypeName)) {
	    		viewHolder.tvCarTypelb.setVisibility(View.GONE);
	    		viewHolder.tvCarTypeName.setVisibility(View.GONE);
	    	} else {
	    		viewHolder.tvCarTypelb.setVisibility(View.VISIBLE);
	    		viewHolder.tvCarTypeName.setVisibility(View.VISIBLE);
	    		viewHolder.tvCarTypeName.setText(CarTypeName);
	    	}

	    	// DATETIME2 without "0-" counts down to the start; otherwise DATETIME without "0-"
	    	// counts down to the end; when both contain "0-", EDATE is shown as ended. An empty
	    	// DATETIME2 contains no "0-", so it takes the first branch with an empty countdown.
	    	if (dateTime2.indexOf("0-") < 0) {
	    		viewHolder.tvCountdownlb.setText("开拍剩余:");
	    		viewHolder.tvCountdown.setText(getDisplayTime(dateTime2));
	    	}else if (dateTime.indexOf("0-") < 0) {
	    		viewHolder.tvCountdownlb.setText("结束剩余:");
	    		viewHolder.tvCountdown.setText(getDisplayTime(dateTime));
	    	} else {
	    		viewHolder.tvCountdownlb.setText("已经结束:");
	    		viewHolder.tvCountdown.setText(edate);
	    	}
	    	
	    	// 已关注列表显示取消关注按钮，其他列表显示关注标记
	    	if (type!=null && 1 == type) {
	    		viewHolder.btAttention.setVisibility(View.VISIBLE);
	    		// The tag holds the auction id and the position at bind time; the handler removes
	    		// that position from rows, so the tag is rebuilt on every bind to stay current.
	    		viewHolder.btAttention.setTag(new Object[]{auctionid,position});
	    		viewHolder.btAttention.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
							Object[] obj = (Object[])v.getTag();
						// 执行取消关注，并同步全局关注列表
							if (ac.cancelAttention(obj[0].toString(), AuctionAdapter.this.userid).equals("true")) {
								// 取消关注成功
								Toast.makeText(AuctionAdapter.this.context, "取消成功", 3).show();
								
								AppContext appContext = (AppContext)AuctionAdapter.this.context.getApplicationContext();
								// On success the id is also removed from the application's
								// favorite collection as an Integer, so AUCTIONID must parse as an
								// int.
								appContext.favorite.remove(Integer.valueOf(Integer.parseInt(obj[0].toString())));
								// parseInt yields a primitive int, so List.remove removes by
								// index, dropping the tapped row before notifyDataSetChanged
								// redraws the list.
								AuctionAdapter.this.rows.remove(Integer.parseInt(obj[1].toString()));
								AuctionAdapter.this.notifyDataSetChanged();								
								
								
							} else {
								// 取消关注失败
								Toast.makeText(AuctionAdapter.this.context, "取消失败，请稍后再试！", 3).show();
							}
					}
				});
	    	} else {
	    		// Any attention value other than "0" shows the followed marker; "0" hides it.
	    		if(!"0".equals(attention)){
	    			viewHolder.imgAttention.setVisibility(View.VISIBLE);
	    		}else viewHolder.imgAttention.setVisibility(View.GONE);
	    	}
			// The row whose plate equals nlicense is highlighted in yellow; a recycled row loses it.
			if(nlicense!=null&&nlicense.equals(license)){
				viewHolder.rlpage.setBackgroundColor(Color.YELLOW);
			}else viewHolder.rlpage.setBackgroundResource(0);
			// The order of these 17 values is the contract with the click handler below, which
			// reads them by index 0 to 16 into extras; adding or moving one means changing both
			// places. cdate is the adapter's creation time in seconds, not the bind time.
			viewHolder.rlpage.setTag(new Object[]{dateTime,Mileage,getlicencedate,Models,CarNumber,CarColor,StartPrice,newPrice,aType,vid,auctionid,
										CarTypeName,attention,cdate,picpath,dateTime2,edate});
			viewHolder.rlpage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Object[] obj = (Object[])v.getTag();

					// obj[0] is DATETIME; the literal "false" there marks a finished auction,
					// which only shows an alert instead of opening the detail screen.
					if("false".equals(obj[0].toString())) {
						UtilityClass uc = new UtilityClass();
						uc.alertMessage(AuctionAdapter.this.context, "已结束拍卖，请及时更新数据");
					} else {
						// Each extra keeps the name of the field it came from, and every value is
						// passed as a string.
						Intent intent = new Intent(AuctionAdapter.this.context, AuctionGroupActivity.class);
						intent.putExtra("dateTime", obj[0].toString());
						intent.putExtra("Mileage", obj[1].toString());
						intent.putExtra("getlicencedate", obj[2].toString());
						intent.putExtra("Models", obj[3].toString());
						intent.putExtra("CarNumber", obj[4].toString());
						intent.putExtra("CarColor", obj[5].toString());
						intent.putExtra("StartPrice", obj[6].toString());
						intent.putExtra("newPrice", obj[7].toString());
						intent.putExtra("aType", obj[8].toString());
						intent.putExtra("vid", obj[9].toString());
						intent.putExtra("auctionid", obj[10].toString());
						intent.putExtra("CarTypeName", obj[11].toString());
						intent.putExtra("attention", obj[12].toString());
						intent.putExtra("cdate",obj[13].toString());
						intent.putExtra("picpath", obj[14].toString());
						intent.putExtra("dateTime2", obj[15].toString());
						intent.putExtra("edate", obj[16].toString());
						AuctionAdapter.this.context.startActivity(intent);
					}
				}
			});
		} catch (Exception exx) {
		}
		return convertView;
	}

	// 图片路径
	private String picpath;
	// 开拍剩余时间
	private String dateTime2;
	// 结束剩余时间
	private String dateTime;
	// XXXX/XX/XX上牌
	private String getlicencedate;
	// 车系名称（车名）
	private String Models;
	// 里程（万公里）
	private String Mileage;
	// 起拍价
	private String StartPrice;
	// 最新价
	private String newPrice;
	// 是否关注
	private String attention;
	// 竞价方式
	private String aType;
	// 车牌号
	private String license;
	// 车牌号
	private String CarNumber;
	// 车颜色
	private String CarColor;
	// 车型名称
	private String CarTypeName;
	// 定义ViewHolder对象
	static class ViewHolder {
		/**
		 * Clickable row container; it carries the detail tag and the highlight background.
		 */
		RelativeLayout rlpage;
		/**
		 * Followed marker, set only outside mode 1.
		 */
		ImageView imgAttention;
		TextView  tvCountdownlb;
		ImageView ivCar;
		TextView tvCountdown;
		TextView tvModels;
		TextView tvMileage;
		TextView tvDate;
		TextView tvStartPrice;
		TextView tvCarNumber;
		TextView tvCarTypelb;
		/**
		 * Made visible only in mode 1, where it carries the cancel handler.
		 */
		Button btAttention;
		TextView tvCarTypeName;
	}

}
