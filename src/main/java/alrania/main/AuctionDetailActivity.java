/*
 * Shows one auction vehicle in seven sections, each a button over a panel, and fills the panels
 * from network data fetched on background threads. Each worker stores its result in fields and
 * then posts a Handler message: 1 attaches the spec table, 2 adds photo tiles, 3 fills the
 * inspection lists, two damage tables and two annotated diagrams. The spec fetch starts in
 * onCreate, the photo fetch on the first tap of btnPic, and the inspection fetch on the first tap
 * of any of the five inspection buttons. Tapping a button opens its panel and hides the others;
 * tapping the open one again toggles it.
 */
package alrania.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import chevip.main.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.oschina.app.common.ImageUtils;

import alrania.Interface.AutomobileTradingInterface;
import alrania.adpter.FaultAdapter;
import alrania.main.base.BaseActivity;
import alrania.widget.flimageloader.FLImageLoader;

import fensato.com.Utility.MyApplication;
import fensato.com.Utility.UtilityClass;
import fensato.com.pase.JSONUtils;

/**
 * 
 * 拍卖详情页
 *
 */
public class AuctionDetailActivity extends BaseActivity {
	/**
	 * Parallel arrays: btns[i] toggles lls[i], so their order must match; the Handler relies on
	 * lls[1] being the photo panel.
	 */
	Button[] btns;
	LinearLayout[] lls;
	/**
	 * Screen width in pixels, read once in onCreate and used to size photo tiles.
	 */
	int screenWidth;

	String reuslt = "";
	/**
	 * Id of the button whose panel was last opened; starting at btnDetail makes the first tap on
	 * that button collapse the detail panel.
	 */
	int currentid = 0;
	/**
	 * True when the current panel was closed by tapping its own button again; switching to another
	 * button resets it.
	 */
	boolean isAllCollesp = false;
	TableLayout table1;
	/**
	 * Built by filltable on the worker thread and attached to table1 on message 1; stays null if
	 * the fetch fails before rows are built.
	 */
	ArrayList<TableRow> tablerows;
	AutomobileTradingInterface ai = new AutomobileTradingInterface();

	String vid = "";
	String auctionid = "";

	/**
	 * These threads also act as started-once flags: non-null means the fetch was started, so
	 * repeated taps do not start it again.
	 */
	private Thread imagethread;
	private Thread getdetailthread;
	private Thread detectthread;

	/**
	 * Relative image paths from the photo fetch, or null when nothing came back.
	 */
	private String[] imageurl;

	private ListView listview1;
	private ListView listview2;
	private ListView listview3;

