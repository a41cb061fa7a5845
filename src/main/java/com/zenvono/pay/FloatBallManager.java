/*
 * Keeps one floating ball view attached to the game activity's decor view; clicking it opens the
 * user center. show builds the ball on first use and otherwise just makes it visible, hide only
 * hides it, and destroy detaches it so the next show builds a new one. Each of these calls also
 * sets ZenvoNoPaySdk.floatBallShown to match.
 */
package com.zenvono.pay;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenvono.util.PhoneUtil;

/**
 * 游戏画面上的浮动球，点击打开用户中心
 */
public class FloatBallManager {
    private static final FloatBallManager instance = new FloatBallManager();
    private ImageView ball;

    public static FloatBallManager getInstance() {
        return instance;
    }

    /**
     * 登录后重新建球，不沿用上一次登录留下的
     */
    public void prepare() {
        destroy();
    }

    public void show(final Activity activity) {
        if (ball == null) {
            // The click listener captures the activity passed to this first show, and the ball
            // stays in that activity's window until destroy.
            ball = new ImageView(activity);
            ball.setImageResource(activity.getResources().getIdentifier("af_float_ball", "drawable", activity.getPackageName()));
            ball.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ZenvoNoPaySdk.getInstance().showUserCenter(activity);
                }
            });
            // 48 dp converted to pixels for a square ball, placed at the start edge and centered
            // vertically.
            int size = PhoneUtil.dpToPx(activity, 48);
            ((ViewGroup) activity.getWindow().getDecorView()).addView(ball,
                    new FrameLayout.LayoutParams(size, size, Gravity.START | Gravity.CENTER_VERTICAL));
        }
        ball.setVisibility(View.VISIBLE);
        ZenvoNoPaySdk.floatBallShown = true;
    }

    public void hide(Activity activity) {
        if (ball != null) ball.setVisibility(View.GONE);
        ZenvoNoPaySdk.floatBallShown = false;
    }

    public void destroy() {
        if (ball != null && ball.getParent() != null) {
            ((ViewGroup) ball.getParent()).removeView(ball);
        }
        ball = null;
        ZenvoNoPaySdk.floatBallShown = false;
    }
}
