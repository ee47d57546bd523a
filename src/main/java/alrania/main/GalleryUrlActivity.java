/*
 * Shows a list of image URLs as a swipeable pager with a page counter. launch packs the URLs into
 * an Intent extra and starts the activity. onCreate reads them back, builds a UrlPagerAdapter that
 * is given this activity's handler, and updates the counter whenever the adapter reports a new
 * position.
 */
package alrania.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import chevip.main.R;

import java.util.ArrayList;
import java.util.List;

import alrania.widget.touchview.BasePagerAdapter;
import alrania.widget.touchview.GalleryViewPager;
import alrania.widget.touchview.UrlPagerAdapter;

public class GalleryUrlActivity extends Activity{
	
	public static final String product_img_urls = "imgUrls";
	private List<String> mUrls;
    private GalleryViewPager mViewPager;
	private TextView pagetv;
   
	public static boolean launch(Context context, List<String> imgUrls) {
        Intent intent = new Intent();
        intent.setClass(context, GalleryUrlActivity.class);
        // The cast requires the caller to pass an ArrayList; any other List type throws
        // ClassCastException.
        intent.putStringArrayListExtra(product_img_urls, (ArrayList<String>)imgUrls);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        context.startActivity(intent);
        return true;
	}
		
	private void initIntent(){
		if(getIntent() != null ){
			// mUrls must end up non-null, because onCreate calls size() on it right away.
			mUrls = getIntent().getStringArrayListExtra(product_img_urls);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.gallery_url);
    	initIntent();
    	UrlPagerAdapter pagerAdapter = new UrlPagerAdapter(this, mUrls, handler);
    	pagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener(){

			@Override
			public void onItemChange(int currentPosition) {
				// Positions are zero-based, so position 0 shows "1/n".
				pagetv.setText((currentPosition+1)+"/"+mUrls.size());
	        }}
		);
    	pagetv = (TextView)findViewById(R.id.pagetv);
    	pagetv.setText("1/"+mUrls.size());
    	mViewPager = (GalleryViewPager) findViewById(R.id.viewer);
    	// Keeps up to three pages on each side of the current one instantiated.
    	mViewPager.setOffscreenPageLimit(3);
    	mViewPager.setAdapter(pagerAdapter);
    }
	
	// Closes the gallery with a fade when the adapter signals it
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Any message closes the gallery, whatever its what value is.
			finish();
			// overridePendingTransition must follow finish to replace the default exit animation.
			overridePendingTransition(R.anim.enteralpha, R.anim.exitalpha);
		}
		
	};
}
