/*
 * Builds alert dialogs with a Material light theme where the platform provides one, and uses that
 * builder to show a two-button message dialog.
 */
package com.elvero.eagleridge.base.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

public class DialogUtils
{
    public static AlertDialog.Builder returnCompatDialogBuilder(Context context)
    {
        //this code to give the dialog a material theme
        AlertDialog.Builder builder;
        // Theme_Material_Light_Dialog_Alert exists from Lollipop on; earlier versions get the
        // default dialog theme.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
        }
        else
        {
            builder = new AlertDialog.Builder(context);
        }
        return builder;
    }

    public static void popupMessage(final DialogInterface.OnClickListener callBack, String title, String message, Context context, String positive, String negative)
    {
        //this code to give the dialog a material theme
        AlertDialog.Builder builder = returnCompatDialogBuilder(context);
        // Both buttons share callBack, which tells them apart by its which argument
        // (DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE). The later setCancelable(false) is
        // the one in effect, so neither back nor an outside tap dismisses the dialog.
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(positive, callBack)
                .setNegativeButton(negative, callBack)
                .setCancelable(false);

        builder.show();
    }
}
