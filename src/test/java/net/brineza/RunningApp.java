package net.brineza;

import android.app.Application;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;

import net.brineza.helper.VPlayActivity;
import net.brineza.helper.VPlayHelper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.engine.NativeSide;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that run the app: VPlayActivity launched, with no plugin items of earlier tests
 * left registered and no engine calls recorded yet
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RunningApp
{
    protected Application app;
    protected ActivityController<VPlayActivity> controller;
    protected VPlayActivity activity;

    @Before
    public void startApp() throws Exception
    {
        NativeSide.reset();
        ((List<?>) field(VPlayHelper.getInstance(), VPlayHelper.class, "m_listeners")).clear();
        app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildActivity(VPlayActivity.class).setup();
        activity = controller.get();
    }

    // runs what is due on the main thread, and what falls due within the next 200 ms
    protected static void idle()
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    // calls the named method as the engine does, whatever its access
    protected static Object invoke(Object target, String name, Object... args) throws Exception
    {
        for (Method method : target.getClass().getDeclaredMethods())
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                return method.invoke(target, args);
            }
        throw new NoSuchMethodException(name);
    }

    // the engine calls so far, which are then forgotten
    protected static String calls()
    {
        String calls = NativeSide.calls.toString();
        NativeSide.calls.clear();
        return calls;
    }

    protected static Object field(Object owner, Class<?> type, String name) throws Exception
    {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
