// Stand-in written from its caller, replacing the showcase library.
package smartdevelop.ir.eram.showcaseviewlib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;

/** Dims the screen except the target view; the title and text sit in a box joined to it by a line. */
public class GuideView extends FrameLayout {

    private final View target;
    private final DismissType dismissType;
    private final LinearLayout message;
    private final float indicatorLength;
    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF targetRect = new RectF();
    private final Path dimPath = new Path();

    private GuideView(Context context, Builder b) {
        super(context);
        setWillNotDraw(false);
        target = b.targetView;
        dismissType = b.dismissType;
        indicatorLength = dp(b.indicatorHeight);
        dimPaint.setColor(0xB3000000);
        indicatorPaint.setColor(Color.WHITE);
        indicatorPaint.setStrokeWidth(dp(b.indicatorWidth));

        message = new LinearLayout(context);
        message.setOrientation(LinearLayout.VERTICAL);
        message.setBackgroundColor(Color.WHITE);
        int pad = (int) dp(12);
        message.setPadding(pad, pad, pad, pad);
        if (b.title != null && !b.title.isEmpty()) {
            message.addView(text(context, b.title, b.titleTextSize));
        }
        message.addView(text(context, b.contentText, b.contentTextSize));
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = lp.rightMargin = (int) dp(16);
        addView(message, lp);
    }

    private TextView text(Context context, String value, int sizeSp) {
        TextView tv = new TextView(context);
        tv.setText(value);
        tv.setTextColor(Color.BLACK);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        return tv;
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /**
     * Adds the guide at once, without the fade-in the library plays when it shows a guide.
     */
    public void show() {
        ViewGroup decor = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
        decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Removes the guide without telling anyone; the library's dismiss also calls the GuideListener
     * set on its Builder, which this stub gives no way to set.
     */
    public void dismiss() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int[] own = new int[2], pos = new int[2];
        getLocationInWindow(own);
        target.getLocationInWindow(pos);
        targetRect.set(pos[0] - own[0], pos[1] - own[1], pos[0] - own[0] + target.getWidth(), pos[1] - own[1] + target.getHeight());

        int w = message.getMeasuredWidth();
        int h = message.getMeasuredHeight();
        int margin = (int) dp(16);
        int msgLeft = (int) Math.max(margin, Math.min(targetRect.centerX() - w / 2f, getWidth() - w - margin));
        int msgTop = targetRect.centerY() < getHeight() / 2f
                ? (int) (targetRect.bottom + indicatorLength)
                : (int) (targetRect.top - indicatorLength - h);
        message.layout(msgLeft, msgTop, msgLeft + w, msgTop + h);

        dimPath.reset();
        dimPath.setFillType(Path.FillType.EVEN_ODD);
        dimPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        dimPath.addRect(targetRect, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(dimPath, dimPaint);
        float cx = targetRect.centerX();
        boolean below = message.getTop() >= targetRect.bottom;
        float from = below ? targetRect.bottom : targetRect.top;
        float to = below ? message.getTop() : message.getBottom();
        canvas.drawLine(cx, from, cx, to, indicatorPaint);
        canvas.drawCircle(cx, from, indicatorPaint.getStrokeWidth(), indicatorPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && dismissType == DismissType.outside
                && !new RectF(message.getLeft(), message.getTop(), message.getRight(), message.getBottom()).contains(event.getX(), event.getY())) {
            dismiss();
        }
        return true;
    }

    /**
     * Lacks the library Builder's gravity, typeface and GuideListener setters, so placing the
     * message is left wholly to onLayout.
     */
    public static class Builder {
        private final Context context;
        private View targetView;
        private String title, contentText;
        private int titleTextSize = 16, contentTextSize = 14, indicatorHeight = 30, indicatorWidth = 2;
        private DismissType dismissType = DismissType.outside;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTargetView(View view) {
            targetView = view;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentText(String contentText) {
            this.contentText = contentText;
            return this;
        }

        public Builder setTitleTextSize(int size) {
            titleTextSize = size;
            return this;
        }

        public Builder setContentTextSize(int size) {
            contentTextSize = size;
            return this;
        }

        public Builder setIndicatorHeight(int height) {
            indicatorHeight = height;
            return this;
        }

        public Builder setIndicatorWidthSize(int width) {
            indicatorWidth = width;
            return this;
        }

        public Builder setDismissType(DismissType type) {
            dismissType = type;
            return this;
        }

        public GuideView build() {
            return new GuideView(context, this);
        }
    }
}
