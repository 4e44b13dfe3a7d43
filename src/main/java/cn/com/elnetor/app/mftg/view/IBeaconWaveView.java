package cn.com.elnetor.app.mftg.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import cn.com.elnetor.app.mftg.funbase.BeaconFind;
import cn.com.elnetor.app.mftg.view.game.fragment.TaskDetailFragment;
import cn.com.elnetor.app.mftg.util.SoundPlayer;

import com.blankj.utilcode.util.LogUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IBeaconWaveView extends View {
    private long lastWaveTime;
    private long duration = 1000;                // 动画持续时间
    private float initialRadius;                // 光环初始半径
    private boolean maxRadiusSet;               // 光环最大半径是否设置
    private float maxRadius;                    // 光环最大半径
    private float centerX;                      // 中心点x坐标
    private float centerY;                      // 中心点y坐标

    private int speed = 1000;
    private float maxRadiusRate = 0.85f;         //当maxRadiusSet为false时，计算maxRadius的比率
    private int centerDotRadius = 15;            // 中心点圆半径

    private Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);   // 用于绘制光环的画笔
    private Paint dotPaint;                     // 用于绘制中心点的画笔
    private Paint centerPaint;                     // 用于绘制中心点的画笔

    private List<WaveRing> waves = new ArrayList<WaveRing>();   //wave环集合
    private Interpolator interpolator = new LinearInterpolator();          //插值器
    public boolean mIsRunning;

    private TaskDetailFragment taskFragment;    // 任务详情Fragment

    public void setTaskDetailFragment(TaskDetailFragment fragment) {
        this.taskFragment = fragment;
    }

    /**
     * 发射类
     */
    private class WaveRing {

        /**
         * The radius and alpha are recomputed from elapsed time on every draw, so a duration
         * change mid-life changes live rings.
         */
        private long startTime = System.currentTimeMillis();        //光环开始时间

        WaveRing() {
        }

        /**
         * 获取当前alpha值
         *
         * @return
         */
        int getAlpha() {
            // Alpha fades from 255 at initialRadius to 0 at maxRadius.
            float input = (getRadius() - initialRadius) / (maxRadius - initialRadius);
            return (int) (255 - 255 * interpolator.getInterpolation(input));
        }

        /**
         * 获取当前半径
         *
         * @return
         */
        float getRadius() {
            // The fraction is not clamped here. onDraw drops a ring once elapsed time reaches
            // duration.
            float fraction = (System.currentTimeMillis() - startTime) * 1.0f / duration;
            return initialRadius + interpolator.getInterpolation(fraction) * (maxRadius - initialRadius);
        }
    }

    /**
     * Reposts itself every `speed` ms. stop() removes the pending repost.
     */
    private Runnable waveRunnable = new Runnable() {
        @Override
        public void run() {
            if (mIsRunning) {
                addWave();
                postDelayed(this, speed);
            }
        }
    };

    private void addWave() {
        long now = System.currentTimeMillis();
        WaveRing tRing = new WaveRing();
        waves.add(tRing);
        invalidate();

        // A notification plays with every ring, so the sound rate follows speed.
        SoundPlayer alerter = TaskDetailFragment.soundPoolUtil;
        if (alerter != null) {
            alerter.play();// 播放报警
        }

        lastWaveTime = now;
    }

    public void start() {
        // The guard keeps a second start() from launching a parallel repost chain. The first ring
        // is added immediately.
        if (!mIsRunning) {
            mIsRunning = true;
            waveRunnable.run();
        }
    }

    public void stop() {
        mIsRunning = false;
        removeCallbacks(waveRunnable);
    }

    public void stopImmediately() {
        mIsRunning = false;
        removeCallbacks(waveRunnable);
        waves.clear();
        invalidate();
    }

    /**
     * 绘制
     *
     * @param canvas
     */
    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        // The iterator allows expired rings to be removed during the loop.
        Iterator<WaveRing> temp = waves.iterator();
        while (temp.hasNext()) {

            WaveRing waveRing = temp.next();
            float radius = waveRing.getRadius();
            long timeGap = System.currentTimeMillis() - waveRing.startTime;
            if (timeGap < duration) {
                int alpha = (int) (waveRing.getAlpha() * 0.5);
                ringPaint.setAlpha(alpha);
                // The center dot's alpha ends up matching the last live ring drawn.
                centerPaint.setAlpha(waveRing.getAlpha());
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, ringPaint);
            } else {
                // Each expired ring recomputes the next interval and duration from the current
                // distance. A distance of 0 falls back to maxDistance.
                temp.remove();

                if (taskFragment != null) {
                    double distance = taskFragment.getDistance();
                    if (distance == 0) {
                        LogUtils.e(distance + "   " + TaskDetailFragment.maxTime);
                        setSpeed(TaskDetailFragment.maxTime);
                        setDuration(TaskDetailFragment.maxTime);
                    } else if (distance <= TaskDetailFragment.discover_diatance) {
                        EventBus.getDefault().post(new BeaconFind());
                    } else {
                        // 按距离计算波纹间隔（秒）
                        // The curve is fitted for 0 to 20 m (at 20 m it is back at its 0 m value) and
                        // turns negative beyond, so a farther beacon counts as 20 m.
                        double fitted = Math.min(distance, 20);
                        double resultValue = -0.010412328196584757d * fitted * fitted + 0.2082465639316951d * fitted + 0.15876718034152437d;

                        long speed = (long) (resultValue * 1000);
                        LogUtils.e(distance + "   " + speed);
                        setSpeed((int) speed);
                        setDuration(speed);
                    }
                } else {
                    setSpeed(TaskDetailFragment.maxTime);
                    setDuration(TaskDetailFragment.maxTime);
                }

            }
        }
        canvas.drawCircle(centerX, centerY, centerDotRadius, dotPaint);
        canvas.drawCircle(centerX, centerY, centerDotRadius, centerPaint);

        // The view keeps redrawing while rings remain. Once the list is empty, only addWave
        // triggers a redraw.
        if (waves.size() > 0) {
            invalidate();//重绘
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        //宽度变化后的回调
        centerX = w / 2;
        centerY = h / 2;
        if (!maxRadiusSet) {
            // For example, a 400×600 view at rate 0.85 gives a radius of 170. An explicit
            // setMaxRadius is never overwritten here.
            maxRadius = Math.min(w, h) * maxRadiusRate / 2.0f;
        }
    }

    public void setCenterColor(int color) {
        centerPaint.setColor(color);
    }

    public void setColor(int color) {
        ringPaint.setColor(color);
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setInitialRadius(float radius) {
        initialRadius = radius;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        // A null interpolator falls back to linear.
        if (interpolator == null) {
            this.interpolator = new LinearInterpolator();
        }
    }

    public void setMaxRadius(float r) {
        maxRadius = r;
        maxRadiusSet = true;
    }

    public void setMaxRadiusRate(float rate) {
        // Takes effect only at the next size change, and only if setMaxRadius was never called.
        maxRadiusRate = rate;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setStyle(Paint.Style style) {
        ringPaint.setDither(true);
        ringPaint.setStyle(style);
    }

    public IBeaconWaveView(Context context) {
        this(context, null);
    }

    public IBeaconWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);

        //初始化中心点画笔
        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setDither(true);//设置画笔抖动
        dotPaint.setARGB(0xff, 0xff, 0xff, 0xff);
        dotPaint.setAntiAlias(true); // 设置抗锯齿

        //初始化中心点画笔
        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setDither(true);//设置画笔抖动
        centerPaint.setARGB(0xff, 0x35, 0xa5, 0x8d);
        centerPaint.setAntiAlias(true); // 设置抗锯齿
    }
}
