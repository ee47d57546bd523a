/*
 * Binds vehicle rows into grid cells that are inflated from grid_item and cached with a ViewHolder
 * tag. Each row is a map keyed by upper-case column names. For each position, getView copies the
 * row's values into adapter fields and fills the cell's picture, texts and badge from them. It
 * then packs the same values into an array, tagged on the cell's root layout. The click listener
 * reads that array back and either shows an alert or starts AuctionGroupActivity with every value
 * as a string extra. The type passed to the constructor picks whether the cell shows the end time
 * or the start time.
 */
package alrania.adpter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chevip.main.R;

import java.util.List;
import java.util.Map;

import alrania.Interface.AutomobileTradingInterface;
import alrania.main.AuctionGroupActivity;
import alrania.widget.flimageloader.FLImageLoader;

import fensato.com.Utility.UtilityClass;

public class GridAdapter extends BaseAdapter {

    private Context context; // 运行上下文
    private List<Map<String, Object>> rows; // 车辆数据
    private LayoutInflater inflater; // 视图容器

    /**
     * These are scratch values, overwritten on every getView call. By the time a click happens
     * they hold the last bound row's data, which is why the listener reads the tag array and not
     * these fields.
     */
    private String dateTime, Mileage, getlicencedate, Models, CarNumber, CarColor, StartPrice, newPrice, CarTypeName,
            attention;
    /**
     * cdate is taken once, at construction, as whole seconds since the epoch. Every row passes
     * this same value, and it is not refreshed on later binds.
     */
    String auctionid = "", bdate = "", edate = "", vid = "", cdate = String.valueOf(System.currentTimeMillis() / 1000);
    private String aType; // 1竞拍
    AutomobileTradingInterface ac = new AutomobileTradingInterface();
    private String dateTime2;
    private String userid;
    /**
     * Display mode. 1 shows the end time, 2 shows the start time, and any other value leaves both
     * time texts empty.
     */
    private int type;
    private String picpath;
    private int weizhi;
    /**
     * The pixel width of one grid cell. Picture heights are derived from it.
     */
    int itemwidth;

