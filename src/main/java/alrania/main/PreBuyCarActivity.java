/*
 * Collects a used-car purchase request from a form and submits it to the server. onCreate fills
 * the fixed province and city tables, looks up the views, wraps the tables in spinner adapters,
 * then starts LoadAdsTask. That task reads the brand, series and body-colour lists from cached
 * files or the server and fills the brand and colour spinners. Choosing a province narrows the
 * city spinner and choosing a brand narrows the series spinner, each by refilling a list its
 * adapter already wraps. The commit button runs save to copy every input into the string fields,
 * check to stop at the first missing required value, and CommitTask to send the fields off the UI
 * thread and report the outcome.
 */
package alrania.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import chevip.main.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.oschina.app.AppContext;
import net.oschina.app.common.FileUtils;
import net.oschina.app.common.UIHelper;

import alrania.Interface.AutomobileTradingInterface;
import alrania.bean.Option;
import alrania.main.base.BaseActivity;

import fensato.com.Utility.UtilityClass;
import fensato.com.pase.JSONUtils;

/**
 * 求购预约 - 包括求购
 */
public class PreBuyCarActivity extends BaseActivity{
	/**
	 * Raw lists parsed by LoadAdsTask, each element read as a map with string keys: brandlist uses
	 * brandid and name, serieslist uses seriesid, name and brandid, and bodycolorlist uses id and
	 * name. They stay null until the task parses them. They are read only on the task's success
	 * path or from the brand listener, which cannot fire before the brand adapter is set on that
	 * same path.
	 */
	private List<HashMap<String, String>> brandlist, serieslist,bodycolorlist;
	
	/**
	 * mProvince, mCity and mSeries get their adapters in initAdapters. mBrand and mColors get
	 * theirs only after a successful load.
	 */
	private Spinner mProvince,mCity, mBrand, mSeries,mColors;
	private Button btnCommit;
	private ImageView mBack;
	/**
	 * Spinners built from fixed option lists in initAdapters; in each, the first entry carries an
	 * empty ID and acts as the unselected placeholder.
	 */
	private Spinner mPrice,mAge,mMileage,mLetquantity;
	
	
	/**
	 * Full city table from initlist; each Option carries its province ID as a third argument, read
	 * back through getPid by the province listener.
	 */
	List<Option> citylist = new ArrayList<Option>();
	/**
	 * Cities of the selected province only. cityAdapter wraps this same list object, so the
	 * province listener clears and refills it in place and then notifies the adapter instead of
	 * creating a new one.
	 */
	List<Option> curCitylist = new ArrayList<Option>();
	List<Option> provincelist = new ArrayList<Option>();
	/**
	 * Series of the selected brand, refilled in place by the brand listener for the same reason;
	 * seriesAdapter wraps this object.
	 */
	List<Option> curSerieslist = new ArrayList<Option>();
	/**
	 * Both adapters are held as fields so the selection listeners can call notifyDataSetChanged
	 * after refilling their lists.
	 */
	ArrayAdapter<Option> cityAdapter=null;
	ArrayAdapter<Option> seriesAdapter=null;
	
