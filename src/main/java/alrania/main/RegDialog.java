/*
 * Registration form. The register button requires the agreement checkbox, then checks the fields
 * in a fixed order and shows the message of the first check that fails. It then swaps to a loading
 * view and calls reg. reg runs the request on a worker thread and turns the reply into a code:
 * "-1" means failure, "-2" means the name already exists, and any other reply must parse as an
 * integer user id. A Handler on the UI thread either stores the id and name in the application
 * object and closes, or swaps the form back with a message.
 */
package alrania.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ViewSwitcher;

import chevip.main.R;

import net.oschina.app.AppContext;
import net.oschina.app.common.StringUtils;
import net.oschina.app.common.UIHelper;

import alrania.Interface.AutomobileTradingInterface;
import alrania.main.base.BaseActivity;

/**
 * 注册界面
 */
public class RegDialog extends BaseActivity {
	public final static int LOGIN_OTHER = 0;
	public final static int LOGIN_MAIN = 1;
	public final static int LOGIN_SETTING = 2;

	private ViewSwitcher mViewSwitcher;
	private View loginLoading;
	private AnimationDrawable loadingAnimation;

	private EditText mRegAccount;
	private EditText mRegPwd;
	private EditText mRegConfirmPwd;
	private EditText mRegPhone;
	private EditText mRegname;
	private InputMethodManager imm;
	private ImageButton btn_close;
	private CheckBox chb_accept;
	private Button reg_btn_reg;

	/**
	 * The reply text from register. Only the worker thread in reg writes it.
	 */
	String result = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg_dialog);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		
		mViewSwitcher = (ViewSwitcher) findViewById(R.id.logindialog_view_switcher);
		loginLoading = findViewById(R.id.login_loading);
		mRegAccount = (EditText) findViewById(R.id.reg_account);
		mRegPwd = (EditText) findViewById(R.id.reg_password);
		mRegConfirmPwd = (EditText) findViewById(R.id.reg_confirm_password);
		mRegPhone = (EditText) findViewById(R.id.login_phone);
		mRegname = (EditText) findViewById(R.id.reg_name);
		chb_accept = (CheckBox) findViewById(R.id.reg_checkbox_accept);

		// 取消注册
		btn_close = (ImageButton) findViewById(R.id.login_close_button);
		btn_close.setOnClickListener(UIHelper.finish(this));

		//条款
        findViewById(R.id.tvAgreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {                    
            	Intent intent=new Intent(RegDialog.this, AgreementActivity.class);
            	// The agreement screen opens on top of this one, so the typed fields are still
            	// here on return.
            	startActivity(intent);
            }
        });
        //注册
		reg_btn_reg = (Button) findViewById(R.id.reg_btn_reg);
		reg_btn_reg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 隐藏输入法
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
 
				// The agreement check comes first, so an unchecked box blocks registration before
				// any field is read.
				boolean isAccept=chb_accept.isChecked();
				if(!isAccept){ 
					UIHelper.ToastMessage(v.getContext(), "您不同意用户服务协议，无法注册！");
					return;
				}
				
				String account = mRegAccount.getText().toString();
				String pwd = mRegPwd.getText().toString();
				String confirmpwd = mRegConfirmPwd.getText().toString();
				String phone = mRegPhone.getText().toString();

				// 判断输入
				if (StringUtils.isEmpty(account)) {
					UIHelper.ToastMessage(v.getContext(), "用户名称不能为空");
					return;
				}
				if (StringUtils.isEmpty(pwd)) {
					UIHelper.ToastMessage(v.getContext(), "登录密码不能为空");
					return;
				}
				if (StringUtils.isEmpty(phone)) {
					UIHelper.ToastMessage(v.getContext(), "手机号码不能为空");
					return;
				}
				// An empty confirmation gets its own message. A non-empty one must equal the
				// password exactly.
				if (StringUtils.isEmpty(confirmpwd)==false) {
				 
					if (pwd.equals(confirmpwd) == false) {
						UIHelper.ToastMessage(v.getContext(), "您两次输入的密码不一样，请重新输入！");
						return;
					}
				}else
				{
					UIHelper.ToastMessage(v.getContext(), "确认密码不能为空");
					return;
				 
				}
				// The bounds are inclusive and counted in chars, so 6 and 20 pass while 5 and 21
				// fail.
				if (pwd.length() < 6 || pwd.length() > 20) {
					UIHelper.ToastMessage(v.getContext(), "请输入6-20个字符的密码！");
					return;
				}
				// The account length, counted the same way, must be 2 to 20 inclusive.
				if (account.length() < 2 || account.length() > 20) {
					UIHelper.ToastMessage(v.getContext(), "请输入2-20个字符的用户名称！");
					return;
				}
				if(!UIHelper.isPhone(phone)){
					UIHelper.ToastMessage(v.getContext(), "请输入正确手机号码！");
					return;
				}
				 if(!UIHelper.isGoodUsername(account)){
					 UIHelper.ToastMessage(v.getContext(), "用户名称请使用中文、字母、数字！");
					 return;
				 }
				 if(!UIHelper.isGoodPwd(pwd)){
					 UIHelper.ToastMessage(v.getContext(), "密码请使用英文，字母或数字！");
					 return;
				 }
				// 关闭按钮隐藏
				btn_close.setVisibility(View.GONE);
				// 切换注册中动画
				loadingAnimation = (AnimationDrawable) loginLoading
						.getBackground();
				loadingAnimation.start();
				mViewSwitcher.showNext();

				// 执行注册操作
				reg(account, pwd, phone,mRegname.getText().toString());
			}
		});

	}

	private void reg(final String account, final String pwd, final String phone, final String uname) {
		// reg is called from a click listener, so this Handler runs on the UI thread and may touch
		// views.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					  AppContext appContext = (AppContext)getApplicationContext();
					  // obj is set only when the reply parsed as an integer, so a code of 1 always
					  // arrives with a non-null id string.
					  appContext.setUserid(msg.obj.toString());
					  // The stored name is the value typed in the name field, not the account.
					  appContext.setBname(uname);
					  
					// 注册成功
					UIHelper.ToastMessage(RegDialog.this, "注册成功！");
					finish();
				} else if (msg.what == -1) {
					// 切换回默认显示界面
					mViewSwitcher.showPrevious();
					btn_close.setVisibility(View.VISIBLE);
					UIHelper.ToastMessage(RegDialog.this, "注册失败！");

				}
				else if (msg.what == -2) {
					// 切换回默认显示界面
					mViewSwitcher.showPrevious();
					btn_close.setVisibility(View.VISIBLE);
					UIHelper.ToastMessage(RegDialog.this, "注册失败，用户名已存在！");

				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				AutomobileTradingInterface ac = new AutomobileTradingInterface();
				result = ac.register(account, pwd, phone,uname);
				// The exact replies "-1" and "-2" are matched before any parsing, so they never
				// reach the integer branch.
				if(result.equals("-1"))
					msg.what = -1;
				else if(result.equals("-2"))
					msg.what = -2;
				else {
					// The code starts at 1 and becomes -1 if the trimmed reply is not an integer.
					// For example, " 1057\n" gives id "1057", while "error", or digits beyond the
					// int range, give -1.
					msg.what = 1;
					// 返回值须为数字形式的用户id
					try{
					    Integer.parseInt(result.trim());
					    msg.obj=result.trim();
					 
					}
					catch(Exception e){
						msg.what = -1;
					}
					
				}
				handler.sendMessage(msg);

			}
		}.start();

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		// Back calls finish and then passes the key on to super, matching the close button.
		return super.onKeyDown(keyCode, event);
	}
}
