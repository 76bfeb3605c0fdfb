package personal.mbbibbo.screenfilter;

import android.view.View;

import com.nineoldandroids.animation.Animator;

/**
 * Attached only to the first-time birthdate button bounce. onAnimationStart makes the birthdate
 * tooltip visible and onAnimationEnd hides it again.
 */
class TooltipAnimationListener implements Animator.AnimatorListener{
    final FilterFragment fragment;
    TooltipAnimationListener(FilterFragment fragment){
        this.fragment=fragment;
    }

    @Override
    public void onAnimationStart(Animator animation) {

        fragment.birthdateTooltip.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animator animation) {

        fragment.birthdateTooltip.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
