/*
 * Concrete activity that binds SettingsActivity's view fields and starts the screen. onCreate
 * registers this object with a private notifier and then sets the layout. Every setContentView
 * overload fires that notifier, which calls onViewChanged to look up each view by id and run
 * initialize. IntentBuilder_ and the static intent factories build an Intent for this class and
 * start it from a Context, a platform Fragment or a support Fragment.
 */
package com.tortevio.edrive.settings;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.tortevio.edrive.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingsActivity_
    extends SettingsActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds only this activity's listener, so view-change events from its setContentView calls
     * reach onViewChanged here.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes the static registerOnViewChangedListener call in init_ register on
        // onViewChangedNotifier_. The previous notifier is put back straight after super.onCreate,
        // so the swap covers only these two calls.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last means the fields are bound, and initialize runs, only after
        // super.onCreate has finished.
        setContentView(R.layout.activity_settings);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Each overload notifies after the view tree is replaced, so calling any of them again looks
     * the fields up afresh and runs initialize again.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SettingsActivity_ .IntentBuilder_ intent(Context context) {
        return new SettingsActivity_ .IntentBuilder_(context);
    }

    public static SettingsActivity_ .IntentBuilder_ intent(Fragment fragment) {
        return new SettingsActivity_ .IntentBuilder_(fragment);
    }

    public static SettingsActivity_ .IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new SettingsActivity_ .IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is found by the id of the same name; an id absent from the layout leaves that
        // field null.
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        emailEditText = hasViews.internalFindViewById(R.id.emailEditText);
        nifEditText = hasViews.internalFindViewById(R.id.nifEditText);
        input_layout_nif = hasViews.internalFindViewById(R.id.input_layout_nif);
        input_layout_email = hasViews.internalFindViewById(R.id.input_layout_email);
        initialize();
    }

    /**
     * intent and lastOptions used below are inherited from ActivityIntentBuilder and filled by its
     * builder calls.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<SettingsActivity_ .IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SettingsActivity_ .class);
        }

        /**
         * The fragment's activity serves as the context, and the stored fragment decides in
         * startForResult how the activity is started.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), SettingsActivity_ .class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), SettingsActivity_ .class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The support fragment is tried first, then the platform fragment, then an Activity
            // context. A plain Context can only call startActivity, so requestCode is dropped and
            // no result comes back.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
