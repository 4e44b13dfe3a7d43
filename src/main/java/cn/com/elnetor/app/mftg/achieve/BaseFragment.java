/*
 * Keeps one inflated root view for the whole life of the fragment instance and gives subclasses
 * hooks to fill it in. onCreate reads the arguments and passes them to initArguments. The first
 * onCreateView inflates getLayoutId() and then runs onViewInflated, restoreState (only when saved
 * state exists), bindViews and initData, in that order. Later onCreateView calls skip inflation
 * and the hooks, and return the cached view. onDestroy clears the arguments and dismisses the
 * loading popup if it is showing.
 */
package cn.com.elnetor.app.mftg.achieve;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lxj.xpopup.impl.LoadingPopupView;

/**
 * @Description: fragment基类
 */
public abstract class BaseFragment extends Fragment {
    // 根视图
    protected View rootView;
    // 传递参数
    protected Bundle arguments;

    // 加载弹窗
    private LoadingPopupView loadingPopup;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arguments = getArguments();
        initArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // When the view is recreated, such as on return from the back stack, the cached root may
        // still sit in its old container; detaching it first stops Android throwing when it adds
        // the view to the new parent.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            // attachToRoot is false because the framework attaches the returned view itself.
            rootView = inflater.inflate(getLayoutId(), container, false);
            onViewInflated(rootView);
            // 恢复 Fragment 状态
            if (savedInstanceState != null) {
                restoreState(savedInstanceState);
            }
            bindViews(rootView);
            initData();
        }
        return rootView;
    }

    /**
     * 加载布局 ID
     *
     * @return 正常应该返回 R.layout.xxx 的类型
     */
    protected abstract int getLayoutId();

    /**
     * 初始化参数（可选，子类重写）
     */
    protected void initArguments(Bundle arguments) {
    }

    /**
     * 绑定与操作 View
     *
     * @param rootView 根布局
     */
    protected void bindViews(View rootView) {
    }

    /**
     * 初始化数据或异步请求数据
     */
    protected void initData() {
    }

    /**
     * 视图资源释放
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // 清空参数
        arguments = null;
        if (loadingPopup != null && loadingPopup.isShow()) {
            loadingPopup.dismiss();
            loadingPopup = null;
        }
        super.onDestroyView();
    }

    /**
     * Fragment 被从 Activity 分离
     */
    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * View Inflate 完成钩子（子类可重写）
     */
    protected void onViewInflated(View rootView) {
    }

    /**
     * 恢复 Fragment 状态
     */
    protected void restoreState(Bundle savedInstanceState) {
    }

}
