/*
 * Subclasses put their work in Do and call OnError after a failure. OnError shows a dialog whose
 * retry button runs Do again on the same instance, once per press.
 */
package com.elvero.eagleridge.base.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

public abstract class RetryableMethod  {

    /**
     * String resources for the button and the message; they are fixed here and have no setter.
     */
    private int mRetryBtnTxtId = com.elvero.eagleridge.app.R.string.retrier_retry_btn;

    private int mRetryMsgTxtId = com.elvero.eagleridge.app.R.string.retrier_retry_msg;
    public abstract void Do();

    public void OnError(Context caller)
    {
        // A finishing activity can no longer show a dialog, so only a log line is written and Do
        // is not retried.
        if(caller instanceof Activity && ((Activity) caller).isFinishing())
            Log.e(RetryableMethod.class.getSimpleName(), "caller activity has already finished");
        else
        {
            //this code to give the dialog a material theme
            AlertDialog.Builder builder = DialogUtils.returnCompatDialogBuilder(caller);
            // The dialog is cancelable and has no negative button, so dismissing it with back
            // drops the retry without calling Do.
            builder.setCancelable(true);
            builder.setPositiveButton( mRetryBtnTxtId,
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            Do();
                        }
                    });

            builder.setMessage(mRetryMsgTxtId);

            builder.show();
        }
    }


}
