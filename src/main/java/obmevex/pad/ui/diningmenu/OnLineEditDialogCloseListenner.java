/*
 * Callback that receives the edited bill line when the line-edit dialog is closed by confirming.
 */
package obmevex.pad.ui.diningmenu;

import obmevex.pad.db.entity.DiningBillLineViewDb;

public interface OnLineEditDialogCloseListenner {
	/**
	 * 编辑点单对话框确定关闭时触发的监听
	 * @param billLine
	 * 当前编辑的账单行实体
	 */
	public void onDialogCloseSeccess(DiningBillLineViewDb billLine);
}
