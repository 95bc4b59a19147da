/*
 * Turns JInput's game controllers into button events for the shared button logic, with each button
 * keyed by its identifier name.
 */
package dalvedor.input;

import net.java.games.input.Component;
import net.java.games.input.Controller;
import net.java.games.input.ControllerEnvironment;

public class Joystick extends Buttons<String>
{
    /**
     * Reads JInput's sticks and gamepads; a button ("0", "Trigger") is down while over 0.5.
     */
    public void poll()
    {
        for (final Controller stick :
            ControllerEnvironment.getDefaultEnvironment().getControllers())
        {
            final Controller.Type type = stick.getType();
            // Only sticks and gamepads whose poll() succeeds are read; other devices are skipped.
            if ((type == Controller.Type.STICK || type == Controller.Type.GAMEPAD) && stick.poll())
            {
                for (final Component button : stick.getComponents())
                {
                    if (!(button.getIdentifier() instanceof Component.Identifier.Button id))
                    {
                        continue;
                    }
                    // down() runs on every poll while the button is over the threshold. So presses
                    // fire once per poll, and clicks fire only on the first poll after an up.
                    if (button.getPollData() > 0.5f)
                    {
                        down(id.getName());
                    }
                    else
                    {
                        up(id.getName());
                    }
                }
            }
        }
    }
}
