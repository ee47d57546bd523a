/*
 * Signs in with an account name and password and records the session in the application object.
 * The login button checks that neither field is empty, swaps the form for a loading view and calls
 * login. login runs the request on a worker thread that stores the reply in the field result and
 * posts a code to a Handler. The Handler runs on the UI thread. On success it parses the reply,
 * stores the user id and name, saves the account name if asked, starts a second thread to reload
 * the favourites map, and closes. On failure it swaps the form back.
 */
package alrania.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ViewSwitcher;

import chevip.main.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.oschina.app.AppContext;
import net.oschina.app.common.StringUtils;
import net.oschina.app.common.UIHelper;

import alrania.Interface.AutomobileTradingInterface;
import alrania.bean.NotifyAttentionBean;
import alrania.main.base.BaseActivity;

import fensato.com.Utility.UtilityClass;
import fensato.com.pase.AutomobileTradingParseSax;
import fensato.com.pase.JSONUtils;

/**
 * 登录界面
 */
public class LoginDialog extends BaseActivity {
	/**
	 * The login-type value is taken from the "LOGINTYPE" intent extra into curLoginType,
	 * defaulting to LOGIN_OTHER when the extra is absent.
	 */
	public final static int LOGIN_OTHER = 0;
	public final static int LOGIN_MAIN = 1;
	public final static int LOGIN_SETTING = 2;
	private int curLoginType;

	private ViewSwitcher mViewSwitcher;
	private View loginLoading;
	private AnimationDrawable loadingAnimation;

