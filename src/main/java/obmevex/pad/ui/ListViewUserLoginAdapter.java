/*
 * Adapts a list of login users into rows showing a name and an image, highlighting the row at
 * mSelectPosition. Callers set the selection with setSelectPosition, possibly after finding the
 * row with getPositionByLoginID, and read it back with getSelectItem; replacing the list through
 * setListItems clears it. Each row view is inflated once and reused through a ViewHolder kept in
 * its tag.
 */
package obmevex.pad.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import obmevex.common.Util;
import obmevex.pad.R;
import obmevex.pad.db.entity.UserLoginViewDb;

public class ListViewUserLoginAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;  
	private List<UserLoginViewDb> listItems = null;
	private Context context = null;
	/**
	 * -1 means nothing is selected; getSelectItem returns null for it and setListItems resets to
	 * it.
	 */
	private int mSelectPosition = -1;//选择项的位置

	public ListViewUserLoginAdapter(Context context,List<UserLoginViewDb> userDtoList){
		this.context = context;
		inflater = LayoutInflater.from(context);
		listItems = userDtoList;
	}

	public ListViewUserLoginAdapter(Context context) {
		// Starts with an empty synchronized list until setListItems supplies one.
		this(context, Collections.synchronizedList(new ArrayList<UserLoginViewDb>()));
	}
	
	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the end return null instead of throwing.
		if(position < getListItems().size()){
			return listItems.get(position);
		}
		else{
			return null;
		}
	}

	@Override
	public long getItemId(int position) {

		// The row position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final UserLoginViewDb userLoginDto = listItems.get(position);
		ViewHolder holder = null;
		//重用view 
		if (convertView == null) {
			
			holder = new ViewHolder();
			//获取listitem_userlogin_item.xml布局
			convertView = inflater.inflate(R.layout.listitem_userlogin_item, null);
			holder.textUser = (TextView)convertView.findViewById(R.id.textUser);
			holder.imageUser = (ImageView)convertView.findViewById(R.id.imageUser);
			holder.llayUserBox = (LinearLayout)convertView.findViewById(R.id.llayUserBox);
			convertView.setTag(holder);
		} else {

			holder = (ViewHolder)convertView.getTag();
		}
		
		// Every field is set on each call because a reused view still carries the previous row's
		// name, image, colour and selected state.
		holder.textUser.setText(userLoginDto.Name);
		
		if(userLoginDto.ImageUserLogin!=null){
			holder.imageUser.setImageBitmap(userLoginDto.ImageUserLogin);
		}else{
			holder.imageUser.setImageDrawable(context.getResources().getDrawable(R.drawable.image_userlogin));
		}
		
		if(position==mSelectPosition){
			//设置字体颜色
			holder.textUser.setTextColor(context.getResources().getColorStateList(R.color.white));
			//设置选中背景
			holder.llayUserBox.setSelected(true);
		}else{
			//设置未选中背景
			holder.llayUserBox.setSelected(false);
			//设置字体颜色
			holder.textUser.setTextColor(context.getResources().getColorStateList(R.color.gray));
		}
	
		return convertView;
	}

	protected class ViewHolder{
		TextView textUser;
		ImageView imageUser;
		LinearLayout llayUserBox;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	public List<UserLoginViewDb> getListItems() {
		return listItems;
	}

	public void setListItems(List<UserLoginViewDb> listItems) {
		// A null list is ignored and keeps both the current items and selection; a new list resets
		// the selection because old positions no longer refer to the same users.
		if(listItems!=null){
			this.listItems = listItems;
			mSelectPosition = -1;
		}
	}
	
	public int getSelectPosition(){
		return mSelectPosition;
	}
	
	public void setSelectPosition(int selectPosition){
		// No range check here; the highlight changes only when getView next runs for the rows.
		mSelectPosition = selectPosition;
	}
	
	public UserLoginViewDb getSelectItem(){
		if(mSelectPosition<0){
			return null;
		}else{
			return listItems.get(mSelectPosition);
		}
	}
	
	/**
	 * Linear scan returning the first row whose UserLoginID equals loginID, or -1 for a null list,
	 * an id Util.IsEmpty rejects, or no match.
	 */
	public int getPositionByLoginID(String loginID){
		if(listItems==null || Util.IsEmpty(loginID)){
			return -1;
		}
		else{
			for(int i=0;i<listItems.size();i++){
				UserLoginViewDb loginUserItem = listItems.get(i);
				if(loginID.equals(loginUserItem.UserLoginID)){
					return i;
				}
			}
			return -1;
		}
	}
}
