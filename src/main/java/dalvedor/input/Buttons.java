package dalvedor.input;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A click runs when its button goes down; a press on every down(), repeats of a held one too.
 */
abstract class Buttons<K>
{
    private final Map<K, EventAction> clicks = new HashMap<>();
    private final Map<K, EventAction> presses = new HashMap<>();
    private final Set<K> held = new HashSet<>();

    public void registerClick(final K button, final EventAction action)
    {
        clicks.put(button, action);
    }

    public void registerPress(final K button, final EventAction action)
    {
        presses.put(button, action);
    }

    protected final void down(final K button)
    {
        if (held.add(button) && clicks.containsKey(button)) clicks.get(button).perform();
        if (presses.containsKey(button)) presses.get(button).perform();
    }

    protected final void up(final K button)
    {
        held.remove(button);
    }
}
