/*
 * Full-screen dialog offering to take or select a photo, with animated opening and closing.
 * onCreate inflates the layout, sets the add button's bottom margin from type, wires the three
 * clicks and plays openAnima. openAnima turns the add button 45 degrees, spreads the two choices
 * outward on a circle from 0 to 100dp, and fades a backdrop in to half opacity. Every click plays
 * stop, which reverses all three animations and dismisses the dialog once the radius is back at 0.
 * Choosing an option calls the listener before that closing run starts.
 */
package com.syvilix.flyelephant.weight;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.syvilix.flyelephant.R;
import com.syvilix.framework.util.DeviceUtils;

public class AddPhotoDialog extends Dialog {

    /**
     * The Activity used to inflate the layout and convert dp values, and also passed to Dialog as
     * its owner.
     */
    private Activity context;
    private View view,viBackground;
    private LinearLayout liTake;
    private LinearLayout liSelect;
    private OnSelectedLitener onSelectedLitener;
    /**
     * Chooses the add button's bottom margin: 0 gives 20dp and any other value gives 74dp.
     */
    private int type = 0;
    /**
     * Holds the animator of the current open or close run; each call to openAnima or stop replaces
     * it with a new one.
     */
    ValueAnimator mValueAnimator = null;

    private TextView btnAdd;

    /**
     * The window fills the screen both ways with no decor padding so the backdrop can cover it.
     * Back presses and outside touches are ignored, which leaves the three buttons as the only way
     * to close.
     */
    public AddPhotoDialog(Activity context, int type, OnSelectedLitener onSelectedLitener) {
        super(context, R.style.Dialog);
        this.context = context;
        this.type = type;
        this.onSelectedLitener = onSelectedLitener;
        Window dialogWindow = this.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        this.getWindow().getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);

        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init(){
        // The cast below requires btn_add's parent in dialog_addphoto to be a ConstraintLayout,
        // and the circleRadius changes on li_take and li_select rely on the same.
        view = LayoutInflater.from(context).inflate(R.layout.dialog_addphoto, null);
        liTake = view.findViewById(R.id.li_take);
        liSelect = view.findViewById(R.id.li_select);
        viBackground = view.findViewById(R.id.iv_background);
        btnAdd = view.findViewById(R.id.btn_add);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) btnAdd.getLayoutParams();

        if (type == 0){
            layoutParams.bottomMargin = DeviceUtils.dip2px(context,20);
        }else {
            layoutParams.bottomMargin = DeviceUtils.dip2px(context,74);
        }
        btnAdd.setLayoutParams(layoutParams);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stop();
            }
        });

        liSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs first, and the dialog stays visible for the 500 ms close
                // animation; the animator dismisses it later.
                onSelectedLitener.onSelectPhoto();
                stop();
            }
        });

        liTake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectedLitener.onTakePhoto();
                stop();
            }
        });
        // Animations are set up on the inflated views before setContentView attaches them, so they
        // play as the dialog first appears.
        openAnima();
        setContentView(view);
    }


    public void openAnima(){
        // Rotates the add button 45 degrees around its centre in 200 ms; fillAfter holds it at 45
        // degrees afterwards, and stop rotates it back from there.
        RotateAnimation animation = new RotateAnimation(0,45, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(200);
        animation.setRepeatCount(0);
        animation.setFillAfter(true);
        animation.setStartOffset(0);
        btnAdd.setAnimation(animation);

        mValueAnimator = new ValueAnimator();
        // The animated value is a radius in dp for ConstraintLayout circular positioning, so both
        // items move outward from their circle centre; at value 50, each sits 50dp from it.
        mValueAnimator.setIntValues(0,100);
        mValueAnimator.setDuration(500);
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) liSelect.getLayoutParams();
                params.circleRadius = DeviceUtils.dip2px(context,value);
                liSelect.setLayoutParams(params);

                ConstraintLayout.LayoutParams params1 = (ConstraintLayout.LayoutParams) liTake.getLayoutParams();
                params1.circleRadius = DeviceUtils.dip2px(context,value);
                liTake.setLayoutParams(params1);
            }
        });

        mValueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation, boolean isReverse) {
            }

            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
            }
        });
        mValueAnimator.start();

        // The backdrop is made visible first, then faded from transparent to half opacity over the
        // same 500 ms as the spread.
        viBackground.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(viBackground, "alpha", 0.0f, 0.5f);
        animator.setDuration(500);
        animator.start();
    }

    /**
     * Plays the opening in reverse: the button rotates back to 0 degrees, the backdrop fades from
     * 0.5 to 0 alpha, and the radius shrinks from 100 to 0dp, with the same durations as
     * openAnima.
     */
    public void stop(){
        RotateAnimation animation = new RotateAnimation(45,0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(200);
        animation.setRepeatCount(0);
        animation.setFillAfter(true);
        animation.setStartOffset(0);
        btnAdd.setAnimation(animation);

        ObjectAnimator animator = ObjectAnimator.ofFloat(viBackground, "alpha", 0.5f, 0.0f);
        animator.setDuration(500);
        animator.start();

        // A new animator is built instead of reversing the old one, and dismissal happens only
        // when its value reaches 0, so ending it early would leave the dialog open.
        mValueAnimator = new ValueAnimator();
        mValueAnimator.setIntValues(100,0);
        mValueAnimator.setDuration(500);
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) liSelect.getLayoutParams();
                params.circleRadius = DeviceUtils.dip2px(context,value);
                liSelect.setLayoutParams(params);

                ConstraintLayout.LayoutParams params1 = (ConstraintLayout.LayoutParams) liTake.getLayoutParams();
                params1.circleRadius = DeviceUtils.dip2px(context,value);
                liTake.setLayoutParams(params1);
                // the backdrop, faded by now, and the dialog close once the items are pulled back in
                if (value == 0){
                    viBackground.setVisibility(View.GONE);
                    dismiss();
                }
            }
        });
        mValueAnimator.start();
    }

    /**
     * Callbacks for the two choices, invoked from the click handlers before the closing animation
     * starts.
     */
    public interface OnSelectedLitener{
        void onSelectPhoto();

        void onTakePhoto();
    }
}
