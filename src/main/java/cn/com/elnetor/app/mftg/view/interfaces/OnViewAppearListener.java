package cn.com.elnetor.app.mftg.view.interfaces;

/**
 * Implementations get appear and disappear calls separately for each item position.
 */
public interface OnViewAppearListener {
    /**
     * 第几项数据可见
     * @param position
     */
    void onViewAppear(int position);

    /**
     * 第几项刚好不可见
     * @param position
     */
    void onViewDisappear(int position);
}
