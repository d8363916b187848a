/*
 * Plays a looping tutorial over a mock app list. After layout it scrolls the list while a pointer
 * image follows, brings the pointer back to tap the outlined app row, then moves it up to press
 * and check a switch, and restarts two seconds later. The three animation methods chain only
 * through animator end listeners and delayed handler posts, so each step's start time is the
 * previous animator's one-second duration plus the delay it posts. halfScrollHeight, measured once
 * after layout, sets every scroll and pointer distance. The loop stops only when
 * startScrollAnimation finds the activity finishing or destroyed.
 */
package tr.com.pelvedor.mobilesecurity.applocker;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.AppCompatImageView;

import tr.com.pelvedor.mobilesecurity.applocker.ui.LinearLayoutOutlined;

public class AppUsagesOverlayActivity extends Activity
{
    private AppCompatImageView gestureImage;
    private Switch toggleSwitch;
    private ScrollView appListScroll;
    private LinearLayoutOutlined outlinedAppLayout;
    private LinearLayout otherAppsLayout;
    private LinearLayout secondOtherAppsLayout;
    private TextView statusText;

    /**
     * Pointer offset last written while the pointer still followed the scroll; animateReturnTouch
     * starts from this value so the pointer does not jump.
     */
    private float lastTranslationY = 0;
    /**
     * Set once by the post callback in onCreate and 0 until then, in which case the scroll and
     * pointer animations would travel no distance.
     */
    private int halfScrollHeight;

