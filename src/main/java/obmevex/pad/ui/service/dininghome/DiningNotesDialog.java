/*
 * Lets the user enter a dining memo: a text field plus a grid of stored memos fetched with
 * DiningService under the DINING_MEMO key, where tapping an item copies its text into the field.
 * OK passes the field's text to SaveMemo under the same key, then to an optional
 * OnMemoChangeListener, and closes. Cancel closes without saving, and Clear empties the field.
 * When the memo fetch returns null, a toast is shown and neither the grid adapter nor the window
 * size is set.
 */
package obmevex.pad.ui.service.dininghome;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import java.util.List;

import obmevex.common.Util;
import obmevex.pad.R;
import obmevex.pad.service.DiningService;

public class DiningNotesDialog extends Dialog {
    private EditText editMemo = null;
    private GridView gvDiningMemo = null;  //选择过的Memo,用于存储用
    private Button btnCancel = null;
    private Button btnOk = null;
    private Button btnClear = null;
    private ArrayAdapter<String> arrayAdapter = null;
    /**
     * The same list is given to the adapter, so the item click can read it by position.
     */
    private List<String> mMemos = null;

    private Context mContext = null;

    public interface OnMemoChangeListener {
        public void onChanged(String memo);
    }

    /**
     * Optional; when it is null, OK still passes the memo to SaveMemo and closes.
     */
    private OnMemoChangeListener onMemoChangeListener = null;

    public DiningNotesDialog(Context context) {
        super(context, R.style.NoTitleDialog);
        mContext = context;
        // The layout is set here so the views looked up below exist; setMemo is usable only after
        // construction.
        setContentView(R.layout.dialog_diningnotes);

        editMemo = (EditText) findViewById(R.id.editMemo);
        gvDiningMemo = (GridView) findViewById(R.id.gvMemo);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(onBtnCloseClickListener);
        btnOk = (Button) findViewById(R.id.btnOk);
        btnOk.setOnClickListener(onBtnOkClickListener);
        btnClear = (Button) findViewById(R.id.btnClear);
        btnClear.setOnClickListener(onClearClickListener);

        gvDiningMemo.setOnItemClickListener(onItemClickListener);

        DiningService diningService = new DiningService();
        // Only a null list counts as a lost connection; an empty list still builds the adapter and
        // sizes the window.
        mMemos = diningService.getMemos("DINING_MEMO");
        if (mMemos == null) {
            Toast.makeText(mContext, "网络已断开，请查看Wifi信号是否正常！",
                    Toast.LENGTH_SHORT).show();
        } else {
            arrayAdapter = new ArrayAdapter<String>(context, R.layout.listitem_diningnotes,
                    R.id.ItemText, mMemos);
            gvDiningMemo.setAdapter(arrayAdapter);
            WindowManager m = getWindow().getWindowManager();
            Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
            android.view.WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
            // Example: a 1280 by 800 display gives a 768 by 640 dialog, 0.6 of the width and 0.8
            // of the height.
            p.width = (int) (d.getWidth() * 0.6);
            p.height = (int) (d.getHeight() * 0.8);
            getWindow().setAttributes(p);
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Blank items leave the current text unchanged rather than clearing it.
            String memo = mMemos.get(position);
            if (!Util.IsEmpty(memo)) {
                editMemo.setText(memo);
            }
        }
    };

    private View.OnClickListener onBtnCloseClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            dismiss();
        }
    };

    private View.OnClickListener onBtnOkClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            String memo = editMemo.getText().toString();
            //数据存储起来，是为了下次打开NOTES时出现
            DiningService diningService = new DiningService();
            // The text is passed on even when empty, and the listener receives the same string
            // before dismiss.
            diningService.SaveMemo(memo, "DINING_MEMO");
            if (onMemoChangeListener != null) {
                onMemoChangeListener.onChanged(memo);
            }
            dismiss();
        }
    };

    private View.OnClickListener onClearClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Only the field is cleared; stored memos and the listener are untouched, and nothing
            // is saved until OK.
            editMemo.setText("");
        }
    };

    public void setOnMemoChangeListener(OnMemoChangeListener onChangeListener) {
        this.onMemoChangeListener = onChangeListener;
    }

    public void setMemo(String memo) {
        // Overwrites whatever is in the field; a later grid tap or Clear replaces it again.
        editMemo.setText(memo);
    }
}
