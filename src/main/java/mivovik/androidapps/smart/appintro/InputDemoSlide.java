/*
 * Shows the final intro page by inflating the slide_input layout, and keeps the same fragment
 * object across configuration changes; its other lifecycle overrides only call super.
 */
package mivovik.androidapps.smart.appintro;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import mivovik.proapp.teryime.smartannoucer.R;

public final class InputDemoSlide extends Fragment {
    public InputDemoSlide() {
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance is not destroyed and created again when the activity is recreated,
        // for example on rotation, so onCreate runs only once for this object.
        setRetainInstance(true);
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // attachToRoot is false because the intro's pager adds the returned view to the container
        // itself.
        View v = inflater.inflate(R.layout.slide_input, container, false);

        TextView click_formore = (TextView) v.findViewById(R.id.click_formore);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

}
