// Part of the Robolectric host, not of the engine: when Robolectric instruments a class of the
// project it keeps each method's body in a private copy that also carries the method's annotations.
// Otto refuses a private @Subscribe method, so the copies lose their annotations here; the public
// methods keep theirs, as on a device. Robolectric finds this instrumentor through
// src/test/resources/META-INF/services.
package stubs.engine;

import org.objectweb.asm.tree.MethodNode;
import org.robolectric.internal.bytecode.ClassInstrumentor;
import org.robolectric.internal.bytecode.MutableClass;
import org.robolectric.internal.bytecode.ShadowDecorator;

public class HostClassInstrumentor extends ClassInstrumentor
{
    public HostClassInstrumentor()
    {
        super(new ShadowDecorator() {
            @Override
            public void decorate(MutableClass mutableClass)
            {
                super.decorate(mutableClass);
                for (MethodNode method : mutableClass.getMethods())
                    if (method.name.startsWith("$$robo$$"))
                        method.visibleAnnotations = null;
            }
        });
    }
}
