/*
 * Holds one keyboard and one joystick made with the instance and returns those same objects on
 * every call.
 */
package dalvedor.input;

public class InputState
{
    private final Keyboard keyboard = new Keyboard();
    private final Joystick joystick = new Joystick();

    public Keyboard getKeyboard()
    {
        return keyboard;
    }

    public Joystick getJoystick()
    {
        return joystick;
    }
}
