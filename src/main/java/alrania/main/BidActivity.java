/*
 * Runs one auction bid screen. It shows the vehicle, counts down to the auction's start and then
 * its end, and polls the server for the latest price and bid records. It lets the user build a bid
 * and submit it. Screen setup and the countdown begin in onCreate. A once-per-second TimerTask
 * updates the shared countdown fields and starts worker threads that call the trading API and
 * parser. Results go back to the UI thread through handler1 messages. Fees fetched by getnewPrice
 * feed jisuan, which recomputes the total shown for the typed bid; submitting needs those fees
 * loaded first.
 */
package alrania.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import chevip.main.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.oschina.app.AppContext;
import net.oschina.app.common.UIHelper;

import alrania.Interface.AutomobileTradingInterface;
import alrania.adpter.BidRecordAdapter;
import alrania.main.base.BaseActivity;

import fensato.com.Utility.MyApplication;
import fensato.com.Utility.UtilityClass;
import fensato.com.pase.AutomobileTradingParseSax;

/**
 * 竞买
 * 
 */
public class BidActivity extends BaseActivity {
	String auctionid;
	/**
	 * Read from the "dateTime2" and "dateTime" extras; a value containing "0-" is treated as a
	 * time already reached, which decides the starting countdown phase.
	 */
	String starttime; // 开拍时间
	String endtime; // 结束时间

	String edate; // 结束时间
	/**
	 * "1" gives the raising-bid flow with increment buttons; "2" gives the single-bid flow with
	 * those controls hidden and no price updates on success.
	 */
	String aType; // 类型1-竞价

	String cartypename; // 车辆类型
	String license;// 车牌照

	/**
	 * Parsed as whole seconds and compared with the device clock, so countdowns are corrected by
	 * how far the device has moved past this value.
	 */
	String cdate; // 服务器时间
	String FeeAmount1type;
	String FeeAmount2type;
	String Feetype;
	String Feename;
	private TextView tvTitle;
	private TextView tvModels;
	private TextView tvDate;
	private TextView tvendTime;
	private TextView tvBagPrice;

	private TextView tvMileage;
	private TextView tvStartPrice;
	private TextView tvTotalPrice;
	private TextView tvMessage;
	private TextView tvFee;

	/**
	 * Written by the timer thread each tick and read by handler1 case 1 to build the countdown
	 * text.
	 */
	String minuteText;
	String secondText;

	String hourText;
	String dayText;
	private TextView tvtimelb;

	private EditText etBid;
	ProgressDialog pd;
	private LinearLayout llaType;

	/**
	 * Latest price from the server, or 0 when none was parsed; for aType "1" it is the base for
	 * the increment buttons and is set to the user's own bid after a successful submit.
	 */
	int newprice;
	private int startprice;
	private LinearLayout btCommitPrice;
	String judgeresult;
	/**
	 * Seconds left in the current phase (to start or to end); the timer decrements it and a bid
	 * can only be confirmed while it is above zero.
	 */
	int zongshu;
	private LinearLayout addpricebtn;
	BidRecordAdapter bidrecordAdapter;
	private Button bt5, bt10, bt2, bt15, bt3;

