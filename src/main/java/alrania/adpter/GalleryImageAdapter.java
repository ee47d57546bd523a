/*
 * Supplies a Gallery with one new ImageView per image path. Each view fills the parent's width and
 * is two-thirds of the screen width tall. The constructor reads the theme's gallery item
 * background once, and every item reuses that resource id. A path that is non-null and non-empty
 * is loaded asynchronously by the shared image loader, using a fixed host prefix and a size query.
 * A null or empty entry shows the local loading drawable instead.
 */
package alrania.adpter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import chevip.main.R;

import alrania.widget.flimageloader.FLImageLoader;

/**
 * 轮换图片适配器
 */
public class GalleryImageAdapter extends BaseAdapter {
    /**
     * 上下文对象
     */
    private Context context;

    /**
     * 图片Url
     */
    private String[] imageUrls;
    private int screenWidth;

    public static final BaseAdapter Adapter = null;

    /**
     * @param imageUrls
     * @param context
     * @param screenWidth
     */
    public GalleryImageAdapter(String[] imageUrls, Context context, int screenWidth) {
        super();
        this.imageUrls = imageUrls;
        this.context = context;
        this.screenWidth = screenWidth;

        // The styled attributes are recycled right after the read. The 0 fallback applies when the
        // theme gives no gallery background, and setBackgroundResource treats 0 as no background.
        TypedArray array = context.obtainStyledAttributes(R.styleable.Gallery1);
        this.mGalleryItemBackground = array.getResourceId(R.styleable.Gallery1_android_galleryItemBackground, 0);
        array.recycle();
          
    }

    @Override
    public int getCount() {
        // The count follows the array passed in, so an empty array gives an empty gallery.
        return imageUrls.length;
    }

    @Override
    public Object getItem(int position) {
        return this.imageUrls[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    int mGalleryItemBackground;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is ignored, so each call builds a new view and sets its layout, scale and
        // background again.
        ImageView imageView = new ImageView(this.context);
        // Integer division truncates. For example, a screenWidth of 720 gives 720*2/3 = 480
        // pixels, and 1000 gives 666.
        imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, this.screenWidth * 2 / 3));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setBackgroundResource(this.mGalleryItemBackground);

        if (imageUrls[position] != null && imageUrls[position].length() > 0) {

            FLImageLoader.getInstance().load("http://www.autotrade.example/" + imageUrls[position] + "?w=300&h=160", imageView,
                    2003, FLImageLoader.getDefaultBigPic(), null);

        } else {
            imageView.setImageResource(R.drawable.image_loading2);
        }
        return imageView;
    }
}
