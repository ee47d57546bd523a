/*
 * Hosts three activity-backed tabs for one auction inside a TabHost, using inflated buttons as the
 * tab indicators. onCreate builds an Intent for each tab, forwards the launching Intent's extras,
 * adds the tabs under ids "0" to "2", then pads the page below the measured tab bar. The change
 * listener parses those ids back to indices to move the highlighted background between the
 * buttons, so the tab ids and the switch cases must stay in step.
 */
package alrania.main;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import chevip.main.R;

import java.lang.reflect.Field;

import fensato.com.Utility.MyApplication;

public class AuctionGroupActivity extends ActivityGroup {
	public TabHost tabHost; 
	public TabWidget tabWidget;

	private Button btnBase;
	private Button btnDetail;
	private Button btnPrice;
	private LinearLayout llpage;
	
	Field mBottomLeftStrip;
    Field mBottomRightStrip;
    private int height = 0;
    private int height1 = 0;

	

	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before setContentView adds content, or Android
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auction_group);
		MyApplication.getInstance().AddActivity(this);
		
		View returnbtn = (View) this.findViewById(R.id.returnbtn);
		returnbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
			});
		
		llpage=(LinearLayout)findViewById(R.id.llpage);
		
		// 新建一个tab 
		Intent baseIntent=new Intent(this,AthleticsActivity.class);
		// The base and detail tabs get every extra of the launching Intent, while the bid-record
		// tab below gets only auctionid and aType.
		baseIntent.putExtras(this.getIntent().getExtras());        // 绑定Intent 
		// 新建一个tab 
		Intent detailIntent=new Intent(this,AuctionDetailActivity.class);
		detailIntent.putExtras(this.getIntent().getExtras());
		
		// 新建一个tab 
		Intent priceIntent=new Intent(this,BidRecordActivity.class);
		priceIntent.putExtra("auctionid", this.getIntent().getStringExtra("auctionid"));
		priceIntent.putExtra("aType", this.getIntent().getStringExtra("aType"));


		tabHost = (TabHost) findViewById(R.id.select);
		// Tabs whose content is an Intent need setup with this ActivityGroup's
		// LocalActivityManager, or addTab fails.
		tabHost.setup(this.getLocalActivityManager()); 

		btnBase = (Button)this.getLayoutInflater().inflate(R.layout.tabs_button,null);
		// frame_button_n marks the selected tab and frame_button_bg marks the others; the first
		// button starts selected to match tab 0.
		btnBase.setBackgroundResource(R.drawable.frame_button_n);
		btnBase.setText("基本信息");

		btnDetail = (Button)this.getLayoutInflater().inflate(R.layout.tabs_button,null);
		btnDetail.setBackgroundResource(R.drawable.frame_button_bg);
		btnDetail.setText("详细信息");

		btnPrice = (Button)this.getLayoutInflater().inflate(R.layout.tabs_button,null);
		btnPrice.setBackgroundResource(R.drawable.frame_button_bg);
		btnPrice.setText("出价记录");

		tabHost.addTab(tabHost.newTabSpec("0").setContent(baseIntent).setIndicator(btnBase));
		tabHost.addTab(tabHost.newTabSpec("1").setContent(detailIntent).setIndicator(btnDetail));
		tabHost.addTab(tabHost.newTabSpec("2").setContent(priceIntent).setIndicator(btnPrice));
		tabHost.setOnTabChangedListener(tablistener);

		
		tabWidget = tabHost.getTabWidget(); 
		
		// The buttons were inflated with no parent, so they have LinearLayout params only after
		// addTab has placed them in the TabWidget. A right margin of 8 on the first two leaves a
		// gap between the three buttons.
		LinearLayout.LayoutParams Params = (LinearLayout.LayoutParams) btnBase.getLayoutParams();
		Params.setMargins(0, 0, 8, 0);
		Params=(LinearLayout.LayoutParams) btnDetail.getLayoutParams();//修改后的tab2
		Params.setMargins(0, 0, 8, 0);

		int w=View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED); 
		int h=View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED); 
		// Measuring with UNSPECIFIED specs gives the tab bar's natural height before any layout
		// pass.
		tabWidget.measure(w,h); 
		int width=tabWidget.getMeasuredWidth(); 
		int height=tabWidget.getMeasuredHeight(); 

		// Push the page content below the tab bar
        llpage.setPadding(0, height, 0, 0);
	}


	private TabHost.OnTabChangeListener tablistener= new TabHost.OnTabChangeListener(){  
		public void onTabChanged(String tabId){  
			// Parsing "0", "1" or "2" gives the index directly; an unknown index leaves every
			// background unchanged.
			int tabIndex=Integer.parseInt(tabId);


			// Highlight the button of the selected tab
			switch(tabIndex){
			case 0:
				btnBase.setBackgroundResource(R.drawable.frame_button_n);
				btnDetail.setBackgroundResource(R.drawable.frame_button_bg);
				btnPrice.setBackgroundResource(R.drawable.frame_button_bg);
				break;
			case 1:
				btnBase.setBackgroundResource(R.drawable.frame_button_bg);
				btnDetail.setBackgroundResource(R.drawable.frame_button_n);
				btnPrice.setBackgroundResource(R.drawable.frame_button_bg);
				break;
			case 2:
				btnBase.setBackgroundResource(R.drawable.frame_button_bg);
				btnDetail.setBackgroundResource(R.drawable.frame_button_bg);
				btnPrice.setBackgroundResource(R.drawable.frame_button_n);
				break;
				
			}

		}  
	};
}
