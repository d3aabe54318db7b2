/*
 * Static helpers for the tablet UI: clearing the selected state across a GridView's children,
 * turning a string into one character per line, building a toast with a custom layout, and a
 * first-launch check kept in shared preferences.
 */
package obmevex.pad.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import obmevex.common.Util;
import obmevex.pad.R;

/**
 * 辅助类
 *
 */
public class UtilHelper {
	
	/**
	 * 遍历GridView设置所有view为不选中状态
	 * @param gridview
	 * @param childviewID
	 */
	public static void gridViewChildUnSelected(GridView gridview,int childviewID)
	{
		// Only child views currently attached to the grid are visited, so views the adapter
		// creates later keep whatever state it gives them.
		for (int j = 0; j < gridview.getChildCount(); j++) {  
            View view = gridview.getChildAt(j);  
            if (view != null) {
            	view.setSelected(false);			
            	// Both the cell and its inner view with childviewID are cleared; a cell lacking
            	// that child is still cleared itself.
            	View viewtemp = view.findViewById(childviewID);
            	if (viewtemp != null) {
            		viewtemp.setSelected(false);
        		}
			}
        }
	}
	
	/**
	 * Puts a newline after every character but the last, so "abc" becomes "a\nb\nc"; input that
	 * Util.IsEmpty reports as empty gives an empty string.
	 */
	public static String returnString(String input)
	{
		String returnStr = "";
		
		if(Util.IsEmpty(input))
		{
			returnStr = "";
		}
		else
		{
			for(int i=0;i<input.length();i++)
			{
				if(i == input.length()-1)
				{
					//最后一个字符，不要“\n”
					returnStr = returnStr +input.charAt(i);
				}
				else
				{
					returnStr = returnStr +input.charAt(i)+"\n";
				}
			}
		}
		
		return  returnStr;	
	}
	
	 public static Toast MakeToast(Context context, CharSequence text, int duration)
     {
   	  Toast toast=Toast.makeText(context, text, duration);//从text返回Toast对象
   	  // The inflated layout must contain a TextView with id textToast; the text is set on it
   	  // because setView replaces the view that makeText built.
   	  View layout=LayoutInflater.from(context).inflate(R.layout.toast_tip, null);//Toast自用的自定义视图显示对象
   	  TextView textToast=(TextView) layout.findViewById(R.id.textToast);//加载文本显示对象，准备修改其text
   	  textToast.setText(text);//修改其text
   	  toast.setView(layout);//为Toast赋自定义的View对象
   	  return toast;
     } 
	 
	/**
	 * 是否第1次启动
	 * @param context
	 * @return
	 */
	 public static boolean isFirstStart(Context context)   
	 {   	    	
         // This preferences file name has to match wherever the flag is read or reset.
         SharedPreferences setting = context.getSharedPreferences("obmevex.pad.setting", Context.MODE_PRIVATE);   		    	
         // The flag defaults to true when absent, so the first call on a fresh install returns
         // true and commits false, and later calls return false until these preferences are
         // cleared.
         Boolean user_first = setting.getBoolean(ObmevexAppContext.pref_key_first_start, true);// 第一次运行  		    		
         if (user_first) {// 第一次运行  
        	
 			 //编辑存入本地数据   			   
 			setting.edit().putBoolean(ObmevexAppContext.pref_key_first_start, false).commit();
            return true;  
            
         }
         else
         {
        	 return false;   
         }
	}

}