    private static final long ANIMATION_DURATION = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_usages_overlay);

        appListScroll = findViewById(R.id.activity_app_usages_overlay_app_list_scrollview);
        gestureImage = findViewById(R.id.activity_app_usages_overlay_touch);
        toggleSwitch = findViewById(R.id.activity_app_usages_overlay_switch);
        outlinedAppLayout = findViewById(R.id.activity_app_usages_overlay_app_linear_layout);
        otherAppsLayout = findViewById(R.id.activity_app_usages_overlay_other_apps_linear_layout);
        secondOtherAppsLayout = findViewById(R.id.activity_app_usages_overlay_second_other_apps_linear_layout);
        statusText = findViewById(R.id.activity_app_usages_overlay_status_textview);
        Button okButton = findViewById(R.id.activity_app_usages_overlay_ok_button);

        okButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        // Posting to the scroll view delays the height read until after layout, when getHeight
        // returns a measured size instead of 0; the further one-second delay lets the screen
        // appear before the first cycle.
        appListScroll.post(new Runnable()
        {
            @Override
            public void run()
            {
                halfScrollHeight = appListScroll.getHeight() / 2;
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                startScrollAnimation();
                            }
                        });
                    }
                }, 1000);
            }
        });
    }

    /**
     * Triggers a visible ripple only when the view's background is a RippleDrawable, with the
     * hotspot at the right edge, half way down; any other background is left alone. The view stays
     * pressed until the caller clears it, which animateReturnTouch does 200 ms later.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void showRippleEffect(View view)
    {
        Drawable background = view.getBackground();
        if (background instanceof RippleDrawable)
        {
            final RippleDrawable ripple = (RippleDrawable) background;

            ripple.setHotspot(view.getWidth(), view.getHeight() / 2);
            ripple.setVisible(true, true);
            view.setPressed(true);
        }
    }

    /**
     * Moves the pointer from offset 0 up by half the scroll height plus 30 px, e.g. to -430 for an
     * 800 px scroll view. At its start the row highlight is removed and the second app group
     * replaces the first; at its end the switch is pressed.
     */
    private void animateSwitchPress()
    {
        final ValueAnimator swipeAnimator = ValueAnimator.ofFloat(0, -halfScrollHeight - 30);
        swipeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                float currentPos = (Float) animation.getAnimatedValue();
                gestureImage.setTranslationY(currentPos);
            }
        });
        swipeAnimator.setInterpolator(new LinearInterpolator());
        swipeAnimator.setDuration(ANIMATION_DURATION);
        swipeAnimator.setRepeatCount(0);
        swipeAnimator.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                outlinedAppLayout.setHighlight(false, true);

                otherAppsLayout.setVisibility(View.GONE);
                secondOtherAppsLayout.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                toggleSwitch.setPressed(true);
                // All three delays count from the end of this animation, not from each other, so
                // release, check and restart happen 100, 200 and 2000 ms after it.
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                toggleSwitch.setPressed(false);
                            }
                        });
                    }
                }, 100);

                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                toggleSwitch.setChecked(true);
                            }
                        });
                    }
                }, 200);

                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                startScrollAnimation();
                            }
                        });
                    }
                }, 2000);
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {

            }
        });
        swipeAnimator.start();
    }

    /**
     * Resets the screen, then scrolls the list down by halfScrollHeight over one second while the
     * pressed pointer follows for the first half of that distance. Half a second after it ends,
     * animateReturnTouch runs.
     */
    private void startScrollAnimation()
    {
        // A closed screen starts no new cycle, so the loop ends with it.
        if (isFinishing() || isDestroyed())
            return;
        // These resets undo what animateSwitchPress changed, so every cycle begins from the same
        // state: first app group and status text shown, switch unchecked and hidden.
        otherAppsLayout.setVisibility(View.VISIBLE);
        secondOtherAppsLayout.setVisibility(View.GONE);
        statusText.setVisibility(View.VISIBLE);
        toggleSwitch.setChecked(false);
        toggleSwitch.setVisibility(View.INVISIBLE);

        gestureImage.setImageResource(R.drawable.ic_click_gesture_pressed);
        final ValueAnimator swipeAnimator = ValueAnimator.ofFloat(0, -halfScrollHeight);
        swipeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                float currentPos = (Float) animation.getAnimatedValue();

                // The animated value runs from 0 to -halfScrollHeight, so negating it gives a
                // scroll offset growing from 0 to halfScrollHeight; the int cast drops the
                // fraction.
                appListScroll.scrollTo(appListScroll.getScrollX(), (int) (currentPos * -1));
                // Integer division sets where the pointer stops: with halfScrollHeight 400 it
                // tracks only while the scroll is below 200, so lastTranslationY ends just above
                // -200 and the list scrolls on alone to 400.
                if ((currentPos * -1) < halfScrollHeight / 2)
                {
                    gestureImage.setTranslationY(currentPos);
                    lastTranslationY = currentPos;
                }
            }
        });
        swipeAnimator.setInterpolator(new LinearInterpolator());
        swipeAnimator.setDuration(ANIMATION_DURATION);
        swipeAnimator.setRepeatCount(0);
        swipeAnimator.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {

            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                animateReturnTouch();
                            }
                        });
                    }
                }, 500);
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {

            }
        });
        swipeAnimator.start();
    }

    /**
     * Slides the released pointer from where it stopped to a fixed offset of 250 px, then
     * highlights the outlined row, presses it with a ripple, un-presses it at 200 ms, and at 600
     * ms shows the switch and starts animateSwitchPress, which moves the pointer from offset 0
     * rather than from 250.
     */
    private void animateReturnTouch()
    {
        final ValueAnimator swipeAnimator = ValueAnimator.ofFloat(lastTranslationY, 250);
        swipeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                float currentPos = (Float) animation.getAnimatedValue();
                gestureImage.setTranslationY(currentPos);
            }
        });
        swipeAnimator.setInterpolator(new LinearInterpolator());
        swipeAnimator.setDuration(ANIMATION_DURATION);
        swipeAnimator.setRepeatCount(0);
        swipeAnimator.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                gestureImage.setImageResource(R.drawable.ic_click_gesture);
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                outlinedAppLayout.setIsFirstPass(false);
                outlinedAppLayout.setHighlight(true, false);

                // showRippleEffect uses RippleDrawable calls that exist only from Lollipop on, so
                // older versions get the highlight without the ripple.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    showRippleEffect(outlinedAppLayout);
                }

                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                outlinedAppLayout.setPressed(false);
                            }
                        });
                    }
                }, 200);

                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                toggleSwitch.setVisibility(View.VISIBLE);
                                animateSwitchPress();
                            }
                        });
                    }
                }, 600);
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {

            }
        });
        swipeAnimator.start();
    }
}
