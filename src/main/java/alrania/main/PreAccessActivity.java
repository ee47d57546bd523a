/*
 * Collects a used-car valuation request on one form and sends it to a server through
 * AutomobileTradingInterface.saveAccess. At creation the province and city lists are built in
 * memory and bound to spinners. LoadAdsTask then fetches the assessor list, and takes the
 * body-colour list from a cache file or the server, before filling two more spinners. Picking a
 * province rebuilds the city choices from each city's parent id. The commit button runs save,
 * which copies every input into string fields and validates them with check before starting
 * CommitTask; that task reads the same fields on a worker thread, so save must set them first.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import chevip.main.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.oschina.app.AppContext;
import net.oschina.app.common.FileUtils;
import net.oschina.app.common.UIHelper;

import org.apache.http.client.ClientProtocolException;

import alrania.Interface.AutomobileTradingInterface;
import alrania.adpter.AccessAdapter;
import alrania.bean.Option;
import alrania.main.base.BaseActivity;

import fensato.com.Utility.UtilityClass;
import fensato.com.pase.JSONUtils;

/**
 * Form screen for one valuation request. The string fields below are shared state: save writes
 * them on the main thread and CommitTask reads them in the background. LoadAdsTask writes
 * accesslist and bodycolorlist in the background and reads them back in onPostExecute on the main
 * thread.
 */
public class PreAccessActivity extends BaseActivity {
	
	private ImageView mBack;
	private Button btnCommit;
		
	private Spinner mProvince; 	// 省	
	private Spinner mCity;		// 市
	private Spinner mCardmonth; // 上牌月份
	private Spinner mCardyear;  // 上牌年份
	private Spinner mAccess;    // 评估师
	private Spinner mColors;    //车身颜色
	
	/**
	 * Rows of the body-colour list parsed by LoadAdsTask; each map is read for the keys "id" and
	 * "name" when the colour spinner is built. It stays null until that task parses successfully.
	 */
	private List<HashMap<String,String>> bodycolorlist;
	
	/**
	 * Every city of every province, each created with its province id as the third argument; this
	 * list is never shown directly, only filtered into curCitylist.
	 */
	List<Option> citylist = new ArrayList<Option>();
	/**
	 * Backing list of cityAdapter. The province listener clears and refills this same object, so
	 * it must not be replaced by a new list, or the adapter would keep showing the old one.
	 */
	List<Option> curCitylist = new ArrayList<Option>();	
	/**
	 * Provinces shown in the province spinner; each id here is the value that the city entries
	 * carry as their parent id.
	 */
	List<Option> provincelist = new ArrayList<Option>();
	/**
	 * Assigned in initAdapters; the province listener calls notifyDataSetChanged on it, so the
	 * listener depends on initAdapters having run.
	 */
	ArrayAdapter<Option> cityAdapter = null;	
	
	/**
	 * Built only after a successful load of the assessor list; until then the assessor spinner has
	 * no adapter and its selection is null.
	 */
	AccessAdapter accessAdapter = null;
	
	/**
	 * Assessor rows from the server, each read for "name", "remark" and "picpath"; written on the
	 * background thread and read in onPostExecute.
	 */
	List<HashMap<String, String>> accesslist;
	
	//评估师
	String assessemp = "";
	
	// 用户ID号
	String userid = "";	
	
	//姓名
	String name = "";
	
	//手机号码
	String mobilephone = "";
	
	//省份编号
	String provinceid = "";
		
	//城市编号
	String cityid = "";
	
	//二手车型
	String cardetail = "";
	
	//排量
	String letquantity = "";
	
	//变速箱
	String derailleur = "";
	
	//车身颜色
	String bodycolor = "";
	
	//上牌年份
	String cardyear = "";
	
	//上牌月份
	String cardmonth = "";
	
	//公里数
	String mileage = "";
	
	//置换以及风险信息
	String riskinfo = "";
	
	//备注
	String remark = "";
	
	/**
	 * Raw reply of the last saveAccess call; CommitTask turns it into the status 1 or -1.
	 */
	String result = "";
			
