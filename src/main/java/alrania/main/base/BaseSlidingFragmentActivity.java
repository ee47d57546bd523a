package alrania.main.base;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import cn.eoe.app.slidingmenu.SlidingMenu;

/**
 * An activity whose window holds a SlidingMenu: setBehindContentView fills the menu and
 * setContentView the content above it, so findViewById finds the views of both.
 */
public class BaseSlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu mSlidingMenu;

	public SlidingMenu getSlidingMenu() {
		if (mSlidingMenu == null) {
			mSlidingMenu = new SlidingMenu(this);
			super.setContentView(mSlidingMenu);
		}
		return mSlidingMenu;
	}

	public void setBehindContentView(int layoutResID) {
		getSlidingMenu().setMenu(layoutResID);
	}

	@Override
	public void setContentView(int layoutResID) {
		getSlidingMenu().setContent(layoutResID);
	}

	@Override
	public void setContentView(View view) {
		getSlidingMenu().setContent(view);
	}

	public void showMenu() {
		getSlidingMenu().showMenu();
	}

	public void showContent() {
		getSlidingMenu().showContent();
	}

	public void toggle() {
		getSlidingMenu().toggle();
	}
}
