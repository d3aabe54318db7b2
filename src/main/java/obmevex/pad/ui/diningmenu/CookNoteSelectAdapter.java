/*
 * Lists chosen cook notes, one row each with the note text and a delete button. The text colour
 * depends on whether the note has a NoteID. The adapter also holds an OnDeleteItem callback that
 * callers set and read through its accessors. The note list is kept by reference and handed back
 * unchanged by getCookList.
 */
package obmevex.pad.ui.diningmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import obmevex.common.Util;
import obmevex.pad.R;
import obmevex.pad.db.entity.CookNoteDb;

public class CookNoteSelectAdapter extends BaseAdapter {

	public class ViewHolder {
		TextView textCooknote = null;
		Button btnDelete = null;
	}

	private LayoutInflater inflater = null;

	/**
	 * Callback that receives the CookNoteDb row item to be deleted.
	 */
	public interface OnDeleteItem {
		void onDeleteItem(CookNoteDb item);
	}

	private List<CookNoteDb> mCookList = null;
	private OnDeleteItem mOnDeleteItem = null;
	private Context context = null;

	public CookNoteSelectAdapter(List<CookNoteDb> cookList, Context context) {
		this.context = context;
		// Kept by reference, so changes callers make through getCookList show after the list is
		// redrawn.
		mCookList = cookList;
		this.inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return mCookList.size();
	}

	@Override
	public Object getItem(int position) {
		return mCookList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.listitem_cooknote_select,
					null);
			viewHolder.textCooknote = (TextView) convertView
					.findViewById(R.id.textCooknote);// 内容
			viewHolder.btnDelete = (Button) convertView
					.findViewById(R.id.btnDelete);
			convertView.setTag(viewHolder); // 绑定ViewHolder对象
		} else {
			viewHolder = (ViewHolder) convertView.getTag(); // 取出ViewHolder对象
		}
		final CookNoteDb cookNote = mCookList.get(position);
		viewHolder.textCooknote.setText(cookNote.Note);

		// Colour is set in both branches so a recycled row never keeps the previous item's colour:
		// dodgerblue when Util.IsEmpty reports NoteID empty, green otherwise.
		if (Util.IsEmpty(cookNote.NoteID)) {
			viewHolder.textCooknote.setTextColor(context.getResources()
					.getColor(R.color.dodgerblue));
		} else {
			viewHolder.textCooknote.setTextColor(context.getResources()
					.getColor(R.color.green));
		}

		return convertView; // 返回绑定有数据源的一个单行item的小视图
	}

	public List<CookNoteDb> getCookList() {
		return mCookList;
	}

	public OnDeleteItem getOnDeleteItem() {
		return mOnDeleteItem;
	}

	public void setOnDeleteItem(OnDeleteItem onDeleteItem) {
		this.mOnDeleteItem = onDeleteItem;
	}
}