	/**
	 * Call order matters: initlist fills the lists before initAdapters wraps them, and
	 * initControls looks up mProvince, mCity, mColors and mAccess before initAdapters and
	 * LoadAdsTask use them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// Every id looked up below must exist in this layout; findViewById returns null for a
		// missing one, and the casts and listener calls that follow would fail.
		setContentView(R.layout.preaccess);
		
		initlist(); 
		
		// 初始化控件
		initControls();	
		initAdapters();
			
		// 启动线程加载评估师及车身颜色列表
		LoadAdsTask loadAds = new LoadAdsTask(this);
		// The task is started once per creation and nothing else reloads the lists. After a failed
		// load the assessor and colour spinners stay empty, and save is stopped by check at the
		// assessor test.
		loadAds.execute();		
	}
		
	/**
	 * Looks up the views and wires the back, commit and province listeners. The province listener
	 * refers to cityAdapter, which is assigned afterwards in initAdapters.
	 */
	private void initControls() {
		
		mAccess = (Spinner)findViewById(R.id.assessemp);
		mBack = (ImageView)findViewById(R.id.returnbtn);
		mBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Closes this screen without saving; whatever was typed is discarded.
				finish();
			}
		});
		
		btnCommit = (Button)findViewById(R.id.btnCommit);
		btnCommit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// All reading of inputs and all validation happen in save at tap time, not while
				// the user types.
				save();
			}
		});
		
		
		// mProvince and mCity must be found here, before initAdapters sets their adapters.
		mProvince = (Spinner)findViewById(R.id.provinceid);
		mCity = (Spinner)findViewById(R.id.cityid);
		mColors = (Spinner)findViewById(R.id.color);
		
		//省份切换事件
		mProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
          // Rebuilds the city choices whenever a province is picked, including the first selection
          // made by setSelection(0) in initAdapters.
          @Override
          public void onItemSelected(AdapterView<?> parent, View view,
                  int position, long id) {

        	  // Clearing first keeps cities of the previously chosen province from staying in the
        	  // list.
        	  curCitylist.clear();
        	  // Reads the spinner's own selection rather than the position argument; both refer to
        	  // the same entry of provincelist.
        	  String oid = ((Option)mProvince.getSelectedItem()).GetID();
        	  // Linear scan over all cities that keeps each entry whose parent id equals the
        	  // province id; for example, province "10002" keeps the sixteen entries from
        	  // "1000201" to "1000216".
        	  for (Option item : citylist) {                      		
             	if(oid.equals(item.getPid())) {
             		curCitylist.add(item);
             	}
			  }                      		
                	
              // The adapter holds curCitylist itself, so this call is what makes the spinner show
              // the new contents.
              cityAdapter.notifyDataSetChanged();
              // Resets the city to the first entry of the new list. A position left over from a
              // larger province could lie past the end of a shorter one, for example index 20
              // among the 21 cities of "10001" against the single entry of "10033".
              mCity.setSelection(0);
          }

          // Nothing to do here: province and city values are read from the spinners only when save
          // runs.
          @Override
          public void onNothingSelected(AdapterView<?> arg0) {          	
          }
        });
		
		
	}
	
	/**
	 * Binds the province and city spinners to the in-memory lists and builds fixed option lists
	 * for the registration year and month. Each of the two fixed lists starts with a placeholder
	 * entry, and its id is what save stores when the user leaves that spinner untouched.
	 */
	private void initAdapters() {
		
		// 省
		ArrayAdapter<Option> provinceAdapter = new ArrayAdapter<Option>(this,
				 android.R.layout.simple_spinner_item, provincelist);
		mProvince.setAdapter(provinceAdapter);
		
		// 市		
		cityAdapter = new ArrayAdapter<Option>(this,
				 android.R.layout.simple_spinner_item, curCitylist);
		mCity.setAdapter(cityAdapter);
		// Selecting the first province is what triggers the listener that fills curCitylist; the
		// city spinner shows nothing before that.
		mProvince.setSelection(0);
		
    	//上牌年份构造
		mCardyear = (Spinner)findViewById(R.id.cardyear);
      	List<Option> yearOptions = new ArrayList<Option>();
      	// Placeholder entry: its id "0" goes into cardyear if no year is chosen, and check does
      	// not test the year.
      	yearOptions.add(new Option("0","选择年份"));	
      	// Years run newest first, from 2013 down to 1993, each with the bare year as id and the
      	// labelled year as text.
      	yearOptions.add(new Option("2013","2013年"));	
      	yearOptions.add(new Option("2012","2012年"));	
      	yearOptions.add(new Option("2011","2011年"));	
      	yearOptions.add(new Option("2010","2010年"));	
      	yearOptions.add(new Option("2009","2009年"));	
      	yearOptions.add(new Option("2008","2008年"));	
      	yearOptions.add(new Option("2007","2007年"));	
      	yearOptions.add(new Option("2006","2006年"));	
      	yearOptions.add(new Option("2005","2005年"));	
      	yearOptions.add(new Option("2004","2004年"));	
      	yearOptions.add(new Option("2003","2003年"));	
      	yearOptions.add(new Option("2002","2002年"));	
      	yearOptions.add(new Option("2001","2001年"));	
      	yearOptions.add(new Option("2000","2000年"));	
      	yearOptions.add(new Option("1999","1999年"));	
      	yearOptions.add(new Option("1998","1998年"));	
      	yearOptions.add(new Option("1997","1997年"));	
      	yearOptions.add(new Option("1996","1996年"));	
      	yearOptions.add(new Option("1995","1995年"));	
      	yearOptions.add(new Option("1994","1994年"));	
      	yearOptions.add(new Option("1993","1993年"));	
      	
      	ArrayAdapter<Option> yearAdapter = new ArrayAdapter<Option>(this,
      			 android.R.layout.simple_spinner_item, yearOptions);
      	mCardyear.setAdapter(yearAdapter);  
      	
      	//上牌月份构造
      	mCardmonth = (Spinner)findViewById(R.id.cardmonth);
      	List<Option> monthOptions = new ArrayList<Option>();      	
      	// Placeholder with an empty id, so an untouched month leaves cardmonth empty; check does
      	// not test the month either.
      	monthOptions.add(new Option("","选择月份"));	
      	// Month ids are two-digit, zero-padded strings; for example, March is "03".
      	monthOptions.add(new Option("01","1月"));	
      	monthOptions.add(new Option("02","2月"));	
      	monthOptions.add(new Option("03","3月"));	
      	monthOptions.add(new Option("04","4月"));	
      	monthOptions.add(new Option("05","5月"));	
      	monthOptions.add(new Option("06","6月"));	
      	monthOptions.add(new Option("07","7月"));	
      	monthOptions.add(new Option("08","8月"));	
      	monthOptions.add(new Option("09","9月"));	
      	monthOptions.add(new Option("10","10月"));	
      	monthOptions.add(new Option("11","11月"));	
      	monthOptions.add(new Option("12","12月"));      	
      	
      	ArrayAdapter<Option> monthAdapter = new ArrayAdapter<Option>(this,
      			 android.R.layout.simple_spinner_item, monthOptions);
      	mCardmonth.setAdapter(monthAdapter);   
		
	}	
	
	@Override
	protected void onDestroy() {
		// System.gc only asks the VM for a collection and does not guarantee one.
		System.gc();
		super.onDestroy();
	}
	
	//保存并提交到服务器
	private void save(){
		
		//获取当前用户ID
		AppContext appContext = (AppContext) getApplicationContext();
		// Copies every input into the string fields first, because CommitTask reads those fields
		// rather than the views, which may only be touched on the main thread. The user id comes
		// from the application object, which must be an AppContext for this cast to succeed.
		this.userid = appContext.getUserid();		
		// Text is stored exactly as typed; check trims it only for its emptiness test, so the
		// untrimmed text is what gets sent.
		this.name = ((EditText)findViewById(R.id.contactname)).getText().toString();
		this.mobilephone = ((EditText)findViewById(R.id.mobilephone)).getText().toString();
		
		// getSelectedItem is null when the spinner has no adapter or no entries, which here
		// becomes an empty id and a failed check.
		this.provinceid = (mProvince.getSelectedItem() == null? "" : ((Option)mProvince.getSelectedItem()).GetID());
		// The city id comes from curCitylist, so it belongs to the province that the listener last
		// filtered for.
		this.cityid = (mCity.getSelectedItem() == null? "" : ((Option)mCity.getSelectedItem()).GetID());
		
		// getCheckedRadioButtonId returns -1 when nothing is checked, and findViewById finds no
		// view for -1, so the null branch below covers an unchecked group.
		RadioGroup mRadioGroup = (RadioGroup) findViewById(R.id.derailleur);
		RadioButton radioButton = (RadioButton) findViewById(mRadioGroup
				.getCheckedRadioButtonId());
		if (radioButton == null) {
			this.derailleur = "";
		} else {
			// The gearbox is matched on the visible button label, so changing a label in the
			// layout changes which code is sent; for example, the label 手动 yields "1003".
			String temp = radioButton.getText().toString();
			if("手动".equals(temp)) {
				this.derailleur = "1003";
			}else if("自动".equals(temp)) {
				this.derailleur = "1001";
			}else if("手自一体".equals(temp)) {
				this.derailleur = "1002";
			}
		}
		
		// Unlike the other spinners, this value is the toString of whatever AccessAdapter returns
		// for the selected position.
		this.assessemp = (mAccess.getSelectedItem() == null? "" : mAccess.getSelectedItem().toString());
		this.cardyear = (mCardyear.getSelectedItem() == null? "" : ((Option)mCardyear.getSelectedItem()).GetID());	
		this.cardmonth =  (mCardmonth.getSelectedItem() == null? "" : ((Option)mCardmonth.getSelectedItem()).GetID());		
		this.cardetail = ((EditText)findViewById(R.id.cardetail)).getText().toString();
		this.letquantity = ((EditText)findViewById(R.id.letquantity)).getText().toString();
		// Null until LoadAdsTask has filled the colour spinner, which gives an empty bodycolor;
		// colour is not among the fields that check requires.
		this.bodycolor = (mColors.getSelectedItem() == null? "" : ((Option)mColors.getSelectedItem()).GetValue());		
		this.mileage = ((EditText)findViewById(R.id.mileage)).getText().toString();
		this.riskinfo = ((EditText)findViewById(R.id.riskinfo)).getText().toString();
		this.remark = ((EditText)findViewById(R.id.remark)).getText().toString();
		
		// The network request starts only after all six required fields pass; on failure, check
		// has already shown its message and nothing is sent.
		if(check()) {
			//提交到后台
			CommitTask committask = new CommitTask(this);
			// Each tap that passes check creates a new task, because an AsyncTask instance can be
			// executed only once.
			committask.execute();
		}
	}
	
	/**
	 * Tests the required fields in a fixed order and stops at the first empty one, so the user
	 * sees one message per tap; with no assessor and no name, for example, only the assessor
	 * message appears. Values are trimmed for the test only, so a name made of spaces counts as
	 * empty.
	 */
	private boolean check(){
		
		boolean flag = true;
		
		// An assessor list that failed to load leaves assessemp empty, so this test also catches a
		// failed LoadAdsTask.
		if (assessemp.trim().equals("")){
			UIHelper.ToastMessage(this,"请挑选评估师！");	
			flag = false;
			
		} else if(this.provinceid.trim().equals("")) {
			
			UIHelper.ToastMessage(this,"车辆归属地(省份)不能为空！");
			flag = false;
			
		} else if(this.cityid.trim().equals("")) {
			
			UIHelper.ToastMessage(this,"车辆归属地(市)不能为空！");
			flag = false;
			
		} else if(this.derailleur.trim().equals("")) {
			
			// An unchecked gearbox group gives an empty derailleur and stops here.
			UIHelper.ToastMessage(this,"变速箱不能为空！");
			flag = false;
			
		} else if(this.name.trim().equals("")) {
			
			UIHelper.ToastMessage(this,"姓名不能为空！");
			flag = false;
			
		} else if(this.mobilephone.trim().equals("")) {
			
			UIHelper.ToastMessage(this,"手机号码不能为空！");
			flag = false;
			
		}
                          
		// True only when none of the six tests matched.
		return flag;
	}
	
	/**
	 * Fills provincelist and citylist with fixed data. Each city gets its own id, its name and its
	 * province id, and the province listener matches on that third value only. The city ids here
	 * are the province id followed by two digits, for example "1000103" under "10001", but that
	 * prefix is never used. Calling this twice would add every entry again, since nothing clears
	 * the lists first.
	 */
	private void initlist() {
		//初始化省份列表		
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
		
	    //初始化城市列表
		citylist.add(new Option("1000101","广州市","10001"));
		citylist.add(new Option("1000102","韶关市","10001"));
		citylist.add(new Option("1000103","深圳市","10001"));
		citylist.add(new Option("1000104","珠海市","10001"));
		citylist.add(new Option("1000105","汕头市","10001"));
		citylist.add(new Option("1000106","佛山市","10001"));
		citylist.add(new Option("1000107","江门市","10001"));
		citylist.add(new Option("1000108","湛江市","10001"));
		citylist.add(new Option("1000109","茂名市","10001"));
		citylist.add(new Option("1000110","肇庆市","10001"));
		citylist.add(new Option("1000111","惠州市","10001"));
		citylist.add(new Option("1000112","梅州市","10001"));
		citylist.add(new Option("1000113","汕尾市","10001"));
		citylist.add(new Option("1000114","河源市","10001"));
		citylist.add(new Option("1000115","阳江市","10001"));
		citylist.add(new Option("1000116","清远市","10001"));
		citylist.add(new Option("1000117","东莞市","10001"));
		citylist.add(new Option("1000118","中山市","10001"));
		citylist.add(new Option("1000119","潮州市","10001"));
		citylist.add(new Option("1000120","揭阳市","10001"));
		citylist.add(new Option("1000121","云浮市","10001"));
		citylist.add(new Option("1000201","东城区","10002"));
		citylist.add(new Option("1000202","西城区","10002"));
		citylist.add(new Option("1000203","朝阳区","10002"));
		citylist.add(new Option("1000204","丰台区","10002"));
		citylist.add(new Option("1000205","石景山区","10002"));
		citylist.add(new Option("1000206","海淀区","10002"));
		citylist.add(new Option("1000207","门头沟区","10002"));
		citylist.add(new Option("1000208","房山区","10002"));
		citylist.add(new Option("1000209","通州区","10002"));
		citylist.add(new Option("1000210","顺义区","10002"));
		citylist.add(new Option("1000211","昌平区","10002"));
		citylist.add(new Option("1000212","大兴区","10002"));
		citylist.add(new Option("1000213","怀柔区","10002"));
		citylist.add(new Option("1000214","平谷区","10002"));
		citylist.add(new Option("1000215","密云县","10002"));
		citylist.add(new Option("1000216","延庆县","10002"));
		citylist.add(new Option("1000301","和平区","10003"));
		citylist.add(new Option("1000302","河东区","10003"));
		citylist.add(new Option("1000303","河西区","10003"));
		citylist.add(new Option("1000304","南开区","10003"));
		citylist.add(new Option("1000305","河北区","10003"));
		citylist.add(new Option("1000306","红桥区","10003"));
		citylist.add(new Option("1000307","东丽区","10003"));
		citylist.add(new Option("1000308","西青区","10003"));
		citylist.add(new Option("1000309","津南区","10003"));
		citylist.add(new Option("1000310","北辰区","10003"));
		citylist.add(new Option("1000311","武清区","10003"));
		citylist.add(new Option("1000312","宝坻区","10003"));
		citylist.add(new Option("1000313","滨海新区","10003"));
		citylist.add(new Option("1000314","宁河县","10003"));
		citylist.add(new Option("1000315","静海县","10003"));
		citylist.add(new Option("1000316","蓟县","10003"));
		citylist.add(new Option("1000401","黄浦区","10004"));
		citylist.add(new Option("1000402","徐汇区","10004"));
		citylist.add(new Option("1000403","长宁区","10004"));
		citylist.add(new Option("1000404","静安区","10004"));
		citylist.add(new Option("1000405","普陀区","10004"));
		citylist.add(new Option("1000406","闸北区","10004"));
		citylist.add(new Option("1000407","虹口区","10004"));
		citylist.add(new Option("1000408","杨浦区","10004"));
		citylist.add(new Option("1000409","闵行区","10004"));
		citylist.add(new Option("1000410","宝山区","10004"));
		citylist.add(new Option("1000411","嘉定区","10004"));
		citylist.add(new Option("1000412","浦东新区","10004"));
		citylist.add(new Option("1000413","金山区","10004"));
		citylist.add(new Option("1000414","松江区","10004"));
		citylist.add(new Option("1000415","青浦区","10004"));
		citylist.add(new Option("1000416","奉贤区","10004"));
		citylist.add(new Option("1000417","崇明县","10004"));
		citylist.add(new Option("1000501","万州区","10005"));
		citylist.add(new Option("1000502","涪陵区","10005"));
		citylist.add(new Option("1000503","渝中区","10005"));
		citylist.add(new Option("1000504","大渡口区","10005"));
		citylist.add(new Option("1000505","江北区","10005"));
		citylist.add(new Option("1000506","沙坪坝区","10005"));
		citylist.add(new Option("1000507","九龙坡区","10005"));
		citylist.add(new Option("1000508","南岸区","10005"));
		citylist.add(new Option("1000509","北碚区","10005"));
		citylist.add(new Option("1000510","万盛区","10005"));
		citylist.add(new Option("1000511","双桥区","10005"));
		citylist.add(new Option("1000512","渝北区","10005"));
		citylist.add(new Option("1000513","巴南区","10005"));
		citylist.add(new Option("1000514","黔江区","10005"));
		citylist.add(new Option("1000515","长寿区","10005"));
		citylist.add(new Option("1000516","江津区","10005"));
		citylist.add(new Option("1000517","合川区","10005"));
		citylist.add(new Option("1000518","永川区","10005"));
		citylist.add(new Option("1000519","南川区","10005"));
		citylist.add(new Option("1000520","綦江县","10005"));
		citylist.add(new Option("1000521","潼南县","10005"));
		citylist.add(new Option("1000522","铜梁县","10005"));
		citylist.add(new Option("1000523","大足县","10005"));
		citylist.add(new Option("1000524","荣昌县","10005"));
		citylist.add(new Option("1000525","璧山县","10005"));
		citylist.add(new Option("1000526","梁平县","10005"));
		citylist.add(new Option("1000527","城口县","10005"));
		citylist.add(new Option("1000528","丰都县","10005"));
		citylist.add(new Option("1000529","垫江县","10005"));
		citylist.add(new Option("1000530","武隆县","10005"));
		citylist.add(new Option("1000531","忠县","10005"));
		citylist.add(new Option("1000532","开县","10005"));
		citylist.add(new Option("1000533","云阳县","10005"));
		citylist.add(new Option("1000534","奉节县","10005"));
		citylist.add(new Option("1000535","巫山县","10005"));
		citylist.add(new Option("1000536","巫溪县","10005"));
		citylist.add(new Option("1000537","石柱县","10005"));
		citylist.add(new Option("1000538","秀山县","10005"));
		citylist.add(new Option("1000539","酉阳县","10005"));
		citylist.add(new Option("1000540","彭水县","10005"));
		citylist.add(new Option("1000601","拉萨","10006"));
		citylist.add(new Option("1000602","昌都","10006"));
		citylist.add(new Option("1000603","山南","10006"));
		citylist.add(new Option("1000604","日喀则","10006"));
		citylist.add(new Option("1000605","那曲","10006"));
		citylist.add(new Option("1000606","阿里","10006"));
		citylist.add(new Option("1000607","林芝","10006"));
		citylist.add(new Option("1000701","呼和浩特","10007"));
		citylist.add(new Option("1000702","包头市","10007"));
		citylist.add(new Option("1000703","乌海市","10007"));
		citylist.add(new Option("1000704","赤峰市","10007"));
		citylist.add(new Option("1000705","通辽市","10007"));
		citylist.add(new Option("1000706","鄂尔多斯","10007"));
		citylist.add(new Option("1000707","呼伦贝尔","10007"));
		citylist.add(new Option("1000708","巴彦淖尔","10007"));
		citylist.add(new Option("1000709","乌兰察布","10007"));
		citylist.add(new Option("1000710","兴安盟","10007"));
		citylist.add(new Option("1000711","锡林郭勒盟","10007"));
		citylist.add(new Option("1000712","阿拉善盟","10007"));
		citylist.add(new Option("1000801","乌鲁木齐","10008"));
		citylist.add(new Option("1000802","克拉玛依","10008"));
		citylist.add(new Option("1000803","吐鲁番地区","10008"));
		citylist.add(new Option("1000804","哈密地区","10008"));
		citylist.add(new Option("1000805","昌吉州","10008"));
		citylist.add(new Option("1000806","博尔塔拉州","10008"));
		citylist.add(new Option("1000807","巴音郭楞州","10008"));
		citylist.add(new Option("1000808","阿克苏地区","10008"));
		citylist.add(new Option("1000809","克孜勒苏州","10008"));
		citylist.add(new Option("1000810","喀什地区","10008"));
		citylist.add(new Option("1000811","和田地区","10008"));
		citylist.add(new Option("1000812","伊犁州","10008"));
		citylist.add(new Option("1000813","塔城地区","10008"));
		citylist.add(new Option("1000814","阿勒泰地区","10008"));
		citylist.add(new Option("1000815","石河子市","10008"));
		citylist.add(new Option("1000816","阿拉尔市","10008"));
		citylist.add(new Option("1000817","图木舒克市","10008"));
		citylist.add(new Option("1000818","五家渠市","10008"));
		citylist.add(new Option("1000901","南宁","10009"));
		citylist.add(new Option("1000902","柳州","10009"));
		citylist.add(new Option("1000903","桂林","10009"));
		citylist.add(new Option("1000904","梧州","10009"));
		citylist.add(new Option("1000905","北海","10009"));
		citylist.add(new Option("1000906","防城港","10009"));
		citylist.add(new Option("1000907","钦州","10009"));
		citylist.add(new Option("1000908","贵港","10009"));
		citylist.add(new Option("1000909","玉林","10009"));
		citylist.add(new Option("1000910","百色","10009"));
		citylist.add(new Option("1000911","贺州","10009"));
		citylist.add(new Option("1000912","河池","10009"));
		citylist.add(new Option("1000913","来宾","10009"));
		citylist.add(new Option("1000914","崇左","10009"));
		citylist.add(new Option("1001001","银川市","10010"));
		citylist.add(new Option("1001002","石嘴山市","10010"));
		citylist.add(new Option("1001003","吴忠市","10010"));
		citylist.add(new Option("1001004","固原市","10010"));
		citylist.add(new Option("1001005","中卫市","10010"));
		citylist.add(new Option("1001101","沈阳","10011"));
		citylist.add(new Option("1001102","大连","10011"));
		citylist.add(new Option("1001103","鞍山","10011"));
		citylist.add(new Option("1001104","抚顺","10011"));
		citylist.add(new Option("1001105","本溪","10011"));
		citylist.add(new Option("1001106","丹东","10011"));
		citylist.add(new Option("1001107","锦州","10011"));
		citylist.add(new Option("1001108","营口","10011"));
		citylist.add(new Option("1001109","阜新","10011"));
		citylist.add(new Option("1001110","辽阳","10011"));
		citylist.add(new Option("1001111","盘锦","10011"));
		citylist.add(new Option("1001112","铁岭","10011"));
		citylist.add(new Option("1001113","朝阳","10011"));
		citylist.add(new Option("1001114","葫芦岛","10011"));
		citylist.add(new Option("1001201","长春市","10012"));
		citylist.add(new Option("1001202","吉林市","10012"));
		citylist.add(new Option("1001203","四平市","10012"));
		citylist.add(new Option("1001204","辽源市","10012"));
		citylist.add(new Option("1001205","通化市","10012"));
		citylist.add(new Option("1001206","白山市","10012"));
		citylist.add(new Option("1001207","松原市","10012"));
		citylist.add(new Option("1001208","白城市","10012"));
		citylist.add(new Option("1001209","延边州","10012"));
		citylist.add(new Option("1001301","哈尔滨","10013"));
		citylist.add(new Option("1001302","齐齐哈尔","10013"));
		citylist.add(new Option("1001303","鸡西","10013"));
		citylist.add(new Option("1001304","鹤岗","10013"));
		citylist.add(new Option("1001305","双鸭山","10013"));
		citylist.add(new Option("1001306","大庆","10013"));
		citylist.add(new Option("1001307","伊春","10013"));
		citylist.add(new Option("1001308","佳木斯","10013"));
		citylist.add(new Option("1001309","七台河","10013"));
		citylist.add(new Option("1001310","牡丹江","10013"));
		citylist.add(new Option("1001311","黑河","10013"));
		citylist.add(new Option("1001312","绥化","10013"));
		citylist.add(new Option("1001313","大兴安岭","10013"));
		citylist.add(new Option("1001401","石家庄","10014"));
		citylist.add(new Option("1001402","唐山市","10014"));
		citylist.add(new Option("1001403","秦皇岛","10014"));
		citylist.add(new Option("1001404","邯郸","10014"));
		citylist.add(new Option("1001405","邢台","10014"));
		citylist.add(new Option("1001406","保定","10014"));
		citylist.add(new Option("1001407","张家口","10014"));
		citylist.add(new Option("1001408","承德","10014"));
		citylist.add(new Option("1001409","沧州","10014"));
		citylist.add(new Option("1001410","廊坊","10014"));
		citylist.add(new Option("1001411","衡水","10014"));
		citylist.add(new Option("1001501","太原","10015"));
		citylist.add(new Option("1001502","大同","10015"));
		citylist.add(new Option("1001503","阳泉","10015"));
		citylist.add(new Option("1001504","长治","10015"));
		citylist.add(new Option("1001505","晋城","10015"));
		citylist.add(new Option("1001506","朔州","10015"));
		citylist.add(new Option("1001507","晋中","10015"));
		citylist.add(new Option("1001508","运城","10015"));
		citylist.add(new Option("1001509","忻州","10015"));
		citylist.add(new Option("1001510","临汾","10015"));
		citylist.add(new Option("1001511","吕梁","10015"));
		citylist.add(new Option("1001601","西安市","10016"));
		citylist.add(new Option("1001602","铜川市","10016"));
		citylist.add(new Option("1001603","宝鸡市","10016"));
		citylist.add(new Option("1001604","咸阳市","10016"));
		citylist.add(new Option("1001605","渭南市","10016"));
		citylist.add(new Option("1001606","延安市","10016"));
		citylist.add(new Option("1001607","汉中市","10016"));
		citylist.add(new Option("1001608","榆林市","10016"));
		citylist.add(new Option("1001609","安康市","10016"));
		citylist.add(new Option("1001610","商洛市","10016"));
		citylist.add(new Option("1001701","南京","10017"));
		citylist.add(new Option("1001702","无锡","10017"));
		citylist.add(new Option("1001703","徐州","10017"));
		citylist.add(new Option("1001704","常州","10017"));
		citylist.add(new Option("1001705","苏州","10017"));
		citylist.add(new Option("1001706","南通","10017"));
		citylist.add(new Option("1001707","连云港","10017"));
		citylist.add(new Option("1001708","淮安","10017"));
		citylist.add(new Option("1001709","盐城","10017"));
		citylist.add(new Option("1001710","扬州","10017"));
		citylist.add(new Option("1001711","镇江","10017"));
		citylist.add(new Option("1001712","泰州","10017"));
		citylist.add(new Option("1001713","宿迁","10017"));
		citylist.add(new Option("1001801","杭州","10018"));
		citylist.add(new Option("1001802","宁波","10018"));
		citylist.add(new Option("1001803","温州","10018"));
		citylist.add(new Option("1001804","嘉兴","10018"));
		citylist.add(new Option("1001805","湖州","10018"));
		citylist.add(new Option("1001806","绍兴","10018"));
		citylist.add(new Option("1001807","金华","10018"));
		citylist.add(new Option("1001808","衢州","10018"));
		citylist.add(new Option("1001809","舟山","10018"));
		citylist.add(new Option("1001810","台州","10018"));
		citylist.add(new Option("1001811","丽水","10018"));
		citylist.add(new Option("1001901","福州","10019"));
		citylist.add(new Option("1001902","厦门","10019"));
		citylist.add(new Option("1001903","莆田","10019"));
		citylist.add(new Option("1001904","三明","10019"));
		citylist.add(new Option("1001905","泉州","10019"));
		citylist.add(new Option("1001906","漳州","10019"));
		citylist.add(new Option("1001907","南平","10019"));
		citylist.add(new Option("1001908","龙岩","10019"));
		citylist.add(new Option("1001909","宁德","10019"));
		citylist.add(new Option("1002001","合肥市","10020"));
		citylist.add(new Option("1002002","芜湖市","10020"));
		citylist.add(new Option("1002003","蚌埠市","10020"));
		citylist.add(new Option("1002004","淮南市","10020"));
		citylist.add(new Option("1002005","马鞍山","10020"));
		citylist.add(new Option("1002006","淮北市","10020"));
		citylist.add(new Option("1002007","铜陵市","10020"));
		citylist.add(new Option("1002008","安庆市","10020"));
		citylist.add(new Option("1002009","黄山市","10020"));
		citylist.add(new Option("1002010","滁州市","10020"));
		citylist.add(new Option("1002011","阜阳市","10020"));
		citylist.add(new Option("1002012","宿州市","10020"));
		citylist.add(new Option("1002013","六安市","10020"));
		citylist.add(new Option("1002014","亳州市","10020"));
		citylist.add(new Option("1002015","池州市","10020"));
		citylist.add(new Option("1002016","宣城市","10020"));
		citylist.add(new Option("1002101","南昌","10021"));
		citylist.add(new Option("1002102","景德镇","10021"));
		citylist.add(new Option("1002103","萍乡","10021"));
		citylist.add(new Option("1002104","九江","10021"));
		citylist.add(new Option("1002105","新余","10021"));
		citylist.add(new Option("1002106","鹰潭","10021"));
		citylist.add(new Option("1002107","赣州","10021"));
		citylist.add(new Option("1002108","吉安","10021"));
		citylist.add(new Option("1002109","宜春","10021"));
		citylist.add(new Option("1002110","抚州","10021"));
		citylist.add(new Option("1002111","上饶","10021"));
		citylist.add(new Option("1002201","济南","10022"));
		citylist.add(new Option("1002202","青岛","10022"));
		citylist.add(new Option("1002203","淄博","10022"));
		citylist.add(new Option("1002204","枣庄","10022"));
		citylist.add(new Option("1002205","东营","10022"));
		citylist.add(new Option("1002206","烟台","10022"));
		citylist.add(new Option("1002207","潍坊","10022"));
		citylist.add(new Option("1002208","济宁","10022"));
		citylist.add(new Option("1002209","泰安","10022"));
		citylist.add(new Option("1002210","威海","10022"));
		citylist.add(new Option("1002211","日照","10022"));
		citylist.add(new Option("1002212","莱芜","10022"));
		citylist.add(new Option("1002213","临沂","10022"));
		citylist.add(new Option("1002214","德州","10022"));
		citylist.add(new Option("1002215","聊城","10022"));
		citylist.add(new Option("1002216","滨州","10022"));
		citylist.add(new Option("1002217","荷泽","10022"));
		citylist.add(new Option("1002301","郑州","10023"));
		citylist.add(new Option("1002302","开封","10023"));
		citylist.add(new Option("1002303","洛阳","10023"));
		citylist.add(new Option("1002304","平顶山","10023"));
		citylist.add(new Option("1002305","安阳","10023"));
		citylist.add(new Option("1002306","鹤壁","10023"));
		citylist.add(new Option("1002307","新乡","10023"));
		citylist.add(new Option("1002308","焦作","10023"));
		citylist.add(new Option("1002309","濮阳","10023"));
		citylist.add(new Option("1002310","许昌市","10023"));
		citylist.add(new Option("1002311","漯河","10023"));
		citylist.add(new Option("1002312","三门峡","10023"));
		citylist.add(new Option("1002313","南阳","10023"));
		citylist.add(new Option("1002314","商丘","10023"));
		citylist.add(new Option("1002315","信阳","10023"));
		citylist.add(new Option("1002316","周口","10023"));
		citylist.add(new Option("1002317","驻马店","10023"));
		citylist.add(new Option("1002318","济源","10023"));
		citylist.add(new Option("1002401","武汉市","10024"));
		citylist.add(new Option("1002402","黄石市","10024"));
		citylist.add(new Option("1002403","十堰市","10024"));
		citylist.add(new Option("1002404","宜昌市","10024"));
		citylist.add(new Option("1002405","襄阳市","10024"));
		citylist.add(new Option("1002406","鄂州市","10024"));
		citylist.add(new Option("1002407","荆门市","10024"));
		citylist.add(new Option("1002408","孝感市","10024"));
		citylist.add(new Option("1002409","荆州市","10024"));
		citylist.add(new Option("1002410","黄冈市","10024"));
		citylist.add(new Option("1002411","咸宁市","10024"));
		citylist.add(new Option("1002412","随州市","10024"));
		citylist.add(new Option("1002413","恩施州","10024"));
		citylist.add(new Option("1002414","仙桃市","10024"));
		citylist.add(new Option("1002415","潜江市","10024"));
		citylist.add(new Option("1002416","天门市","10024"));
		citylist.add(new Option("1002417","神农架","10024"));
		citylist.add(new Option("1002501","长沙","10025"));
		citylist.add(new Option("1002502","株洲","10025"));
		citylist.add(new Option("1002503","湘潭","10025"));
		citylist.add(new Option("1002504","衡阳","10025"));
		citylist.add(new Option("1002505","邵阳","10025"));
		citylist.add(new Option("1002506","岳阳","10025"));
		citylist.add(new Option("1002507","常德","10025"));
		citylist.add(new Option("1002508","张家界","10025"));
		citylist.add(new Option("1002509","益阳","10025"));
		citylist.add(new Option("1002510","郴州","10025"));
		citylist.add(new Option("1002511","永州","10025"));
		citylist.add(new Option("1002512","怀化","10025"));
		citylist.add(new Option("1002513","娄底","10025"));
		citylist.add(new Option("1002514","湘西州","10025"));
		citylist.add(new Option("1002601","海口市","10026"));
		citylist.add(new Option("1002602","三亚市","10026"));
		citylist.add(new Option("1002603","五指山市","10026"));
		citylist.add(new Option("1002604","琼海市","10026"));
		citylist.add(new Option("1002605","儋州市","10026"));
		citylist.add(new Option("1002606","文昌市","10026"));
		citylist.add(new Option("1002607","万宁市","10026"));
		citylist.add(new Option("1002608","东方市","10026"));
		citylist.add(new Option("1002609","定安县","10026"));
		citylist.add(new Option("1002610","屯昌县","10026"));
		citylist.add(new Option("1002611","澄迈县","10026"));
		citylist.add(new Option("1002612","临高县","10026"));
		citylist.add(new Option("1002613","白沙县","10026"));
		citylist.add(new Option("1002614","昌江县","10026"));
		citylist.add(new Option("1002615","乐东县","10026"));
		citylist.add(new Option("1002616","陵水县","10026"));
		citylist.add(new Option("1002617","保亭县","10026"));
		citylist.add(new Option("1002618","琼中县","10026"));
		citylist.add(new Option("1002619","西沙群岛","10026"));
		citylist.add(new Option("1002620","南沙群岛","10026"));
		citylist.add(new Option("1002621","中沙群岛","10026"));
		citylist.add(new Option("1002701","成都","10027"));
		citylist.add(new Option("1002702","自贡","10027"));
		citylist.add(new Option("1002703","攀枝花","10027"));
		citylist.add(new Option("1002704","泸州","10027"));
		citylist.add(new Option("1002705","德阳","10027"));
		citylist.add(new Option("1002706","绵阳","10027"));
		citylist.add(new Option("1002707","广元","10027"));
		citylist.add(new Option("1002708","遂宁","10027"));
		citylist.add(new Option("1002709","内江","10027"));
		citylist.add(new Option("1002710","乐山","10027"));
		citylist.add(new Option("1002711","南充","10027"));
		citylist.add(new Option("1002712","眉山","10027"));
		citylist.add(new Option("1002713","宜宾","10027"));
		citylist.add(new Option("1002714","广安","10027"));
		citylist.add(new Option("1002715","达州","10027"));
		citylist.add(new Option("1002716","雅安","10027"));
		citylist.add(new Option("1002717","巴中","10027"));
		citylist.add(new Option("1002718","资阳","10027"));
		citylist.add(new Option("1002719","阿坝","10027"));
		citylist.add(new Option("1002720","甘孜","10027"));
		citylist.add(new Option("1002721","凉山州","10027"));
		citylist.add(new Option("1002801","贵阳","10028"));
		citylist.add(new Option("1002802","六盘水","10028"));
		citylist.add(new Option("1002803","遵义","10028"));
		citylist.add(new Option("1002804","安顺","10028"));
		citylist.add(new Option("1002805","铜仁地区","10028"));
		citylist.add(new Option("1002806","黔西南州","10028"));
		citylist.add(new Option("1002807","毕节地区","10028"));
		citylist.add(new Option("1002808","黔东南州","10028"));
		citylist.add(new Option("1002809","黔南州","10028"));
		citylist.add(new Option("1002901","昆明","10029"));
		citylist.add(new Option("1002902","曲靖","10029"));
		citylist.add(new Option("1002903","玉溪","10029"));
		citylist.add(new Option("1002904","保山","10029"));
		citylist.add(new Option("1002905","昭通","10029"));
		citylist.add(new Option("1002906","丽江","10029"));
		citylist.add(new Option("1002907","普洱","10029"));
		citylist.add(new Option("1002908","临沧","10029"));
		citylist.add(new Option("1002909","楚雄州","10029"));
		citylist.add(new Option("1002910","红河州","10029"));
		citylist.add(new Option("1002911","文山州","10029"));
		citylist.add(new Option("1002912","西双版纳州","10029"));
		citylist.add(new Option("1002913","大理州","10029"));
		citylist.add(new Option("1002914","德宏州","10029"));
		citylist.add(new Option("1002915","怒江州","10029"));
		citylist.add(new Option("1002916","迪庆州","10029"));
		citylist.add(new Option("1003001","兰州","10030"));
		citylist.add(new Option("1003002","嘉峪关","10030"));
		citylist.add(new Option("1003003","金昌","10030"));
		citylist.add(new Option("1003004","白银","10030"));
		citylist.add(new Option("1003005","天水","10030"));
		citylist.add(new Option("1003006","武威","10030"));
		citylist.add(new Option("1003007","张掖","10030"));
		citylist.add(new Option("1003008","平凉","10030"));
		citylist.add(new Option("1003009","酒泉","10030"));
		citylist.add(new Option("1003010","庆阳","10030"));
		citylist.add(new Option("1003011","定西","10030"));
		citylist.add(new Option("1003012","陇南","10030"));
		citylist.add(new Option("1003013","临夏州","10030"));
		citylist.add(new Option("1003014","甘南州","10030"));
		citylist.add(new Option("1003101","西宁","10031"));
		citylist.add(new Option("1003102","海东","10031"));
		citylist.add(new Option("1003103","海北","10031"));
		citylist.add(new Option("1003104","黄南","10031"));
		citylist.add(new Option("1003105","海南","10031"));
		citylist.add(new Option("1003106","果洛","10031"));
		citylist.add(new Option("1003107","玉树","10031"));
		citylist.add(new Option("1003108","海西州","10031"));
		citylist.add(new Option("1003201","澎湖县","10032"));
		citylist.add(new Option("1003202","彰化县","10032"));
		citylist.add(new Option("1003203","宜兰县","10032"));
		citylist.add(new Option("1003204","台东县","10032"));
		citylist.add(new Option("1003205","桃园县","10032"));
		citylist.add(new Option("1003206","屏东县","10032"));
		citylist.add(new Option("1003207","花莲县","10032"));
		citylist.add(new Option("1003208","基隆市","10032"));
		citylist.add(new Option("1003209","苗栗县","10032"));
		citylist.add(new Option("1003210","云林县","10032"));
		citylist.add(new Option("1003211","新北市","10032"));
		citylist.add(new Option("1003212","台北市","10032"));
		citylist.add(new Option("1003213","南投县","10032"));
		citylist.add(new Option("1003214","台南县","10032"));
		citylist.add(new Option("1003215","嘉义县","10032"));
		citylist.add(new Option("1003216","台中市","10032"));
		citylist.add(new Option("1003217","高雄市","10032"));
		citylist.add(new Option("1003301","澳门","10033"));
		citylist.add(new Option("1003401","香港","10034"));

		
	}	
	
	/**
	 * Sends the fields gathered by save in one call to saveAccess and reports the outcome. The
	 * Context passed to the constructor is used only for the progress dialog.
	 */
	private class CommitTask extends AsyncTask<String, Integer, Integer>
	{
		private ProgressDialog mProgressDialog;
		private Context mContext;
		
		public CommitTask(Context context) {
			// The activity is passed here, which ProgressDialog.show needs in order to attach its
			// window.
			this.mContext = context;
		}
		
		/**
		 * Maps the server reply to a status. The literal "-1", or any reply that is not an integer
		 * after trimming, gives -1; any other integer gives 1. For example, "57" gives 1 and "ok"
		 * gives -1. All request values come from the activity's fields as set by save.
		 */
		protected Integer doInBackground(String... params) {
			
			AutomobileTradingInterface ac = new AutomobileTradingInterface();
			// Runs on the worker thread and blocks until the server answers; the reply is also
			// kept in the activity's result field.
			result = ac.saveAccess(assessemp,userid,name,mobilephone,provinceid, cityid,
					cardetail,letquantity,derailleur,bodycolor,cardyear,cardmonth,mileage,riskinfo,remark);
			
			
			if (result.equals("-1")){
				return -1;				
			} else {
				try{
					// The parsed number is not kept; parsing only tests that the reply is numeric.
					Integer.parseInt(result.trim());
				} catch (Exception e){
					return -1;
				}				
				
				return 1;
			
			}
		}
		
		/**
		 * Shows a non-cancelable, indeterminate dialog on the main thread before the request
		 * starts, so the form stays covered while the request runs.
		 */
		@Override
		protected void onPreExecute() {
			// 启动进度条
			mProgressDialog = ProgressDialog.show(this.mContext, "", "正在提交，请稍候... ...",
					true, false);
			
		}

		/**
		 * This parameter named result hides the activity field of the same name; here it is the
		 * status 1 or -1 returned by doInBackground.
		 */
		@Override
		protected void onPostExecute(Integer result) {
			// 关闭进度条
			if (mProgressDialog != null) {
				// cancel dismisses the dialog. The null test guards against onPreExecute not
				// having created it, and in that case no message is shown.
				mProgressDialog.cancel();
				
				// On success only the name and phone number are cleared, both in the fields and in
				// the views; the car details stay filled in for a further request.
				if (result == 1){
					UIHelper.ToastMessage(PreAccessActivity.this, "预约评估成功！");
					name = "";
					((EditText)findViewById(R.id.contactname)).setText("");					
					mobilephone = "";
					((EditText)findViewById(R.id.mobilephone)).setText("");
					
				}else {
					// Any status other than 1, including a reply that was not a number, gives the
					// same failure message.
					UIHelper.ToastMessage(PreAccessActivity.this, "预约评估失败！");	
				}
			}
		}		
	}
	
	/**
	 * Loads the assessor list from the server and the body-colour list from a cache file or the
	 * server, parses both into the activity's fields, then fills the two spinners. The status is 0
	 * only when every step succeeds, and -1 at the first failure.
	 */
	private class LoadAdsTask extends AsyncTask<String, Integer, Integer> {

		private ProgressDialog mProgressDialog;
		private Context mContext;

		public LoadAdsTask(Context context) {
			mContext = context;
		}

		@Override
		protected Integer doInBackground(String... params) {
						
			String accessstr = "";
			try{
				// The assessor list is fetched on every load and never cached, unlike the colour
				// list below.
				accessstr = UtilityClass.getResultForHttpGet("http://www.autotrade.example/data.json?func=getaccess");			
			} catch (ClientProtocolException e1) {
				e1.printStackTrace();
				return -1;
			} catch (IOException e1) {
				e1.printStackTrace();
				return -1;
			}
			
			try {				
				// The cast is unchecked; the code that later reads these rows treats each element
				// as a string map with the keys name, remark and picpath.
				accesslist = (List<HashMap<String, String>>)JSONUtils.deserializeObject(accessstr, List.class);
				
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}	
			
			// 读取缓存
			String bodycolorstr = FileUtils.read(mContext, "chevipserverbodycolor.json");
			// 如果缓存里没有数据就去网络获取
			if ("".equals(bodycolorstr)) {										

				// An empty read counts as a cache miss. The fetched text is written to the cache
				// file before it has been parsed.
				try{
					bodycolorstr = UtilityClass.getResultForHttpGet("http://www.autotrade.example/data.json?func=getbodycolor");
					//缓存车辆颜色列表
					FileUtils.write(mContext, "chevipserverbodycolor.json", bodycolorstr);
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure of the fetch or the write ends the load with -1, so the assessor
					// list parsed above is not shown either.
					return -1;
				}									
			}	
			
			try {				
				// Cached text and freshly fetched text go through this same parse.
				bodycolorlist = (List<HashMap<String, String>>)JSONUtils.deserializeObject(bodycolorstr, List.class);
				
			} catch (Exception e) {
				e.printStackTrace();
				// An unreadable list is not kept, so the next load asks the server again.
				mContext.deleteFile("chevipserverbodycolor.json");
				return -1;
			}						
									
			// 0 is the only value that onPostExecute treats as success.
			return 0;
		}

		/**
		 * Same non-cancelable dialog as in CommitTask, shown while both lists load.
		 */
		@Override
		protected void onPreExecute() {
			// 启动进度条
			mProgressDialog = ProgressDialog.show(mContext, "", "正在加载，请稍候... ...",
					true, false);
		}

		/**
		 * Runs on the main thread after doInBackground has returned, so accesslist and
		 * bodycolorlist are set here whenever the status is 0, and the views may be changed.
		 */
		@Override
		protected void onPostExecute(Integer result) {
			// 关闭进度条
			if (mProgressDialog != null) {
				mProgressDialog.cancel();
				// The spinners are filled only when every step of doInBackground succeeded; on -1
				// the form stays without assessors and colours, and the user is told of it.
				if (result.intValue() == 0){
				// 显示评估师列表
					int alen = accesslist.size();
					// Three parallel arrays indexed by row: entry i of names, descs and imgs all
					// come from row i of accesslist, and a missing key gives a null element.
					String names[] = new String[alen];
					String descs[] = new String[alen];
					String imgs[] = new String[alen];	
					for (int i = 0; i < alen; i++) {						
						HashMap<String, String> item = accesslist.get(i);
						names[i] = item.get("name");
						descs[i] = item.get("remark");
						imgs[i] = item.get("picpath");
					}					
					// AccessAdapter receives the arrays in the order images, names, descriptions.
					accessAdapter = new AccessAdapter(mContext,imgs,names,descs);
					mAccess.setAdapter(accessAdapter);
					// Selecting the first assessor makes assessemp non-empty at save time, unless
					// the server sent an empty list.
					mAccess.setSelection(0);	
					
					//初始化车身颜色下拉列表
					List<Option> colorOptions = new ArrayList<Option>();
					for (HashMap<String, String> item : bodycolorlist) {					
						// Each colour row becomes an Option built from its "id" and "name", in the
						// order of the server's array.
						colorOptions.add(new Option(item.get("id"), item.get("name")));					
					}
					ArrayAdapter<Option> colorAdapter = new ArrayAdapter<Option>(mContext,
			      			 android.R.layout.simple_spinner_item, colorOptions);
					// The colour spinner has no placeholder entry, so its first colour is selected
					// by default.
					mColors.setAdapter(colorAdapter); 																	
				} else {
					// Shown for any -1 from doInBackground, whether a fetch, a parse or the cache
					// write failed.
					UIHelper.ToastMessage(PreAccessActivity.this, "网络异常,请检查网络设置");
				}
			}
		}
	}
}