    public GridAdapter(Context context, List<Map<String, Object>> myData, String userid, int type, int itemwidth) {
        rows = myData;
        this.context = context;
        this.userid = userid;
        this.type = type;
        this.itemwidth = itemwidth;

        // 视图容器设置当前的上下文
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

    private int length = 0;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // 加载布局
        try {

            if (convertView == null) {

                // The layout is inflated without a parent, so the grid applies its own layout
                // params to the cell.
                convertView = this.inflater.inflate(R.layout.grid_item, null);
                viewHolder = new ViewHolder();

                try {
                    viewHolder.llpage = (LinearLayout) convertView.findViewById(R.id.llpage);

                    viewHolder.ivCar = (ImageView) convertView.findViewById(R.id.ivCar);

                    viewHolder.tvCountdown = (TextView) convertView.findViewById(R.id.tvCountdown);
                    viewHolder.lbTime = (TextView) convertView.findViewById(R.id.lbTime);
                    viewHolder.tvModels = (TextView) convertView.findViewById(R.id.tvModels);
                    viewHolder.tvMileage = (TextView) convertView.findViewById(R.id.tvMileage);
                    viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
                    viewHolder.tvStartPrice = (TextView) convertView.findViewById(R.id.tvStartPrice);
                    viewHolder.tvAtype = (TextView) convertView.findViewById(R.id.tvAtype);

                    viewHolder.ivCarll = (RelativeLayout) convertView.findViewById(R.id.ivCarll);

                    viewHolder.tvAttention = (TextView) convertView.findViewById(R.id.tvAttention);

                    // 将holder与View进行绑定
                    convertView.setTag(viewHolder);
                } catch (Exception e) {
                    // If finding a child view fails, the new view is returned without a holder tag
                    // and without any row data.
                    return convertView;
                }

            } else {
                // A reused cell carries the holder that was tagged on it when it was first
                // inflated.
                viewHolder = (ViewHolder) convertView.getTag();
            }

            try {
                // A missing AUCTIONID gives null, whose toString throws. The catch then leaves the
                // id empty.
                auctionid = rows.get(position).get("AUCTIONID").toString();
            } catch (Exception e) {
                auctionid = "";
            }
            // Each absent value becomes an empty string, except ATTENTION, which defaults to "0".
            // One exception from any entry resets all of them together, so the whole row shows
            // blank.
            try {
                bdate = rows.get(position).get("BDATE") == null ? "" : rows.get(position).get("BDATE")
                        .toString();
                edate = rows.get(position).get("EDATE") == null ? "" : rows.get(position).get("EDATE")
                        .toString();
                StartPrice = rows.get(position).get("PRICE") == null ? "" : rows.get(position)
                        .get("PRICE").toString();
                Mileage = rows.get(position).get("MILEAGE") == null ? "" : rows.get(position)
                        .get("MILEAGE").toString();
                Models = rows.get(position).get("MODELNAME") == null ? "" : rows.get(position)
                        .get("MODELNAME").toString();
                getlicencedate = rows.get(position).get("GETLICENCEDATE") == null ? "" : rows.get(position)
                        .get("GETLICENCEDATE").toString();
                dateTime = rows.get(position).get("DATETIME") == null ? "" : rows.get(position)
                        .get("DATETIME").toString();
                dateTime2 = rows.get(position).get("DATETIME2") == null ? "" : rows.get(position)
                        .get("DATETIME2").toString();
                CarNumber = rows.get(position).get("LICENSE") == null ? "" : rows.get(position)
                        .get("LICENSE").toString();
                CarColor = rows.get(position).get("BODYCOLORID") == null ? "" : rows.get(position)
                        .get("BODYCOLORID").toString();
                CarTypeName = rows.get(position).get("CARTYPENAME") == null ? "" : rows.get(position)
                        .get("CARTYPENAME").toString();
                attention = rows.get(position).get("ATTENTION") == null ? "0" : rows.get(position)
                        .get("ATTENTION").toString();
                newPrice = rows.get(position).get("NEWPRICE") == null ? "" : rows.get(position)
                        .get("NEWPRICE").toString();
                aType = rows.get(position).get("ATYPE") == null ? "" : rows.get(position)
                        .get("ATYPE").toString();
                vid = rows.get(position).get("VID") == null ? "" : rows.get(position).get("VID")
                        .toString();

                picpath = rows.get(position).get("PICPATH") == null ? "" : rows.get(position)
                        .get("PICPATH").toString();

            } catch (Exception e) {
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
            }

            // For example, an itemwidth of 240 gives 240*3/4 = 180 pixels for both the frame and
            // the picture.
            viewHolder.ivCarll.getLayoutParams().height = itemwidth * 3 / 4;
            viewHolder.ivCar.getLayoutParams().height = itemwidth * 3 / 4;
            // 根据图片路径加载车辆图片
            if (picpath.length() > 0) {
                FLImageLoader.getInstance().load("http://www.autotrade.example/" + picpath + "?w=300&h=160",
                        viewHolder.ivCar, 2001,
                        FLImageLoader.getDefaultPic(), null);
            } else {
                viewHolder.ivCar.setImageResource(R.drawable.image_loading);
            }

            // The unit text is appended even when the mileage is empty.
            viewHolder.tvMileage.setText(Mileage + "万公里");
            viewHolder.tvModels.setText(Models);
            viewHolder.tvDate.setText(getlicencedate);

            // "1" shows 竞拍 with the start price and "2" shows 竞标 with 自主定价. Any other value clears
            // the label and the price line.
            if ("1".equals(aType)) {
                viewHolder.tvAtype.setText("竞拍");
                viewHolder.tvStartPrice.setText("起拍价格:" + StartPrice + "万元");
            } else if ("2".equals(aType)) {
                viewHolder.tvAtype.setText("竞标");
                viewHolder.tvStartPrice.setText("自主定价");
            } else {
                viewHolder.tvAtype.setText("");
                viewHolder.tvStartPrice.setText("");
            }

            // Only the exact string "1" shows the attention badge. The "0" default and any other
            // value hide it.
            if ("1".equals(attention)) {
                viewHolder.tvAttention.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tvAttention.setVisibility(View.GONE);
            }

            if (type == 1) {
                viewHolder.lbTime.setText("结束时间");
                // substring(5) drops the first five characters. A 16-character value keeps its
                // last 11, and a value of five characters or fewer is shown whole.
                viewHolder.tvCountdown.setText((edate.length() > 5) ? edate.substring(5) : edate);
            } else if (type == 2) {
                viewHolder.lbTime.setText("开拍时间");
                viewHolder.tvCountdown.setText((bdate.length() > 5) ? bdate.substring(5) : bdate);
            } else {
                viewHolder.lbTime.setText("");
                viewHolder.tvCountdown.setText("");
            }

            // The array order is a contract with the onClick below: index 0 is dateTime through
            // index 16 edate, read back by position. Adding or moving an element means changing
            // both places together.
            viewHolder.llpage.setTag(new Object[] { dateTime, Mileage, getlicencedate, Models, CarNumber, CarColor,
                    StartPrice, newPrice, aType, vid, auctionid, CarTypeName, attention, cdate, picpath, dateTime2,
                    edate });

            // A new listener replaces the old one on every bind. A recycled cell therefore opens
            // the row it currently shows, since the data comes from the tag set just above.
            viewHolder.llpage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Object[] obj = (Object[]) v.getTag();

                    // When the row's DATETIME is the literal string "false", an alert is shown
                    // instead of the detail screen. A missing DATETIME was turned into "" above,
                    // so it still opens the details.
                    if ("false".equals(obj[0].toString())) {

                        UtilityClass uc = new UtilityClass();
                        uc.alertMessage(context, "已结束拍卖，请及时更新数据");

                    } else {
                        // Each extra key mirrors the adapter field name, and the detail screen
                        // must read the same keys. All values are passed as strings, cdate
                        // included.
                        Intent intent = new Intent(context, AuctionGroupActivity.class);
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
                        intent.putExtra("cdate", obj[13].toString());
                        intent.putExtra("picpath", obj[14].toString());
                        intent.putExtra("dateTime2", obj[15].toString());
                        intent.putExtra("edate", obj[16].toString());

                        context.startActivity(intent);
                    }
                }
            });
        } catch (Exception e) {

        }

        // Exceptions thrown while binding are swallowed by the outer catch, so the caller still
        // gets the view, partly filled if binding stopped early.
        return convertView;
    }

    /**
     * Holds the child views found once per inflated cell, so reused cells skip findViewById.
     */
    static class ViewHolder {
        ImageView ivCar;
        TextView tvCountdown, tvModels, tvMileage, tvDate, tvStartPrice, tvAtype, tvAttention, lbTime;
        RelativeLayout ivCarll;
        LinearLayout llpage;
    }

}
