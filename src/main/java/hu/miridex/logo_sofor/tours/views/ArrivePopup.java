/*
 * A ConstraintLayout subclass that only passes its constructor arguments to the superclass and
 * adds no behaviour of its own, so it can be inflated from XML like its parent.
 */
package hu.miridex.logo_sofor.tours.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

public class ArrivePopup extends ConstraintLayout {

    public ArrivePopup(Context context) {
        super(context);
    }

    public ArrivePopup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArrivePopup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }



}
