package personal.mbbibbo.screenfilter;

import android.view.View;

/**
 * Attached only to the first-time birthdate button bounce. a makes the birthdate tooltip visible
 * and b hides it again.
 */
class TooltipAnimationListener implements com.a.a.a_2.a_3{
    final FilterFragment fragment;
    TooltipAnimationListener(FilterFragment fragment){
        this.fragment=fragment;
    }

    @Override
    public void a(com.a.a.a_2 paramAnimator) {

        fragment.birthdateTooltip.setVisibility(View.VISIBLE);
    }

    @Override
    public void b(com.a.a.a_2 paramAnimator) {

        fragment.birthdateTooltip.setVisibility(View.INVISIBLE);
    }

    @Override
    public void c(com.a.a.a_2 paramAnimator) {

    }

    @Override
    public void d(com.a.a.a_2 paramAnimator) {

    }
}
