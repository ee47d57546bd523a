package alrania.main.base;

import android.app.Activity;

/**
 * 大多数界面的基类
 */
public class BaseActivity extends Activity {
}
