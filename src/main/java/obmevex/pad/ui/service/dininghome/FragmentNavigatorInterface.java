package obmevex.pad.ui.service.dininghome;

import android.app.Fragment;
import android.os.Bundle;

/**
 * Fragment导航者接口<br>
 * 
 * Hosting activities implement this. FragmentBase casts the activity to it in onCreate and
 * calls onFragmentNavigated from every onStart.
 */
public interface FragmentNavigatorInterface {
	void fragmentNavigtorGo(Class<?> fragmentClass, Bundle args);

	/**
	 * 处理Fragment场景关闭
	 * <p>
	 * <b>      Fragment需要返回前场景时调用本方法</b>
	 * <p> 
	 * 1、指定被关闭的fragment
	 * 
	 * @param closedFragment 被关闭的fragment
	 */
	void fragmentOnBack(Fragment closedFragment);

	/**
	 * <b>  Fragment启动时调用  </b>
	 * 
	 * @param fromFragment 启动的fragment
	 */
	void onFragmentNavigated(Fragment fromFragment);

	/**
	 * 为指定fragment存临时数据
	 * 
	 * @param fragment 指定的fragment
	 * @param stateData 临时数据
	 */
	void saveStateFragment(Fragment fragment,Bundle stateData);

	/**
	 * 获取指定Fragment临时数据
	 * 
	 * @param fragment 指定的fragment
	 * @return 返回临时数据
	 */
	Bundle getStateFragment(Fragment fragment);
}
