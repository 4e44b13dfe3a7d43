/*
 * Package-private callback that receives a rotation value together with the x and y coordinates of
 * a focus point.
 */
package cn.com.elnetor.app.mftg.view.photoView;

interface OnRotateListener {

    void onRotate(float rotation, float focusX, float focusY);

}
