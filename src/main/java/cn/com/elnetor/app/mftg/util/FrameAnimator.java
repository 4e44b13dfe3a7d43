/*
 * Plays a frame-by-frame animation, defined by an XML resource of item elements, on an ImageView.
 * Only the shown frame's bitmap and the next one's are held decoded. loadAndPlay has parseFrames
 * read each item's raw image bytes and duration on a background thread, then hand the list to the
 * main thread. showFrame shows a frame, starts a timer for its duration and decodes the next frame
 * on a new thread. The loaded flag lets the later of timer and decode advance to the next frame.
 */
package cn.com.elnetor.app.mftg.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FrameAnimator {

    /**
     * data holds the undecoded bytes and duration is in milliseconds. drawable is set only while
     * the frame is current or next. loaded is the handshake flag between timer and decoder.
     */
    public static class Frame {
        Drawable drawable;
        byte[] data;
        int duration;
        boolean loaded = false;
    }

    private static void playFrames(List<Frame> frames, ImageView view, Runnable onFinished) {
        showFrame(frames, view, onFinished, 0);
    }

    /**
     * Runs on the main thread. The bare Handler binds to the calling thread's looper, and the view
     * is touched directly.
     */
    private static void showFrame(final List<Frame> frames, final ImageView view, final Runnable onFinished, int index) {
        Frame frame = frames.get(index);
        if (index == 0) {
            Resources resources = view.getContext().getResources();
            // Frame 0 is decoded synchronously; each later frame is decoded ahead of time by the
            // call for the frame before it.
            frame.drawable = new BitmapDrawable(resources, BitmapFactory.decodeByteArray(frame.data, 0, frame.data.length));
        } else {
            Frame previousFrame = frames.get(index - 1);
            Drawable drawable = previousFrame.drawable;
            // The previous frame is shown only once, so its bitmap is recycled and the reference
            // cleared. The cast holds because this class builds only BitmapDrawables.
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            bitmap.recycle(); // Recycle the bitmap
            previousFrame.drawable = null; // Remove the reference to the drawable
            previousFrame.loaded = false; // Reset the loaded flag
        }

        view.setImageDrawable(frame.drawable);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the view now shows some other drawable, this chain stops and shows nothing
                // more.
                if (view.getDrawable() == frame.drawable) {
                    if (index + 1 < frames.size()) {
                        Frame f = frames.get(index + 1);
                        // Both the timer and the decode post run on the main thread, so whichever
                        // comes first sets loaded and the second one advances. Example: with a 100
                        // ms duration and a 150 ms decode, the timer sets the flag at 100 ms and
                        // the decode post shows the frame at 150 ms.
                        if (f.loaded) {
                            showFrame(frames, view, onFinished, index + 1);
                        } else {
                            // The display time is over; the frame is shown as soon as it is decoded
                            f.loaded = true;
                        }
                    } else if (onFinished != null) {
                        // onFinished runs once the last frame's duration has passed; that frame's
                        // bitmap is not recycled here.
                        onFinished.run();
                    }
                }
            }
        }, frame.duration);
        // Decode the next frame ahead of time
        if (index + 1 < frames.size()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Frame nextFrame = frames.get(index + 1);
                    Resources resources = view.getContext().getResources();
                    nextFrame.drawable = new BitmapDrawable(resources, BitmapFactory.decodeByteArray(nextFrame.data, 0, nextFrame.data.length));
                    // The decode result is posted to the main looper so the loaded check and
                    // showFrame follow the same main-thread order as the timer.
                    new Handler(view.getContext().getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (nextFrame.loaded) {
                                showFrame(frames, view, onFinished, index + 1);
                            } else {
                                // Set the flag to true to indicate this frame is loaded
                                nextFrame.loaded = true;
                            }
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * onStart runs on the main thread after parsing, just before frame 0 is shown.
     */
    public static void loadAndPlay(int rs, final ImageView view, final Runnable onStart, final Runnable onFinished) {
        loadFrames(rs, view.getContext(), new FrameLoadCallback() {
            @Override
            public void onLoaded(List<Frame> frames) {
                if (onStart != null) {
                    onStart.run();
                }
                playFrames(frames, view, onFinished);
            }
        });
    }


    private static void parseFrames(int rs, Context context, FrameLoadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Frame> frames = new ArrayList<>();
                XmlResourceParser parser = context.getResources().getXml(rs);

                try {
                    int eventType = parser.getEventType();
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        if (eventType == XmlPullParser.START_TAG) {
                            String tag = parser.getName();
                            if (tag.equals("item")) {
                                byte[] itemRaw = null;
                                // 1000 ms is the default when an item has no duration attribute.
                                int duration = 1000;
                                for (int i = 0; i < parser.getAttributeCount(); i++) {
                                    String attributeName = parser.getAttributeName(i);
                                    if (attributeName.equals("drawable")) {
                                        String drawableValue = parser.getAttributeValue(i);
                                        // In compiled XML a resource reference reads as "@"
                                        // followed by the decimal id; substring(1) drops the "@".
                                        int itemId = Integer.parseInt(drawableValue.substring(1));
                                        try {
                                            // 打开资源为原始数据流
                                            InputStream inputStream = context.getResources().openRawResource(itemId);
                                            // If opening or reading fails, itemRaw stays null, and
                                            // the frame is still added.
                                            itemRaw = StreamUtils.readBytes(inputStream);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else if (attributeName.equals("duration")) {
                                        duration = parser.getAttributeIntValue(i, 1000);
                                    }
                                }
                                Frame frame = new Frame();
                                frame.data = itemRaw;
                                frame.duration = duration;
                                frames.add(frame);
                            }
                        }
                        eventType = parser.next();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                } finally {
                    parser.close();
                }
                // The callback is posted even after a parse error, with whatever frames were
                // collected, which may be none.
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onLoaded(frames);
                        }
                    }
                });
            }
        }).start();
    }

    private static void loadFrames(int rs, Context context, FrameLoadCallback callback) {
        // 调用parseFrames方法解析资源
        parseFrames(rs, context, callback);
    }

    public interface FrameLoadCallback {
        void onLoaded(List<Frame> frames);
    }
}
