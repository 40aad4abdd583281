/*
 * Fills a grid with one item_imageview cell per map and shows each map's "Name" value in the
 * cell's text view; a recycled cell reuses the holder stored in its tag.
 */
package com.telnovex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnovex.R;

import java.util.List;
import java.util.Map;

public class GridViewAdapter extends BaseAdapter {
	Context context ;
	LayoutInflater mlayoutInflater ;
	List<Map<String, Object>> data;

	public GridViewAdapter(List<Map<String, Object>> data, Context context) {
		super();
		this.context = context;
		this.data = data;
		mlayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// No item objects or ids are exposed; callers read the list of maps directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holder = null;
		if(convertView==null){
			convertView = mlayoutInflater.inflate(R.layout.item_imageview, null);
			holder = new HolderView();
			holder.text = (TextView) convertView.findViewById(R.id.grid_content);
			convertView.setTag(holder);
		}else
		{
			holder = (HolderView) convertView.getTag();
		}
		// Each map must carry a non-null "Name" entry, since toString is called on it directly.
		holder.text.setText(data.get(position).get("Name").toString());
		return convertView;
	}
   /**
    * Holds the views of one cell so that recycled cells skip findViewById.
    */
   class HolderView{
	   public ImageView image ;
	   public TextView text ;
   }
}
