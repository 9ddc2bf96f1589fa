// Stand-in for the native engine (C++, not here): the shadows of the project's native methods
// report each call here, and query natives answer what was set with answer().
package stubs.engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class NativeSide
{
    // every native call in order, as name(arg, arg, ...)
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private static final Map<String, Object> answers = Collections.synchronizedMap(new HashMap<String, Object>());

    // sets what the query native of that name returns
    public static void answer(String name, Object value)
    {
        answers.put(name, value);
    }

    public static void reset()
    {
        calls.clear();
        answers.clear();
    }

    // records a call of the native of that name
    static void record(String name, Object... args)
    {
        StringBuilder call = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0)
                call.append(", ");
            Object arg = args[i];
            if (arg != null && arg.getClass().isArray()) {
                String wrapped = Arrays.deepToString(new Object[] {arg});
                call.append(wrapped, 1, wrapped.length() - 1);
            } else {
                call.append(String.valueOf(arg));
            }
        }
        calls.add(call.append(')').toString());
    }

    // records a call of a query native and gives its answer, or Java's default for its type
    @SuppressWarnings("unchecked")
    static <T> T query(String name, T javaDefault, Object... args)
    {
        record(name, args);
        return answers.containsKey(name) ? (T) answers.get(name) : javaDefault;
    }
}
