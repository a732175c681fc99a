/*
 * Subclass of DriveService whose builder creates the intent that starts it from a Context.
 */
package com.tortevio.edrive.service;

import android.content.Context;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class DriveService_
        extends DriveService
{


    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static class IntentBuilder_
            extends ServiceIntentBuilder<IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            // The intent targets DriveService_, so this subclass is the component that runs.
            super(context, DriveService_.class);
        }

    }

}