	/**
	 * Form values written by save and read by CommitTask on its worker thread. save assigns all of
	 * them before calling execute, so the task sees the values from the latest tap.
	 */
	String userid=""; //用户ID
	String name=""; //联系人名字
	String mobilephone="";  //手机
	String purpose=""; //购买意向
	String provinceid=""; //省份标识ID
	String cityid=""; //城市标识ID
	/**
	 * Each cartype field is "1" when its checkbox is ticked and an empty string otherwise.
	 */
	String cartype1="";
	String cartype2="";
	String cartype3="";
	String cartype4="";
	String cartype5="";
	String cartype6="";
	String cartype7="";
	String cartype8="";
	/**
	 * save sets this to a numeric code chosen by the label of the checked radio button, or to an
	 * empty string when none is checked.
	 */
	String derailleur=""; //变速器  手动  自动  手自一体
	String brandid=""; //品牌标识
	String seriesid=""; //系列
	/**
	 * Holds the ID of the chosen price option. The placeholder gives an empty string, which check
	 * rejects.
	 */
	String price2=""; //心理价位
	String remark=""; //求购说明	
	String carage=""; //车龄要求
	String mileage2=""; //里程要求
	String bodycolorid2=""; //车身颜色要求
	String letquantity2=""; //车辆排量要求
	
	
	/**
	 * Raw server reply to the last submission, written by CommitTask.doInBackground.
	 */
	String result="";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prebuycar);
		// initlist must run first because initAdapters wraps provincelist and curCitylist.
		// initControls must run before initAdapters because initAdapters calls setAdapter on
		// spinners that initControls looks up.
		initlist();
		initControls();
		initAdapters();
		
		// The brand, series and colour lists are loaded only after the adapters exist. Until the
		// task finishes, the brand and colour spinners have no items.
		LoadAdsTask loadads = new LoadAdsTask(this);
		loadads.execute();     
	}
	/**
	 * Looks up the back button, the commit button and the five list spinners, and attaches their
	 * click listeners and the province-selection listener. The price, age, mileage and
	 * displacement spinners are looked up later, in initAdapters.
	 */
	private void initControls(){
		mBack = (ImageView) findViewById(R.id.returnbtn);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				PreBuyCarActivity.this.finish();
			}
		});
		
		btnCommit = (Button) findViewById(R.id.btnCommit);
		// Each tap reruns save from scratch. While a CommitTask runs, its non-cancelable progress
		// dialog stays in front of the form.
		btnCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				save();
			}
		});
		
		
		// These lookups must come before initAdapters, which calls setAdapter on them. The
		// province listener below also reads mCity and cityAdapter whenever it fires.
		mProvince = (Spinner) findViewById(R.id.provinceid);
		mCity = (Spinner) findViewById(R.id.cityid);
		mBrand = (Spinner) findViewById(R.id.brandid);
		mSeries = (Spinner) findViewById(R.id.seriesid);		
		mColors= (Spinner) findViewById(R.id.color);
		
		// The initial selection is set once cityAdapter exists, so whenever the spinner reports it
		// the cities of the first province (广东) are loaded without user action.
		mProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Emptied first so that cities of the previously chosen province are not left in
				// the list.
				curCitylist.clear();
				// Uses the spinner's current item rather than the position argument; IDs are
				// compared as strings, e.g. "10002" for 北京.
				String oid=((Option)mProvince.getSelectedItem()).GetID();
				// Scans the whole city table on every selection. For 10002 it collects the 16
				// entries 1000201 to 1000216, in table order.
				for(Option item: citylist){
					if(oid.equals(item.getPid())){
						curCitylist.add(item);
					}
				}
				// Needed because the list was changed outside the adapter; without this call the
				// city spinner keeps drawing the old rows.
				cityAdapter.notifyDataSetChanged();
				// Resets to the first city of the new province so that a city of the previous
				// province never stays selected. If the filtered list were empty, getSelectedItem
				// in save would return null and cityid would become empty, which check rejects.
				mCity.setSelection(0);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		
		
		
	}
	/**
	 * Connects the spinners to their data. Province and city adapters wrap the initlist tables,
	 * the series adapter wraps the shared series list filled by the brand listener, and four
	 * spinners wrap fixed option lists built here. Brand and colour adapters are not set here;
	 * LoadAdsTask sets them.
	 */
	private void initAdapters(){		

		// ArrayAdapter keeps the list it is given, so provincelist must already be filled by
		// initlist.
		ArrayAdapter<Option> provinceAdapter = new ArrayAdapter<Option>(this,
				android.R.layout.simple_spinner_item, provincelist);
		mProvince.setAdapter(provinceAdapter);
		

		
		
		// The city spinner is bound to curCitylist, not citylist, so it only ever shows the
		// filtered cities.
		cityAdapter = new ArrayAdapter<Option>(this,
				android.R.layout.simple_spinner_item, curCitylist);
		mCity.setAdapter(cityAdapter);	
		// Selects 广东 at index 0. The resulting selection event runs the province listener, which
		// fills curCitylist with the 21 cities whose parent ID is 10001.
		mProvince.setSelection(0);
		
		
		
		// Starts empty and stays empty until a brand is selected, which can happen only after
		// LoadAdsTask sets the brand adapter.
		seriesAdapter = new ArrayAdapter<Option>(this,
				android.R.layout.simple_spinner_item, curSerieslist);
		mSeries.setAdapter(seriesAdapter);

		mBrand.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {								
				// Cleared so that series of the previously chosen brand are dropped.
				curSerieslist.clear();
				String oid=((Option)mBrand.getSelectedItem()).GetID();
				// Compares each series map's brandid with the selected brand ID as strings and
				// turns each match into an Option of seriesid and name. serieslist is already
				// parsed here, because the brand adapter that triggers this listener is set only
				// after all three lists have parsed.
				for(HashMap<String, String> item: serieslist){
					if(oid.equals(item.get("brandid"))){
						curSerieslist.add(new Option(item.get("seriesid")
												,item.get("name")));
					}
				}
				seriesAdapter.notifyDataSetChanged();
				// Points the series spinner at the first series of the new brand. A brand with no
				// series leaves the list empty, and save then sends an empty seriesid.
				mSeries.setSelection(0);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
				
		// The Option IDs here are the codes sent as price2. Leaving the first, empty-ID entry
		// selected makes check report the missing price.
		mPrice=(Spinner) findViewById(R.id.price2);
		List<Option> priceOptions=new ArrayList<Option>();
		// IDs 0 to 10 are sent as they are; the labels are display text only.
		priceOptions.add(new Option("","请选择"));
		priceOptions.add(new Option("0", "面议"));
		priceOptions.add(new Option("1", "3万以下"));
		priceOptions.add(new Option("2", "3-5万"));
		priceOptions.add(new Option("3", "5-8万"));
		priceOptions.add(new Option("4", "8-10万"));
		priceOptions.add(new Option("5", "10-15万"));
		priceOptions.add(new Option("6", "15-20万"));
		priceOptions.add(new Option("7", "20-30万"));
		priceOptions.add(new Option("8", "30-50万"));
		priceOptions.add(new Option("9", "50-100万"));
		priceOptions.add(new Option("10", "100万以上"));
    	ArrayAdapter<Option> priceAdapter=new ArrayAdapter<Option>(this,android.R.layout.simple_spinner_item,priceOptions);		    	
    	mPrice.setAdapter(priceAdapter);
    	
    	// The age, mileage and displacement lists follow the same pattern, with an empty-ID
    	// placeholder first. check does not require them, so an untouched placeholder is submitted
    	// as an empty string.
    	mAge=(Spinner) findViewById(R.id.age);
		List<Option> ageOptions=new ArrayList<Option>();
		ageOptions.add(new Option("","请选择"));
		ageOptions.add(new Option("0", "不限车龄"));
		ageOptions.add(new Option("1", "1年以内"));
		ageOptions.add(new Option("2", "1-3年"));
		ageOptions.add(new Option("3", "3-5年"));
		ageOptions.add(new Option("4", "5-8年"));
		ageOptions.add(new Option("5", "8-10年"));
		ageOptions.add(new Option("6", "10年以上"));
    	ArrayAdapter<Option> ageAdapter=new ArrayAdapter<Option>(this,android.R.layout.simple_spinner_item,ageOptions);		    	
    	mAge.setAdapter(ageAdapter);
    	
    	mMileage=(Spinner) findViewById(R.id.mileage2);
		List<Option> mileageOptions=new ArrayList<Option>();
		mileageOptions.add(new Option("","请选择"));
		mileageOptions.add(new Option("0", "不限里程"));
		mileageOptions.add(new Option("1", "1万公里以内"));
		mileageOptions.add(new Option("2", "1-3万公里"));
		mileageOptions.add(new Option("3", "3-6万公里"));
		mileageOptions.add(new Option("4", "6-10万公里"));
		mileageOptions.add(new Option("5", "10万公里以上"));
    	ArrayAdapter<Option> mileageAdapter=new ArrayAdapter<Option>(this,android.R.layout.simple_spinner_item,mileageOptions);		    	
    	mMileage.setAdapter(mileageAdapter);
    	
    	// Displacement codes are sent to the server as letquantity2.
    	mLetquantity=(Spinner) findViewById(R.id.letquantity2);
		List<Option> letquantityOptions=new ArrayList<Option>();
		letquantityOptions.add(new Option("","请选择"));
		letquantityOptions.add(new Option("0", "不限排量"));
		letquantityOptions.add(new Option("1", "1.0L以下"));
		letquantityOptions.add(new Option("2", "1.0L - 1.5L"));
		letquantityOptions.add(new Option("3", "1.6L - 2.0L"));
		letquantityOptions.add(new Option("4", "2.1L - 2.6L"));
		letquantityOptions.add(new Option("5", "2.7L - 3.7L"));
		letquantityOptions.add(new Option("6", "3.8L以上"));
    	ArrayAdapter<Option> letquantityAdapter=new ArrayAdapter<Option>(this,android.R.layout.simple_spinner_item,letquantityOptions);		    	
    	mLetquantity.setAdapter(letquantityAdapter);    	
		
		
		
    	


      		
	}
	@Override
	protected void onDestroy(){
		// Requests a garbage collection before the base class tears the activity down; the runtime
		// treats the request only as a hint.
		System.gc();
		super.onDestroy();
	}
	/**
	 * Copies every form input into the fields, validates them with check, and only then starts
	 * CommitTask. The fields are overwritten on each call, so after a failed check they hold the
	 * rejected values until the next tap.
	 */
	private void save(){
		// The user ID comes from the application object, not from the form, and is sent as
		// AppContext holds it at tap time.
		AppContext appContext = (AppContext)getApplicationContext();
		userid = appContext.getUserid();
		// Contact name, phone and purpose are read untrimmed. check trims only to test for blanks,
		// so surrounding spaces are still sent.
		name = ((EditText)findViewById(R.id.name)).getText().toString();	
		mobilephone = ((EditText)findViewById(R.id.mobilephone)).getText().toString();	
		purpose = ((EditText)findViewById(R.id.purpose)).getText().toString();
		
		// A spinner with no adapter or an empty list returns null here; that becomes an empty ID
		// instead of a failed cast.
		provinceid = mProvince.getSelectedItem() == null ? "" : ((Option)mProvince.getSelectedItem()).GetID();
		// cityid depends on the last run of the province listener having filled curCitylist.
		cityid = mCity.getSelectedItem() == null ? "" : ((Option)mCity.getSelectedItem()).GetID();
		// An unticked box sends an empty string, not "0".
		cartype1=((CheckBox)findViewById(R.id.cartype1)).isChecked()?"1" :"";
		cartype2=((CheckBox)findViewById(R.id.cartype2)).isChecked()?"1" :"";
		cartype3=((CheckBox)findViewById(R.id.cartype3)).isChecked()?"1" :"";
		cartype4=((CheckBox)findViewById(R.id.cartype4)).isChecked()?"1" :"";
		cartype5=((CheckBox)findViewById(R.id.cartype5)).isChecked()?"1" :"";
		cartype6=((CheckBox)findViewById(R.id.cartype6)).isChecked()?"1" :"";
		cartype7=((CheckBox)findViewById(R.id.cartype7)).isChecked()?"1" :"";
		cartype8=((CheckBox)findViewById(R.id.cartype8)).isChecked()?"1" :"";	
		
		RadioGroup mRadioGroup = (RadioGroup)findViewById(R.id.derailleur);
		// getCheckedRadioButtonId returns View.NO_ID when nothing is checked, and this lookup then
		// yields null, which the next branch handles.
		RadioButton radioButton = (RadioButton)findViewById(mRadioGroup.getCheckedRadioButtonId());
		if(radioButton==null){
			derailleur="";
		}else{
			String temp=radioButton.getText().toString();
			// The code is chosen by comparing the button's visible label, so any change to these
			// texts in the layout changes the outcome. A label that matches none of the three
			// leaves derailleur holding the value from the previous call.
			if("手动".equals(temp)){
				derailleur="1003";
			}else if("自动".equals(temp)){
				derailleur="1001";
			}else if("手自一体".equals(temp)){
				derailleur="1002";
			}			
		}		
        		
		// brandid and seriesid are read separately. The selected series comes from the list
		// filtered for the current brand, because the brand listener rebuilds it on every brand
		// change.
		brandid = mBrand.getSelectedItem() == null ? "" : ((Option)mBrand.getSelectedItem()).GetID();
		seriesid = mSeries.getSelectedItem() == null ? "" : ((Option)mSeries.getSelectedItem()).GetID();
		// The ID of the selected option, e.g. "3" for 5-8万, or empty for the placeholder.
		price2=mPrice.getSelectedItem() == null ? "" : ((Option)mPrice.getSelectedItem()).GetID();
		// The remark is optional and is sent exactly as typed.
		remark=((EditText)findViewById(R.id.remark)).getText().toString();
	
		// Age, mileage and displacement give empty strings for their placeholders, and check
		// accepts those.
		carage=mAge.getSelectedItem() == null ? "" : ((Option)mAge.getSelectedItem()).GetID();
		mileage2=mMileage.getSelectedItem() == null ? "" : ((Option)mMileage.getSelectedItem()).GetID();
		// The colour ID comes from the id key of the loaded colour maps.
		bodycolorid2=mColors.getSelectedItem() == null ? "" : ((Option)mColors.getSelectedItem()).GetID();
		letquantity2=mLetquantity.getSelectedItem() == null ? "" : ((Option)mLetquantity.getSelectedItem()).GetID();

		
		
		
	
		
	
		// Validation reads the fields just assigned, so it must come after all the assignments
		// above. On failure check has already shown a toast and nothing is sent.
		if (!check()) return;
		
		
		// A new task is created on each submission because an AsyncTask instance can be executed
		// only once.
		CommitTask committask = new CommitTask(this);
		committask.execute(); 		
	}
	
	/**
	 * Returns true only when all six required values are non-blank after trimming: purpose, price,
	 * province, city, contact name and phone, tested in that order. Only the message for the first
	 * missing value is shown; e.g. with purpose filled, price on its placeholder and name empty,
	 * only the price message appears. No other field is tested.
	 */
	private boolean check(){
		// Because of trim, an input made only of spaces counts as empty.
		if(purpose.trim().equals("")){
			UIHelper.ToastMessage(this, "求购意向不能为空！");
		}else if(price2.trim().equals("")){
			UIHelper.ToastMessage(this,"心理价位不能为空！");
		}else if(provinceid.trim().equals("")){
			UIHelper.ToastMessage(this,"车辆所在地(省份)不能为空！");	
		}else if(cityid.trim().equals("")){
			UIHelper.ToastMessage(this,"车辆所在地(市)不能为空！");	
			
		}else if(name.trim().equals("")){
			UIHelper.ToastMessage(this,"联系人不能为空！");	
		}else if(mobilephone.trim().equals("")){
			UIHelper.ToastMessage(this,"联系电话不能为空！");	
		}else{
			return true;
		}		
		// Reached from every branch that showed a toast.
		return false;		
	}

	/**
	 * Fills the fixed tables: 34 provinces, each an Option of ID and name, and cities, each an
	 * Option of ID, name and parent province ID. City IDs are the province ID followed by a
	 * two-digit index, e.g. 1000103 under 10001. The filter compares only the parent ID, so a new
	 * city must carry the correct third argument whatever its own ID.
	 */
	private void initlist(){		
		// The order here is the spinner order; index 0 is the province preselected in
		// initAdapters.
		provincelist.add(new Option("10001", "广东"));
		provincelist.add(new Option("10002", "北京"));
		provincelist.add(new Option("10003", "天津"));
		provincelist.add(new Option("10004", "上海"));
		provincelist.add(new Option("10005", "重庆"));
		provincelist.add(new Option("10006", "西藏"));
		provincelist.add(new Option("10007", "内蒙古"));
		provincelist.add(new Option("10008", "新疆"));
		provincelist.add(new Option("10009", "广西"));
		provincelist.add(new Option("10010", "宁夏"));
		provincelist.add(new Option("10011", "辽宁"));
		provincelist.add(new Option("10012", "吉林"));
		provincelist.add(new Option("10013", "黑龙江"));
		provincelist.add(new Option("10014", "河北"));
		provincelist.add(new Option("10015", "山西"));
		provincelist.add(new Option("10016", "陕西"));
		provincelist.add(new Option("10017", "江苏"));
		provincelist.add(new Option("10018", "浙江"));
		provincelist.add(new Option("10019", "福建"));
		provincelist.add(new Option("10020", "安徽"));
		provincelist.add(new Option("10021", "江西"));
		provincelist.add(new Option("10022", "山东"));
		provincelist.add(new Option("10023", "河南"));
		provincelist.add(new Option("10024", "湖北"));
		provincelist.add(new Option("10025", "湖南"));
		provincelist.add(new Option("10026", "海南"));
		provincelist.add(new Option("10027", "四川"));
		provincelist.add(new Option("10028", "贵州"));
		provincelist.add(new Option("10029", "云南"));
		provincelist.add(new Option("10030", "甘肃"));
		provincelist.add(new Option("10031", "青海"));
		provincelist.add(new Option("10032", "台湾"));
		provincelist.add(new Option("10033", "澳门"));
		provincelist.add(new Option("10034", "香港"));
		
		citylist.add(new Option("1000101", "广州市","10001"));
		citylist.add(new Option("1000102", "韶关市","10001"));
		citylist.add(new Option("1000103", "深圳市","10001"));
		citylist.add(new Option("1000104", "珠海市","10001"));
		citylist.add(new Option("1000105", "汕头市","10001"));
		citylist.add(new Option("1000106", "佛山市","10001"));
		citylist.add(new Option("1000107", "江门市","10001"));
		citylist.add(new Option("1000108", "湛江市","10001"));
		citylist.add(new Option("1000109", "茂名市","10001"));
		citylist.add(new Option("1000110", "肇庆市","10001"));
		citylist.add(new Option("1000111", "惠州市","10001"));
		citylist.add(new Option("1000112", "梅州市","10001"));
		citylist.add(new Option("1000113", "汕尾市","10001"));
		citylist.add(new Option("1000114", "河源市","10001"));
		citylist.add(new Option("1000115", "阳江市","10001"));
		citylist.add(new Option("1000116", "清远市","10001"));
		citylist.add(new Option("1000117", "东莞市","10001"));
		citylist.add(new Option("1000118", "中山市","10001"));
		citylist.add(new Option("1000119", "潮州市","10001"));
		citylist.add(new Option("1000120", "揭阳市","10001"));
		citylist.add(new Option("1000121", "云浮市","10001"));
		citylist.add(new Option("1000201", "东城区","10002"));
		citylist.add(new Option("1000202", "西城区","10002"));
		citylist.add(new Option("1000203", "朝阳区","10002"));
		citylist.add(new Option("1000204", "丰台区","10002"));
		citylist.add(new Option("1000205", "石景山区","10002"));
		citylist.add(new Option("1000206", "海淀区","10002"));
		citylist.add(new Option("1000207", "门头沟区","10002"));
		citylist.add(new Option("1000208", "房山区","10002"));
		citylist.add(new Option("1000209", "通州区","10002"));
		citylist.add(new Option("1000210", "顺义区","10002"));
		citylist.add(new Option("1000211", "昌平区","10002"));
		citylist.add(new Option("1000212", "大兴区","10002"));
		citylist.add(new Option("1000213", "怀柔区","10002"));
		citylist.add(new Option("1000214", "平谷区","10002"));
		citylist.add(new Option("1000215", "密云县","10002"));
		citylist.add(new Option("1000216", "延庆县","10002"));
		citylist.add(new Option("1000301", "和平区","10003"));
		citylist.add(new Option("1000302", "河东区","10003"));
		citylist.add(new Option("1000303", "河西区","10003"));
		citylist.add(new Option("1000304", "南开区","10003"));
		citylist.add(new Option("1000305", "河北区","10003"));
		citylist.add(new Option("1000306", "红桥区","10003"));
		citylist.add(new Option("1000307", "东丽区","10003"));
		citylist.add(new Option("1000308", "西青区","10003"));
		citylist.add(new Option("1000309", "津南区","10003"));
		citylist.add(new Option("1000310", "北辰区","10003"));
		citylist.add(new Option("1000311", "武清区","10003"));
		citylist.add(new Option("1000312", "宝坻区","10003"));
		citylist.add(new Option("1000313", "滨海新区","10003"));
		citylist.add(new Option("1000314", "宁河县","10003"));
		citylist.add(new Option("1000315", "静海县","10003"));
		citylist.add(new Option("1000316", "蓟县","10003"));
		citylist.add(new Option("1000401", "黄浦区","10004"));
		citylist.add(new Option("1000402", "徐汇区","10004"));
		citylist.add(new Option("1000403", "长宁区","10004"));
		citylist.add(new Option("1000404", "静安区","10004"));
		citylist.add(new Option("1000405", "普陀区","10004"));
		citylist.add(new Option("1000406", "闸北区","10004"));
		citylist.add(new Option("1000407", "虹口区","10004"));
		citylist.add(new Option("1000408", "杨浦区","10004"));
		citylist.add(new Option("1000409", "闵行区","10004"));
		citylist.add(new Option("1000410", "宝山区","10004"));
		citylist.add(new Option("1000411", "嘉定区","10004"));
		citylist.add(new Option("1000412", "浦东新区","10004"));
		citylist.add(new Option("1000413", "金山区","10004"));
		citylist.add(new Option("1000414", "松江区","10004"));
		citylist.add(new Option("1000415", "青浦区","10004"));
		citylist.add(new Option("1000416", "奉贤区","10004"));
		citylist.add(new Option("1000417", "崇明县","10004"));
		citylist.add(new Option("1000501", "万州区","10005"));
		citylist.add(new Option("1000502", "涪陵区","10005"));
		citylist.add(new Option("1000503", "渝中区","10005"));
		citylist.add(new Option("1000504", "大渡口区","10005"));
		citylist.add(new Option("1000505", "江北区","10005"));
		citylist.add(new Option("1000506", "沙坪坝区","10005"));
		citylist.add(new Option("1000507", "九龙坡区","10005"));
		citylist.add(new Option("1000508", "南岸区","10005"));
		citylist.add(new Option("1000509", "北碚区","10005"));
		citylist.add(new Option("1000510", "万盛区","10005"));
		citylist.add(new Option("1000511", "双桥区","10005"));
		citylist.add(new Option("1000512", "渝北区","10005"));
		citylist.add(new Option("1000513", "巴南区","10005"));
		citylist.add(new Option("1000514", "黔江区","10005"));
		citylist.add(new Option("1000515", "长寿区","10005"));
		citylist.add(new Option("1000516", "江津区","10005"));
		citylist.add(new Option("1000517", "合川区","10005"));
		citylist.add(new Option("1000518", "永川区","10005"));
		citylist.add(new Option("1000519", "南川区","10005"));
		citylist.add(new Option("1000520", "綦江县","10005"));
		citylist.add(new Option("1000521", "潼南县","10005"));
		citylist.add(new Option("1000522", "铜梁县","10005"));
		citylist.add(new Option("1000523", "大足县","10005"));
		citylist.add(new Option("1000524", "荣昌县","10005"));
		citylist.add(new Option("1000525", "璧山县","10005"));
		citylist.add(new Option("1000526", "梁平县","10005"));
		citylist.add(new Option("1000527", "城口县","10005"));
		citylist.add(new Option("1000528", "丰都县","10005"));
		citylist.add(new Option("1000529", "垫江县","10005"));
		citylist.add(new Option("1000530", "武隆县","10005"));
		citylist.add(new Option("1000531", "忠县","10005"));
		citylist.add(new Option("1000532", "开县","10005"));
		citylist.add(new Option("1000533", "云阳县","10005"));
		citylist.add(new Option("1000534", "奉节县","10005"));
		citylist.add(new Option("1000535", "巫山县","10005"));
		citylist.add(new Option("1000536", "巫溪县","10005"));
		citylist.add(new Option("1000537", "石柱县","10005"));
		citylist.add(new Option("1000538", "秀山县","10005"));
		citylist.add(new Option("1000539", "酉阳县","10005"));
		citylist.add(new Option("1000540", "彭水县","10005"));
		citylist.add(new Option("1000601", "拉萨","10006"));
		citylist.add(new Option("1000602", "昌都","10006"));
		citylist.add(new Option("1000603", "山南","10006"));
		citylist.add(new Option("1000604", "日喀则","10006"));
		citylist.add(new Option("1000605", "那曲","10006"));
		citylist.add(new Option("1000606", "阿里","10006"));
		citylist.add(new Option("1000607", "林芝","10006"));
		citylist.add(new Option("1000701", "呼和浩特","10007"));
		citylist.add(new Option("1000702", "包头市","10007"));
		citylist.add(new Option("1000703", "乌海市","10007"));
		citylist.add(new Option("1000704", "赤峰市","10007"));
		citylist.add(new Option("1000705", "通辽市","10007"));
		citylist.add(new Option("1000706", "鄂尔多斯","10007"));
		citylist.add(new Option("1000707", "呼伦贝尔","10007"));
		citylist.add(new Option("1000708", "巴彦淖尔","10007"));
		citylist.add(new Option("1000709", "乌兰察布","10007"));
		citylist.add(new Option("1000710", "兴安盟","10007"));
		citylist.add(new Option("1000711", "锡林郭勒盟","10007"));
		citylist.add(new Option("1000712", "阿拉善盟","10007"));
		citylist.add(new Option("1000801", "乌鲁木齐市","10008"));
		citylist.add(new Option("1000802", "克拉玛依市","10008"));
		citylist.add(new Option("1000803", "吐鲁番地区","10008"));
		citylist.add(new Option("1000804", "哈密地区","10008"));
		citylist.add(new Option("1000805", "昌吉州","10008"));
		citylist.add(new Option("1000806", "博尔塔拉州","10008"));
		citylist.add(new Option("1000807", "巴音郭楞州","10008"));
		citylist.add(new Option("1000808", "阿克苏地区","10008"));
		citylist.add(new Option("1000809", "克孜勒苏州","10008"));
		citylist.add(new Option("1000810", "喀什地区","10008"));
		citylist.add(new Option("1000811", "和田地区","10008"));
		citylist.add(new Option("1000812", "伊犁州","10008"));
		citylist.add(new Option("1000813", "塔城地区","10008"));
		citylist.add(new Option("1000814", "阿勒泰地区","10008"));
		citylist.add(new Option("1000815", "石河子市","10008"));
		citylist.add(new Option("1000816", "阿拉尔市","10008"));
		citylist.add(new Option("1000817", "图木舒克市","10008"));
		citylist.add(new Option("1000818", "五家渠市","10008"));
		citylist.add(new Option("1000901", "南宁","10009"));
		citylist.add(new Option("1000902", "柳州","10009"));
		citylist.add(new Option("1000903", "桂林","10009"));
		citylist.add(new Option("1000904", "梧州","10009"));
		citylist.add(new Option("1000905", "北海","10009"));
		citylist.add(new Option("1000906", "防城港","10009"));
		citylist.add(new Option("1000907", "钦州","10009"));
		citylist.add(new Option("1000908", "贵港","10009"));
		citylist.add(new Option("1000909", "玉林","10009"));
		citylist.add(new Option("1000910", "百色","10009"));
		citylist.add(new Option("1000911", "贺州","10009"));
		citylist.add(new Option("1000912", "河池","10009"));
		citylist.add(new Option("1000913", "来宾","10009"));
		citylist.add(new Option("1000914", "崇左","10009"));
		citylist.add(new Option("1001001", "银川市","10010"));
		citylist.add(new Option("1001002", "石嘴山市","10010"));
		citylist.add(new Option("1001003", "吴忠市","10010"));
		citylist.add(new Option("1001004", "固原市","10010"));
		citylist.add(new Option("1001005", "中卫市","10010"));
		citylist.add(new Option("1001101", "沈阳","10011"));
		citylist.add(new Option("1001102", "大连","10011"));
		citylist.add(new Option("1001103", "鞍山","10011"));
		citylist.add(new Option("1001104", "抚顺","10011"));
		citylist.add(new Option("1001105", "本溪","10011"));
		citylist.add(new Option("1001106", "丹东","10011"));
		citylist.add(new Option("1001107", "锦州","10011"));
		citylist.add(new Option("1001108", "营口","10011"));
		citylist.add(new Option("1001109", "阜新","10011"));
		citylist.add(new Option("1001110", "辽阳","10011"));
		citylist.add(new Option("1001111", "盘锦","10011"));
		citylist.add(new Option("1001112", "铁岭","10011"));
		citylist.add(new Option("1001113", "朝阳","10011"));
		citylist.add(new Option("1001114", "葫芦岛","10011"));
		citylist.add(new Option("1001201", "长春市","10012"));
		citylist.add(new Option("1001202", "吉林市","10012"));
		citylist.add(new Option("1001203", "四平市","10012"));
		citylist.add(new Option("1001204", "辽源市","10012"));
		citylist.add(new Option("1001205", "通化市","10012"));
		citylist.add(new Option("1001206", "白山市","10012"));
		citylist.add(new Option("1001207", "松原市","10012"));
		citylist.add(new Option("1001208", "白城市","10012"));
		citylist.add(new Option("1001209", "延边州","10012"));
		citylist.add(new Option("1001301", "哈尔滨","10013"));
		citylist.add(new Option("1001302", "齐齐哈尔","10013"));
		citylist.add(new Option("1001303", "鸡西","10013"));
		citylist.add(new Option("1001304", "鹤岗","10013"));
		citylist.add(new Option("1001305", "双鸭山","10013"));
		citylist.add(new Option("1001306", "大庆","10013"));
		citylist.add(new Option("1001307", "伊春","10013"));
		citylist.add(new Option("1001308", "佳木斯","10013"));
		citylist.add(new Option("1001309", "七台河","10013"));
		citylist.add(new Option("1001310", "牡丹江","10013"));
		citylist.add(new Option("1001311", "黑河","10013"));
		citylist.add(new Option("1001312", "绥化","10013"));
		citylist.add(new Option("1001313", "大兴安岭","10013"));
		citylist.add(new Option("1001401", "石家庄","10014"));
		citylist.add(new Option("1001402", "唐山市","10014"));
		citylist.add(new Option("1001403", "秦皇岛","10014"));
		citylist.add(new Option("1001404", "邯郸","10014"));
		citylist.add(new Option("1001405", "邢台","10014"));
		citylist.add(new Option("1001406", "保定","10014"));
		citylist.add(new Option("1001407", "张家口","10014"));
		citylist.add(new Option("1001408", "承德","10014"));
		citylist.add(new Option("1001409", "沧州","10014"));
		citylist.add(new Option("1001410", "廊坊","10014"));
		citylist.add(new Option("1001411", "衡水","10014"));
		citylist.add(new Option("1001501", "太原","10015"));
		citylist.add(new Option("1001502", "大同","10015"));
		citylist.add(new Option("1001503", "阳泉","10015"));
		citylist.add(new Option("1001504", "长治","10015"));
		citylist.add(new Option("1001505", "晋城","10015"));
		citylist.add(new Option("1001506", "朔州","10015"));
		citylist.add(new Option("1001507", "晋中","10015"));
		citylist.add(new Option("1001508", "运城","10015"));
		citylist.add(new Option("1001509", "忻州","10015"));
		citylist.add(new Option("1001510", "临汾","10015"));
		citylist.add(new Option("1001511", "吕梁","10015"));
		citylist.add(new Option("1001601", "西安市","10016"));
		citylist.add(new Option("1001602", "铜川市","10016"));
		citylist.add(new Option("1001603", "宝鸡市","10016"));
		citylist.add(new Option("1001604", "咸阳市","10016"));
		citylist.add(new Option("1001605", "渭南市","10016"));
		citylist.add(new Option("1001606", "延安市","10016"));
		citylist.add(new Option("1001607", "汉中市","10016"));
		citylist.add(new Option("1001608", "榆林市","10016"));
		citylist.add(new Option("1001609", "安康市","10016"));
		citylist.add(new Option("1001610", "商洛市","10016"));
		citylist.add(new Option("1001701", "南京","10017"));
		citylist.add(new Option("1001702", "无锡","10017"));
		citylist.add(new Option("1001703", "徐州","10017"));
		citylist.add(new Option("1001704", "常州","10017"));
		citylist.add(new Option("1001705", "苏州","10017"));
		citylist.add(new Option("1001706", "南通","10017"));
		citylist.add(new Option("1001707", "连云港","10017"));
		citylist.add(new Option("1001708", "淮安","10017"));
		citylist.add(new Option("1001709", "盐城","10017"));
		citylist.add(new Option("1001710", "扬州","10017"));
		citylist.add(new Option("1001711", "镇江","10017"));
		citylist.add(new Option("1001712", "泰州","10017"));
		citylist.add(new Option("1001713", "宿迁","10017"));
		citylist.add(new Option("1001801", "杭州","10018"));
		citylist.add(new Option("1001802", "宁波","10018"));
		citylist.add(new Option("1001803", "温州","10018"));
		citylist.add(new Option("1001804", "嘉兴","10018"));
		citylist.add(new Option("1001805", "湖州","10018"));
		citylist.add(new Option("1001806", "绍兴","10018"));
		citylist.add(new Option("1001807", "金华","10018"));
		citylist.add(new Option("1001808", "衢州","10018"));
		citylist.add(new Option("1001809", "舟山","10018"));
		citylist.add(new Option("1001810", "台州","10018"));
		citylist.add(new Option("1001811", "丽水","10018"));
		citylist.add(new Option("1001901", "福州","10019"));
		citylist.add(new Option("1001902", "厦门","10019"));
		citylist.add(new Option("1001903", "莆田","10019"));
		citylist.add(new Option("1001904", "三明","10019"));
		citylist.add(new Option("1001905", "泉州","10019"));
		citylist.add(new Option("1001906", "漳州","10019"));
		citylist.add(new Option("1001907", "南平","10019"));
		citylist.add(new Option("1001908", "龙岩","10019"));
		citylist.add(new Option("1001909", "宁德","10019"));
		citylist.add(new Option("1002001", "合肥市","10020"));
		citylist.add(new Option("1002002", "芜湖市","10020"));
		citylist.add(new Option("1002003", "蚌埠市","10020"));
		citylist.add(new Option("1002004", "淮南市","10020"));
		citylist.add(new Option("1002005", "马鞍山","10020"));
		citylist.add(new Option("1002006", "淮北市","10020"));
		citylist.add(new Option("1002007", "铜陵市","10020"));
		citylist.add(new Option("1002008", "安庆市","10020"));
		citylist.add(new Option("1002009", "黄山市","10020"));
		citylist.add(new Option("1002010", "滁州市","10020"));
		citylist.add(new Option("1002011", "阜阳市","10020"));
		citylist.add(new Option("1002012", "宿州市","10020"));
		citylist.add(new Option("1002013", "六安市","10020"));
		citylist.add(new Option("1002014", "亳州市","10020"));
		citylist.add(new Option("1002015", "池州市","10020"));
		citylist.add(new Option("1002016", "宣城市","10020"));
		citylist.add(new Option("1002101", "南昌","10021"));
		citylist.add(new Option("1002102", "景德镇","10021"));
		citylist.add(new Option("1002103", "萍乡","10021"));
		citylist.add(new Option("1002104", "九江","10021"));
		citylist.add(new Option("1002105", "新余","10021"));
		citylist.add(new Option("1002106", "鹰潭","10021"));
		citylist.add(new Option("1002107", "赣州","10021"));
		citylist.add(new Option("1002108", "吉安","10021"));
		citylist.add(new Option("1002109", "宜春","10021"));
		citylist.add(new Option("1002110", "抚州","10021"));
		citylist.add(new Option("1002111", "上饶","10021"));
		citylist.add(new Option("1002201", "济南","10022"));
		citylist.add(new Option("1002202", "青岛","10022"));
		citylist.add(new Option("1002203", "淄博","10022"));
		citylist.add(new Option("1002204", "枣庄","10022"));
		citylist.add(new Option("1002205", "东营","10022"));
		citylist.add(new Option("1002206", "烟台","10022"));
		citylist.add(new Option("1002207", "潍坊","10022"));
		citylist.add(new Option("1002208", "济宁","10022"));
		citylist.add(new Option("1002209", "泰安","10022"));
		citylist.add(new Option("1002210", "威海","10022"));
		citylist.add(new Option("1002211", "日照","10022"));
		citylist.add(new Option("1002212", "莱芜","10022"));
		citylist.add(new Option("1002213", "临沂","10022"));
		citylist.add(new Option("1002214", "德州","10022"));
		citylist.add(new Option("1002215", "聊城","10022"));
		citylist.add(new Option("1002216", "滨州","10022"));
		citylist.add(new Option("1002217", "菏泽","10022"));
		citylist.add(new Option("1002301", "郑州","10023"));
		citylist.add(new Option("1002302", "开封","10023"));
		citylist.add(new Option("1002303", "洛阳","10023"));
		citylist.add(new Option("1002304", "平顶山","10023"));
		citylist.add(new Option("1002305", "安阳","10023"));
		citylist.add(new Option("1002306", "鹤壁","10023"));
		citylist.add(new Option("1002307", "新乡","10023"));
		citylist.add(new Option("1002308", "焦作","10023"));
		citylist.add(new Option("1002309", "濮阳","10023"));
		citylist.add(new Option("1002310", "许昌市","10023"));
		citylist.add(new Option("1002311", "漯河","10023"));
		citylist.add(new Option("1002312", "三门峡","10023"));
		citylist.add(new Option("1002313", "南阳","10023"));
		citylist.add(new Option("1002314", "商丘","10023"));
		citylist.add(new Option("1002315", "信阳","10023"));
		citylist.add(new Option("1002316", "周口","10023"));
		citylist.add(new Option("1002317", "驻马店","10023"));
		citylist.add(new Option("1002318", "济源","10023"));
		citylist.add(new Option("1002401", "武汉市","10024"));
		citylist.add(new Option("1002402", "黄石市","10024"));
		citylist.add(new Option("1002403", "十堰市","10024"));
		citylist.add(new Option("1002404", "宜昌市","10024"));
		citylist.add(new Option("1002405", "襄阳市","10024"));
		citylist.add(new Option("1002406", "鄂州市","10024"));
		citylist.add(new Option("1002407", "荆门市","10024"));
		citylist.add(new Option("1002408", "孝感市","10024"));
		citylist.add(new Option("1002409", "荆州市","10024"));
		citylist.add(new Option("1002410", "黄冈市","10024"));
		citylist.add(new Option("1002411", "咸宁市","10024"));
		citylist.add(new Option("1002412", "随州市","10024"));
		citylist.add(new Option("1002413", "恩施州","10024"));
		citylist.add(new Option("1002414", "仙桃市","10024"));
		citylist.add(new Option("1002415", "潜江市","10024"));
		citylist.add(new Option("1002416", "天门市","10024"));
		citylist.add(new Option("1002417", "神农架","10024"));
		citylist.add(new Option("1002501", "长沙","10025"));
		citylist.add(new Option("1002502", "株洲","10025"));
		citylist.add(new Option("1002503", "湘潭","10025"));
		citylist.add(new Option("1002504", "衡阳","10025"));
		citylist.add(new Option("1002505", "邵阳","10025"));
		citylist.add(new Option("1002506", "岳阳","10025"));
		citylist.add(new Option("1002507", "常德","10025"));
		citylist.add(new Option("1002508", "张家界","10025"));
		citylist.add(new Option("1002509", "益阳","10025"));
		citylist.add(new Option("1002510", "郴州","10025"));
		citylist.add(new Option("1002511", "永州","10025"));
		citylist.add(new Option("1002512", "怀化","10025"));
		citylist.add(new Option("1002513", "娄底","10025"));
		citylist.add(new Option("1002514", "湘西州","10025"));
		citylist.add(new Option("1002601", "海口市","10026"));
		citylist.add(new Option("1002602", "三亚市","10026"));
		citylist.add(new Option("1002603", "五指山市","10026"));
		citylist.add(new Option("1002604", "琼海市","10026"));
		citylist.add(new Option("1002605", "儋州市","10026"));
		citylist.add(new Option("1002606", "文昌市","10026"));
		citylist.add(new Option("1002607", "万宁市","10026"));
		citylist.add(new Option("1002608", "东方市","10026"));
		citylist.add(new Option("1002609", "定安县","10026"));
		citylist.add(new Option("1002610", "屯昌县","10026"));
		citylist.add(new Option("1002611", "澄迈县","10026"));
		citylist.add(new Option("1002612", "临高县","10026"));
		citylist.add(new Option("1002613", "白沙县","10026"));
		citylist.add(new Option("1002614", "昌江县","10026"));
		citylist.add(new Option("1002615", "乐东县","10026"));
		citylist.add(new Option("1002616", "陵水县","10026"));
		citylist.add(new Option("1002617", "保亭县","10026"));
		citylist.add(new Option("1002618", "琼中县","10026"));
		citylist.add(new Option("1002619", "西沙群岛","10026"));
		citylist.add(new Option("1002620", "南沙群岛","10026"));
		citylist.add(new Option("1002621", "中沙群岛","10026"));
		citylist.add(new Option("1002701", "成都","10027"));
		citylist.add(new Option("1002702", "自贡","10027"));
		citylist.add(new Option("1002703", "攀枝花","10027"));
		citylist.add(new Option("1002704", "泸州","10027"));
		citylist.add(new Option("1002705", "德阳","10027"));
		citylist.add(new Option("1002706", "绵阳","10027"));
		citylist.add(new Option("1002707", "广元","10027"));
		citylist.add(new Option("1002708", "遂宁","10027"));
		citylist.add(new Option("1002709", "内江","10027"));
		citylist.add(new Option("1002710", "乐山","10027"));
		citylist.add(new Option("1002711", "南充","10027"));
		citylist.add(new Option("1002712", "眉山","10027"));
		citylist.add(new Option("1002713", "宜宾","10027"));
		citylist.add(new Option("1002714", "广安","10027"));
		citylist.add(new Option("1002715", "达州","10027"));
		citylist.add(new Option("1002716", "雅安","10027"));
		citylist.add(new Option("1002717", "巴中","10027"));
		citylist.add(new Option("1002718", "资阳","10027"));
		citylist.add(new Option("1002719", "阿坝","10027"));
		citylist.add(new Option("1002720", "甘孜","10027"));
		citylist.add(new Option("1002721", "凉山州","10027"));	
		citylist.add(new Option("1002801", "贵阳","10028"));
		citylist.add(new Option("1002802", "六盘水","10028"));
		citylist.add(new Option("1002803", "遵义","10028"));
		citylist.add(new Option("1002804", "安顺","10028"));
		citylist.add(new Option("1002805", "铜仁地区","10028"));
		citylist.add(new Option("1002806", "黔西南州","10028"));
		citylist.add(new Option("1002807", "毕节地区","10028"));
		citylist.add(new Option("1002808", "黔东南州","10028"));
		citylist.add(new Option("1002809", "黔南州","10028"));
		citylist.add(new Option("1002901", "昆明","10029"));
		citylist.add(new Option("1002902", "曲靖","10029"));
		citylist.add(new Option("1002903", "玉溪","10029"));
		citylist.add(new Option("1002904", "保山","10029"));
		citylist.add(new Option("1002905", "昭通","10029"));
		citylist.add(new Option("1002906", "丽江","10029"));
		citylist.add(new Option("1002907", "普洱","10029"));
		citylist.add(new Option("1002908", "临沧","10029"));
		citylist.add(new Option("1002909", "楚雄州","10029"));
		citylist.add(new Option("1002910", "红河州","10029"));
		citylist.add(new Option("1002911", "文山州","10029"));
		citylist.add(new Option("1002912", "西双版纳州","10029"));
		citylist.add(new Option("1002913", "大理州","10029"));
		citylist.add(new Option("1002914", "德宏州","10029"));
		citylist.add(new Option("1002915", "怒江州","10029"));
		citylist.add(new Option("1002916", "迪庆州","10029"));		
		citylist.add(new Option("1003001", "兰州","10030"));
		citylist.add(new Option("1003002", "嘉峪关","10030"));
		citylist.add(new Option("1003003", "金昌","10030"));
		citylist.add(new Option("1003004", "白银","10030"));
		citylist.add(new Option("1003005", "天水","10030"));
		citylist.add(new Option("1003006", "武威","10030"));
		citylist.add(new Option("1003007", "张掖","10030"));
		citylist.add(new Option("1003008", "平凉","10030"));
		citylist.add(new Option("1003009", "酒泉","10030"));
		citylist.add(new Option("1003010", "庆阳","10030"));
		citylist.add(new Option("1003011", "定西","10030"));
		citylist.add(new Option("1003012", "陇南","10030"));
		citylist.add(new Option("1003013", "临夏州","10030"));
		citylist.add(new Option("1003014", "甘南州","10030"));
		citylist.add(new Option("1003101", "西宁","10031"));
		citylist.add(new Option("1003102", "海东","10031"));
		citylist.add(new Option("1003103", "海北","10031"));
		citylist.add(new Option("1003104", "黄南","10031"));
		citylist.add(new Option("1003105", "海南","10031"));
		citylist.add(new Option("1003106", "果洛","10031"));
		citylist.add(new Option("1003107", "玉树","10031"));
		citylist.add(new Option("1003108", "海西州","10031"));
		citylist.add(new Option("1003201", "澎湖县","10032"));
		citylist.add(new Option("1003202", "彰化县","10032"));
		citylist.add(new Option("1003203", "宜兰县","10032"));
		citylist.add(new Option("1003204", "台东县","10032"));
		citylist.add(new Option("1003205", "桃园县","10032"));
		citylist.add(new Option("1003206", "屏东县","10032"));
		citylist.add(new Option("1003207", "花莲县","10032"));
		citylist.add(new Option("1003208", "基隆市","10032"));
		citylist.add(new Option("1003209", "苗栗县","10032"));
		citylist.add(new Option("1003210", "云林县","10032"));
		citylist.add(new Option("1003211", "新北市","10032"));
		citylist.add(new Option("1003212", "台北市","10032"));
		citylist.add(new Option("1003213", "南投县","10032"));
		citylist.add(new Option("1003214", "台南县","10032"));
		citylist.add(new Option("1003215", "嘉义县","10032"));
		citylist.add(new Option("1003216", "台中市","10032"));
		citylist.add(new Option("1003217", "高雄市","10032"));
		// Macau and Hong Kong each have a single city entry, so choosing either still gives a
		// non-empty city list and a cityid that passes check.
		citylist.add(new Option("1003301", "澳门","10033"));
		citylist.add(new Option("1003401", "香港","10034"));		
	}
	
	//读取品牌等
	private class LoadAdsTask extends AsyncTask<String, Integer, Integer>{
		/**
		 * Shown in onPreExecute and closed in onPostExecute. The user cannot cancel it, so the
		 * form is blocked while the lists load.
		 */
		private ProgressDialog mProgressDialog;
		private Context mContext;					
		/**
		 * The context serves file access, the progress dialog and the adapters built in
		 * onPostExecute; onCreate passes the activity itself.
		 */
		public LoadAdsTask(Context context){
			mContext = context;
		}
		@Override
		protected Integer doInBackground(String... params){
			// Each of the three lists is first read from a local file. The server is only fetched
			// when the file read gives an empty string, and the response is then written back.
			// A file that parses is never refetched here.
			String brandstr="",seriesstr="",bodycolorstr="";
			// The three lists are handled in sequence, and any failure returns -1 at once,
			// skipping the rest. Files cached before the failure stay on disk: if the brand file
			// exists and the series request throws, the series file is not written and the colour
			// list is not touched.
			brandstr=FileUtils.read(mContext, "chevipserverbrand.json");
			if("".equals(brandstr)){
				try {				
					// A fetch that throws returns -1 before the write, so nothing is cached and
					// the next load asks the server again.
					brandstr=UtilityClass.getResultForHttpGet("http://www.carmarket.example/data.json?func=getbrand");
					// The response is cached before it is parsed; if parsing fails below, the
					// cached file is deleted.
					FileUtils.write(mContext,"chevipserverbrand.json", brandstr);
				} catch (Exception e1) {
					e1.printStackTrace();
					return -1;
				} 				
			}			
			try {
				// The result is used as a list of string maps; the loops in onPostExecute and the
				// brand listener read it that way.
				brandlist=(List)JSONUtils.deserializeObject(brandstr, List.class);
			} catch (Exception e) {				
				e.printStackTrace();
				// An unreadable list is not kept, so the next load asks the server again.
				mContext.deleteFile("chevipserverbrand.json");
				return -1;
			} 	
			
			// The series list goes through the same read, fetch, cache and parse steps as the
			// brand list.
			seriesstr = FileUtils.read(mContext, "chevipserverseries.json");			
			if("".equals(seriesstr)){
				try {				
					seriesstr=UtilityClass.getResultForHttpGet("http://www.carmarket.example/data.json?func=getseries");	
					FileUtils.write(mContext, "chevipserverseries.json", seriesstr);
				} catch (Exception e1) {
					e1.printStackTrace();
					return -1;
				}	
			}	
			
			try {
				serieslist=(List)JSONUtils.deserializeObject(seriesstr, List.class);				
			} catch (Exception e) {				
				e.printStackTrace();
				// An unreadable list is not kept, so the next load asks the server again.
				mContext.deleteFile("chevipserverseries.json");
				return -1;
			}	
			
			// Colours go through the same steps last; reaching this point means brands and series
			// have both parsed.
			bodycolorstr = FileUtils.read(mContext, "chevipserverbodycolor.json");			
			if("".equals(bodycolorstr)){
				try {				
					bodycolorstr=UtilityClass.getResultForHttpGet("http://www.carmarket.example/data.json?func=getbodycolor");
					FileUtils.write(mContext, "chevipserverbodycolor.json", bodycolorstr);
				} catch (Exception e1) {
					e1.printStackTrace();
					return -1;
				}	
			}	
			
			try {
				bodycolorlist=(List)JSONUtils.deserializeObject(bodycolorstr, List.class);
			} catch (Exception e) {				
				e.printStackTrace();
				// An unreadable list is not kept, so the next load asks the server again.
				mContext.deleteFile("chevipserverbodycolor.json");
				return -1;
			}				
			
			
			// 0 means all three lists were parsed and assigned to the fields; onPostExecute builds
			// adapters only in that case.
			return 0;
		}
		/**
		 * Runs on the UI thread before doInBackground, so the dialog appears before any file or
		 * network work starts.
		 */
		protected void onPreExecute(){
			mProgressDialog = ProgressDialog.show(mContext, "", 
					"正在加载，请稍候... ...", true, false);
		}
		/**
		 * Runs on the UI thread, where the spinners may be changed.
		 */
		protected void onPostExecute(Integer result){
			// All result handling sits inside this check, so it relies on onPreExecute having
			// shown the dialog.
			if(mProgressDialog != null){
				mProgressDialog.cancel();
				
				
				// On -1 the user is told of it. The brand and colour spinners keep no adapter,
				// so brandid, seriesid and bodycolorid2 are submitted as empty strings.
				if (result==0)
				{																							
					// Brand Options take brandid and name from each map; the brand listener
					// compares series against this same brandid.
					List<Option> brandOptions=new ArrayList<Option>();
					for(HashMap<String, String> item: brandlist){		
						brandOptions.add(new Option(item.get("brandid")
										,item.get("name")));
					}
					ArrayAdapter<Option> brandAdapter=new ArrayAdapter<Option>(mContext,android.R.layout.simple_spinner_item,brandOptions);		    	
					mBrand.setAdapter(brandAdapter);
					// The selection event for the first brand runs the brand listener, which fills
					// the series spinner for that brand.
					mBrand.setSelection(0);	
					
					
					// Colour Options use the id key, whereas brands use brandid.
					List<Option> colorOptions=new ArrayList<Option>();
					for(HashMap<String, String> item: bodycolorlist){		
						colorOptions.add(new Option(item.get("id")
										,item.get("name")));
					}
					ArrayAdapter<Option> colorAdapter=new ArrayAdapter<Option>(mContext,android.R.layout.simple_spinner_item,colorOptions);		    	
					mColors.setAdapter(colorAdapter);	
					

					
					
				} else {
					// Every -1, whether from a fetch, a write or a parse, produces the same
					// network message.
					UIHelper.ToastMessage(PreBuyCarActivity.this, "网络异常,请检查网络设置");
				}	
			}
		}		
	}
	
	
	//提交数据
	private class CommitTask extends AsyncTask<String, Integer, Integer>{
		/**
		 * Shown while submitting and closed in onPostExecute; the user cannot cancel it.
		 */
		private ProgressDialog mProgressDialog;
		private Context mContext;	
		public CommitTask(Context context){
			mContext = context;
		}
		@Override
		protected Integer doInBackground(String... params){
			// Runs on the worker thread, so the network call inside saveAskToBuy does not block
			// the UI.
			AutomobileTradingInterface ac = new AutomobileTradingInterface();
			// Passes the 23 fields captured by save in a fixed order, which must match the
			// parameter order of saveAskToBuy.
			result=(ac.saveAskToBuy(userid,name,mobilephone,purpose,
					provinceid,cityid,cartype1,cartype2,cartype3,cartype4,cartype5,
					cartype6,cartype7,cartype8,derailleur,brandid,seriesid,price2,remark
					,carage,mileage2,bodycolorid2,letquantity2));
						
			
			// An exact "-1" reply counts as failure even though it would parse as an integer, so
			// this test must stay before the parse.
			if(result.equals("-1")){
				return -1;
			}
			// Any other reply counts as success only if its trimmed form parses as an int: "42"
			// and " 7 " both give 1, while a text reply gives -1.
			try{
				Integer.parseInt(result.trim());
			}catch(Exception ex)
			{
				return -1;
			}
			// The parsed number itself is not used; only whether it parsed matters.
			return 1;
		}
		/**
		 * Called on the UI thread before the submission starts.
		 */
		protected void onPreExecute(){
			mProgressDialog = ProgressDialog.show(mContext, "", 
					"正在提交，请稍候... ...", true, false);
		}		
		@Override
		protected void onPostExecute(Integer result){
			// All reporting sits inside this check, which holds whenever onPreExecute has run.
			if(mProgressDialog != null){
				mProgressDialog.cancel();
				// 1 is the only success value that doInBackground returns.
				if (result == 1)
				{
					UIHelper.ToastMessage(PreBuyCarActivity.this, "预约成功！");	
					// Only the purpose is cleared, in the field and on screen. The other inputs
					// stay filled, so a second request needs only a new purpose.
					PreBuyCarActivity.this.purpose="";
					((EditText) findViewById(R.id.purpose)).setText("");
				}
				else
				{
					UIHelper.ToastMessage(PreBuyCarActivity.this, "预约失败！");
				}
			}			
		}
	}	
	
	
}