	/**
	 * Recomputes fees and total after every edit, including setText calls made by the increment
	 * buttons and after a submit.
	 */
	private TextWatcher watcher = new TextWatcher() {

		public void afterTextChanged(Editable s) {
			jisuan();
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

	};
	/**
	 * Handles the back arrow, the five increment buttons and the submit button; everything except
	 * back is refused until the first price fetch has replaced the negative Fee sentinel.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		public void onClick(View v) {
			if (v.getId() == R.id.returnbtn) {
				finish();
				return;
			} 
			if (Fee < 0) {
				Toast
						.makeText(BidActivity.this, "正在获取手续费，请稍候。。。", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// For aType "1" the increments start from the latest price, or the start price when no
			// price has arrived; otherwise they start from 0.
			int bidprice = 0;
			if (aType.equals("1")) {
				try {
					if (newprice == 0) {
						bidprice = startprice;
					} else
						bidprice = newprice;
				} catch (Exception e) {
				}
			}

			// Each button adds its step to the base and writes it into the field; with newprice
			// 35000, bt5 gives 35500 and bt15 gives 36500.
			switch (v.getId()) {
			case R.id.bt2:
				bidprice += 200;
				etBid.setText(String.valueOf(bidprice));
				jisuan();
				break;
			case R.id.bt3:
				bidprice += 300;
				etBid.setText(String.valueOf(bidprice));
				jisuan();
				break;
			case R.id.bt5:
				bidprice += 500;
				etBid.setText(String.valueOf(bidprice));
				jisuan();
				break;
			case R.id.bt10:
				bidprice += 1000;
				etBid.setText(String.valueOf(bidprice));
				jisuan();
				break;
			case R.id.bt15:
				bidprice += 1500;
				etBid.setText(String.valueOf(bidprice));
				jisuan();
				break;

			// Without a user id the login dialog is shown and nothing else happens; an empty
			// amount stops with a prompt before any dialog.
			case R.id.btCommitPrice:
				AppContext gv = (AppContext) getApplicationContext();
				String userid = gv.getUserid();
				if (userid == null||userid.length()==0)
					UIHelper.showLoginDialog(BidActivity.this);
				 else if (etBid.getText().toString().equals("")) {
					utility.alertMessage(BidActivity.this, "请输入金额");
					return;
				} else {
					// A finished countdown (zongshu 0) makes the submit show the auction-ended
					// message instead of the confirmation dialog.
					if (zongshu > 0) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								BidActivity.this);
						builder.setMessage("您确认出价吗？");
						builder.setTitle("提示");
						builder.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										// aType "1" parses the typed amount as an int before
										// sending it, so the price stored on success is the exact
										// number sent.
										if (aType.equals("1")) {
											int Clientprice = Integer
													.parseInt(etBid.getText()
															.toString());
											jisuan();
											AppContext gv = (AppContext) getApplicationContext();
											// The call is made inside the dialog callback, and the
											// reply code is checked right after it returns; the
											// total shown on screen is sent along with the bid.
											String reuslt = tradingApi
													.commitPrice(
															auctionid,
															"1",
															gv.getUserid(),
															String.valueOf(Clientprice),
															BidActivity.this.tvTotalPrice
																	.getText()
																	.toString(),
															"1");
											// Reply "0" is handled as a lost login; the other
											// codes map to the messages below, and any unknown
											// code falls through to the maintenance message.
											if (reuslt.equals("0")) {
												UIHelper
														.showLoginDialog(BidActivity.this);
												return;
											}
											if (reuslt.equals("1")) {
												utility
														.alertMessage(
																BidActivity.this,
																"出价成功！");
												tvBagPrice
														.setText(String.valueOf(Clientprice));
												// Storing the accepted bid here makes the next
												// increment start from the user's own price rather
												// than the last polled one.
												newprice = Clientprice;
												etBid.setText("");
												tvTotalPrice.setText("0");
											} else if (reuslt.equals("2")) {
												utility.alertMessage(
														BidActivity.this,
														"出价失败，您出价的台数已超过保证金允许配额！如需加配额请联系示例平台！");
											} else if (reuslt.equals("3")) {
												utility.alertMessage(
														BidActivity.this,
														"竞价已结束!");
											} else if (reuslt.equals("4")) {
												utility.alertMessage(
														BidActivity.this,
														"出价失败,最小加价200元!");
											} else if (reuslt.equals("5")) {
												utility.alertMessage(
														BidActivity.this,
														"出价失败，目前您已经是最高价！");
											} else if (reuslt.equals("6")) {
												utility.alertMessage(
														BidActivity.this,
														"出价失败,服务器繁忙！");
											} else if (reuslt.equals("9")) {
												utility
														.alertMessage(
																BidActivity.this,
																"未验证用户,不允许出价,请联系客服验证账号,客服热线：400-000-0000");
											} else if (reuslt.equals("10")) {
												utility.alertMessage(
														BidActivity.this,
														"未开拍，敬请期待！ ");
											} else if (reuslt.equals("11")) {
												utility
														.alertMessage(
																BidActivity.this,
																"该车已下架，请稍后再试或选择其它车辆出价！ ");
											} else if (reuslt.equals("12")) {
												utility.alertMessage(
														BidActivity.this,
														"您只能竞标一次！ ");
											} else {
												utility.alertMessage(
														BidActivity.this,
														"系统维护中.... ");
											}
										} else if (aType.equals("2")) {
											// aType "2" sends the typed text as it stands and uses
											// the same reply codes.
											jisuan();
											AppContext gv = (AppContext) getApplicationContext();
											String reuslt = tradingApi
													.commitPrice(
															auctionid,
															"2",
															gv.getUserid(),
															etBid.getText()
																	.toString(),
															BidActivity.this.tvTotalPrice
																	.getText()
																	.toString(),
															"1");
											if (reuslt.equals("0")) {
												UIHelper
														.showLoginDialog(BidActivity.this);
												return;
											}
											// On success only the input and total are cleared; the
											// displayed price is left alone in this flow.
											if (reuslt.equals("1")) {
												utility
														.alertMessage(
																BidActivity.this,
																"出价成功！");
												etBid.setText("");
												tvTotalPrice.setText("0");
											} else if (reuslt.equals("2")) {
												utility.alertMessage(
														BidActivity.this,
														"出价失败，您出价的台数已超过保证金允许配额！如需加配额请联系示例平台！");
											} else if (reuslt.equals("3")) {
												utility.alertMessage(
														BidActivity.this,
														"竞价已结束!");
											} else if (reuslt.equals("4")) {
												utility.alertMessage(
														BidActivity.this,
														"出价失败,最小加价200元!");
											} else if (reuslt.equals("5")) {
												utility.alertMessage(
														BidActivity.this,
														"出价失败，目前您已经是最高价！");
											} else if (reuslt.equals("6")) {
												utility.alertMessage(
														BidActivity.this,
														"出价失败,服务器繁忙！");
											} else if (reuslt.equals("9")) {
												utility
														.alertMessage(
																BidActivity.this,
																"未验证用户,不允许出价,请联系客服验证账号,客服热线：400-000-0000");
											} else if (reuslt.equals("10")) {
												utility.alertMessage(
														BidActivity.this,
														"未开拍，敬请期待！ ");
											} else if (reuslt.equals("11")) {
												utility
														.alertMessage(
																BidActivity.this,
																"该车已下架，请稍后再试或选择其它车辆出价！ ");
											} else if (reuslt.equals("12")) {
												utility.alertMessage(
														BidActivity.this,
														"您只能竞标一次！ ");
											} else {
												utility.alertMessage(
														BidActivity.this,
														"系统维护中.... ");
											}

										}
									}
								});

						builder.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						builder.create().show();
					} else {
						utility.alertMessage(BidActivity.this, "拍卖已结束");
					}
				}
			}
		}
	};

	/**
	 * Copies the auction data from the intent and sets up the views. It then picks the countdown
	 * phase: before start, before end, or already ended. The first two schedule the per-second
	 * task; the ended case fetches price and history once.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bid);
		MyApplication.getInstance().AddActivity(this);
		System.out.println("ONCREATESTART..............");
		starttime = getIntent().getStringExtra("dateTime2");
		endtime = getIntent().getStringExtra("dateTime");
		aType = getIntent().getStringExtra("aType");
		auctionid = getIntent().getStringExtra("auctionid");

		cdate = getIntent().getStringExtra("cdate");
		cartypename = getIntent().getStringExtra("cartypename");
		license = getIntent().getStringExtra("license");
		edate = getIntent().getStringExtra("edate");
		try {
			// StartPrice arrives in units of ten thousand: "3.5" becomes 35000; a missing or
			// unparseable value gives 0.
			float startPriceInTenThousands = Float.valueOf(getIntent().getStringExtra("StartPrice"))
					.floatValue();
			startprice = (int) (10000 * startPriceInTenThousands);
		} catch (Exception e) {
			startprice = 0;
		}

		initControls();
		tvModels.setText(getIntent().getStringExtra("Models"));
		tvDate.setText(getIntent().getStringExtra("getlicencedate"));
		tvMileage.setText(getIntent().getStringExtra("Mileage")
				+ "万公里");
		tvStartPrice.setText(String.valueOf(startprice));
		if (cartypename != null && cartypename.length() > 0)
			((TextView) findViewById(R.id.tvCarTypeName)).setText(cartypename);
		else {
			((TextView) findViewById(R.id.tvCarTypeName)).setVisibility(View.GONE);

			((TextView) findViewById(R.id.tvCarTypeNamelb)).setVisibility(View.GONE);
		}
		((TextView) findViewById(R.id.tvLicense)).setText(license);

		etBid.setText("");
		// The single-bid mode hides the current price and the increment buttons, since bids there
		// are not raised step by step.
		if (aType.equals("2")) {
			tvTitle.setText("竞标出价");
			llaType.setVisibility(View.GONE);
			tvBagPrice.setVisibility(View.GONE);
			findViewById(R.id.tvYuan).setVisibility(View.GONE);
			findViewById(R.id.tvBagPricelb).setVisibility(View.GONE);
			addpricebtn.setVisibility(View.GONE);
			tvMessage.setText("竞标仅能出价一次，价高者得。");

		}

		// The adapter starts on the empty record list; getPriceHistory later hands it the fetched
		// records.
		bidrecordAdapter = new BidRecordAdapter(this, listRecord);
		listview1.setAdapter(bidrecordAdapter);
		// A start time without "0-" means the auction has not started, so the countdown targets
		// the start and the task switches to the end time when it reaches zero.
		if (starttime.indexOf("0-") < 0) {
			isstart = false;
			tvtimelb.setText("距开拍剩余时间:");
			// Example: getTime gives 600 and the device clock is 20 seconds past cdate, so zongshu
			// becomes 580.
			zongshu = UtilityClass.getTime(starttime);
			zongshu -= (int) (System.currentTimeMillis() / 1000)
					- Integer.parseInt(cdate);
			timer = new Timer();
			timer.schedule(task, 1000, 1000);

		} else if (endtime.indexOf("0-") < 0) {
			isstart = true;
			tvtimelb.setText("距结束剩余时间:");
			zongshu = UtilityClass.getTime(endtime);
			zongshu -= (int) (System.currentTimeMillis() / 1000)
					- Integer.parseInt(cdate);
			timer = new Timer();
			timer.schedule(task, 1000, 1000);
		} else {
			// Ended auctions get no timer; isend makes the history thread send message 4 so the
			// list refreshes once.
			isend = true;
			tvtimelb.setText("拍卖已结束:");
			tvendTime.setText(edate);
			mypricebtn.setVisibility(View.GONE);
			btCommitPrice.setVisibility(View.GONE);
			addpricebtn.setVisibility(View.GONE);
			new Thread(getnewpricerb).start();
			new Thread(getpricehistoryrb).start();
		}

	}

	/**
	 * Must run before any field view is used in onCreate. The same listener serves back, submit
	 * and all increment buttons, and the text watcher is attached here.
	 */
	private void initControls() {
		tvTitle = ((TextView) findViewById(R.id.tvTitle));
		tvModels = ((TextView) findViewById(R.id.tvModels));
		tvDate = ((TextView) findViewById(R.id.tvDate));
		tvMileage = ((TextView) findViewById(R.id.tvMileage));
		tvendTime = ((TextView) findViewById(R.id.tvendTime));
		tvtimelb = ((TextView) findViewById(R.id.tvtimelb));
		tvStartPrice = ((TextView) findViewById(R.id.tvStartPrice));
		tvBagPrice = ((TextView) findViewById(R.id.tvBagPrice));
		tvTotalPrice = ((TextView) findViewById(R.id.tvTotalPrice));
		tvMessage = ((TextView) findViewById(R.id.tvMessage));
		tvFee = ((TextView) findViewById(R.id.tvFee));
		etBid = ((EditText) findViewById(R.id.etBid));
		llaType = ((LinearLayout) findViewById(R.id.llaType));
		findViewById(R.id.btCommitPrice).setOnClickListener(listener);
		listview1 = ((ListView) findViewById(R.id.listView1));
		llCarInfo = ((LinearLayout) findViewById(R.id.llCarInfo));
		llPriceInfo = ((LinearLayout) findViewById(R.id.llPriceInfo));
		mypricebtn = (LinearLayout) findViewById(R.id.mypricebtn);
		btCommitPrice = ((LinearLayout) findViewById(R.id.btCommitPrice));
		addpricebtn = (LinearLayout) findViewById(R.id.addpricebtn);
		bt2 = ((Button) findViewById(R.id.bt2));
		bt3 = ((Button) findViewById(R.id.bt3));
		bt5 = ((Button) findViewById(R.id.bt5));
		bt10 = ((Button) findViewById(R.id.bt10));
		bt15 = ((Button) findViewById(R.id.bt15));
		bt2.setOnClickListener(listener);
		bt3.setOnClickListener(listener);
		bt5.setOnClickListener(listener);
		bt10.setOnClickListener(listener);
		bt15.setOnClickListener(listener);
		etBid.addTextChangedListener(watcher);
		View returnbtn = findViewById(R.id.returnbtn);
		returnbtn.setOnClickListener(listener);

	}

	/**
	 * Fetches price and fee data on a worker thread, then asks the UI thread (message 7) to show
	 * the price and recompute the total, unless the screen was destroyed.
	 */
	private Runnable getnewpricerb = new Runnable() {
		@Override
		public void run() {
			System.out.println("getnewpricerb start");
			// A reply without rows, or a screen already left (its api and parser are gone), ends
			// this fetch without a message.
			try {
				getnewPrice();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			if (!isdestory) {
				handler1.sendEmptyMessage(7);
				System.out.println("getnewpricerb end");
			}

		}
	};

	/**
	 * Reads only the first parsed row. Each field that is missing or unparseable falls back to a
	 * default, so one bad field does not discard the rest.
	 */
	private void getnewPrice() {
		String reuslt = tradingApi.getPrice(auctionid);
		list = autoTradingParser.getData(reuslt);
		// During the end phase the server's end time replaces the countdown and edate; this value
		// is used without the cdate correction applied in onCreate.
		if (isstart) {
			String nedate = list.get(0).get("EDATE").toString();
			String ndatetime = list.get(0).get("DATETIME").toString();
			if (ndatetime.indexOf("0-") < 0) {

				zongshu = UtilityClass.getTime(ndatetime);
				this.edate = nedate;
			}

		}

		try {
			newprice = Integer
					.parseInt(list.get(0).get("NEWPRICE").toString());
		} catch (Exception e) {
			newprice = 0;
		}
		// Even the fallback 0 leaves the negative sentinel behind, which unlocks the buttons and
		// jisuan.
		try {
			Fee = Float.parseFloat(list.get(0).get("FEE").toString());
		} catch (Exception e) {
			Fee = 0;
		}
		try {
			Feeamount1 = Float
					.parseFloat(list.get(0).get("FEEAMOUNT1").toString());
		} catch (Exception e) {
			Feeamount1 = 0;
		}
		try {
			Feeamount2 = Float
					.parseFloat(list.get(0).get("FEEAMOUNT2").toString());
		} catch (Exception e) {
			Feeamount2 = 0;
		}
		try {
			Feeamount3 = Float
					.parseFloat(list.get(0).get("FEEAMOUNT3").toString());
		} catch (Exception e) {
			Feeamount3 = 0;
		}
		try {
			Feeamount5 = Float
					.parseFloat(list.get(0).get("FEEAMOUNT5").toString());
		} catch (Exception e) {
			Feeamount5 = 0;
		}
		try {
			Feeamount4 = Float
					.parseFloat(list.get(0).get("FEEAMOUNT4").toString());
		} catch (Exception e) {
			Feeamount4 = 0;
		}
		try {
			Feename = list.get(0).get("FEENAME").toString();
		} catch (Exception e) {
			Feename = "";
		}
		// A missing type defaults to "1", which jisuan treats as a flat amount in yuan.
		try {
			Feetype = list.get(0).get("FEETYPE").toString();
		} catch (Exception e) {
			Feetype = "1";
		}
		try {
			FeeAmount1type = list.get(0).get("FEEAMOUNT1TYPE").toString();
		} catch (Exception e) {
			FeeAmount1type = "1";
		}
		try {
			FeeAmount2type = list.get(0).get("FEEAMOUNT2TYPE").toString();
		} catch (Exception e) {
			FeeAmount2type = "1";
		}

	}

	/**
	 * Adds the typed bid and every nonzero fee into the total. Fee, Feeamount1 and Feeamount2 are
	 * flat when their type is "1" and are otherwise a fraction of the bid. Feeamount3, 4 and 5 are
	 * always flat. Returns early until fees have been fetched.
	 */
	private void jisuan() {
		if (Fee < 0) {
			return;
		}
		int bidprice = 0;
		try {
			bidprice = Integer.parseInt(etBid.getText().toString());
		} catch (Exception e) {
		}
		String feeText = "";
		double price = 0;
		price += bidprice;

		// Example: bid 40000 with Fee 0.25 and a type other than "1" shows 手续费：25.0% and adds
		// 10000; a flat Feeamount1 of 200 adds 200, giving a total of 50200.00.
		if (Fee != 0) {
			if ("1".equals(Feetype)) {
				feeText = feeText + "手续费：" + Fee + "元 ";
				price += Fee;
			} else {
				feeText = feeText + "手续费：" + Fee * 100 + "% ";
				price += bidprice * Fee;
			}

		}
		if (Feeamount1 != 0) {
			if ("1".equals(FeeAmount1type)) {
				feeText = feeText + "开票费：" + Feeamount1 + "元 ";
				price += Feeamount1;
			} else {
				feeText = feeText + "开票费：" + Feeamount1 * 100 + "% ";
				price += bidprice * Feeamount1;
			}

		}
		if (Feeamount2 != 0) {
			if ("1".equals(FeeAmount2type)) {
				feeText = feeText + "过户费：" + Feeamount2 + "元 ";
				price += Feeamount2;
			} else {
				feeText = feeText + "过户费：" + Feeamount2 * 100 + "% ";
				price += bidprice * Feeamount2;
			}

		}
		if (0 != Feeamount3) {
			feeText = feeText + "违章罚款：" + Feeamount3 + "元 ";
			price += Feeamount3;
		}
		if (0 != Feeamount5) {
			feeText = feeText + "评估费：" + Feeamount5 + "元 ";
			price += Feeamount5;
		}
		if (0 != Feeamount4) {
			feeText = feeText + "其他：" + Feeamount4 + "元 ";
			price += Feeamount4;
		}

		// Rewriting the fee label only when its text changes avoids redundant updates on each
		// keystroke.
		if (!feeText.equals(tvFee.getText().toString()))
			tvFee.setText(feeText);
		// An empty field shows 0. Text that cannot be parsed counts as a bid of 0 but still shows
		// the fees in the total.
		if ("".equals(etBid.getText().toString().trim()))
			tvTotalPrice.setText("0");
		else {
			DecimalFormat fnum = new DecimalFormat("##0.00");
			tvTotalPrice.setText(fnum
					.format(price));
		}

	}

	/**
	 * Refreshes the bid records on a worker thread; in the ended state it also sends message 4 so
	 * the list redraws.
	 */
	private Runnable getpricehistoryrb = new Runnable() {

		public void run() {
			System.out.println("getpricehistoryrb start");

			getPriceHistory();
			if (!isdestory) {
				if (isend) {
					handler1.sendEmptyMessage(4);
				}

				System.out.println("getpricehistoryrb end");
			}

		}
	};
	Timer timer = null;
	/**
	 * The negative start value marks fees as not yet fetched; the click listener and jisuan both
	 * check it.
	 */
	float Fee = -10;
	float Feeamount1;
	float Feeamount2;
	float Feeamount3;
	float Feeamount4;
	float Feeamount5;

	/**
	 * Tick counter for the timer; it is reset to 0 and then incremented, so the server is polled
	 * on the first tick and every fifth tick after it.
	 */
	private int Record = 0;
	boolean isBidPending = false;
	boolean recordB = true;
	boolean isGetFee = false;

	/**
	 * Runs once per second on the timer thread. It handles the phase switch, schedules the
	 * polling, and decrements the countdown. UI changes go through handler1.
	 */
	TimerTask task = new TimerTask() {
		public void run() {
			// At zero in the end phase the task shows the ended state and cancels itself. In the
			// start phase it recomputes zongshu from endtime, with the same cdate correction as
			// onCreate, and keeps running.
			if (zongshu <= 0) {
				if (isstart) {
					handler1.sendEmptyMessage(3);
					timer.cancel();
					timer = null;
					return;

				} else {
					isstart = true;
					zongshu = UtilityClass.getTime(endtime);
					zongshu -= (int) (System.currentTimeMillis() / 1000)
							- Integer.parseInt(cdate);
					handler1.sendEmptyMessage(2);
				}
			}

			if ("1".equals(aType)) {
				// On the first tick both fetches start. On later polling ticks the price is
				// refetched only when the previous history fetch found more records.
				if (Record % 5 == 0) {
					if (Record == 0) {
						new Thread(getnewpricerb).start();
						new Thread(getpricehistoryrb).start();
					} else {
						new Thread(getpricehistoryrb).start();
						if (hasnewbid) {
							hasnewbid = false;
							handler1.sendEmptyMessage(4);
							new Thread(getnewpricerb).start();
						}
					}
					Record = 0;
				}

			} else {
				if (Record % 5 == 0) {
					if (Record == 0) {
						new Thread(getnewpricerb).start();
						new Thread(getpricehistoryrb).start();
					} else {

						new Thread(getpricehistoryrb).start();
						if (hasnewbid) {
							hasnewbid = false;
							handler1.sendEmptyMessage(4);
							new Thread(getnewpricerb).start();
						}
					}
					Record = 0;
				}

			}
			Record++;

			int daySeconds = 86400;
			int hourSeconds = 3600;
			int minuteSeconds = 60;
			// Example: after decrementing, 90061 seconds splits into 1 day, 1 hour, 1 minute and 1
			// second, padded to 01天01小时01分01秒.
			if (zongshu > 0) {
				zongshu--;
				int days = zongshu / daySeconds;
				int hours = (zongshu - daySeconds * days) / hourSeconds;
				int minutes = (zongshu - (daySeconds * days + hours * hourSeconds)) / minuteSeconds;
				int seconds = zongshu - (days * daySeconds + hours * hourSeconds + minutes * minuteSeconds);
				dayText = String.valueOf(days);
				hourText = String.valueOf(hours);
				minuteText = String.valueOf(minutes);
				secondText = String.valueOf(seconds);
				if (dayText.length() < 2)
					dayText = "0" + dayText;
				if (hourText.length() < 2)
					hourText = "0" + hourText;
				if (minuteText.length() < 2)
					minuteText = "0" + minuteText;
				if (secondText.length() < 2)
					secondText = "0" + secondText;
				handler1.sendEmptyMessage(1);
			}
		}
	};
	/**
	 * Created on the main thread, so its messages update views there. Message 1 shows the
	 * countdown, 2 relabels for the end phase, 3 hides bidding controls, 4 refreshes the list, 6
	 * reports a submit result held in result, and 7 shows the latest price.
	 */
	final Handler handler1 = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:

				tvendTime.setText(new StringBuilder(String.valueOf(dayText))
						.append("天").append(hourText).append("小时").append(
								minuteText).append("分").append(secondText)
						.append("秒").toString());
				break;
			case 2:
				tvtimelb.setText("距拍卖结束剩余时间");
				break;
			// Shows edate as the end time and hides every bidding control.
			case 3:
				tvtimelb.setText("拍卖已结束");
				tvendTime.setText(edate);
				mypricebtn.setVisibility(View.GONE);
				btCommitPrice.setVisibility(View.GONE);
				addpricebtn.setVisibility(View.GONE);
				break;
			case 4:
				System.out.println("---------------bidrecordAdapter.notifyDataSetChanged");
				bidrecordAdapter.notifyDataSetChanged();
				break;
			// Closes the progress dialog pd in both outcomes; only the string "true" in result
			// counts as success.
			case 6:
				if ("true".equals(result)) {
					pd.cancel();
					utility.alertMessage(BidActivity.this, "出价成功！");
					etBid.setText("");
					jisuan();
				} else {
					pd.cancel();
					utility.alertMessage(BidActivity.this, "出价失败，请稍后重试！");
				}
				break;

			// Sets the 元 label after the price and recomputes the total, since fees may have
			// changed with the fetch.
			case 7:
				tvBagPrice.setText(String.valueOf(newprice));
				((TextView) findViewById(R.id.tvYuan)).setText("元");
				jisuan();
				break;
			default:
				break;

			}

		}

	};
	String result;

	/**
	 * Runs on a worker thread. It compares the record count before and after the fetch to decide
	 * whether a new bid arrived.
	 */
	public void getPriceHistory() {
		try {
			int presize = listRecord.size();

			System.out.println("begin get price history");
			String response;
			// In single-bid mode the history is requested for the current user; otherwise the full
			// price history for the auction is requested.
			if ("2".equals(aType)) {
				AppContext gv = (AppContext) getApplicationContext();
				String userid = gv.getUserid();
				response = tradingApi.getBidHistory(auctionid, userid, 1);

			} else
				response = tradingApi.getPriceHistory(auctionid, 1);
			// listRecord is replaced as a whole, never edited in place, so the adapter only sees a
			// list handed over on the UI thread.
			listRecord = autoTradingParser.getData(response);
			if (listRecord == null)
				listRecord = new ArrayList<Map<String, Object>>();
			System.out.println(new StringBuilder(String.valueOf(presize)).append(
					"-------------------------").append(listRecord.size())
					.toString());
			// The adapter only gets new data, and hasnewbid only turns true, when the record count
			// grows; the adapter takes the records on the UI thread. Any failure clears hasnewbid.
			if (presize < listRecord.size()) {
				final List<Map<String, Object>> records = listRecord;
				handler1.post(new Runnable() {
					public void run() {
						if (!isdestory) {
							bidrecordAdapter.setData(records);
							bidrecordAdapter.notifyDataSetChanged();
						}
					}
				});
				hasnewbid = true;
			} else {
				hasnewbid = false;
			}

		} catch (Exception e) {
			hasnewbid = false;
		}

	}

	private LinearLayout llCarInfo;
	private LinearLayout llPriceInfo;
	private LinearLayout mypricebtn;
	private ListView listview1;
	AutomobileTradingInterface tradingApi = new AutomobileTradingInterface();
	AutomobileTradingParseSax autoTradingParser = new AutomobileTradingParseSax();
	private UtilityClass utility = new UtilityClass();
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> listRecord = new ArrayList<Map<String, Object>>();
	boolean isstart = false;
	boolean isend = false;
	boolean hasnewbid = false;
	boolean isdestory = false;

	/**
	 * Finishes on back and still passes the key to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();

		}
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * Sets isdestory first so worker threads that finish afterwards skip their UI updates, then
	 * stops the timer and drops the API, parser, lists and adapter.
	 */
	@Override
	protected void onDestroy() {
		isdestory = true;
		if(tradingApi!=null)
			tradingApi=null;
		if(autoTradingParser!=null)
			autoTradingParser=null;
		if(utility!=null)
			utility=null;
		// Cancelling the timer stops any further ticks from starting new fetch threads.
		if(timer!=null){
			timer.cancel();
			timer=null;
		}
		if(list!=null)
			list=null;
		if(listRecord!=null)
			listRecord=null;
		if(bidrecordAdapter!=null)
		bidrecordAdapter=null;
		System.gc();
		super.onDestroy();
	}

}
