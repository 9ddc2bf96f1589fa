package net.brineza.plugins;

import android.app.Activity;

import net.brineza.helper.IPluginActivityAdapter;
import net.brineza.helper.VPlayHelper;

/**
 * Base of every plugin item that the native side creates: holds its native reference and hears
 * the activity's events
 */
public abstract class AbstractPluginItem extends IPluginActivityAdapter
{
    protected final String LOG_TAG = getClass().getSimpleName();

    // the native item this one belongs to, handed back with every native call
    protected long m_nativeRef;

    public AbstractPluginItem(long nativeRef)
    {
        m_nativeRef = nativeRef;
        VPlayHelper.getInstance().addPluginActivityListener(this);
    }

    protected Activity getActivity()
    {
        return Utils.getQtActivity();
    }

    protected void log(String message)
    {
        Utils.log(LOG_TAG, message);
    }
}
