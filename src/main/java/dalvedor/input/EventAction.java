/*
 * Callback whose final perform() only forwards to the subclass's doPerform().
 */
package dalvedor.input;

public abstract class EventAction
{
    public final void perform()
    {
        doPerform();
    }

    protected abstract void doPerform();
}
