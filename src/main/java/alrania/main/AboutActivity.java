package alrania.main;

import android.os.Bundle;
import android.widget.TextView;

import chevip.main.R;
import fensato.com.Utility.UtilityClass;
import alrania.main.base.BaseActivity;

/**
 * 关于：应用名称及版本
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setTextSize(18);
		text.setText(getString(R.string.app_name) + "\n版本：" + UtilityClass.getVerName(this));
		setContentView(text);
	}
}
