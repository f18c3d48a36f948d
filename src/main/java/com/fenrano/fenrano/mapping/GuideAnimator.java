package com.fenrano.fenrano.mapping;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Slides the guide panel in from the right and out again, in step with the content that
 * ShowToursActivity moves by the same width.
 */
public class GuideAnimator {

    private static final long DURATION = 300;

    public static void showGuide(Activity activity, FrameLayout guideContainer) {
        guideContainer.setVisibility(View.VISIBLE);
        guideContainer.setTranslationX(activity.getWindow().getDecorView().getWidth());
        guideContainer.animate().translationX(0).setDuration(DURATION).setListener(null).start();
    }

    /**
     * The fragment is removed and the panel hidden once the slide ends.
     */
    public static void hideGuide(Activity activity, final FrameLayout guideContainer,
                                 final FragmentTransaction transaction, final Fragment guideFragment) {
        guideContainer.animate().translationX(activity.getWindow().getDecorView().getWidth()).setDuration(DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        guideContainer.animate().setListener(null);
                        guideContainer.setVisibility(View.GONE);
                        transaction.remove(guideFragment).commitAllowingStateLoss();
                    }
                }).start();
    }
}
