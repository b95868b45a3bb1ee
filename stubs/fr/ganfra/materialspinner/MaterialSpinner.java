// Stands in for fr.ganfra.materialspinner.MaterialSpinner (com.github.ganfra:material-spinner): the served AAR is
// built on the support library and cannot sit beside AndroidX. A plain spinner: no hint, no floating label, no
// error line; positions are the adapter's.
package fr.ganfra.materialspinner;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

public class MaterialSpinner extends AppCompatSpinner {

    public MaterialSpinner(Context context) {
        super(context);
    }

    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
