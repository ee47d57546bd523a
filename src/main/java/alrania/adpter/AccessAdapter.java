/*
 * Shows one list row per entry of three parallel string arrays: an image path, a name and a second
 * line of text. The name array sets the row count, so the other two arrays must be at least as
 * long. Each row inflates access_item afresh and loads its picture from the site by path, or shows
 * a fixed car drawable when the path is empty.
 */
package alrania.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import chevip.main.R;

import alrania.widget.flimageloader.FLImageLoader;

public class AccessAdapter extends BaseAdapter {
	String[] nameString;
	String[] image;
	String[] moodString;
	private LayoutInflater mInflater;  
	
	public AccessAdapter(Context context,String[] image_Objects,String[] name_Strings,String[] mood_String) {  
        mInflater = LayoutInflater.from(context);
        nameString = name_Strings;
        moodString=mood_String;
        image=image_Objects;
    }  
	
	public int getCount() {
		// The name array alone sets the count, and getView reads image[position] and
		// moodString[position] with the same index.
		return nameString.length;
	}

	public Object getItem(int position) {
		return  nameString[position];
	}

	public long getItemId(int position) {
		return position;   
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		MyClass holder;   
		 
        /* 每次都重新加载access_item布局 */   
        convertView = mInflater.inflate(R.layout.access_item, null);    
        holder = new MyClass();   
        holder.imageView=(ImageView) convertView.findViewById(R.id.image_id);
        String picpath = image[position];
        // Only a non-empty path is appended to the site's base URL and loaded.
        if(picpath.length() > 0) {
			FLImageLoader.getInstance().load("http://www.car-auction.example/" + picpath,holder.imageView , 2001, FLImageLoader.getDefaultPic(), null);
        } else {
        	holder.imageView.setImageResource(R.drawable.caritem);
        }
       
        holder.nameView = (TextView)convertView.findViewById(R.id.name);   
        holder.moodView= (TextView)convertView.findViewById(R.id.mood);
        
        /* 设置文字 */   
        holder.nameView.setText(nameString[position]);   
        holder.moodView.setText(moodString[position]);
        return  convertView;
	}

	class MyClass {   
        TextView nameView;
        TextView moodView;
        ImageView imageView;   
      }    
}
