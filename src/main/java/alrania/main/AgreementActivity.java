package alrania.main;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import alrania.main.base.BaseActivity;

/**
 * 用户服务协议
 */
public class AgreementActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText("用户服务协议");
		title.setTextSize(20);
		root.addView(title);
		TextView text = new TextView(this);
		text.setText("1. 用户应提供真实的注册信息，并妥善保管账号和密码。\n"
				+ "2. 用户的出价一经提交即生效，成交后应按约定付款并办理过户手续。\n"
				+ "3. 平台展示的车况信息以现场查验为准。\n"
				+ "4. 平台依法保护用户的个人信息，不向第三方泄露。");
		ScrollView scroll = new ScrollView(this);
		scroll.addView(text);
		root.addView(scroll);
		setContentView(root);
	}
}