	private FaultAdapter adpter1;
	private FaultAdapter adpter2;
	private FaultAdapter adpter3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.auction_detail);
		MyApplication.getInstance().AddActivity(this);

		currentid = R.id.btnDetail;
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();

		// vid is appended to every fetch for this vehicle.
		vid = getIntent().getStringExtra("vid");
		auctionid = getIntent().getStringExtra("auctionid");

		initControls();
		// The spec table is fetched at once because the detail section is treated as the open one
		// (see currentid).
		getdetailthread = new Thread(loaddetailrb);
		getdetailthread.start();
		System.out.println("getdetailthread.start()");

	}

	private void initControls() {
		table1 = (TableLayout) findViewById(R.id.table1);
		btns = new Button[] { (Button) findViewById(R.id.btnDetail), (Button) findViewById(R.id.btnPic),
				(Button) findViewById(R.id.btnWaiguan), (Button) findViewById(R.id.btnNeishi),
				(Button) findViewById(R.id.btnGujia), (Button) findViewById(R.id.btnCheshenqimo),
				(Button) findViewById(R.id.btnGujiaqimo) };
		lls = new LinearLayout[] { (LinearLayout) findViewById(R.id.llDetail), (LinearLayout) findViewById(R.id.llPic),
				(LinearLayout) findViewById(R.id.llWaiguan), (LinearLayout) findViewById(R.id.llNeishi),
				(LinearLayout) findViewById(R.id.llGujia), (LinearLayout) findViewById(R.id.llCheshenqimo),
				(LinearLayout) findViewById(R.id.llGujiaqimo) };

		listview1 = (ListView) findViewById(R.id.listView1);
		listview2 = (ListView) findViewById(R.id.listView2);
		listview3 = (ListView) findViewById(R.id.listView3);

		// Buttons only; imagethread and detectthread are started from the same listener below.
		for (Button item : btns) {
			item.setOnClickListener(listener);
		}
	}

	/**
	 * Inspection records grouped by typeid 1 to 5 by fillDetect; they are read by message 3 only
	 * after the worker has filled them.
	 */
	private List<HashMap<String, String>> list1 = null;
	private List<HashMap<String, String>> list2 = null;
	private List<HashMap<String, String>> list3 = null;
	private List<HashMap<String, String>> list4 = null;
	private List<HashMap<String, String>> list5 = null;

	private OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the buttons in btns get this listener, so every click matches one of them and
			// is routed to clickone first.
			for (Button item : btns) {
				if (v.getId() == item.getId()) {
					clickone(v.getId());
					break;
				}
			}
			if (v.getId() == R.id.btnPic) {
				// imagethread is never cleared, so photos are fetched at most once per activity.
				if (imagethread == null) {
					imagethread = new Thread(getimagerb);
					imagethread.start();
				}
			}

			if (v.getId() == R.id.btnWaiguan || v.getId() == R.id.btnNeishi || v.getId() == R.id.btnGujia
					|| v.getId() == R.id.btnCheshenqimo || v.getId() == R.id.btnGujiaqimo) {
				// Shared by all five inspection buttons; fillDetect clears it on failure, allowing
				// a later tap to retry.
				if (detectthread == null) {
					detectthread = new Thread(detectrb);
					detectthread.start();
				}

			}
		}
	};

	@SuppressWarnings({ "rawtypes", "unchecked", "deprecation" })
	public void clickone(int id) {
		// Switching to a different button: show its panel with the down arrow and hide every other
		// panel with the next arrow.
		if (id != currentid) {
			isAllCollesp = false;
			for (int i = 0; i < btns.length; i++) {
				if (id == btns[i].getId()) {
					lls[i].setVisibility(View.VISIBLE);
					btns[i].setCompoundDrawablesWithIntrinsicBounds(getResources()
							.getDrawable(R.drawable.rnd_br_down), null, null, null);
				} else {
					lls[i].setVisibility(View.GONE);
					btns[i].setCompoundDrawablesWithIntrinsicBounds(getResources()
							.getDrawable(R.drawable.rnd_br_next), null, null, null);
				}
			}
			currentid = id;
		} else {
			// Same button tapped again: flip only its own panel between shown and hidden, tracking
			// the state in isAllCollesp.
			if (isAllCollesp) {
				for (int i = 0; i < btns.length; i++) {
					if (id == btns[i].getId()) {
						lls[i].setVisibility(View.VISIBLE);
						btns[i].setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
								R.drawable.rnd_br_down), null, null, null);
						isAllCollesp = false;
					}
				}

			} else {
				for (int i = 0; i < btns.length; i++) {
					if (id == btns[i].getId()) {
						lls[i].setVisibility(View.GONE);
						btns[i].setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
								R.drawable.rnd_br_next), null, null, null);
						isAllCollesp = true;
					}
				}
			}

		}
	}

	@SuppressWarnings("deprecation")
	public void filltable() {
		// names and keys are parallel, 31 entries each: names[i] is the label shown for the JSON
		// field keys[i].
		String[] names = { "车辆所在地", "牌照号", "车辆颜色", "登记日期", "排量", "变速箱类型", "表显里程", "使用性质", "是否一手车", "原始购车价",
				"座位数", "VIN码", "车架号检查", "环保标准", "发动机号", "车辆所有人性质", "出厂日期", "车辆类别", "车辆标准配置", "车主个性化配置", "年审有效期",
				"车船税到期日", "年票有效期", "交强险到期日", "商业险", "商业险金额", "购置税", "维修保养记录", "看车地址", "看车联系人", "联系电话" };
		String[] keys = { "cityname", "license", "bodycolorname", "getlicencedate", "letquantity",
				"derailleurname", "mileage", "usagename", "ischename", "pire", "seatnum", "vin", "isvinname",
				"criterionname", "engineno", "allnaturename", "factorydate", "carmodeltypename", "bconfiguration",
				"gxconfiguration", "checkdate", "purchasedate", "annualticket", "insurancedate", "syinsurance",
				"insuranceamount", "purchasename", "servicerecordname", "showplace", "showcontact", "showphone" };
		try {
			String ret = UtilityClass
					.getResultForHttpGet("http://www.vehicle-auction.example/data.json?func=getvehicleitem&vid=" + vid);
			System.out.println("filltable return");
			@SuppressWarnings("unchecked")
			List<HashMap<String, String>> records = (List<HashMap<String, String>>) JSONUtils.deserializeObject(ret,
					List.class);

			if (records != null) {
				if (records.size() > 0) {
					TableRow.LayoutParams lp = new TableRow.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					tablerows = new ArrayList<TableRow>();
					// Only the first record is shown; extra records are ignored and an empty list
					// leaves tablerows null.
					HashMap<String, String> record = records.get(0);
					for (int i = 0; i < keys.length; i++) {
						TableRow row = new TableRow(this);
						row.setLayoutParams(lp);
						row.setBackgroundColor(Color.WHITE);
						TextView tvName = new TextView(this);
						tvName.setText(names[i]);
						tvName.setTextColor(Color.BLACK);
						tvName.setGravity(Gravity.LEFT);
						// Zero width with weights 0.4 and 0.6 splits each row 40/60 between label
						// and value.
						tvName.setLayoutParams(new TableRow.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.4f));
						row.addView(tvName);
						TextView tvValue = new TextView(this);
						tvValue.setText(record.get(keys[i]));
						tvValue.setTextColor(Color.BLACK);
						tvValue.setGravity(Gravity.LEFT);
						tvValue.setLayoutParams(new TableRow.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.6f));
						row.addView(tvValue);
						tablerows.add(row);

						// A thin divider row follows every field, so 31 fields give 62 rows.
						TableRow row2 = new TableRow(this);
						row2.setLayoutParams(lp);
						row2.setBackgroundResource(R.drawable.listview_divider_line);
						tablerows.add(row2);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@SuppressWarnings("unchecked")
	public void fillDetect() {
		// Lists are recreated on every call, so a retry after failure does not append to old data.
		list1 = new ArrayList<HashMap<String, String>>();
		list2 = new ArrayList<HashMap<String, String>>();
		list3 = new ArrayList<HashMap<String, String>>();
		list4 = new ArrayList<HashMap<String, String>>();
		list5 = new ArrayList<HashMap<String, String>>();
		views.put(5, new ArrayList<View>());
		views.put(6, new ArrayList<View>());

		try {
			String ret = UtilityClass
					.getResultForHttpGet("http://www.vehicle-auction.example/data.json?func=getauswertung&vid=" + vid);
			List<HashMap<String, String>> records = (List<HashMap<String, String>>) JSONUtils.deserializeObject(ret,
					List.class);
			if (records != null) {
				if (records.size() > 0) {
					// Records with any typeid other than 1 to 5 are dropped.
					for (HashMap<String, String> item : records) {
						if ("1".equals(item.get("typeid"))) {
							list1.add(item);
						} else if ("2".equals(item.get("typeid"))) {
							// For types 2 and 3 the pshtypname entry is removed before the record
							// reaches its adapter.
							item.remove("pshtypname");
							list2.add(item);
						} else if ("3".equals(item.get("typeid"))) {
							item.remove("pshtypname");
							list3.add(item);
						} else if ("4".equals(item.get("typeid"))) {
							list4.add(item);
						} else if ("5".equals(item.get("typeid"))) {
							list5.add(item);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// No report is shown for a failed fetch; the next tap on a section fetches again.
			detectthread = null;
		}

	}

	HashMap<Integer, List<View>> views = new HashMap<Integer, List<View>>();

	private Runnable detectrb = new Runnable() {
		// Message 3 is sent whether or not the fetch failed; the Handler tells the two apart by
		// checking detectthread.
		public void run() {
			fillDetect();
			handler.sendEmptyMessage(3);
		}
	};

	private Runnable loaddetailrb = new Runnable() {
		// filltable catches its own exceptions, so message 1 is always sent and the progress bar
		// always hides.
		public void run() {
			filltable();
			handler.sendEmptyMessage(1);
		}
	};

	private Runnable getimagerb = new Runnable() {
		public void run() {
			reuslt = ai.getAllImageurl(vid);
			// An empty reply or the no-data message leaves imageurl null, so message 2 adds no
			// tiles and only hides the progress bar.
			if (!reuslt.equals("") && !reuslt.equals("没有找到任何数据！")) {
				imageurl = reuslt.split("&&");
			} else {
				imageurl = null;
			}
			handler.sendEmptyMessage(2);
		}
	};

	private Handler handler = new Handler() {

		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			// Views created on the worker thread are attached here, on the UI thread.
			if (msg.what == 1) {
				if (tablerows != null) {
					for (TableRow row : tablerows) {
						table1.addView(row);
					}
				}
				((ProgressBar) findViewById(R.id.progressDetail)).setVisibility(View.GONE);
				table1.setVisibility(View.VISIBLE);
			} else if (msg.what == 2) {
				int i = 0;
				if (imageurl != null) {
					for (String item : imageurl) {

						ImageView tile = new ImageView(AuctionDetailActivity.this);
						tile.setScaleType(ScaleType.FIT_XY);
						// Tiles are full screen width at a 4:3 ratio, e.g. width 480 gives height
						// 480 * 3 / 4 = 360.
						tile.setLayoutParams(new Gallery.LayoutParams(screenWidth, screenWidth * 3 / 4));
						tile.setPadding(4, 3, 4, 3);
						tile.setBackgroundColor(Color.WHITE);
						// The tag holds the tile's index into imageurl, read back by the click
						// handler.
						tile.setTag(i++);
						tile.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								int position = (Integer) v.getTag();
								List<String> urls = new ArrayList<String>();
								if (imageurl != null && imageurl.length > 0) {
									// Builds the URL list starting at the tapped image and
									// wrapping around: with 4 images and a tap on index 2 the
									// order is 2, 3, 0, 1.
									for (int i = position; i < imageurl.length; i++) {
										urls.add("http://www.vehicle-auction.example/" + imageurl[i] + "?w=300&h=160");
									}
									for (int i = 0; i < position; i++) {
										urls.add("http://www.vehicle-auction.example/" + imageurl[i] + "?w=300&h=160");
									}
								}
								GalleryUrlActivity.launch(AuctionDetailActivity.this, urls);
							}
						});
						// An empty or null path gets the local loading placeholder instead of a
						// network load.
						if (item != null && item.length() > 0) {
							FLImageLoader.getInstance().load(
									"http://www.vehicle-auction.example/" + item + "?w=300&h=160", tile, 2003 ,FLImageLoader
									.getDefaultBigPic(), null);
						} else {
							tile.setImageResource(R.drawable.image_loading2);
						}
						lls[1].addView(tile);
					}
				}
				((ProgressBar) findViewById(R.id.progressPic)).setVisibility(View.GONE);
			} else if (msg.what == 3) {
				((ProgressBar) findViewById(R.id.progressWaiguan)).setVisibility(View.GONE);
				((ProgressBar) findViewById(R.id.progressGujia)).setVisibility(View.GONE);
				((ProgressBar) findViewById(R.id.progressNeishi)).setVisibility(View.GONE);
				((ProgressBar) findViewById(R.id.progressCheshenqimo)).setVisibility(View.GONE);
				((ProgressBar) findViewById(R.id.progressGujiaqimo)).setVisibility(View.GONE);
				// detectthread is null only when fillDetect failed, so nothing else is filled and
				// a network error toast is shown.
				if (detectthread == null) {
					Toast.makeText(AuctionDetailActivity.this, "网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
					return;
				}

				// Lists 1 to 3 go to FaultAdapter; an empty group shows its tvNormal text view
				// instead.
				if (list1 != null && list1.size() > 0) {
					adpter1 = new FaultAdapter(AuctionDetailActivity.this, list1);
					listview1.setAdapter(adpter1);
				} else {
					findViewById(R.id.tvNormal1).setVisibility(View.VISIBLE);
				}
				if (list2 != null && list2.size() > 0) {
					adpter2 = new FaultAdapter(AuctionDetailActivity.this, list2);
					listview2.setAdapter(adpter2);
				} else {
					findViewById(R.id.tvNormal2).setVisibility(View.VISIBLE);
				}
				if (list3 != null && list3.size() > 0) {
					adpter3 = new FaultAdapter(AuctionDetailActivity.this, list3);
					listview3.setAdapter(adpter3);
				}else {
					findViewById(R.id.tvNormal3).setVisibility(View.VISIBLE);
				}

				List<String> imgs4 = new ArrayList<String>();
				TableRow.LayoutParams lp = new TableRow.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				TableLayout table4 = (TableLayout) findViewById(R.id.table4);
				int i = 0;

				// One row per body part in id4; the default label stays when list4 has no record
				// with that code, and the first matching record wins.
				for (i = 0; i < id4.length; i++) {
					TableRow row = new TableRow(AuctionDetailActivity.this);
					row.setLayoutParams(lp);
					String damageType = "无修复";
					for (HashMap<String, String> item : list4) {
						if (item.get("code").equals(id4[i])) {

							damageType = item.get("schadentypename");
							// Each damaged part adds "code-2" when the damage label is the repaint
							// text and "code-3" otherwise; drawCheck turns these into overlay
							// asset names.
							imgs4.add(id4[i] + "-" + ("重新喷漆".equals(damageType) ? "2" : "3"));
							break;
						}
					}
					TextView tvName = new TextView(AuctionDetailActivity.this);
					tvName.setText(name4[i]);
					tvName.setTextColor(Color.BLACK);
					tvName.setGravity(Gravity.LEFT);
					tvName.setLayoutParams(new TableRow.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.5f));
					row.addView(tvName);
					TextView tvValue = new TextView(AuctionDetailActivity.this);
					tvValue.setText(damageType);
					tvValue.setTextColor(Color.BLACK);
					tvValue.setGravity(Gravity.LEFT);
					tvValue.setLayoutParams(new TableRow.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.5f));
					row.addView(tvValue);
					table4.addView(row);

					TableRow row2 = new TableRow(AuctionDetailActivity.this);
					row2.setLayoutParams(lp);
					row2.setBackgroundResource(R.drawable.listview_divider_line);
					table4.addView(row2);
				}
				ImageView ivCheshen = (ImageView) findViewById(R.id.ivCheshen);
				// Draws the collected overlays for the 11 body panels onto the check4 diagram.
				drawCheck(ivCheshen, imgs4, 4);

				List<String> imgs5 = new ArrayList<String>();
				TableLayout table5 = (TableLayout) findViewById(R.id.table5);
				// Same layout as table4, for the 9 entries in id5 and list5, with the result drawn
				// on the check5 diagram.
				for (i = 0; i < id5.length; i++) {
					TableRow row = new TableRow(AuctionDetailActivity.this);
					row.setLayoutParams(lp);
					row.setPadding(2, 0, 2, 1);

					String damageType = "无修复";
					for (HashMap<String, String> item : list5) {
						if (item.get("code").equals(id5[i])) {
							damageType = item.get("schadentypename");
							imgs5.add(id5[i] + "-" + ("重新喷漆".equals(damageType) ? "2" : "3"));
							break;
						}
					}

					TextView tvName = new TextView(AuctionDetailActivity.this);
					tvName.setText(name5[i]);
					tvName.setTextColor(Color.BLACK);
					tvName.setGravity(Gravity.LEFT);
					tvName.setLayoutParams(new TableRow.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.5f));
					row.addView(tvName);
					TextView tvValue = new TextView(AuctionDetailActivity.this);
					tvValue.setText(damageType);
					tvValue.setTextColor(Color.BLACK);
					tvValue.setGravity(Gravity.LEFT);
					tvValue.setLayoutParams(new TableRow.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.5f));
					row.addView(tvValue);
					table5.addView(row);

					TableRow row2 = new TableRow(AuctionDetailActivity.this);
					row2.setLayoutParams(lp);
					row2.setBackgroundResource(R.drawable.listview_divider_line);
					table5.addView(row2);
				}
				ImageView ivGujia = (ImageView) findViewById(R.id.ivGujia);
				drawCheck(ivGujia, imgs5, 5);

			}
			super.handleMessage(msg);
		}

	};

	/**
	 * name4, id4, x4 and y4 are parallel (11 entries); x4 and y4 give the overlay position for
	 * each part in a 600 by 800 frame that drawCheck scales to the bitmap.
	 */
	String[] name4 = new String[] { "左前翼子板", "左前门", "左后翼子板", "左后门", "右前翼子板", "右前门", "右后翼子板", "右后门", "发动机盖", "车顶",
			"后备箱" };
	String[] id4 = new String[] { "0", "3", "8", "4", "2", "6", "10", "7", "1", "5", "9" };
	int[] x4 = new int[] { 2, 67, 3, 67, 427, 428, 428, 428, 174, 174, 174 };
	int[] y4 = new int[] { 121, 302, 544, 427, 119, 303, 545, 427, 119, 257, 580 };
	/**
	 * name5, id5, x5 and y5 are parallel (9 entries), with positions in the same 600 by 800 frame.
	 */
	String[] name5 = new String[] { "左A柱", "左B柱", "左C柱", "右A柱", "右B柱", "右C柱", "发动机舱", "机盖内缘", "后箱底板" };
	String[] id5 = new String[] { "3", "7", "19", "15", "11", "20", "2", "1", "10" };
	int[] x5 = new int[] { 256, 354, 415, 126, 212, 354, 0, 212, 415 };
	int[] y5 = new int[] { 484, 410, 338, 402, 338, 338, 490, 49, 338 };

	@SuppressWarnings("deprecation")
	public void drawCheck(ImageView v, List<String> imgs, int typeid) {
		Bitmap newBitmap;
		Bitmap baseBitmap;
		try {
			if (typeid == 4) {
				baseBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.check4).copy(
						Bitmap.Config.RGB_565, true);
			} else {
				baseBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.check5).copy(
						Bitmap.Config.RGB_565, true);
			}
			newBitmap = Bitmap.createBitmap(baseBitmap);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		Canvas canvas = new Canvas(newBitmap);
		Paint paint = new Paint();
		// Width and height are read before baseBitmap is recycled. Only newBitmap is drawn into
		// afterwards.
		int w = baseBitmap.getWidth();
		int h = baseBitmap.getHeight();
		if (!baseBitmap.isRecycled()) {
			baseBitmap.recycle();
			System.gc();
		}
		paint.setAlpha(0);
		canvas.drawRect(0, 0, w / 2, h / 2, paint);
		Paint overlayPaint = new Paint();
		for (String item : imgs) {
			Bitmap overlayBitmap = null;
			try {
				// Asset name is typeid, a dash, then the entry, e.g. typeid 4 and "0-2" open
				// "4-0-2.png"; a missing asset is logged and that overlay is skipped.
				InputStream is = getAssets().open(typeid + "-" + item + ".png");
				overlayBitmap = BitmapFactory.decodeStream(is);
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// If the code is not found in the id table the overlay is drawn at the top-left
			// corner.
			int left = 0;
			int top = 0;
			if (typeid == 4) {
				for (int i = 0; i < id4.length; i++) {
					if (id4[i].equals(item.split("-")[0])) {
						left = x4[i];
						top = y4[i];
						break;
					}
				}
			} else if (typeid == 5) {
				for (int i = 0; i < id5.length; i++) {
					if (id5[i].equals(item.split("-")[0])) {
						left = x5[i];
						top = y5[i];
						break;
					}
				}
			}
			// Overlays are scaled by w / 600, multiplying before dividing to avoid truncation: a
			// 100-pixel-wide overlay on a 300-pixel-wide base becomes 100 * 300 / 600 = 50.
			if (overlayBitmap != null)
				overlayBitmap = ImageUtils.zoomBitmap(overlayBitmap, overlayBitmap.getWidth() * w / 600, overlayBitmap.getHeight() * w / 600);
			if (overlayBitmap != null) {
				// Positions map from the 600 by 800 frame: with w = 300 and h = 400, part "0" at
				// (2, 121) lands at (1, 60).
				canvas.drawBitmap(overlayBitmap, left * w / 600, top * h / 800, overlayPaint);
			}
		}
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		// The view is sized to half the bitmap's dimensions, e.g. a 600 by 800 diagram shows as
		// 300 by 400.
		v.getLayoutParams().width = w / 2;
		v.getLayoutParams().height = h / 2;
		v.setImageBitmap(newBitmap);
	}

	@Override
	protected void onDestroy() {
		System.gc();
		super.onDestroy();
	}
}
