/*
 * Bounded newest-first list of notifications, with a flag that every add sets until a caller
 * clears it.
 */
package obmevex.common.service.notify;

import java.util.ArrayList;
import java.util.List;

public class NotifyMessageList {
	
	// 最大记录 100 条
	private static final int MaxCount = 100;
    private List<NotifyMessage> notifyList;
    private boolean dataSetChanged;
    /**
     * Inserts at the front and, past 100 entries, drops the last one, so the 101st add removes the
     * oldest message. Returns this for chaining.
     */
    public NotifyMessageList add(NotifyMessage msg) {
	notifyList.add(0, msg);
	dataSetChanged = true;
	if(MaxCount < notifyList.size()){
		notifyList.remove(notifyList.size() - 1);
	}
	return this;
  }

	public NotifyMessageList() {
	    notifyList = new ArrayList<NotifyMessage>();
		dataSetChanged = true;
	}
	
	/**
	 * Returns the live list field, not a copy.
	 */
	public List<NotifyMessage> getMessages() {
		return notifyList;
	}
	
	public boolean isDataSetChanged() {
		return dataSetChanged;
	}
	
	public void setDataSetChanged(boolean dataSetChanged) {
		this.dataSetChanged = dataSetChanged;
	}
}
