/*
 * Forwards each setter to one platform AlertDialog.Builder and returns itself, so calls chain as
 * they do on the builder; create returns the dialog that builder makes.
 */
package net.brineza.support;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Wraps the platform {@link AlertDialog.Builder} with the calls NativeUtils makes
 */
public class AlertDialogBuilderAdapter
{
    /**
     * Made once per adapter from the given context, whose theme the dialog takes; Utils passes a
     * context wrapped in the device default light theme.
     */
    private final AlertDialog.Builder m_builder;

    public AlertDialogBuilderAdapter(Context context)
    {
        m_builder = new AlertDialog.Builder(context);
    }

    public AlertDialogBuilderAdapter setTitle(CharSequence title)
    {
        m_builder.setTitle(title);
        // Returning the adapter rather than the platform builder keeps a chain of calls within
        // this type.
        return this;
    }

    public AlertDialogBuilderAdapter setMessage(CharSequence message)
    {
        m_builder.setMessage(message);
        return this;
    }

    public AlertDialogBuilderAdapter setView(View view)
    {
        m_builder.setView(view);
        return this;
    }

    public AlertDialogBuilderAdapter setCancelable(boolean cancelable)
    {
        m_builder.setCancelable(cancelable);
        return this;
    }

    public AlertDialogBuilderAdapter setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener)
    {
        m_builder.setPositiveButton(text, listener);
        return this;
    }

    public AlertDialogBuilderAdapter setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener)
    {
        m_builder.setNegativeButton(text, listener);
        return this;
    }

    public AlertDialogBuilderAdapter setItems(CharSequence[] items, DialogInterface.OnClickListener listener)
    {
        m_builder.setItems(items, listener);
        return this;
    }

    public AlertDialogBuilderAdapter setOnCancelListener(DialogInterface.OnCancelListener listener)
    {
        m_builder.setOnCancelListener(listener);
        return this;
    }

    public AlertDialog create()
    {
        // Builds the dialog without showing it; the caller must still show the result. Each call
        // makes a new dialog from the same settings.
        return m_builder.create();
    }
}
