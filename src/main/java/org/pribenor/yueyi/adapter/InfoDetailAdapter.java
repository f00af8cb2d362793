/*
 * Adapts a list of maps to rows of R.layout.infodetail_activity_show3. A row shows text if its map
 * has non-blank content, otherwise an image if it has a non-blank img_path, otherwise nothing.
 * getView inflates a fresh row on every call and ignores convertView, so no styling carries over
 * between entries and none has to be reset.
 */
package org.pribenor.yueyi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

import org.pribenor.yueyi.R;
import org.pribenor.yueyi.base.CommonUtils;
import org.pribenor.yueyi.request.ActionName;

public class InfoDetailAdapter extends BaseAdapter {
	List list;
	private LayoutInflater inflater;
	ImageLoader imageLoader;

	public InfoDetailAdapter(List _list, Context context) {
		list = _list;
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map map = (Map) list.get(position);
		convertView = inflater.inflate(
				R.layout.infodetail_activity_show3, null);
		TextView thecontent = (TextView) convertView.findViewById(R.id.thecontent);
		ImageView pic =(ImageView) convertView.findViewById(R.id.pic);
		String content = CommonUtils.nullToEmpty(map.get("content"));
		String pic_path = CommonUtils.nullToEmpty(map.get("img_path"));
		// Both views start hidden, so a map with neither content nor img_path yields an empty row.
		thecontent.setVisibility(View.GONE);
		pic.setVisibility(View.GONE);
		if (content.trim().length() != 0) {
			
			thecontent.setVisibility(View.VISIBLE);
			
			int font_size = (int) CommonUtils.null2DoubleZero(map
					.get("font_size"));
			
			String color = CommonUtils.nullToEmpty(map.get("color"));
			String bold = CommonUtils.nullToEmpty(map.get("bold"));
			thecontent.setText(content);
			if (font_size > 0)
				thecontent.setTextSize(font_size);
			if (color.length() > 0){
				thecontent.setTextColor(Color.parseColor("#"+ color));}
			// Any non-empty bold value turns bold on, unlike the exact "bold" match in
			// DescripAdapter.
			if (bold.length() > 0)

				thecontent.getPaint().setFakeBoldText(true);
			pic.setVisibility(View.GONE);
		} else {
			if (pic_path.trim().length() != 0) {
				pic.setVisibility(View.VISIBLE);
				
				// ActionName.PIC_TOP is prefixed to the stored img_path to form the address passed
				// to the loader.
				imageLoader.displayImage(ActionName.PIC_TOP+pic_path, pic);
				thecontent.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
}
