/*
 * Lists notification messages, each row showing the text, the site name, the device type in
 * brackets, a timestamp and a mail icon. The icon is full-colour while the message is unread and
 * grey once it has been viewed. The message list is fetched once in the constructor and then
 * shared, so viewed flags set elsewhere, such as in the message dialog, appear when rows are bound
 * again.
 */
package obmevex.pad.ui.service.dininghome;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import obmevex.common.service.notify.NotifyMessage;
import obmevex.common.service.notify.NotifyMessageList;
import obmevex.pad.R;
import obmevex.pad.common.ObmevexAppContext;

/**
 * Adapter over the app-wide notification list taken from ObmevexAppContext. The list is read live
 * on each call, so changes to it appear after the next refresh.
 */
public class NotifyMessageAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private NotifyMessageList messageList;
	private Drawable drawIconMail;
	private Drawable drawIconMailGray;

	/**
	 * Both icons are loaded once here and reused for every row. The object returned by
	 * ObmevexAppContext.getcurrentContext must be an ObmevexAppContext, or the cast throws.
	 */
	public NotifyMessageAdapter(Context ctx) {
		this.context = ctx;
		inflater = LayoutInflater.from(context);
		drawIconMail = context.getResources()
				.getDrawable(R.drawable.icon_mail);

		drawIconMailGray = context.getResources().getDrawable(
				R.drawable.icon_mail_gray);
		ObmevexAppContext obmevexContext = (ObmevexAppContext) ObmevexAppContext
				.getcurrentContext();
		this.messageList = obmevexContext.getNotifyMessageList();

	}

	public int getCount() {
		return messageList.getMessages().size();
	}

	/**
	 * Positions at or past the end of the messages return null.
	 */
	public Object getItem(int position) {
		return (position < messageList.getMessages().size()) ? messageList
				.getMessages().get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.notify_message_listitem,
					null);
			holder = new ViewHolder();
			holder.rlTableBox = (RelativeLayout) convertView
					.findViewById(R.id.rlTableBox);
			holder.imgMessageIcon = (ImageView) convertView
					.findViewById(R.id.imgMessageIcon);
			holder.txtMessage = (TextView) convertView
					.findViewById(R.id.txtMessage);
			holder.txtPossite = (TextView) convertView
					.findViewById(R.id.txtPossite);
			holder.txtDeviceType = (TextView) convertView
					.findViewById(R.id.txtDeviceType);
			holder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		NotifyMessage message = messageList.getMessages().get(position);
		holder.txtMessage.setText(message.getNotifyText());
		holder.txtPossite.setText(message.getPosSiteName());
		holder.txtDeviceType.setText("["+message.getDeviceType()+"]");
		// The pattern puts the clock time before the year-month-day date, and a new formatter is
		// created for each row bound.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss yyyy-MM-dd");
		holder.txtTime.setText(sdf.format(message.getTime()));
		// The icon depends only on the viewed flag and is set on every bind, so a recycled row
		// never keeps the icon of another message.
		if (!message.isViewed()) {

			holder.imgMessageIcon.setBackgroundDrawable(this.drawIconMail);
		} else {
			holder.imgMessageIcon
					.setBackgroundDrawable(this.drawIconMailGray);
		}

		return convertView;
	}

	protected class ViewHolder {
		RelativeLayout rlTableBox;
		ImageView imgMessageIcon;
		TextView txtMessage;
		TextView txtPossite;
		TextView txtDeviceType;
		TextView txtTime;
	}

}