	private AutoCompleteTextView mAccount;
	private EditText mPwd;
	private InputMethodManager imm;
	private ImageButton btn_close;
	private Button btn_login;
	private CheckBox chb_rememberMe;
	private Button btn_reg;
	SharedPreferences sp;
	boolean isRememberMe = false;
	/**
	 * The server's reply text. The login thread writes it, and the Handler reads it only after
	 * that thread has posted its message.
	 */
	String result = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_dialog);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		curLoginType = getIntent().getIntExtra("LOGINTYPE", LOGIN_OTHER);
		mViewSwitcher = (ViewSwitcher) findViewById(R.id.logindialog_view_switcher);
		loginLoading = findViewById(R.id.login_loading);
		mAccount = (AutoCompleteTextView) findViewById(R.id.login_account);
		mPwd = (EditText) findViewById(R.id.login_password);
		chb_rememberMe = (CheckBox) findViewById(R.id.login_checkbox_rememberMe);
		sp = getSharedPreferences("chevipaccount", MODE_PRIVATE);
		// This preference is written only by a successful login with "remember me" checked, so an
		// empty value means there is nothing to prefill.
		String suser = sp.getString("user", "");
		if (suser != null && suser.length() > 0) {
			mAccount.setText(suser);
		}

		// 取消登录
		btn_close = (ImageButton) findViewById(R.id.login_close_button);
		// Closing here leaves the application's user id and name untouched.
		btn_close.setOnClickListener(UIHelper.finish(this));

		// 注册新用户
		btn_reg = (Button) findViewById(R.id.btn_reg);
		btn_reg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UIHelper.showRegDialog(LoginDialog.this);
				// Finishing after starting registration means Back from the registration screen
				// does not return to this form.
				finish();
			}
		});

		btn_login = (Button) findViewById(R.id.login_btn_login);
		btn_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 隐藏输入法
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

				String account = mAccount.getText().toString();
				String pwd = mPwd.getText().toString();
				// The checkbox state is read once here and captured by login, where it decides
				// whether the account name is saved.
				isRememberMe = chb_rememberMe.isChecked();// 是否记住我

				// 判断输入
				if (StringUtils.isEmpty(account)) {
					UIHelper.ToastMessage(v.getContext(),
							getString(R.string.msg_login_email_null));
					return;
				}
				if (StringUtils.isEmpty(pwd)) {
					UIHelper.ToastMessage(v.getContext(),
							getString(R.string.msg_login_pwd_null));
					return;
				}

				// 关闭按钮隐藏
				btn_close.setVisibility(View.GONE);
				// 切换登录中动画
				loadingAnimation = (AnimationDrawable) loginLoading
						.getBackground();
				loadingAnimation.start();
				// showNext flips the switcher from the form to the loading view. Every failure
				// branch calls showPrevious to flip it back, so the two calls must stay paired.
				mViewSwitcher.showNext();

				// 执行登录操作
				login(account, pwd, isRememberMe);
			}
		});

	}

	private void login(final String account, final String pwd,
			final boolean isRememberMe) {
		// login is called from a click listener, so this Handler is bound to the UI thread's
		// looper and may touch views in handleMessage.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A code of 1 means the reply was neither empty nor the "no data" text. The reply
				// may still lack the expected fields, and that case is handled by the catch below.
				if (msg.what == 1) {

					List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
					AutomobileTradingParseSax autSax = new AutomobileTradingParseSax();
					// The first parsed row must carry USERID and BNAME. An empty list throws in
					// list.get(0), and a missing key throws on toString. Either way control goes
					// to the catch, which shows a network-error toast and swaps the form back.
					list = autSax.getData(result);
					try {
						AppContext appContext = (AppContext) getApplication();

						appContext.setUserid(list.get(0).get("USERID").toString());
						appContext.setBname(list.get(0).get("BNAME").toString());
						// 是否记住我 保存用户名
						if (isRememberMe) {
							// The text is read from the account field at this moment. While the
							// loading view shows, that field is hidden and holds the submitted
							// name.
							sp.edit()
									.putString("user",
											mAccount.getText().toString())
									.commit();
						}
						// 后台加载关注列表
						new Thread() {
					        // The map is cleared before the request. If the fetch or parsing
					        // throws, the map keeps only the entries added so far. For example, a
					        // bad "btype" in the third item leaves two entries.
					        public void run() {
					        	AppContext appContext = (AppContext) getApplication();
				            	appContext.favorite.clear();
								try { 
									// The user id set just above is appended as the eid query
									// value. For example, id 42 produces "...&eid=42".
									String ret=UtilityClass.getResultForHttpGet("http://www.auction-site.example/data.json?func=getattention&eid="+appContext.getUserid());
									List<HashMap<String,String>> attentions=(List<HashMap<String,String>>)JSONUtils.deserializeObject(ret, List.class);
									if(attentions!=null && attentions.size()>0){
										for(HashMap<String,String> item:attentions){
											// Each item is keyed by its integer "auctionid" and
											// holds the parsed "btype" and "etype" plus the
											// "license" string. A duplicate auctionid overwrites
											// the earlier entry.
											appContext.favorite.put(Integer.parseInt(item.get("auctionid")), new NotifyAttentionBean(Integer.parseInt(item.get("btype")),Integer.parseInt(  item.get("etype")), item.get("license")));
										}
										
									}
								} catch (Exception e) {      
								}
					        }
					    }.start();

						UIHelper.ToastMessage(LoginDialog.this,
								R.string.msg_login_success);

						// finish does not wait for the favourites thread, which keeps running
						// after this screen closes.
						finish();
					} catch (Exception e) {
						// 切换回默认显示界面
						mViewSwitcher.showPrevious();
						btn_close.setVisibility(View.VISIBLE);
						UIHelper.ToastMessage(LoginDialog.this, "网络异常");
					}
				} else if (msg.what == 0) {
					// 切换回默认显示界面
					mViewSwitcher.showPrevious();
					btn_close.setVisibility(View.VISIBLE);
					UIHelper.ToastMessage(LoginDialog.this, "用户名或密码错误！");
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				AutomobileTradingInterface ac = new AutomobileTradingInterface();
				// The third argument "1" is passed unchanged. This call blocks the worker thread,
				// not the UI thread.
				result = ac.login(account, pwd, "1");
				// Two replies map to 0: the exact "no data" text and the empty string. Any other
				// text maps to 1.
				if (result.equals("没有找到任何数据！"))
					msg.what = 0;
				else if (result.equals(""))
					msg.what = 0;
				else
					msg.what = 1;
				handler.sendMessage(msg);

			}
		}.start(); 
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// finish is called and the key is still passed on to super, so Back closes the screen
			// the same way the close button does.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
