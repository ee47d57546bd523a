/*
 * Feeds banner images to a list-style widget from strings shaped as image address, a pipe, then
 * link address, held in the inherited mDataList. createList supplies an ArrayList as that backing
 * list. getView loads the part before the first pipe through the shared image loader. A tap opens
 * WebUIActivity titled 平台公告 with the part after the pipe. An entry with no pipe makes indexOf
 * return -1, so the substring call in getView throws for it.
 */
package alrania.adpter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import chevip.main.R;

import java.util.ArrayList;
import java.util.List;

import alrania.main.WebUIActivity;
import alrania.widget.flimageloader.FLIImageLoadListener;
import alrania.widget.flimageloader.FLImageLoader;

public class RollImageAdapter extends ListAdapter<String> implements FLIImageLoadListener {

    Context mContext;

    public RollImageAdapter(Context context) {
        super();
        mContext = context;
    }



    /**
     * Empties the list in place without notifying observers, and does nothing when no list exists
     * yet.
     */
    public void clearList() {
        if (mDataList != null) {
            mDataList.clear();
        }
    }

    private class ViewHolder {

        ImageView productImageView;
    }

    @Override
    protected List<String> createList() {
        return new ArrayList<>();
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A reused view with no holder tag is inflated again as well, so the cast below always
        // gets a holder.
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.vm_product_header, null);

            holder.productImageView = (ImageView) convertView.findViewById(R.id.productImage);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // 数据格式为 "图片地址|链接地址"
        FLImageLoader.getInstance().load(mDataList.get(position).substring(0,mDataList.get(position).indexOf("|")), holder.productImageView, 2003, FLImageLoader.getDefaultBigPic(),
                null);
        // The listener captures the position at bind time and is replaced on every bind, so it
        // always matches the entry the view currently shows.
        holder.productImageView.setOnClickListener(new ImageOnClickListener(position));


        return convertView;
    }

    private class ImageOnClickListener implements View.OnClickListener {

        private int position;

        public ImageOnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {

            // Full-width question marks become ASCII ones before the link is cut out. For example,
            // "a.png|page？id=3" yields the url "page?id=3".
            String url = mDataList.get(position).replaceAll("？", "?");
            url=url.substring(url.indexOf("|") + 1);
            Intent it = new Intent(mContext, WebUIActivity.class);
            it.putExtra("title", "平台公告");
            it.putExtra("url", url);
            mContext.startActivity(it);
        }
    }

    /**
     * getView passes null as the load listener, so this callback is never used by those loads.
     */
    @Override
    public void onImageLoaded(Bitmap bm, ImageView imageView, boolean loadSuccess) {

    }
}
